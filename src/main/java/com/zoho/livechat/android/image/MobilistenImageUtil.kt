package com.zoho.livechat.android.image

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream

/** Loading images into views (with Glide), and saving or sharing an image of the chat. */
object MobilistenImageUtil {
    /** The authority of the library's FileProvider (see the manifest): the host app's id with ".siqfileprovider". */
    internal fun fileProviderAuthority(context: Context): String = context.packageName + ".siqfileprovider"

    /**
     * Loads [data] (a url or path String, a File, a Uri, ...) into [imageView], scaled to fit.
     * [radius] (in dp) rounds the corners; [skipCache] reads the source again instead of any cached
     * copy (for a file just written under a reused name); [circleCrop] makes the image round.
     */
    @JvmStatic
    @JvmOverloads
    fun loadImage(
        imageView: ImageView,
        data: Any?,
        radius: Float? = null,
        skipCache: Boolean = false,
        circleCrop: Boolean = false,
        listener: RequestListener<Drawable>? = null
    ) {
        val context = imageView.context
        // Glide refuses a destroyed activity; the view is then gone with it anyway.
        if (context is android.app.Activity && (context.isDestroyed || context.isFinishing)) return
        try {
            var request = Glide.with(imageView).load(data)
            request = when {
                circleCrop -> request.transform(FitCenter(), CircleCrop())
                radius != null && radius > 0f -> request.transform(FitCenter(), RoundedCorners(DeviceConfig.dpToPx(radius).coerceAtLeast(1)))
                else -> request.fitCenter()
            }
            if (skipCache) request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
            if (listener != null) request = request.listener(listener)
            request.into(imageView)
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
    }

    /**
     * Saves the image ([file], else [bitmap]) to the device's pictures as [fileName], and tells the
     * user with a toast. Gives the saved image's uri, or null when nothing was saved.
     */
    @JvmStatic
    fun saveImage(context: Context, bitmap: Bitmap?, fileName: String, file: File?): Uri? {
        val name = fileName.ifBlank { file?.name ?: "image_${System.currentTimeMillis()}.jpg" }
        val mimeType = mimeTypeOf(name)
        val saved = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, name)
                    put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                val resolver = context.contentResolver
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.also { uri ->
                    val written = resolver.openOutputStream(uri)?.use { writeImage(it, bitmap, file) } ?: false
                    if (!written) {
                        resolver.delete(uri, null, null)
                        return failed()
                    }
                }
            } else {
                @Suppress("DEPRECATION")
                val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
                val target = File(pictures, name)
                if (!FileOutputStream(target).use { writeImage(it, bitmap, file) }) return failed()
                Uri.fromFile(target)
            }
        } catch (e: Exception) {
            LiveChatUtil.log(e)
            null
        }
        if (saved == null) return failed()
        MobilistenUtil.showToast(R.string.siq_media_image_saved)
        return saved
    }

    private fun failed(): Uri? {
        MobilistenUtil.showToast(R.string.siq_media_image_not_saved)
        return null
    }

    /** The file's bytes, else the bitmap as JPEG; false when there is neither. */
    private fun writeImage(out: OutputStream, bitmap: Bitmap?, file: File?): Boolean = when {
        file != null && file.exists() -> {
            FileInputStream(file).use { it.copyTo(out) }
            true
        }
        bitmap != null -> bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
        else -> false
    }

    /**
     * Opens the share sheet for the image ([file], else [bitmap] written to the cache).
     * [extension] (".png", ...) gives its type.
     */
    @JvmStatic
    fun shareImage(context: Context, extension: String, bitmap: Bitmap?, file: File?) {
        try {
            val source = file?.takeIf { it.exists() } ?: bitmap?.let { image ->
                File(context.cacheDir, "shared_image_${System.currentTimeMillis()}.jpg").also { target ->
                    FileOutputStream(target).use { image.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                }
            } ?: return
            val uri = FileProvider.getUriForFile(context, fileProviderAuthority(context), source)
            val type = mimeTypeOf(extension.ifBlank { source.name })
            val intent = Intent(Intent.ACTION_SEND).apply {
                this.type = type
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val chooser = Intent.createChooser(intent, context.getString(R.string.siq_media_share_image))
            if (context !is android.app.Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
    }

    /** "photo.png" or ".png" gives "image/png"; unknown ones give "image/jpeg". */
    private fun mimeTypeOf(nameOrExtension: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(nameOrExtension.substringAfterLast('.').lowercase())
            ?.takeIf { it.startsWith("image/") } ?: "image/jpeg"
}
