package com.zoho.livechat.android.modules.uts.data.remote.services

import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

internal interface TrackingApiService {
    /**
     * Both path segments are nullable, but Retrofit rejects a null one with an
     * IllegalArgumentException, which UTSRemoteDataSource reports as a failure.
     */
    @POST("/visitor/v2/{screen_name}/visitors/{uvid}/trigger")
    suspend fun initiateTrigger(
        @Path("screen_name") screenName: String?,
        @Path("uvid") uvid: String?,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<SalesIQRestResponse<Any>?>
}
