// Stand-in for com.fh.library (the client of an ad server that is not rebuilt): a real HTTP GET of
// a fixed path under FhLibConfig.ADV_HOST, parsed with Gson, off the main thread and answered on it.
package com.fh.library.tools.net;

import android.os.Handler;
import android.os.Looper;

import com.fh.library.config.FhLibConfig;
import com.fh.library.tools.callback.Callback;
import com.fh.library.tools.net.model.AdvertModel;
import com.fh.library.tools.net.model.FreeTimeModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class FhNetLoader {
    public static final String APP_CONFIG_PATH = "/app/config.json";
    public static final String ADVERT_LIST_PATH = "/advert/list.json";

    public static void getAppConfig(Callback<FreeTimeModel> callback) {
        get(APP_CONFIG_PATH, FreeTimeModel.class, callback);
    }

    public static void getAdvertList(Callback<List<AdvertModel>> callback) {
        get(ADVERT_LIST_PATH, TypeToken.getParameterized(List.class, AdvertModel.class).getType(), callback);
    }

    /** Any failure, an empty body too, reaches onError with its message. */
    private static <T> void get(String path, Type type, Callback<T> callback) {
        String url = FhLibConfig.ADV_HOST + path;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    T value = new Gson().fromJson(in, type);
                    if (value == null) {
                        throw new IOException("empty answer from " + url);
                    }
                    main.post(() -> callback.onSuccess(value));
                }
            } catch (Exception e) {
                main.post(() -> callback.onError(e.toString()));
            }
        }, "FhNetLoader").start();
    }
}
