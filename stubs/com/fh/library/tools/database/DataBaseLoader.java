// Stand-in for com.fh.library (the client of an ad server and ad SDK that are not rebuilt).
package com.fh.library.tools.database;

import com.fh.library.tools.net.model.AdvertModel;

import org.litepal.LitePal;

public class DataBaseLoader {
    /** The stored ad that carries the ad app id: the first stored, or null. */
    public static AdvertModel getAdvertAppId() {
        return LitePal.findFirst(AdvertModel.class);
    }
}
