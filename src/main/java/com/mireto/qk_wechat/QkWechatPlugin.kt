package com.mireto.qk_wechat

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.mireto.qk_wechat.handlers.WXApiHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** QkWechatPlugin */
class QkWechatPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  private lateinit var context : Context

  private var activity: Activity? = null

  /// The receiver that the latest wxInit registered, unregistered by the next init or on detach
  private var refreshReceiver: BroadcastReceiver? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The application context is kept rather than an activity, so it stays valid across
    // activities. wxInit also registers its receiver on it.
    context = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "qk_wechat")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // The share, login and pay calls do not reply here. WXApiHandler stores the Result and answers
    // it later from its onShare, onLoginAuth and onPay callbacks.
    when(call.method) {
      "getPlatformVersion" -> result.success("Android ${android.os.Build.VERSION.RELEASE}")
      "wxInStalledMethod" -> result.success(isWxInstalled(call))
      "wxInitMethod" -> { result.success(wxInit(call)) }
      "wxShareMethod" -> WXApiHandler.share(context, call, result)
      "wxLoginAuthMethod" -> WXApiHandler.loginAuth(call, result)
      "wxPayMethod" -> WXApiHandler.pay(call, result)
      else -> result.notImplemented()
    }
  }

  private fun isWxInstalled(call: MethodCall): Boolean {
    var isWxAppInstalled = false
    // The raw arguments are stringified and used as the app id. Because force defaults to true,
    // this always recreates the API.
    WXApiHandler.setupWxApi(call.arguments.toString(), context)
    val wxApi = WXApiHandler.wxApi
    if (wxApi != null) {
      isWxAppInstalled = wxApi.isWXAppInstalled
    }
    return isWxAppInstalled
  }

  private fun wxInit(call: MethodCall): Boolean {
    val map = getMap(call.arguments)
    // The API is only created when missing, but registerApp below runs on every call, even if
    // setup already registered.
    if (WXApiHandler.wxApi == null) {
      WXApiHandler.setupWxApi(map["appID"], context)
    }
    WXApiHandler.wxApi!!.registerApp(map["appID"])
    // Re-register the app id whenever WeChat asks for a refresh, with one receiver however often
    // init runs
    refreshReceiver?.let { context.unregisterReceiver(it) }
    refreshReceiver = object: BroadcastReceiver(){
      override fun onReceive(context: Context?, intent: Intent?) {
        WXApiHandler.wxApi!!.registerApp(map["appID"])
      }
    }
    context.registerReceiver(refreshReceiver,
      IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    return true
  }

  /**
   * The cast checks only for HashMap at runtime, not that keys and values are strings. Anything
   * else yields an empty map, so lookups return null.
   */
  private fun getMap(o: Any): HashMap<String, String> {
    return try {
      o as HashMap<String, String>
    } catch (e: Exception) {
      HashMap<String, String>()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    refreshReceiver?.let { context.unregisterReceiver(it) }
    refreshReceiver = null
  }
}
