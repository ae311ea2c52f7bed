/*
 * Holds the outcome of one remote call in one of three shapes, each made by a companion factory.
 * These are success with data and status code, failure with the service's error and status code,
 * or failure with only a thrown exception.
 */
package com.zoho.livechat.android.modules.common.data.remote.responses

/**
 * What a remote call gave: its data and status code, or the service's error or the exception.
 */
internal class SalesIQResponse<out T> private constructor(
    val data: T?,
    val statusCode: Int?,
    val moreDataAvailable: Boolean?,
    val headers: Map<String, String>?,
    val error: ErrorResponse?,
    val exception: Throwable?
) {
    /**
     * Success means neither an error nor an exception; data may still be null.
     */
    val isSuccess: Boolean
        get() = error == null && exception == null

    companion object {
        fun <T> success(
            data: T?,
            statusCode: Int?,
            moreDataAvailable: Boolean? = null,
            headers: Map<String, String>? = null
        ) = SalesIQResponse(data, statusCode, moreDataAvailable, headers, null, null)

        fun <T> failure(error: ErrorResponse, statusCode: Int?) =
            SalesIQResponse<T>(null, statusCode, null, null, error, null)

        fun <T> failure(exception: Throwable) = SalesIQResponse<T>(null, null, null, null, null, exception)
    }
}
