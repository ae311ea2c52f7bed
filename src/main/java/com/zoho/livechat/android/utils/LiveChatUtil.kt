package com.zoho.livechat.android.utils

import android.util.Log
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.salesiqembed.ZohoSalesIQ
import java.util.UUID

object LiveChatUtil {
    private const val TAG = "LiveChat"

    private val preferences
        get() = CommonPreferencesRepository.getInstance(MobilistenInitProvider.application()!!)

    @JvmStatic
    fun log(message: String?) {
        Log.d(TAG, message.toString())
    }

    @JvmStatic
    fun log(throwable: Throwable?) {
        Log.e(TAG, throwable?.message, throwable)
    }

    @JvmStatic
    fun getAppID(): String? = ZohoSalesIQ.appKey

    /** The anonymous visitor id of this install: made once, then kept. */
    @JvmStatic
    @Synchronized
    fun getAnnonID(): String =
        preferences.getString(PreferenceKey.AnnonId, null).data
            ?: UUID.randomUUID().toString().also { preferences.putString(PreferenceKey.AnnonId, it, true) }

    /** The app's settings as the chat service last gave them, or null before the first load. */
    private fun getAppStatus(): JsonObject? =
        preferences.getString(PreferenceKey.AppStatus, null).data?.let {
            DataModule.getGson().fromJson(it, JsonObject::class.java)
        }

    @JvmStatic
    fun getScreenName(): String? = getAppStatus()?.get("screen_name")?.asString
}
