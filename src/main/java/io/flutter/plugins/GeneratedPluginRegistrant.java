/*
 * Adds the WeChat plug-in, then the Apple login plug-in; each add attaches that plug-in to the
 * engine before it returns.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** Registers the app's plug-ins with its engine, as Flutter's tool writes this class. */
public final class GeneratedPluginRegistrant {
  public static void registerWith(FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new com.mireto.qk_wechat.QkWechatPlugin());
    flutterEngine.getPlugins().add(new com.example.qk_apple_login.QkAppleLoginPlugin());
  }
}
