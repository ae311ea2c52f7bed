/*
 * Fetches the app's settings on a worker thread, which blocks on the suspending Retrofit call. A
 * 2xx answer with data is stored as one preference string. After that, in this order, the channels
 * flag is set, the launcher is refreshed and the push channel is connected. Every failure is only
 * logged, nothing is retried, and the previously stored settings stay as they were.
 */
package com.zoho.livechat.android.api

import com.google.gson.JsonObject
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import kotlinx.coroutines.runBlocking
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

internal interface AppStatusApiService {
    @GET("/api/v1/{app_key}/appstatus")
    suspend fun getAppStatus(
        @Path("app_key") appKey: String,
        @Header("X-Access-Key") accessKey: String?
    ): Response<SalesIQRestResponse<JsonObject>?>
}

/**
 * Loads the app's settings (departments, features, form, consent, business status) from the chat
 * service and keeps them in the preferences, where [LiveChatUtil] reads them.
 */
class GetAppStatus(private val appId: String?) : Thread() {
    override fun run() {
        // With no app id, the thread ends without a call.
        val appKey = appId ?: return
        // Any exception, including a null application at the !! below, is logged here instead of
        // ending the thread with a crash.
        runCatching {
            val response = runBlocking {
                DataModule.getRetrofitInstance().create(AppStatusApiService::class.java)
                    .getAppStatus(appKey, ZohoSalesIQ.accessKey)
            }
            // The settings are the JSON object under the envelope's data.
            val settings = response.body()?.data
            if (response.isSuccessful && settings != null) {
                CommonPreferencesRepository.getInstance(MobilistenInitProvider.application()!!)
                    .putString(PreferenceKey.AppStatus, settings.toString(), true)
                SalesIQApplicationManager.channels_api_triggered = true
                // This runs after the store, so the launcher reads the new settings.
                LauncherUtil.refreshLauncher()
                // The visitor hears from the operators (proactive chats, triggered bots) from now on.
                LDChatConfig.connectToWMS()
            } else {
                // A non-2xx status, or a 2xx answer without data, keeps the old settings.
                LiveChatUtil.log("GetAppStatus failed with status ${response.code()}")
            }
        }.onFailure { LiveChatUtil.log(it) }
    }
}
