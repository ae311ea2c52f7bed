/*
 * Builds and caches the single Retrofit client for the chat service's remote calls, plus one
 * shared Gson. That Gson does the client's JSON conversion and is also handed to other callers.
 * Each call to getRetrofitInstance reads the base URL from the host app's manifest again. It
 * reuses the cached client only while that URL still matches.
 */
package com.zoho.livechat.android.modules.common

import android.content.pm.PackageManager
import com.google.gson.Gson
import com.zoho.livechat.android.provider.MobilistenInitProvider
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit instance of the chat service's remote calls. The service's base URL is a
 * setting of the host app: the manifest meta-data [SERVER_URL_META_DATA].
 */
internal object DataModule {
    const val SERVER_URL_META_DATA = "com.zoho.livechat.android.SERVER_URL"

    private var retrofit: Retrofit? = null

    @JvmStatic
    fun getGson(): Gson = gsonInstance

    private val gsonInstance: Gson by lazy { Gson() }

    /**
     * Synchronized so that two threads cannot both build a client and overwrite each other's
     * cached one.
     */
    @JvmStatic
    @Synchronized
    fun getRetrofitInstance(): Retrofit {
        val baseUrl = getServerUrl()
        // A changed manifest value no longer equals the cached client's base URL, so a new client
        // is built and cached in its place.
        return retrofit?.takeIf { it.baseUrl().toString() == baseUrl }
            ?: Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gsonInstance))
                .build()
                .also { retrofit = it }
    }

    private fun getServerUrl(): String {
        val application = MobilistenInitProvider.application()!!
        val metaData = application.packageManager
            .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA).metaData
        val url = metaData?.getString(SERVER_URL_META_DATA)
            ?: throw IllegalStateException("$SERVER_URL_META_DATA is not set in the manifest")
        // Retrofit rejects a base URL whose path does not end in a slash, so one is added. This
        // also keeps the string comparable with the cached baseUrl above.
        return if (url.endsWith("/")) url else "$url/"
    }
}
