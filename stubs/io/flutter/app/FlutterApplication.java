// Stand-in for the Flutter engine's FlutterApplication (the engine is a host program, not rebuilt).
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
