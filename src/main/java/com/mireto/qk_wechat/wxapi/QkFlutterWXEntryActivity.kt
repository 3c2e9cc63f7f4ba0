/*
 * Receives WeChat SDK callback intents and forwards login, share and payment results to
 * WXApiHandler. onCreate passes the intent to handleIntent, which calls onResp. onResp swaps the
 * error text for a fixed one when it knows the code and packs the result fields into a Bundle. A
 * short-lived thread sends that Bundle to MyHandler, which reads it on the handler's looper and
 * calls the matching WXApiHandler method. The activity finishes right after onResp dispatches.
 */
package com.mireto.qk_wechat.wxapi

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.mireto.qk_wechat.handlers.WXApiHandler
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import java.lang.ref.WeakReference

class QkFlutterWXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object{
        /**
         * These values are the Message.what codes that onResp sets and MyHandler.handleMessage
         * switches on.
         */
        val MSG_TYPE_LOGIN_AUTH = 1;
        val MSG_TYPE_SHARE = 2;
        val MSG_TYPE_PAY = 3;

    }

    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper and the WXApiHandler callbacks run there.
     */
    private val handler:MyHandler = MyHandler(this);

    class MyHandler(activity: QkFlutterWXEntryActivity) : Handler() {
        private val weakReference = WeakReference<QkFlutterWXEntryActivity>(activity)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                MSG_TYPE_LOGIN_AUTH->{
                    // The cast expects the Int that onResp always puts under this key.
                    val errCode = msg.data.get("errCode") as Int
                    val errStr = msg.data.get("errStr").toString();
                    // Kotlin's nullable toString turns a missing code or state into the text
                    // "null", not null.
                    val code = msg.data.get("code").toString();
                    val state = msg.data.get("state").toString();
                    WXApiHandler.onLoginAuth(errCode, errStr, code, state);
                }
                MSG_TYPE_SHARE->{
                    val errCode = msg.data.get("errCode") as Int
                    val errStr = msg.data.get("errStr").toString();
                    WXApiHandler.onShare(errCode.toString(), errStr);
                }
                MSG_TYPE_PAY->{
                    val errCode = msg.data.get("code") as Int
                    val errStr = msg.data.get("errStr").toString();
                    WXApiHandler.onPay(errCode.toString(), errStr);
                }
                else ->{

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If wxApi is null, handleIntent is skipped, so onResp and its finish call never run.
        WXApiHandler.wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp) {

        // For any of the five known codes, this fixed text replaces the SDK errStr in every
        // Bundle. For example, ERR_USER_CANCEL always sends its cancel text. Only unmatched codes
        // keep resp.errStr.
        var msg: String? = null
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_COMM -> msg = "发送失败"
            BaseResp.ErrCode.ERR_UNSUPPORT -> msg = "不支持错误"
            BaseResp.ErrCode.ERR_AUTH_DENIED -> msg = "发送被拒绝"
            BaseResp.ErrCode.ERR_USER_CANCEL -> msg = "发送取消"
            BaseResp.ErrCode.ERR_OK -> msg = "发送成功"
            else -> {}
        }

        // Each type check is independent, so a response that matches none of the three types sends
        // no message.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            val authResp = resp as SendAuth.Resp
            val errCode: Int = authResp.errCode
            val errStr: String? = authResp.errStr
            val code: String? = authResp.code
            val state: String? = authResp.state
            Thread {
                val message: Message = Message.obtain()
                message.what = MSG_TYPE_LOGIN_AUTH
                val bundle = Bundle()
                bundle.putInt("errCode", errCode)
                bundle.putString("errStr", msg ?: errStr)
                bundle.putString("code", code)
                bundle.putString("state", state)
                message.data = bundle
                handler.sendMessage(message)
            }.start()
        }
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            val errCode = resp.errCode
            val errStr = resp.errStr
            //回调
            Thread {
                val message: Message = Message.obtain()
                message.what = MSG_TYPE_SHARE
                val bundle = Bundle()
                bundle.putInt("errCode", errCode)
                bundle.putString("errStr", msg ?: errStr)
                message.data = bundle
                handler.sendMessage(message)
            }.start()
        }
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val errCode = resp.errCode
            val errStr = resp.errStr
            //回调
            Thread {
                val message: Message = Message.obtain()
                message.what = MSG_TYPE_PAY
                val bundle = Bundle()
                bundle.putInt("code", errCode)
                bundle.putString("errStr", msg ?: errStr)
                message.data = bundle
                handler.sendMessage(message)
            }.start()
        }
        // Messages already sent still arrive after finish, because the handler posts to the looper
        // rather than the activity.
        this.finish()
    }
}
