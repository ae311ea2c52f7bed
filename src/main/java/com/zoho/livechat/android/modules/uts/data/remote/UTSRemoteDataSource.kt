package com.zoho.livechat.android.modules.uts.data.remote

import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.toError
import com.zoho.livechat.android.modules.uts.data.remote.services.TrackingApiService
import kotlinx.coroutines.CancellationException

/**
 * Wraps the tracking trigger call so every outcome, including thrown exceptions, comes back as a
 * SalesIQResponse instead of propagating; only a cancellation propagates.
 */
internal class UTSRemoteDataSource {
    /**
     * Built on first use so the Retrofit instance is only requested when a trigger is actually
     * sent.
     */
    private val trackingApiService: TrackingApiService by lazy {
        DataModule.getRetrofitInstance().create(TrackingApiService::class.java)
    }

    suspend fun initiateTrigger(
        screenName: String?,
        uvid: String?,
        body: Map<String, Any?>
    ): SalesIQResponse<Any> = try {
        trackingApiService.initiateTrigger(screenName, uvid, body).run {
            if (isSuccessful) {
                // A successful call with no body is still reported as success with a null payload
                // and the HTTP status code.
                body()?.run {
                    runCatching {
                        if (data != null) {
                            SalesIQResponse.success(
                                data = data,
                                statusCode = code(),
                                moreDataAvailable = moreDataAvailable,
                                headers = raw().headers.toMap()
                            )
                        } else {
                            SalesIQResponse.success(null, code())
                        }
                    }.getOrElse {
                        // Building the success response failed, so report the server error instead
                        val errorObject = toError(DataModule.getGson())
                        // When the server error cannot be parsed, the failure carries the
                        // response's string form and no status code.
                        if (errorObject != null)
                            SalesIQResponse.failure(errorObject, code())
                        else
                            SalesIQResponse.failure(Exception(toString()))
                    }
                } ?: SalesIQResponse.success(null, code())
            } else {
                // A failed call without an error body yields a bare exception with neither message
                // nor status code.
                errorBody()?.run {
                    val errorObject = toError(DataModule.getGson())
                    if (errorObject != null)
                        SalesIQResponse.failure(errorObject, code())
                    else
                        SalesIQResponse.failure(Exception(toString()))
                } ?: SalesIQResponse.failure(Exception())
            }
        }
    } catch (exception: Throwable) {
        // Catches Throwable, so network and conversion errors become failures here; coroutine
        // cancellation is rethrown, so a cancelled caller stops.
        if (exception is CancellationException) throw exception
        SalesIQResponse.failure(exception)
    }
}
