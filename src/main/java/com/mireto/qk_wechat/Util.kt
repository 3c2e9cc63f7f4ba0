/*
 * One helper turns a bitmap into the PNG bytes used as a WeChat message's thumbnail.
 */
package com.mireto.qk_wechat

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object Util {
    /**
     * The bitmap as PNG bytes, as WeChat takes for a message's thumbData. With needRecycle the
     * bitmap is recycled once it is compressed.
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so Android ignores the quality of 100 here.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        return output.toByteArray()
    }
}
