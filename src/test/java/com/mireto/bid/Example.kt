/*
 * Plays the README's flow in order: version checks on both channels, the WeChat install check and
 * init, an unknown method, then share, login and pay, printing each answer. The three WeChat
 * requests stay pending until the replies below. The replies arrive in login, share, pay order,
 * and each await follows its own reply.
 */
package com.mireto.bid

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's example, run under Robolectric as Android's host: starts the app as Android does
 * and plays the Dart side on its engine's channels, then WeChat's replies. Run with
 * `mvn test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val app = launchApp()
        // Prints each call's immediate answer and keeps its Reply, so a later reply can be
        // awaited.
        fun show(channel: String, method: String, arguments: Any? = null) =
            app.call(channel, method, arguments).also { println("$channel $method -> ${it.value}") }

        show("qk_wechat", "getPlatformVersion")
        show("qk_apple_login", "getPlatformVersion")
        // This method takes the bare app id string, while wxInitMethod takes it under appID in a
        // map.
        show("qk_wechat", "wxInStalledMethod", "wx0123456789abcdef")
        show("qk_wechat", "wxInitMethod", hashMapOf("appID" to "wx0123456789abcdef"))
        show("qk_wechat", "wxUnknownMethod")
        val share = show("qk_wechat", "wxShareMethod", hashMapOf("url" to "https://bid.example/lot/7",
            "title" to "Lot 7", "description" to "A clock", "platform" to "0"))
        val login = show("qk_wechat", "wxLoginAuthMethod",
            hashMapOf("scope" to "snsapi_userinfo", "state" to "example"))
        // The pay arguments go as one map of strings, with the timestamp as a string too.
        val pay = show("qk_wechat", "wxPayMethod", hashMapOf("appId" to "wx0123456789abcdef",
            "partnerId" to "1900000109", "prepayId" to "wx201410272009395522657a690389285100",
            "package" to "Sign=WXPay", "nonceStr" to "5K8264ILTKCH16CQ", "timeStamp" to "1412000000",
            "sign" to "C380BEC2BFD727A4"))

        // WeChat replies: the login with a code and the state sent, the share sent, the pay cancelled.
        wechatReplies(SendAuth.Resp().apply {
            errCode = BaseResp.ErrCode.ERR_OK; code = "071ExampleCode"; state = "example"
        })
        println("WeChat replies to the login -> ${login.await()}")
        wechatReplies(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        println("WeChat replies to the share -> ${share.await()}")
        wechatReplies(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        // As WeChatRepliesTest checks, a cancelled pay answers errCode "-2" with a fixed errStr.
        println("WeChat replies to the pay -> ${pay.await()}")
    }
}
