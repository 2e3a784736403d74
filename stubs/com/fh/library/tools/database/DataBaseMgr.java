// Stand-in for com.fh.library (the client of an ad server and ad SDK that are not rebuilt).
package com.fh.library.tools.database;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.fh.library.config.FhLibInit;

import org.litepal.LitePal;

public class DataBaseMgr {
    /** Opens the ad database name at version; factory may be null. */
    public static void initAdvDatabase(Application application, String name, int version,
                                       SQLiteDatabase.CursorFactory factory) {
        FhLibInit.init(application);
        LitePal.use(application, name, version, factory);
    }
}
