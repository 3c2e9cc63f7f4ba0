/*
 * Hosts the Flutter engine for the app with default activity behavior.
 */
package com.mireto.bid

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {
}
