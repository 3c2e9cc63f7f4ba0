// Stand-in for the Flutter engine (a host, not rebuilt here): no Dart runs; its messenger is where
// a caller plays the Dart side, and its plug-ins are bound to the application context.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
  /**
   * Flutter's DartExecutor carries encoded bytes, while this messenger takes MethodCall objects
   * directly.
   */
  private final BinaryMessenger dartExecutor = new BinaryMessenger();
  private final PluginRegistry plugins;

  public FlutterEngine(Context context) {
    plugins = new PluginRegistry(
        new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
  }

  public BinaryMessenger getDartExecutor() {
    return dartExecutor;
  }

  public PluginRegistry getPlugins() {
    return plugins;
  }
}
