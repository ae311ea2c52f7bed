package com.zoho.livechat.android.constants

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.activities.SalesIQBaseActivity
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.File
import java.io.FileOutputStream

/**
 * Sharing a screenshot of the host app's screen into the chat. Setting [istakescreenshot] starts it:
 * the chat screen closes, and each screen of the host app then shows a floating capture button
 * (a window kept by [SalesIQApplicationManager.addScreenshotWindow]). A tap draws that screen into
 * an image ([screenshotFile]) and opens the chat that asked for it again, which is told "checkandshareScreenshot" and
 * offers the image for sending (it clears the flag).
 */
object SystemUtil {
    /** True while a screenshot is asked for and not yet shared. */
    @JvmStatic
    var istakescreenshot: Boolean = false
        set(value) {
            field = value
            if (value) startScreenshotMode()
        }

    /** The screenshot taken, until the chat has shared it. */
    @JvmStatic
    var screenshotFile: File? = null

    private var callbacksRegistered = false

    private fun isLibraryScreen(activity: Activity) = activity is SalesIQBaseActivity

    private fun startScreenshotMode() {
        screenshotFile = null
        val application = MobilistenInitProvider.application() ?: return
        if (!callbacksRegistered) {
            callbacksRegistered = true
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
        // The host's screen is under the chat: the chat closes to show it.
        SalesIQApplicationManager.getCurrentActivity()?.takeIf { isLibraryScreen(it) }?.finish()
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            if (!istakescreenshot) return
            if (!isLibraryScreen(activity)) {
                if (screenshotFile == null) addCaptureButton(activity)
            } else if (screenshotFile != null) {
                // Posted: the chat screen's receiver is registered once its views are made.
                activity.window.decorView.post {
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity)
                        .sendBroadcast(android.content.Intent("receivelivechat").putExtra("message", "checkandshareScreenshot"))
                }
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (!isLibraryScreen(activity)) SalesIQApplicationManager.removeAllScreenshotWindows()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    private fun addCaptureButton(activity: Activity) {
        try {
            val size = DeviceConfig.dpToPx(56f)
            val padding = DeviceConfig.dpToPx(14f)
            val button = ImageView(activity).apply {
                setImageResource(R.drawable.salesiq_vector_screenshot)
                setColorFilter(Color.WHITE)
                setPadding(padding, padding, padding, padding)
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.parseColor("#1565C0"))
                }
                contentDescription = activity.getString(R.string.siq_media_take_screenshot)
                setOnClickListener { capture(activity) }
            }
            val params = WindowManager.LayoutParams(
                size, size, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                x = DeviceConfig.dpToPx(16f)
                y = DeviceConfig.dpToPx(96f)
            }
            activity.windowManager.addView(button, params)
            SalesIQApplicationManager.addScreenshotWindow(button)
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
    }

    /** Draws the activity's screen (without the button, which is a window of its own) into a JPEG, then opens the chat. */
    private fun capture(activity: Activity) {
        try {
            val root = activity.window.decorView.rootView
            val width = root.width.coerceAtLeast(1)
            val height = root.height.coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(ImageUtils.fileCache.cacheDir, "Screenshot_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            bitmap.recycle()
            screenshotFile = file
        } catch (e: Exception) {
            LiveChatUtil.log(e)
            istakescreenshot = false
        }
        SalesIQApplicationManager.removeAllScreenshotWindows()
        // Back to the chat that asked for the screenshot (the visitor may have other chats open)
        val chatId = MessagesUtil.screenShotRequestedChatId
        if (chatId != null) activity.startActivity(Intent(activity, ChatActivity::class.java).putExtra("chid", chatId))
        else LiveChatUtil.openChat(activity, false, true, false, false)
    }
}
