/*
 * Gives the library's internal code shared helpers: toasts, layout direction, key checks, the
 * package name, preference use cases and a uri's content type. Every member reaches the Android
 * application through one getter, so MobilistenInitProvider's application must be set before any
 * of them is called.
 */
package com.zoho.livechat.android.utils

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.GetDataFromSharedPreferencesUseCases
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.SaveDataToSharedPreferencesUseCase
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.salesiqembed.ZohoSalesIQ
import java.util.Locale

internal object MobilistenUtil {
    /**
     * Read afresh on each use; the non-null assertion throws if no application has been set yet.
     */
    private val application
        get() = MobilistenInitProvider.application()!!

    @JvmStatic
    @JvmOverloads
    fun showToast(stringResourceId: Int, duration: Int = Toast.LENGTH_SHORT) {
        // Shown on the main thread: the view model's coroutines call it from background threads.
        android.os.Handler(android.os.Looper.getMainLooper()).post { Toast.makeText(application, stringResourceId, duration).show() }
    }

    /**
     * Unlike the resource-id overload, this one shows the toast on the calling thread without
     * posting to the main looper.
     */
    @JvmStatic
    @JvmOverloads
    fun showToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(application, text, duration).show()
    }

    @JvmStatic
    fun isRtl(): Boolean = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    /**
     * True until init has stored both keys, or when either key was given as empty.
     */
    @JvmStatic
    fun isAppOrAccessKeyNullOrEmpty(): Boolean = ZohoSalesIQ.appKey.isNullOrEmpty() || ZohoSalesIQ.accessKey.isNullOrEmpty()

    @JvmStatic
    fun getPackageName(): String = application.packageName

    /**
     * Each getter wraps the shared repository in a new use case on every access.
     */
    object SharedPreferences {
        private val repository
            get() = CommonPreferencesRepository.getInstance(application)

        val dataUseCase: GetDataFromSharedPreferencesUseCases
            get() = GetDataFromSharedPreferencesUseCases(repository)

        val saveDataUseCase: SaveDataToSharedPreferencesUseCase
            get() = SaveDataToSharedPreferencesUseCase(repository)
    }

    object File {
        /** The content type of a content: or file: uri, from the resolver or from its extension. */
        @JvmStatic
        fun getMimeType(uri: Uri?): String? {
            uri ?: return null
            // The resolver's type comes first; otherwise the extension is lowercased, so
            // "photo.JPG" is looked up as "jpg" and gives "image/jpeg".
            return application.contentResolver.getType(uri)
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase())
        }
    }
}
