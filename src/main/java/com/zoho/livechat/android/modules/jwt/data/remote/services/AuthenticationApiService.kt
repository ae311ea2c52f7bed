/*
 * Declares the Retrofit call that exchanges a visitor token for access and refresh tokens, and the
 * Gson shape of the tokens it returns.
 */
package com.zoho.livechat.android.modules.jwt.data.remote.services

import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

internal interface AuthenticationApiService {
    /**
     * Hands the visitor's token to the chat service, which answers with the access and refresh tokens.
     */
    @POST("/visitor/v2/{screen_name}/visitors/{uvid}/token")
    suspend fun authenticate(
        @Path("screen_name") screenName: String,
        @Path("uvid") uvid: String,
        @Body body: Map<String, String>
    ): Response<SalesIQRestResponse<AuthTokens>?>
}

/**
 * Every field may be absent in the JSON. The repository reads expiresIn as seconds and multiplies
 * it by 1000.
 */
internal data class AuthTokens(
    @SerializedName("access_token") val accessToken: String?,
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("expires_in") val expiresIn: Long?
)
