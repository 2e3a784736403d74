/*
 * Exercises the deep-link channel, the openFileChannel calls and FileUtils through Phone. Links
 * and files arrive either as the start intent or as later intent lines. Each test checks what
 * reaches Dart, what a later pending query returns, and which activities start with which data,
 * type and flags. MediaProvider is a minimal provider registered under the media.test authority,
 * so that a content: URI has a _data column to resolve.
 */
package com.hd.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkAndFileTest {
    private final Phone phone = new Phone();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void quickAddLinkAtStartReachesDartAndIsHandedOnce() throws Exception {
        String link = "\"/quick_add?date=2026-12-18\"";
        assertEquals("dart com.hd.cost/deeplink onDeepLink " + link + "\n", phone.start("hdcost://quick_add?date=2026-12-18"));
        // A pending link is handed out once: the second query gets null, and returning to the
        // foreground later does not send it again.
        assertEquals("reply com.hd.cost/deeplink getPendingDeepLink: success " + link + "\n",
                phone.line("com.hd.cost/deeplink getPendingDeepLink"));
        assertEquals("reply com.hd.cost/deeplink getPendingDeepLink: success null\n",
                phone.line("com.hd.cost/deeplink getPendingDeepLink"));
        phone.line("background");
        assertEquals("", phone.line("foreground"));
    }

    @Test
    public void quickAddLinkWhileRunning() throws Exception {
        // While the app is running, an intent line reaches onDeepLink in the foreground and also
        // from the background, as with the second link. A host other than quick_add sends nothing.
        phone.start(null);
        assertEquals("dart com.hd.cost/deeplink onDeepLink \"/quick_add\"\n", phone.line("intent hdcost://quick_add"));
        phone.line("background");
        assertEquals("dart com.hd.cost/deeplink onDeepLink \"/quick_add?date=2027-01-02\"\n",
                phone.line("intent hdcost://quick_add?date=2027-01-02"));
        assertEquals("", phone.line("intent hdcost://other"));
    }

    @Test
    public void fileOpenedWithTheAppIsHandedOnce() throws Exception {
        // A file: URI at start is decoded, %20 becoming a space, and startWithFile hands it out
        // once. The next call gets an empty string, not null.
        phone.start("file:///sdcard/Download/bill%20may.csv");
        assertEquals("reply openFileChannel startWithFile: success \"/sdcard/Download/bill may.csv\"\n",
                phone.line("openFileChannel startWithFile"));
        assertEquals("reply openFileChannel startWithFile: success \"\"\n", phone.line("openFileChannel startWithFile"));
        // With a provider registered, a content: URI resolves through FileUtils to that provider's
        // _data value: item 7 gives /sdcard/media/7.
        Robolectric.setupContentProvider(MediaProvider.class, "media.test");
        phone.line("intent content://media.test/7");
        assertEquals("reply openFileChannel startWithFile: success \"/sdcard/media/7\"\n",
                phone.line("openFileChannel startWithFile"));
    }

    @Test
    public void realFilePathOfEachScheme() {
        // A URI with no scheme comes back as its own path.
        assertEquals("/sdcard/a.txt", FileUtils.getRealFilePath(app, Uri.parse("/sdcard/a.txt")));
        // A provider with no _data column, no provider at all, another scheme: no path.
        assertNull(FileUtils.getRealFilePath(app, Uri.parse("content://com.hd.cost.fileprovider/root/sdcard/a.txt")));
        assertNull(FileUtils.getRealFilePath(app, Uri.parse("content://nobody/1")));
        assertNull(FileUtils.getRealFilePath(app, Uri.parse("https://example.org/a.txt")));
    }

    @Test
    public void openFileAnswersTheFileUriForm() throws Exception {
        phone.start(null);
        // openFile answers the file: URI form whether it is given a bare path or a file: URI, so
        // both calls expect the same reply.
        String reply = "reply openFileChannel openFile: success \"file:///sdcard/a.txt\"\n";
        assertEquals(reply, phone.line("openFileChannel openFile {\"path\":\"/sdcard/a.txt\"}"));
        assertEquals(reply, phone.line("openFileChannel openFile {\"path\":\"file:///sdcard/a.txt\"}"));
    }

    @Test
    public void openDirCompletesWithThePickedPathAndStaysOpenWhenCancelled() throws Exception {
        phone.start(null);
        // openDir gets no reply until the picker answers. It starts GET_CONTENT for any type with
        // request code 1 and the openable category.
        assertEquals("reply openFileChannel openDir: no reply\nstarted android.intent.action.GET_CONTENT null */* flags=0x0\n",
                phone.line("openFileChannel openDir"));
        assertEquals(1, phone.picker.requestCode);
        assertTrue(phone.picker.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        // A cancelled pick prints nothing. A second openDir followed by a pick of a file: URI then
        // gets the success reply with the decoded path.
        assertEquals("", phone.line("pick"));
        phone.line("openFileChannel openDir");
        assertEquals("reply openFileChannel openDir: success \"/sdcard/b.txt\"\n", phone.line("pick file:///sdcard/b.txt"));
    }

    @Test
    public void previewfileShowsTheFolderWhereItExistsAndAnAppTakesIt() throws Exception {
        phone.start(null);
        // The folder really exists under the app's files directory. previewfile opens the parent
        // of the given file through the fileprovider URI of its canonical path. The flags are
        // FLAG_ACTIVITY_NEW_TASK together with FLAG_GRANT_READ_URI_PERMISSION.
        File folder = new File(app.getFilesDir(), "bills");
        folder.mkdirs();
        String call = "openFileChannel previewfile {\"path\":\"" + folder + "/a.csv\"}";
        assertEquals("reply openFileChannel previewfile: success null\nstarted android.intent.action.GET_CONTENT content://com.hd.cost.fileprovider/root"
                + folder.getCanonicalPath() + " null flags=0x10000001\n", phone.line(call));
        // For a folder that does not exist, and once the documents app is removed so no activity
        // takes the intent, the call still succeeds but starts nothing.
        assertEquals("reply openFileChannel previewfile: success null\n",
                phone.line("openFileChannel previewfile {\"path\":\"/no/such/a.csv\"}"));
        shadowOf(app.getPackageManager()).removeActivity(Phone.DOCUMENTS);
        assertEquals("reply openFileChannel previewfile: success null\n", phone.line(call));
    }

    @Test
    public void installApkGoesToTheInstaller() throws Exception {
        // A file: URI given to installAPK is turned into a fileprovider content: URI with the
        // package-archive type, so the installer that Phone registered can take it.
        phone.start(null);
        assertTrue(phone.line("openFileChannel installAPK {\"path\":\"file:///sdcard/Download/new.apk\"}").contains(
                "started android.intent.action.VIEW content://com.hd.cost.fileprovider/root/sdcard/Download/new.apk "
                        + "application/vnd.android.package-archive flags=0x10000001\n"));
    }

    @Test
    public void openQQServerStartsTheChat() throws Exception {
        // The number becomes the uin of the chat URI, and the VIEW starts with no flags.
        phone.start(null);
        assertTrue(phone.line("openFileChannel openQQServer {\"qq\":\"12345\"}").contains(
                "started android.intent.action.VIEW mqqwpa://im/chat?chat_type=wpa&uin=12345 null flags=0x0\n"));
    }

    /** A media provider that gives each item's file in its _data column. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Returns one row whose _data is /sdcard/media/ followed by the URI's last path
            // segment, whatever projection or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {"/sdcard/media/" + uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write operations do nothing, because the tests only query this provider.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
