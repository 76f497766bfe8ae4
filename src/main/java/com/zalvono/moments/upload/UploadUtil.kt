/*
 * Helpers for image upload: one picks a power-of-two bitmap sampling factor, doubled on small-heap
 * devices, and the other reads a picked image's file name through the content resolver.
 */
package com.zalvono.moments.upload

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import com.zalvono.sylib.util.IOUtils
import com.zalvono.syphotobackup.core.PBTaskManager
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow

object UploadUtil {
    @JvmStatic
    fun getScaleFactor(options: BitmapFactory.Options, width: Int, height: Int): Int {
        val hr = abs(options.outHeight - height)
        val wr = abs(options.outWidth - width)
        var scaleFactor = 1
        val scaleByHeight = hr >= wr
        if (options.outHeight * options.outWidth >= width * height) {
            val exponent: Double = if (scaleByHeight) {
                (options.outHeight / height).toDouble()
            } else {
                options.outWidth.toDouble() / width
            }
            scaleFactor = 2.0.pow(floor(ln(exponent) / ln(2.0))).toInt()
        }
        return if (isLowMemoryDevice()) scaleFactor * 2 else scaleFactor
    }

    fun isLowMemoryDevice(): Boolean {
        return Runtime.getRuntime().maxMemory() <= 32 * 1024 * 1024
    }

    @JvmStatic
    fun getOriginalFileName(context: Context, uri: Uri): String {
        val projection = arrayOf(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA)
        // A null cursor, a missing row or any thrown error gives an empty string, and the cursor
        // is closed on every path.
        val cursor = context.contentResolver.query(uri, projection, null, null, null)
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return PBTaskManager.getValidFileNameFromCursor(cursor)
                }
            }
        } catch (e: Throwable) {
            return ""
        } finally {
            IOUtils.closeSilently(cursor)
        }
        return ""
    }
}
