// Stand-in for com.fh.library (the client of an ad server that is not rebuilt): the ad server's app
// config, which the app only logs.
package com.fh.library.tools.net.model;

public class FreeTimeModel {
}
