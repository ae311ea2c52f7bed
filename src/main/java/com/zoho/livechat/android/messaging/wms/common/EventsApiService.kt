package com.zoho.livechat.android.messaging.wms.common

import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface EventsApiService {
    /** The visitor's events with id > since, oldest first; waits up to waitMs when there are none yet. */
    @GET("/api/v1/{app_key}/visitors/{uvid}/events")
    suspend fun getEvents(
        @Path("app_key") appKey: String?,
        @Path("uvid") uvid: String?,
        @Query("since") since: Long,
        @Query("wait_ms") waitMs: Long,
    ): Response<SalesIQRestResponse<List<JsonObject>>?>
}
