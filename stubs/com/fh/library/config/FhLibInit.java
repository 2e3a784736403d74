// Stand-in for com.fh.library (the client of an ad server and ad SDK that are not rebuilt).
package com.fh.library.config;

import android.app.Application;

public class FhLibInit {
    private static Application application;
    private static String deviceOid;

    public static void init(Application app) {
        application = app;
    }

    public static void setDeviceOid(String oid) {
        deviceOid = oid;
    }

    public static String getDeviceOid() {
        return deviceOid;
    }

    /** The app's label. */
    public static String getAppName() {
        return application.getApplicationInfo().loadLabel(application.getPackageManager()).toString();
    }
}
