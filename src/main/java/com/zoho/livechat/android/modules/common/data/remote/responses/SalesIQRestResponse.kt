/*
 * Describes the JSON envelope of the chat service's answers. Also reads the service's error out of
 * a parsed body or out of a failed response's raw body.
 */
package com.zoho.livechat.android.modules.common.data.remote.responses

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import okhttp3.ResponseBody

/**
 * The body of every chat service answer: its data, or its error.
 */
internal data class SalesIQRestResponse<T>(
    @SerializedName("data") val data: T?,
    @SerializedName("more_data_available") val moreDataAvailable: Boolean?,
    @SerializedName("error") val error: ErrorResponse?
)

internal data class ErrorResponse(
    @SerializedName("code") val code: Int?,
    @SerializedName("message") val message: String?
)

@Suppress("UNUSED_PARAMETER")
internal fun SalesIQRestResponse<*>.toError(gson: Gson): ErrorResponse? = error

/**
 * string() reads the body; text that is not JSON or has no error gives null instead of throwing.
 */
internal fun ResponseBody.toError(gson: Gson): ErrorResponse? =
    runCatching { gson.fromJson(string(), SalesIQRestResponse::class.java)?.error }.getOrNull()
