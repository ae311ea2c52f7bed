package com.zoho.livechat.android.provider

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.zoho.livechat.android.modules.common.ui.lifecycle.SalesIQActivitiesManager
import com.zoho.livechat.android.operation.SalesIQApplicationManager

/**
 * Registered in the manifest, so it is created before the host's Application.onCreate: it holds the
 * Application for the library's code that has no context of its own.
 */
class MobilistenInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        (context?.applicationContext as? Application)?.let { setApplication(it) }
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        @Volatile
        private var application: Application? = null

        @JvmStatic
        fun application(): Application? = application

        /** Follows the host's activities once the application is known. */
        @Volatile
        internal var applicationManager: SalesIQApplicationManager? = null
            private set

        internal fun setApplication(application: Application) {
            if (this.application === application) return
            this.application = application
            applicationManager = SalesIQApplicationManager(application)
            application.registerActivityLifecycleCallbacks(SalesIQActivitiesManager.getInstance())
        }
    }
}
