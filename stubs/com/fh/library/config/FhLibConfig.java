// Stand-in for com.fh.library (the client of an ad server and ad SDK that are not rebuilt).
package com.fh.library.config;

public class FhLibConfig {
    /** Base URL of the ad server, under which FhNetLoader fetches. */
    public static String ADV_HOST = "";
}
