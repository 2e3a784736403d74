/*
 * Serves the "AndroidBridgeChannel" method channel: it reports the build channel, screen density
 * and OAID, starts Umeng analytics, and starts an advertising stack. Values that need a callback
 * arrive in two steps: the call replies null at once, and the real value comes later as a separate
 * invokeMethod back to Dart. The ad path runs registerTTAdSdk, then initAdvertEnv, then
 * getAdvertList, then AdvertInitiator.initSdk. It needs registerWith to have stored the
 * PluginRegistry first, because the ad plugins are added to it. The instance also answers the ad
 * library's isUserVip query from the isVip string sent by Dart.
 */
package com.hd.cost;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fh.library.advert.init.AdvertInitiator;
import com.fh.library.advert.interfacer.VipStatusInterface;
import com.fh.library.config.FhLibConfig;
import com.fh.library.config.FhLibInit;
import com.fh.library.tools.callback.Callback;
import com.fh.library.tools.database.DataBaseLoader;
import com.fh.library.tools.net.FhNetLoader;
import com.fh.library.tools.net.model.AdvertModel;
import com.fh.library.tools.net.model.FreeTimeModel;
import com.google.gson.Gson;
import com.hd.cost.toutiaoad.view.TTAdActivityPlugin;
import com.hd.cost.toutiaoad.view.TTAdVideoPlugin;
import com.hd.cost.toutiaoad.view.TTAdViewFlutterPlugin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.litepal.LitePal;

public class FlutterNativePlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, VipStatusInterface {
    public static String CHANNEL = "AndroidBridgeChannel";
    /**
     * Static, so the asynchronous ad and OAID callbacks reach Dart through whichever channel is
     * current; onDetachedFromEngine sets it to null.
     */
    static MethodChannel channel;
    private Context _context;
    private FlutterActivity activity;
    /**
     * Stored by registerWith so registerTTAdSdk can later add the ad plugins to the same registry.
     */
    static PluginRegistry _registrar;
    static FlutterNativePlugin _instance;


    private FlutterNativePlugin(Activity activity,Context context) {
        // The cast requires a FlutterActivity and throws ClassCastException otherwise;
        // MainActivity passes itself.
        this.activity = (FlutterActivity) activity;
        this._context = context;

    }

    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    public static void registerWith(PluginRegistry registry, Activity activity, Context context) {
        _registrar = registry;
        registry.add(new FlutterNativePlugin(activity, context));
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("getAndroidChannel")) {
            // Reads the UMENG_CHANNEL value through PackageUtil; initUmeng passes the same lookup
            // to both Umeng calls.
            result.success(PackageUtil.getChannelName(_context, "UMENG_CHANNEL"));
        }else if(call.method.equals("getDeviceInfo") || call.method.equals("createDoc")){
            // Both methods are answered with null and do nothing else.
            result.success(null);
        }else if (call.method.equals("initUmeng")) {
            String umengValue = call.argument("umengValue");
            initUmeng(umengValue);
            result.success(null);
        }else if (call.method.equals("registerTTAdSdk")) {
            String hostUrl = call.argument("hostUrl");
            // Assigned to a String field, so Dart must send text here; isUserVip counts only the
            // exact, case-sensitive "true", so null or "TRUE" mean not VIP.
            isVip = call.argument("isVip");
            registerTTAdSdk(hostUrl);
            result.success(null);
        }else if (call.method.equals("clearApplicationUserData")) {
            // This erases the app's own data, and the system then stops the process; this branch
            // sends no reply.
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            am.clearApplicationUserData();
        } else if (call.method.equals("getDensity")) {
            final float density = _context.getResources().getDisplayMetrics().density;
            // The density is sent as a string through a separate getDensityResult call, so 2.75f
            // arrives as "2.75"; the call's own reply is null.
            channel.invokeMethod("getDensityResult", density+"");
            result.success(null);
        }else if (call.method.equals("getOaid")) {
            // The OAID arrives asynchronously. The listener stores it with FhLibInit and forwards
            // it on the UI thread, because channel calls must run on the main thread. The cast
            // requires _context to be an Activity, which is true when MainActivity registers
            // itself.
            UMConfigure.getOaid(_context, new OnGetOaidListener() {
                @Override
                public void onGetOaid(final String oaId) {
                    Log.e("getOaId", "getOaId :" + oaId);
                    FhLibInit.setDeviceOid(oaId);
                    ((Activity)_context).runOnUiThread(()-> channel.invokeMethod("getOaidResult", oaId));
                }
            });
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        Log.e("onAttachedToActivity", "onAttachedToActivity");
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }

