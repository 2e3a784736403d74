// Stand-in for the ad SDK's start in com.fh.library (the ad SDK is an ad service, not rebuilt): it
// holds the VIP source, succeeds for a non-empty app id and fails otherwise.
package com.fh.library.advert.init;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fh.library.advert.interfacer.VipStatusInterface;

public class AdvertInitiator {
    private static final AdvertInitiator INSTANCE = new AdvertInitiator();
    private VipStatusInterface vipStatus;

    public static AdvertInitiator get() {
        return INSTANCE;
    }

    public void initSdk(Context context, String appId, String appName, VipStatusInterface vipStatus,
                        InitSDKCallback callback) {
        this.vipStatus = vipStatus;
        if (TextUtils.isEmpty(appId)) {
            callback.fail(-1, "no app id");
            return;
        }
        Log.i("AdvertInitiator", "initSdk " + appId + " " + appName + " vip=" + vipStatus.isUserVip());
        callback.success();
    }

    public interface InitSDKCallback {
        void success();

        void fail(int code, @NonNull String message);
    }
}
