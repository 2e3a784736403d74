/*
 * Flutter host activity. It sets up the ad database once per process and registers the plugins and
 * method channels when the engine is configured. Incoming intents go either to the deep-link
 * channel (scheme "hdcost") or into FlutterNativeOpenFile.startWithFile. Picker results are passed
 * on, and MobclickAgent pause and resume are gated on privacy consent. Static flags and the
 * pending deep link outlive the activity instance within the process. A deep link is pushed live
 * when the channel exists and is also kept as pending, so Dart can pull it with getPendingDeepLink
 * after starting.
 */
package com.hd.cost;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fh.library.tools.database.DataBaseMgr;
import com.hd.cost.h5ad.H5AdViewFlutterPlugin;
import com.hd.cost.toutiaoad.view.TTAdActivityPlugin;
import com.hd.cost.widget.CountdownWidgetProvider;
import com.hd.cost.widget.TodayBudgetWidget;
import com.umeng.analytics.MobclickAgent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.Map;

public class MainActivity extends FlutterActivity {


    private static final String TAG = "MainActivity";
    /**
     * False until setPrivacyAgreed(true) runs, and until then onPause and onResume skip analytics.
     */
    private static boolean isPrivacyAgreed = false;
    /**
     * Process-wide, so recreating the activity does not initialize the ad database again.
     */
    private static boolean isDatabaseInitialized = false;
    /**
     * Last link passed to dispatchDeepLink; getPendingDeepLink clears it when it reads it.
     */
    private static String pendingDeepLink;
    private MethodChannel deepLinkChannel;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化广告数据库（仅一次）
        if (!isDatabaseInitialized) {
            String appId = "com.hd.cost";
            int indexOf = appId.lastIndexOf(".");
            // For "com.hd.cost" the last dot is at index 6, so the name is "cost"; "default" is
            // used only when there is no dot past index 0.
            String name = indexOf > 0 ? appId.substring(indexOf + 1) : "default";
            DataBaseMgr.initAdvDatabase(getApplication(), name, 3, null);
            isDatabaseInitialized = true;
        }
    }
    
    /**
     * 设置隐私协议已同意状态。
     */
    public static void setPrivacyAgreed(boolean agreed) {
        isPrivacyAgreed = agreed;
        Log.i("UMLog", "setPrivacyAgreed: " + agreed);
    }
    
    /**
     * 是否已同意隐私协议。
     */
    public static boolean isPrivacyAgreed() {
        return isPrivacyAgreed;
    }


    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Runs registerWith for FlutterNativeOpenFile, which sets the instance that
        // onActivityResult reaches through selectedFile.
        registerCustomPlugin(flutterEngine.getPlugins());
        registerH5AdSdk(flutterEngine.getPlugins());
        registerTodayWidgetChannel(flutterEngine);
        registerCountdownWidgetChannel(flutterEngine);
        registerPinWidgetChannel(flutterEngine);
        registerDeepLinkChannel(flutterEngine);
    }

    private void registerDeepLinkChannel(FlutterEngine flutterEngine) {
        // Stored in a field so dispatchDeepLink can push links to Dart once the engine is
        // configured.
        deepLinkChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.hd.cost/deeplink");
        deepLinkChannel.setMethodCallHandler((call, result) -> {
            if ("getPendingDeepLink".equals(call.method)) {
                // Read-then-clear delivers each stored link to at most one pull.
                String pending = pendingDeepLink;
                pendingDeepLink = null;
                result.success(pending);
            } else {
                result.notImplemented();
            }
        });
    }

    /**
     * Before configureFlutterEngine the channel is null, so the link is only stored; afterwards it
     * is both pushed and stored.
     */
    private void dispatchDeepLink(String deepLink) {
        if (deepLinkChannel != null) {
            deepLinkChannel.invokeMethod("onDeepLink", deepLink);
        }
        pendingDeepLink = deepLink;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in onStart, see this new intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; hdcost data is removed after handling, so the same link is not
        // dispatched again on a later start.
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        Uri data = intent.getData();
        if (data == null) return;
        String scheme = data.getScheme();
        if ("hdcost".equals(scheme)) {
            String path = data.getHost();
            if ("quick_add".equals(path)) {
                String dateStr = data.getQueryParameter("date");
                String deepLink = "/quick_add";
                if (dateStr != null && !dateStr.isEmpty()) {
                    deepLink += "?date=" + dateStr;
                }
                Log.i(TAG, "Deep link -> " + deepLink);
                dispatchDeepLink(deepLink);
            }
            // Clear the handled deep link from the intent
            intent.setData(null);
        } else {
            // Any other scheme is resolved through FileUtils.getRealFilePath and left for Dart to
            // fetch with the "startWithFile" call.
            FlutterNativeOpenFile.startWithFile = FileUtils.getRealFilePath(this, data);
        }
    }

    private void registerTodayWidgetChannel(FlutterEngine flutterEngine) {
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.hd.cost.widget/today").setMethodCallHandler((call, result) -> {
            if ("updateTodayStatus".equals(call.method)) {
                // Numbers are read through Number so Dart ints and doubles both work, and a
                // missing numeric key throws; the flags are true only for an exact Boolean.TRUE,
                // so a missing value counts as false.
                Map<String, Object> args = call.arguments();
                String status = String.valueOf(args.get("status"));
                double todayExpense = ((Number) args.get("todayExpense")).doubleValue();
                double dailyBudget = ((Number) args.get("dailyBudget")).doubleValue();
                int themeColor = ((Number) args.get("themeColor")).intValue();
                boolean showExpense = Boolean.TRUE.equals(args.get("showExpense"));
                boolean showDailyBudget = Boolean.TRUE.equals(args.get("showDailyBudget"));
                boolean hideAmount = Boolean.TRUE.equals(args.get("hideAmount"));
                TodayBudgetWidget.saveData(getApplicationContext(), status, todayExpense,
                        dailyBudget, themeColor, showExpense, showDailyBudget, hideAmount);
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }

    private void registerCountdownWidgetChannel(FlutterEngine flutterEngine) {
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.hd.cost.widget/countdown").setMethodCallHandler((call, result) -> {
            if ("updateCountdownWidget".equals(call.method)) {
                Map<String, Object> args = call.arguments();
                // The whole argument map is passed through for CountdownWidgetProvider to read.
                CountdownWidgetProvider.saveData(getApplicationContext(), args);
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }

    private void registerPinWidgetChannel(FlutterEngine flutterEngine) {
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.hd.cost.widget/pin").setMethodCallHandler((call, result) -> {
            if ("pinWidget".equals(call.method)) {
                // "countdown" selects the countdown widget, and any other value, including null,
                // selects the today-budget widget.
                String type = call.arguments();
                try {
                    // Pin requests exist only from API 26, so older devices get false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AppWidgetManager awm = AppWidgetManager.getInstance(getApplicationContext());
                        if (awm.isRequestPinAppWidgetSupported()) {
                            ComponentName provider = "countdown".equals(type)
                                    ? new ComponentName(getApplicationContext(), CountdownWidgetProvider.class)
                                    : new ComponentName(getApplicationContext(), TodayBudgetWidget.class);
                            // True means only that the launcher accepted the request, not that the
                            // widget was placed.
                            boolean requested = awm.requestPinAppWidget(provider, null, null);
                            result.success(requested);
                        } else {
                            result.success(false);
                        }
                    } else {
                        result.success(false);
                    }
                } catch (Exception e) {
                    Log.e("PinWidget", "Failed to pin widget", e);
                    result.success(false);
                }
            } else {
                result.notImplemented();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume stay off until consent is recorded.
        if (isPrivacyAgreed) {
            MobclickAgent.onPause(this);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (isPrivacyAgreed) {
            MobclickAgent.onResume(this);
        }
    }

    private void registerH5AdSdk(PluginRegistry pluginRegistry){
        H5AdViewFlutterPlugin.registerWith(pluginRegistry, this);
    }

    private void registerCustomPlugin(PluginRegistry pluginRegistry) {
        FlutterNativePlugin.registerWith(pluginRegistry, this, this);
        FlutterNativeOpenFile.registerWith(pluginRegistry, this, this);
        TTAdActivityPlugin.registerWith(pluginRegistry, this, this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with OPEN_DIRECTORY_REQUEST_CODE reaches selectedFile, and the picked Uri
        // is turned into a path first.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FlutterNativeOpenFile.OPEN_DIRECTORY_REQUEST_CODE:
                    FlutterNativeOpenFile.selectedFile(FileUtils.getRealFilePath(this, data.getData()));
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
