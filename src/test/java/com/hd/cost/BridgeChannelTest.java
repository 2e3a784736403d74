/*
 * Drives the AndroidBridgeChannel calls through Phone and checks both the text Phone reports and
 * the side effects. The areas covered are the manifest channel, analytics consent, ad SDK setup,
 * density, the device id and clearing user data. A local HTTP server plays the ad host, serving
 * bodies from adServerFiles by request path, and registerTTAdSdk points the app at it. Analytics
 * calls are observed through the log tags Robolectric captures.
 */
package com.hd.cost;

import static com.fh.library.tools.net.FhNetLoader.ADVERT_LIST_PATH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.fh.library.config.FhLibInit;
import com.fh.library.tools.database.DataBaseLoader;
import com.fh.library.tools.net.FhNetLoader;
import com.google.gson.Gson;
import com.hd.cost.h5ad.H5AdViewFlutterPlugin;
import com.hd.cost.toutiaoad.view.TTAdActivityPlugin;
import com.hd.cost.toutiaoad.view.TTAdVideoPlugin;
import com.hd.cost.toutiaoad.view.TTAdViewFlutterPlugin;
import com.sun.net.httpserver.HttpServer;

import io.flutter.embedding.engine.plugins.PluginRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class BridgeChannelTest {
    private final Phone phone = new Phone();
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the ad server serves, by path; a missing path answers 404. */
    private final Map<String, String> adServerFiles = new ConcurrentHashMap<>();
    /**
     * Created lazily by the first registerTTAdSdk of a test and stopped after each test. Port 0
     * lets the system choose a free port.
     */
    private HttpServer adServer;

    @After
    public void stopAdServer() {
        if (adServer != null) adServer.stop(0);
    }

    /**
     * Sends registerTTAdSdk with hostUrl set to the server's real port and isVip as a string. It
     * returns Phone's report, which includes the reply and the Dart calls the network work made
     * before everything settled.
     */
    private String registerTTAdSdk(String isVip) throws Exception {
        if (adServer == null) {
            adServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            adServer.createContext("/", exchange -> {
                String body = adServerFiles.get(exchange.getRequestURI().getPath());
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                // A length of -1 sends no body, so a missing path is a bare 404. Otherwise the
                // UTF-8 byte count is the content length.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            adServer.start();
        }
        return phone.line("AndroidBridgeChannel registerTTAdSdk {\"hostUrl\":\"http://127.0.0.1:"
                + adServer.getAddress().getPort() + "\",\"isVip\":\"" + isVip + "\"}");
    }

    /**
     * Returns only the message text of each entry under the tag, in logging order, so expectations
     * can compare whole lists.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(item -> messages.add(item.msg));
        return messages;
    }

    /**
     * The FlutterNativePlugin held by the running activity's engine, used to read the vip flag
     * that registerTTAdSdk sets.
     */
    private FlutterNativePlugin plugin() {
        return (FlutterNativePlugin) phone.controller.get().getFlutterEngine().getPlugins().get(FlutterNativePlugin.class);
    }

    @Test
    public void channelNameIsTheManifestsUmengChannel() throws Exception {
        // The expected "official" is the manifest's UMENG_CHANNEL value. A key that is not in the
        // meta-data gives null rather than throwing.
        phone.start(null);
        assertEquals("reply AndroidBridgeChannel getAndroidChannel: success \"official\"\n",
                phone.line("AndroidBridgeChannel getAndroidChannel"));
        assertNull(PackageUtil.getChannelName(app, "NO_SUCH_KEY"));
    }

    @Test
    public void initUmengRecordsConsentAndOnlyThenReachesMobclickAgent() throws Exception {
        // Consent is cleared first so the start runs as on a first launch. The
        // background/foreground cycle that follows must then log nothing under MobclickAgent.
        MainActivity.setPrivacyAgreed(false);
        phone.start(null);
        phone.line("background");
        phone.line("foreground");
        assertEquals(List.of(), logs("MobclickAgent"));
        // initUmeng is the point of consent. It pre-initialises and initialises with the given key
        // and the official channel, and stores the agreement. After that, a lifecycle cycle
        // reaches MobclickAgent as a pause and a resume of MainActivity.
        phone.line("AndroidBridgeChannel initUmeng {\"umengValue\":\"key1\"}");
        assertEquals(List.of("preInit key1 official", "init key1 official deviceType=1", "setLogEnabled true"),
                logs("UMConfigure"));
        assertTrue(MainActivity.isPrivacyAgreed());
        phone.line("background");
        phone.line("foreground");
        assertEquals(List.of("setPageCollectionMode AUTO", "onPause com.hd.cost.MainActivity",
                "onResume com.hd.cost.MainActivity"), logs("MobclickAgent"));
    }

    @Test
    public void registerTTAdSdkStoresTheAdsAndStartsTheAdSdk() throws Exception {
        phone.start(null);
        // The list holds two ads: the "Open" one carries 5001 in advert_param_0, the banner one 6.
        String list = "[{\"advert_location\":\"Open\",\"advert_param_0\":\"5001\"},{\"advert_location\":\"banner\",\"advert_param_0\":\"6\"}]";
        adServerFiles.put(FhNetLoader.APP_CONFIG_PATH, "{}");
        adServerFiles.put(ADVERT_LIST_PATH, list);
        // getAdList carries the raw list body as a single JSON string, so the expectation encodes
        // the text with toJson instead of the parsed objects.
        assertEquals("reply AndroidBridgeChannel registerTTAdSdk: success null\ndart AndroidBridgeChannel getAdList "
                + new Gson().toJson(list) + "\ndart AndroidBridgeChannel advertLibSuccess \"\"\n", registerTTAdSdk("true"));
        // 5001, the open ad's param, is what becomes the stored advert app id. "Open" here and
        // "open" in the error test both count as the open location.
        assertEquals("5001", DataBaseLoader.getAdvertAppId().getAdvert_param_0());
        assertTrue(plugin().isUserVip());
        // A successful start adds all four ad view plugins to the running engine.
        PluginRegistry registry = phone.controller.get().getFlutterEngine().getPlugins();
        assertNotNull(registry.get(TTAdViewFlutterPlugin.class));
        assertNotNull(registry.get(TTAdVideoPlugin.class));
        assertNotNull(registry.get(TTAdActivityPlugin.class));
        assertNotNull(registry.get(H5AdViewFlutterPlugin.class));
    }

    @Test
    public void adSdkErrorPaths() throws Exception {
        phone.start(null);
        // No app config: the list is fetched all the same; a location other than open is an error.
        adServerFiles.put(ADVERT_LIST_PATH, "[{\"advert_location\":\"banner\",\"advert_param_0\":\"6\"}]");
        // isVip "yes" is not taken as vip, as the assertFalse below shows.
        assertTrue(registerTTAdSdk("yes").endsWith("dart AndroidBridgeChannel AdvertLib onError \"isOpenAdvert.get() == false\"\n"));
        assertFalse(plugin().isUserVip());
        // An empty list has no open ad, so no model is found.
        adServerFiles.put(ADVERT_LIST_PATH, "[]");
        assertTrue(registerTTAdSdk("true").endsWith("dart AndroidBridgeChannel advertLibError \"model == null\"\n"));
        // An open ad with an empty app id gets as far as the ad SDK, which fails with code -1.
        adServerFiles.put(ADVERT_LIST_PATH, "[{\"advert_location\":\"open\",\"advert_param_0\":\"\"}]");
        assertTrue(registerTTAdSdk("true").contains("dart AndroidBridgeChannel advertLibError \"fail() code : -1"));
        // Without the path the server answers 404. The HTTP client surfaces that as
        // FileNotFoundException, which reaches Dart as getAdvertListError.
        adServerFiles.remove(ADVERT_LIST_PATH);
        assertTrue(registerTTAdSdk("true").contains("dart AndroidBridgeChannel getAdvertListError \"java.io.FileNotFoundException"));
        assertNull(DataBaseLoader.getAdvertAppId());
    }

    /**
     * The xhdpi qualifier gives a density of 2.0, which Dart receives as the text "2.0".
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void densityGoesToDartAsText() throws Exception {
        phone.start(null);
        assertTrue(phone.line("AndroidBridgeChannel getDensity").contains("dart AndroidBridgeChannel getDensityResult \"2.0\"\n"));
    }

    @Test
    public void oaidGoesToTheAdLibraryAndToDart() throws Exception {
        phone.start(null);
        // Phone.start stored a random hex ANDROID_ID. getOaid must send that same value to Dart
        // and hand it to FhLibInit.
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertTrue(phone.line("AndroidBridgeChannel getOaid").contains("dart AndroidBridgeChannel getOaidResult \"" + id + "\"\n"));
        assertEquals(id, FhLibInit.getDeviceOid());
    }

    @Test
    public void clearApplicationUserDataAsksTheSystem() throws Exception {
        phone.start(null);
        phone.line("AndroidBridgeChannel clearApplicationUserData");
        // Robolectric's ActivityManager shadow records the clear request instead of wiping data,
        // so the flag is what can be checked.
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }
}
