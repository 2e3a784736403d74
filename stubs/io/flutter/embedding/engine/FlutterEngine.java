// Stand-in for the Flutter engine (a host program, not rebuilt): its plugin registry and the
// messenger where the Dart side stands.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor(new BinaryMessenger());
    private final PluginRegistry plugins = new PluginRegistry(dartExecutor.getBinaryMessenger());

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
