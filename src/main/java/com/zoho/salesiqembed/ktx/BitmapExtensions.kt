/*
 * Converts bitmaps to and from Base64 text and produces blurred copies of bitmaps. toBitmap and
 * toBase64String use the Base64String wrapper. applyBlur gets its context from the application
 * held by MobilistenInitProvider, and returns null when no application is available or when the
 * bitmap is null. Otherwise it blurs a 32-bit copy with RenderScript and leaves the source
 * untouched.
 */
package com.zoho.salesiqembed.ktx

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Base64
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.ByteArrayOutputStream

/*
 ** Bitmap extension
 */
internal fun String.asBase64String(): Base64String =
    Base64String(this)


/**
 * Decodes with the default alphabet first; if that throws or yields no bitmap, it retries with the
 * URL-safe alphabet. A string that is valid in neither gives null.
 */
internal fun Base64String.toBitmap(): Bitmap? =
    try {
        Base64.decode(value, Base64.DEFAULT).let { base64Bytes ->
            BitmapFactory.decodeByteArray(base64Bytes, 0, base64Bytes.size)
        }
    } catch (e: Throwable) {
        null
    } ?: runCatching { Base64.decode(value, Base64.URL_SAFE) }.getOrNull()?.let { base64Bytes ->
        BitmapFactory.decodeByteArray(base64Bytes, 0, base64Bytes?.size.orZero())
    }

/**
 * The bitmap is compressed as JPEG at quality 100, so alpha is dropped and decoding the result
 * back will not reproduce the source exactly.
 */
internal fun Bitmap.toBase64String(): Base64String? =
    ByteArrayOutputStream()
        .also { compress(Bitmap.CompressFormat.JPEG, 100, it) }
        .toByteArray()
        .let {
            Base64.encodeToString(it, Base64.DEFAULT)
        }?.asBase64String()


/**
 * The radius is converted to a float and clamped before use, so the default of 1 gives the
 * lightest blur.
 */
internal fun Bitmap?.applyBlur(radius: Int = 1): Bitmap? =
    MobilistenInitProvider.application()?.let {
        renderScriptBlur(this, it, radius.toFloat())
    }

private fun renderScriptBlur(source: Bitmap?, context: Context, radius: Float): Bitmap? {

    source ?: return null

    // Blur currently only supports 32bit bitmaps
    val bitmap = source.copy(Bitmap.Config.ARGB_8888, true)
    // Limits the radius to 1..25; for example, 0 becomes 1, 10 stays 10 and 40 becomes 25.
    val clampedRadius = if (radius < 1f) 1f else if (radius > 25f) 25f else radius
    val renderScript = RenderScript.create(context)
    val inputAlloc = Allocation.createFromBitmap(
        renderScript,
        bitmap,
        Allocation.MipmapControl.MIPMAP_FULL,
        Allocation.USAGE_SHARED
    )
    val outputAlloc = Allocation.createTyped(renderScript, inputAlloc.type)
    val intrinsicBlur = ScriptIntrinsicBlur.create(renderScript,
        Element.U8_4(renderScript)
    )
    intrinsicBlur.setInput(inputAlloc)
    intrinsicBlur.setRadius(clampedRadius)
    intrinsicBlur.forEach(outputAlloc)
    // The blurred pixels overwrite the mutable copy, not the caller's bitmap.
    outputAlloc?.copyTo(bitmap)
    // The RenderScript context and both allocations hold native resources, so they are released
    // once the result has been copied out.
    renderScript?.destroy()
    inputAlloc.destroy()
    outputAlloc.destroy()
    return bitmap
}
