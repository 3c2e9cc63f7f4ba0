/*
 * Robolectric tests that start MainActivity and play the Dart side on both plug-ins' channels. The
 * tests share WXApiHandler.wxApi. It is cleared before each test, or recordWeChat swaps in a proxy
 * that logs IWXAPI calls into calls. Tests that record install the proxy before launching the app,
 * so the plug-in's calls land on it.
 */
package com.mireto.bid

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import com.mireto.qk_wechat.handlers.WXApiHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Holds the method name and first argument of each IWXAPI call, with null when the call had no
     * arguments.
     */
    private val calls = mutableListOf<Pair<String, Any?>>()

    /** An IWXAPI that records what is sent to WeChat, since no WeChat is installed here. */
    private fun recordWeChat() {
        val api = arrayOf(IWXAPI::class.java)
        // Every method of the interface comes here, so registerApp("wx42") is logged as
        // "registerApp" to "wx42".
        WXApiHandler.wxApi = Proxy.newProxyInstance(javaClass.classLoader, api) { _, m, a ->
            calls += m.name to a?.first()
            // Methods that return boolean answer true, as if WeChat accepted; all others return
            // null.
            if (m.returnType == java.lang.Boolean.TYPE) true else null
        } as IWXAPI
    }

    @Before
    fun clearApi() {
        // wxApi is reached through the type, not an instance, so without this reset one test's API
        // would carry into the next.
        WXApiHandler.wxApi = null
    }

    @Test
    fun appStartsWithBothPluginsAndDetachesThemOnDestroy() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val app = controller.get()
        assertEquals("Android 15", app.call("qk_wechat", "getPlatformVersion").value)
        assertEquals("Android 15", app.call("qk_apple_login", "getPlatformVersion").value)
        controller.destroy()
        // Destroy detaches both plug-ins, after which the messenger itself answers notImplemented.
        assertEquals("notImplemented", app.call("qk_wechat", "getPlatformVersion").value)
        assertEquals("notImplemented", app.call("qk_apple_login", "getPlatformVersion").value)
    }

    @Test
    fun unknownMethodsAreNotImplemented() {
        val app = launchApp()
        assertEquals("notImplemented", app.call("qk_wechat", "wxUnknownMethod").value)
        assertEquals("notImplemented", app.call("qk_apple_login", "signIn").value)
    }

    @Test
    fun wxInstalledAnswersFalseHereAndSetsTheApiUp() {
        // The argument is the bare app id, not a map. With no WeChat installed the answer is
        // false, but the call still makes the API and keeps the id.
        assertEquals(false, launchApp().call("qk_wechat", "wxInStalledMethod", "wx0123").value)
        assertNotNull(WXApiHandler.wxApi)
        assertEquals("wx0123", WXApiHandler.appId)
    }

    @Test
    fun wxInitRegistersTheAppAgainOnWeChatsRefresh() {
        recordWeChat()
        val app = launchApp()
        assertEquals(true, app.call("qk_wechat", "wxInitMethod", hashMapOf("appID" to "wx42")).value)
        assertEquals(listOf("registerApp" to "wx42"), calls)
        // Idling the main looper delivers the broadcast, which registers wx42 a second time.
        app.sendBroadcast(Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("registerApp" to "wx42", "registerApp" to "wx42"), calls)
    }

    @Test
    fun wxShareSendsAWebPageWithTheAppIconToTheScene() {
        recordWeChat()
        val arguments = hashMapOf("url" to "https://bid.example/lot/7", "title" to "Lot 7",
            "description" to "A clock", "platform" to "1")
        val app = launchApp()
        // The share gives no answer until WeChat replies, so the Dart side's result is still
        // pending.
        assertEquals("pending", app.call("qk_wechat", "wxShareMethod", arguments).value)
        val req = calls.single().second as SendMessageToWX.Req
        assertEquals(1, req.scene)
        assertEquals("https://bid.example/lot/7", (req.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals("Lot 7", req.message.title)
        assertEquals("A clock", req.message.description)
        val thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.size)
        val icon = app.applicationInfo.loadIcon(app.packageManager)
        // The thumbnail has the app icon's intrinsic size, so the icon was not scaled down.
        assertEquals(icon.intrinsicWidth, thumb.width)
        assertEquals(icon.intrinsicHeight, thumb.height)
    }
}
