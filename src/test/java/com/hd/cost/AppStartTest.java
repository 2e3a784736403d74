/*
 * Checks that one cold start through Phone registers a handler for each of the six method channels
 * the app uses. It also checks that the start leaves the database named cost at schema version 3.
 */
package com.hd.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startJoinsEveryChannelAndOpensTheAdDatabase() throws Exception {
        Phone phone = new Phone();
        phone.start(null);
        for (String channel : new String[] {"AndroidBridgeChannel", "openFileChannel", "com.hd.cost/deeplink",
                "com.hd.cost.widget/today", "com.hd.cost.widget/countdown", "com.hd.cost.widget/pin"}) {
            assertTrue(channel, phone.dart.hasHandler(channel));
        }
        // The database is opened read-only straight from its path, outside the app's own helper,
        // so the version read is the one stored in the file.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("cost").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(3, db.getVersion());
        }
    }
}
