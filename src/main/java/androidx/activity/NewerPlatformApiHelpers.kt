/*
 * Wraps platform constructors, a Configuration field write, untyped-to-callback casts and a
 * dialog's back-dispatcher read as static methods for Java callers. The object keeps no state, so
 * its calls work in any order.
 */
package androidx.activity

import android.app.NotificationChannel
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.media.browse.MediaBrowser
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

object NewerPlatformApiHelpers {
    @JvmStatic
    fun newJobWorkItem(intent: Intent?): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    fun setColorMode(configuration: Configuration, colorMode: Int) {
        // Writes the passed instance directly, so the caller's Configuration changes in place.
        configuration.colorMode = colorMode
    }

    @JvmStatic
    fun newShortcutInfoBuilder(context: Context?, id: String?): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    @JvmStatic
    fun doNothing() {
    }

    @JvmStatic
    fun newNotificationChannel(id: String?, name: CharSequence?, importance: Int):
            NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    @JvmStatic
    fun toItemCallback(callback: Any?): MediaBrowser.ItemCallback? {
        // A null input returns null, but a non-null object of another type throws
        // ClassCastException.
        return callback as MediaBrowser.ItemCallback?
    }

    @JvmStatic
    fun toOnBackInvokedCallback(callback: Any?): OnBackInvokedCallback? {
        // Same cast rule as toItemCallback: null passes through, and a mismatched type throws.
        return callback as OnBackInvokedCallback?
    }

    @JvmStatic
    fun getBackInvokedDispatcher(dialog: ComponentDialog): OnBackInvokedDispatcher {
        return dialog.onBackInvokedDispatcher
    }
}
