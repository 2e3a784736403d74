// Stand-in for the Flutter engine's ActivityPluginBinding (the engine is a host program, not rebuilt).
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityPluginBinding {
}
