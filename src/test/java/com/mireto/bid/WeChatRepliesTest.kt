/*
 * Each test sends one WeChat request from a fresh app, checks that it is still pending, delivers
 * WeChat's response, and compares the map that then reaches the Dart side. In these tests the map
 * carries errCode as a string, plus errStr. errStr is a fixed text for listed codes and WeChat's
 * own text for others, and login adds code and state.
 */
package com.mireto.bid

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** From the channel call to the reply map that the Dart side receives once WeChat replies. */
@RunWith(RobolectricTestRunner::class)
class WeChatRepliesTest {
    private val share = hashMapOf("url" to "https://bid.example/lot/7", "title" to "Lot 7",
        "description" to "A clock", "platform" to "0")

    private fun roundTrip(method: String, arguments: Any, resp: BaseResp): Any? {
        val reply = launchApp().call("qk_wechat", method, arguments)
        // Nothing may answer before WeChat replies, so the result comes from the reply alone.
        assertEquals("pending", reply.value)
        wechatReplies(resp)
        return reply.await()
    }

    @Test
    fun loginAnswersTheCodeAndState() {
        val resp = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "c0de"; state = "s1" }
        assertEquals(mapOf("errCode" to "0", "errStr" to "发送成功", "code" to "c0de", "state" to "s1"),
            roundTrip("wxLoginAuthMethod", hashMapOf("scope" to "snsapi_userinfo", "state" to "s1"), resp))
    }

    @Test
    fun shareAnswersWhenSent() {
        val resp = SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK }
        assertEquals(mapOf("errCode" to "0", "errStr" to "发送成功"), roundTrip("wxShareMethod", share, resp))
    }

    @Test
    fun payAnswersCancelledWithTheFixedText() {
        val resp = PayResp().apply {
            errCode = BaseResp.ErrCode.ERR_USER_CANCEL; errStr = "cancelled by user"
        }
        // ERR_USER_CANCEL is -2, and WeChat's errStr "cancelled by user" is replaced by the fixed
        // cancel text.
        assertEquals(mapOf("errCode" to "-2", "errStr" to "发送取消"),
            roundTrip("wxPayMethod", hashMapOf("prepayId" to "wx20261216", "package" to "Sign=WXPay"), resp))
    }

    @Test
    fun anUnlistedErrorCodePassesWeChatsErrStrThrough() {
        val resp = SendMessageToWX.Resp().apply {
            errCode = BaseResp.ErrCode.ERR_SENT_FAILED; errStr = "sent failed"
        }
        // ERR_SENT_FAILED is -3, which has no fixed text, so WeChat's errStr comes through as it
        // is.
        assertEquals(mapOf("errCode" to "-3", "errStr" to "sent failed"),
            roundTrip("wxShareMethod", share, resp))
    }
}
