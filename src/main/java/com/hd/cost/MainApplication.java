/*
 * Creates the advertisement database when the process starts, named after the package id's last
 * segment ("cost"), with the same arguments MainActivity.onCreate uses.
 */
package com.hd.cost;

import com.fh.library.tools.database.DataBaseMgr;

import io.flutter.app.FlutterApplication;

public class MainApplication extends FlutterApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化广告数据库
        String appId = "com.hd.cost";
        int indexOf = appId.lastIndexOf(".");
        String name = indexOf > 0 ? appId.substring(indexOf + 1) : "default";
        DataBaseMgr.initAdvDatabase(this, name, 3, null);
    }
}
