// Stand-in for the Flutter embedding's BinaryMessenger (the engine is a host, not rebuilt here):
// it keeps each channel's handler and lets a caller that plays the Dart side invoke its methods.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  /** What the Dart side does: a method call on a channel, answered through reply. */
  public void send(String channel, MethodCall call, MethodChannel.Result reply) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      // Flutter replies empty here, which Dart's MethodChannel raises as MissingPluginException.
      reply.notImplemented();
    } else {
      handler.onMethodCall(call, reply);
    }
  }
}
