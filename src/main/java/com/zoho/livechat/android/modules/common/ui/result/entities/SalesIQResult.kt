package com.zoho.livechat.android.modules.common.ui.result.entities

/**
 * The outcome handed to the host app's callbacks: the data on success, the error on failure.
 */
class SalesIQResult<T> private constructor(val data: T?, val error: SalesIQError?) {
    val isSuccess: Boolean
        get() = error == null

    companion object {
        @JvmStatic
        fun <T> success(data: T?): SalesIQResult<T> = SalesIQResult(data, null)

        @JvmStatic
        fun <T> failure(error: SalesIQError): SalesIQResult<T> = SalesIQResult(null, error)
    }
}
