package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.CustomTypefaceSpan
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ktx.changeDrawableColor
import com.zoho.salesiqembed.ktx.rename
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.InputStream

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {
    companion object

    private var actionBar: ActionBar? = null

    private fun setDefaultTitle() {
        // A null or empty title falls back to the default messages title.
        if (ZohoSalesIQ.Chat.getTitle()?.isEmpty() != false) {
            actionBar?.setTitle(R.string.livechat_messages_title)
        } else {
            actionBar?.title = ZohoSalesIQ.Chat.getTitle()
        }
    }

    private fun shareConfirmation(fileName: String, mimetype: String?, stream: InputStream, size: Long) {
        lifecycleScope.launch {
            var sharedFile: File? = null
            var time = 0L
            try {
                val view = layoutInflater.inflate(R.layout.siq_image_preview, null)
                val imgPreview = view.findViewById<ZoomableImageView>(R.id.siq_imagepreview)
                val imgBack = view.findViewById<ImageView>(R.id.siq_imgpreview_back)
                val fl_send = view.findViewById<FrameLayout>(R.id.siq_imagepreview_send_layout)
                fl_send.background = ResourceUtil.getBackgroundShape(1, ResourceUtil.getColorAttribute(fl_send.context, R.attr.siq_chat_screenshot_preview_icon_background_color))
                val img_send = view.findViewById<ImageView>(R.id.siq_imagepreview_send_icon)
                img_send.setImageDrawable(fl_send.context.changeDrawableColor(R.drawable.salesiq_vector_send, Color.WHITE))

                val title: TextView = view.findViewById(R.id.siq_imgpreview_title)
                val appTypeFace = CustomTypefaceSpan(DeviceConfig.getRegularFont())
                var spannable = SpannableString(title.context.getString(R.string.livechat_messages_sharescreenshot))
                spannable.setSpan(appTypeFace, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                title.text = spannable
                // The time is read once before the copy so the same value can be found and
                // replaced in the file name when sending.
                time = LDChatConfig.getServerTime()

                // The copy runs on the IO dispatcher to keep the main thread free; the coroutine
                // resumes on the main thread to build the preview.
                withContext(Dispatchers.IO) {
                    // Copies the shared content into a local file whose name carries the current time
                    sharedFile = File(requireContext().cacheDir, "${time}_${File(fileName).name}").also { file ->
                        file.outputStream().use { stream.copyTo(it) }
                    }
                }

                val metaRetriver = MediaMetadataRetriever()

                var isInvalid = false
                // setDataSource throws for content that is not playable media, including a null
                // path, and that marks the file as invalid.
                try {
                    metaRetriver.setDataSource(sharedFile?.absolutePath)
                } catch (e: Throwable) {
                    LiveChatUtil.log(e)
                    isInvalid = true
                }
                // Images are previewed whatever the retriever said; videos only when the retriever
                // accepted the file. Anything else shows a generic file icon.
                if ((mimetype?.contains("image") == true) || (mimetype?.contains("video") == true && !isInvalid)) {
                    spannable = SpannableString(title.context.getString(R.string.livechat_messages_shareimage))
                    spannable.setSpan(appTypeFace, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title.text = spannable
                    MobilistenImageUtil.loadImage(imgPreview, sharedFile?.absolutePath, null, false, false, object : RequestListener<Drawable> {
                        // Returning false lets Glide go on with its default handling of the
                        // failure.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                    })
                    imgPreview.restrictZoom(true)

                } else {
                    spannable = SpannableString(title.context.getString(R.string.livechat_messages_option_sharefile))
                    spannable.setSpan(appTypeFace, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title.text = spannable
                    imgPreview.restrictZoom(true)
                    imgPreview.setImageDrawable(requireContext().changeDrawableColor(R.drawable.ic_salesiq_file_filled, Color.parseColor("#333333")))
                }

                val params = WindowManager.LayoutParams()
                params.height = WindowManager.LayoutParams.MATCH_PARENT
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION
                // The overlay never takes key focus, and touches outside it reach the windows
                // behind.
                params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                // With no activity the cast yields null, so no overlay is added and the later
                // removals do nothing.
                val windowManager = activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                windowManager?.addView(view, params)

                imgBack.setOnClickListener {
                    windowManager?.removeViewImmediate(view)
                }

                fl_send.setOnClickListener {
                    // Refreshes the time stamp carried in the file name before sending
                    val name = sharedFile?.name?.replace(time.toString(), LDChatConfig.getServerTime().also {
                        time = it
                    }.toString()) ?: ""
                    // sharedFile is repointed only when the rename succeeds; otherwise the file
                    // keeps its old name while time already holds the new value.
                    if (sharedFile?.rename(name) == true) {
                        sharedFile = File(sharedFile?.parent, name)
                    }
                    windowManager?.removeViewImmediate(view)
                    try {
                        shareFile(stream, sharedFile, fileName, size, mimetype, time)
                    } catch (e: Throwable) {
                        LiveChatUtil.log(e)
                    }

                }
            } catch (e: Throwable) {
                LiveChatUtil.log(e)
            }

        }
    }

    /**
     * Returns the size in bytes, or -1 when neither the document nor the content resolver can
     * report it.
     */
    private fun Uri.size(): Long {
        var size = context?.let { DocumentFile.fromSingleUri(it, this) }?.let {
            if (it.exists() && !it.isDirectory) {
                it.length()
            } else {
                -1
            }
        } ?: -1

        // The size column is queried only when the document lookup gave no usable size.
        if (size == -1L) {
            var cursor: Cursor? = null
            try {
                cursor = activity?.contentResolver?.query(this, arrayOf(OpenableColumns.SIZE), null, null, null)
                size = if (cursor != null && cursor.moveToFirst()) {
                    cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE))
                } else {
                    -1
                }
            } finally {
                // The cursor is closed even if the query or the read throws.
                cursor?.close()
            }
        }
        return size
    }



}
