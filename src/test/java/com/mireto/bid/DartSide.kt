/*
 * Lets tests act as the Dart side. A call goes through the engine's messenger into a Reply that
 * stays pending until the plug-in answers. A WeChat response reaches the plug-in through a newly
 * created entry activity.
 */
package com.mireto.bid

import android.os.Looper
import com.mireto.qk_wechat.wxapi.QkFlutterWXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What the Dart side receives for one call: "pending" until the channel answers. */
class Reply : MethodChannel.Result {
    var value: Any? = "pending"

    override fun success(result: Any?) {
        value = result
    }

    override fun notImplemented() {
        value = "notImplemented"
    }

    /** Runs the main looper until the reply, posted from WeChat's reply thread, has come. */
    fun await(): Any? {
        // Runs at most 200 rounds with a 10 ms sleep each, about two seconds in all; after that
        // the value is returned even if it is still pending.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (value != "pending") return value
            Thread.sleep(10)
        }
        return value
    }
}

/** The app as Android starts it. */
fun launchApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** The Dart side invoking [method] on [channel] through the engine's messenger. */
fun MainActivity.call(channel: String, method: String, arguments: Any? = null): Reply {
    val reply = Reply()
    flutterEngine.dartExecutor.send(channel, MethodCall(method, arguments), reply)
    return reply
}

/** WeChat's reply, handed to the entry activity as the SDK does. */
fun wechatReplies(resp: BaseResp) {
    // Only create runs, and each reply gets a new activity.
    Robolectric.buildActivity(QkFlutterWXEntryActivity::class.java).create().get().onResp(resp)
}