    private void initUmeng(String umengValue) {
        // After Umeng starts, this method sets MainActivity's privacy flag, and from then on
        // MainActivity.onPause and onResume report sessions.
        UMConfigure.preInit(_context, umengValue, PackageUtil.getChannelName(_context, "UMENG_CHANNEL"));
        UMConfigure.init(_context, umengValue, PackageUtil.getChannelName(_context, "UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(true); // 开启日志
        Log.i("UMLog", "UMConfigure.init@MainApplication");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // 告知 Native 隐私协议已同意
        MainActivity.setPrivacyAgreed(true);
        Log.i("UMLog", "initUmeng completed, privacy agreed");
    }

    private void registerTTAdSdk(String hostUrl) {
        // The host is stored in the library config before initAdvertEnv starts the network calls.
        FhLibConfig.ADV_HOST = hostUrl;
        initAdvertEnv();
        // TTAdViewFlutterPlugin and TTAdVideoPlugin join the stored registry only here, once Dart
        // calls registerTTAdSdk; MainActivity already registered TTAdActivityPlugin at engine
        // setup.
        TTAdViewFlutterPlugin.registerWith(_registrar, activity);
        TTAdVideoPlugin.registerWith(_registrar, activity, activity);
        TTAdActivityPlugin.registerWith(_registrar, activity, activity);
    }

    private void initAdvertEnv() {

        // The config result is only logged; getAdvertList runs on both success and error, so a
        // failed config fetch does not stop the ad list load.
        FhNetLoader.getAppConfig(new Callback<FreeTimeModel>() {
            @Override
            public void onSuccess(@NonNull FreeTimeModel model) {
                Log.d(AdvertLib, " getAppConfig onSuccess(),  FreeTimeModel = "+model);
                getAdvertList();
            }

            @Override
            public void onError(@NonNull String errorMessage) {

                getAdvertList();
                Log.e(AdvertLib,"getAppConfig() onError : "+errorMessage);
            }
        });

    }

    private final static String AdvertLib = "AdvertLib";

    private void getAdvertList() {
        Log.d(AdvertLib,"getAdvertList");
        // Cached AdvertModel rows are deleted before the fetch, so after a failed request the
        // database holds none until the next successful load.
        LitePal.deleteAll(AdvertModel.class);
        FhNetLoader.getAdvertList(new Callback<List<AdvertModel>>() {
            @Override
            public void onSuccess(@NonNull List<AdvertModel> list) {
                Log.d(AdvertLib,"getAdvertList onSuccess() :" +list);
                // A null or empty list is reported as advertLibError, and the SDK is not started.
                if ( list == null || list.isEmpty()) {
                    channel.invokeMethod("advertLibError", "model == null");
                    return;
                }
                // Dart receives the whole list as one Gson JSON array string; the rows are then
                // saved with LitePal before DataBaseLoader.getAdvertAppId supplies the model whose
                // advert_param_0 is passed to initSdk.
                String modelJson = new Gson().toJson(list);
                Log.d(AdvertLib,"modelJson : "+modelJson);
                channel.invokeMethod("getAdList", modelJson);
                LitePal.saveAll(list);
                AdvertModel model  = DataBaseLoader.getAdvertAppId();
                if (model == null ) {
                    channel.invokeMethod("advertLibError", "model == null");
                    return;
                }
                AtomicBoolean isOpenAdvert = new AtomicBoolean(false);
                // Fixed before the SDK starts, from a case-insensitive match of advert_location
                // with "open", so "OPEN" counts too; the AtomicBoolean gives the nested lambdas an
                // effectively final holder.
                isOpenAdvert.set(model.getAdvert_location().equalsIgnoreCase("open"));
                // initSdk is started on the UI thread, and this plugin is passed as the
                // VipStatusInterface, so the SDK's VIP checks reach isUserVip.
                activity.runOnUiThread(()-> AdvertInitiator.get().initSdk(_context,model.getAdvert_param_0(),
                        FhLibInit.getAppName(), FlutterNativePlugin.this, new AdvertInitiator.InitSDKCallback() {
                            @Override
                            public void success() {
                                Log.d(AdvertLib,"success()");
                                activity.runOnUiThread(()-> {
                                    // Even after a successful init, Dart gets "AdvertLib onError"
                                    // instead of advertLibSuccess unless advert_location matched
                                    // "open".
                                    if (!isOpenAdvert.get()) {
                                        channel.invokeMethod("AdvertLib onError", "isOpenAdvert.get() == false");
                                        return;
                                    }
                                    channel.invokeMethod("advertLibSuccess", "");

                                });

                            }

                            @Override
                            public void fail(int code, @NonNull String message) {
                                Log.e(AdvertLib,"fail() code : " + code +" ; message : "+ message);
                                channel.invokeMethod("advertLibError", "fail() code : " + code +" ; message : "+ message);
                            }

                        }));
            }

            @Override
            public void onError(@NonNull String errorMessage) {
                Log.e(AdvertLib,"advertLibError() :" +errorMessage);
                // A failed list request is reported under its own getAdvertListError method name,
                // separate from advertLibError.
                channel.invokeMethod("getAdvertListError", errorMessage);
            }
        });
    }


    /**
     * Written only by the registerTTAdSdk call; until Dart sends a value, the default "false"
     * means not VIP.
     */
    private String isVip = "false";
    @Override
    public boolean isUserVip() {
        return "true".equals(isVip);
    }
}
