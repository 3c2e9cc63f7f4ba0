/*
 * Holds one shared WeChat SDK API instance and a pending Flutter result for each of login, share
 * and pay. Each request method stores its Result, reads string arguments from the call's map and
 * sends a request through wxApi. The matching on* method later completes that stored Result with a
 * string map. setupWxApi must run first: until then wxApi is null, sendReq is skipped and the
 * stored Result gets no reply.
 */
package com.mireto.qk_wechat.handlers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.mireto.qk_wechat.Util
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

object WXApiHandler {
    /**
     * Request methods use safe calls on this, so they send nothing while it is null.
     */
    var wxApi: IWXAPI? = null
    private var registered = false
    var appId: String? = null

    private var loginResult: Result? = null
    private var shareResult: Result? = null
    private var payResult: Result? = null

    val wxApiRegistered: Boolean
        get() = registered


    /**
     * force defaults to true, so by default every call builds a new API; with force false it only
     * re-registers when no registration has succeeded yet.
     */
    fun setupWxApi(appId: String?, context: Context, force: Boolean = true): Boolean {
        if (force || !registered) {
            registerWxAPIInternal(appId, context)
        }
        return registered
    }

    /**
     * 向微信注册APP_ID. 这里使用IWXAPI创建的context为全局(applicationContext)
     */
    private fun registerWxAPIInternal(appId: String?, context: Context) {
        val api = WXAPIFactory.createWXAPI(context.applicationContext, appId)
        // Reflects only the latest attempt, so a failed re-registration resets it to false after
        // an earlier success.
        registered = api.registerApp(appId)
        WXApiHandler.appId = appId
        wxApi = api
    }

    fun onLoginAuth(errCode: Int, errStr: String, code: String, state: String) {
        // The error code is turned into a string so the reply map carries only strings.
        loginResult?.success(
            hashMapOf(
                "errCode" to errCode.toString(),
                "errStr" to errStr,
                "code" to code,
                "state" to state
            )
        )
    }

    fun loginAuth(call: MethodCall, result: Result) {
        // Only one login Result is held; a second login before the callback replaces it, and the
        // first is never answered.
        this.loginResult = result
        val map = getMap(call.arguments)
        val req = SendAuth.Req()
        req.scope = map["scope"]
        req.state = map["state"]
        wxApi?.sendReq(req)
    }

    fun onPay(code: String, errStr: String) {
        payResult?.success(
            hashMapOf("errCode" to code, "errStr" to errStr)
        )
    }

    fun pay(call: MethodCall, result: Result) {
        payResult = result
        val map = getMap(call.arguments)
        val req = PayReq()
        // Each missing key leaves its field null; the SDK's packageValue is read from the
        // "package" key.
        req.appId = map["appId"]
        req.partnerId = map["partnerId"]
        req.prepayId = map["prepayId"]
        req.packageValue = map["package"]
        req.nonceStr = map["nonceStr"]
        req.timeStamp = map["timeStamp"]
        req.sign = map["sign"]
        wxApi?.sendReq(req)
    }

    fun share(context: Context, call: MethodCall, result: Result) {
        shareResult = result
        val map = getMap(call.arguments)
        val webpage = WXWebpageObject()
        webpage.webpageUrl = map["url"]
        val msg = WXMediaMessage(webpage)
        msg.title = map["title"]
        msg.description = map["description"]
        val packageName = context.packageName
        val icon = getAppIcon(context, packageName)
        val bitmap = drawableToBitmap(icon!!)
        msg.thumbData = Util.bmpToByteArray(bitmap!!, false)

        val req = SendMessageToWX.Req()
        req.message = msg
        // The scene is parsed from the "platform" string as an integer.
        req.scene = map["platform"]!!.toInt()
        wxApi?.sendReq(req)
    }

    fun onShare(code: String, errStr: String) {
        shareResult?.success(
            hashMapOf("errCode" to code, "errStr" to errStr)
        )
    }

    /**
     * 获取APP ICON
     */
    private fun getAppIcon(context: Context, pkgName: String): Drawable? {
        try {
            val pm = context.packageManager
            val ai = pm.getApplicationInfo(pkgName, 0)
            return ai.loadIcon(pm)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap? {
        // Reuses the drawable's own bitmap when it has one, and draws anything else into a new
        // bitmap.
        if (drawable is BitmapDrawable) {
            val bmp = drawable.bitmap
            if (bmp != null) {
                return bmp
            }
        }
        // A drawable reporting a size of zero or less in either dimension, such as -1, gets a 1x1
        // bitmap so createBitmap receives valid sizes.
        val bitmap: Bitmap = if (drawable.intrinsicWidth <= 0
            || drawable.intrinsicHeight <= 0
        ) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        } else {
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        }
        val canvas = Canvas(bitmap)
        // The bounds must match the canvas, or the drawable draws at whatever bounds it held
        // before.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    private fun getMap(o: Any): HashMap<String, String> {
        return try {
            // Generic types are erased, so any HashMap passes this cast; any other type yields an
            // empty map, and every lookup then returns null.
            o as HashMap<String, String>
        } catch (e: Exception) {
            HashMap()
        }
    }
}
