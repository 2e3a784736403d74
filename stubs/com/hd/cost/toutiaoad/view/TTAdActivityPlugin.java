// Stand-in for the ad view plugin over the Toutiao ad SDK (an ad service, not rebuilt): it only joins the
// Flutter engine's registry, once.
package com.hd.cost.toutiaoad.view;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class TTAdActivityPlugin implements FlutterPlugin {
    public static void registerWith(PluginRegistry registry, Activity activity, Context context) {
        registry.add(new TTAdActivityPlugin());
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
