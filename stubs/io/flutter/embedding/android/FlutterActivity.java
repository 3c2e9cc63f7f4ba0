// Stand-in for the Flutter embedding's FlutterActivity: makes an engine when created, hands it to
// the app's GeneratedPluginRegistrant (found by name, as Flutter does), and detaches its plug-ins
// when destroyed. It shows no Flutter view.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine(this);
    try {
      Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
          .getMethod("registerWith", FlutterEngine.class)
          .invoke(null, flutterEngine);
    } catch (ReflectiveOperationException e) {
      // Here a failure throws, whereas Flutter's own registration logs the error and carries on.
      throw new IllegalStateException("GeneratedPluginRegistrant could not register", e);
    }
  }

  @Override
  protected void onDestroy() {
    flutterEngine.getPlugins().removeAll();
    super.onDestroy();
  }

  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }
}
