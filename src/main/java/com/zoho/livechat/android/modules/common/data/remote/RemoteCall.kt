package com.zoho.livechat.android.modules.common.data.remote

import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.toError
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import retrofit2.Response

/**
 * Runs one chat service call and wraps every outcome, thrown exceptions included, into a
 * [SalesIQResponse], as UTSRemoteDataSource does for the trigger call.
 */
internal suspend fun <T> remoteCall(call: suspend () -> Response<SalesIQRestResponse<T>?>): SalesIQResponse<T> = try {
    call().run {
        if (isSuccessful) {
            body()?.let { body ->
                if (body.error != null) SalesIQResponse.failure(body.error, code())
                else SalesIQResponse.success(body.data, code(), body.moreDataAvailable, raw().headers.toMap())
            } ?: SalesIQResponse.success(null, code())
        } else {
            errorBody()?.toError(DataModule.getGson())?.let { SalesIQResponse.failure(it, code()) }
                ?: SalesIQResponse.failure(Exception("HTTP ${code()}"))
        }
    }
} catch (exception: Throwable) {
    SalesIQResponse.failure(exception)
}

/** The failure of a remote call as the repositories' result error. */
internal fun SalesIQResponse<*>.toResultError(): SalesIQResult.Error =
    SalesIQResult.Error(error?.code ?: statusCode, error?.message ?: exception?.message, exception)
