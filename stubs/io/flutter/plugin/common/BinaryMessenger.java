// Stand-in for the Flutter engine's BinaryMessenger (the engine is a host program, not rebuilt). It
// is where the Dart side stands: call() reaches a channel's handler as a call from Dart would and
// gives back its reply; each call that native code makes to Dart is kept in toDart, in order, as
// "<channel> <method> <JSON argument>". Values go as JSON in place of Flutter's binary codec.
package io.flutter.plugin.common;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    public final List<String> toDart = Collections.synchronizedList(new ArrayList<>());

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void invokeMethod(String channel, String method, Object arguments) {
        toDart.add(channel + " " + method + " " + GSON.toJson(arguments));
    }

    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /** A call from Dart; with no handler on the channel Dart is told it is not implemented. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            // As Flutter does, a handler that throws answers an error.
            Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }

    /** The reply Dart gets: "no reply" until the handler answers. */
    public static class Reply implements MethodChannel.Result {
        private volatile String text = "no reply";

        @Override
        public void success(Object result) {
            text = "success " + GSON.toJson(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            text = "error " + errorCode + " " + errorMessage;
        }

        @Override
        public void notImplemented() {
            text = "notImplemented";
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
