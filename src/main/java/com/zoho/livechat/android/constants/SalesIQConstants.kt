/*
 * Named error codes, each constant carrying its numeric code, 600 through 603.
 */
package com.zoho.livechat.android.constants

object SalesIQConstants {
    object Error {
        /**
         * Match by code, not ordinal: UNKNOWN_ERROR has ordinal 0 but code 600.
         */
        enum class Codes(val code: Int) {
            UNKNOWN_ERROR(600),
            INVALID_CONVERSATION_ID(601),
            NO_BOTS_AVAILABLE(602),
            CHAT_START_NOT_ALLOWED(603)
        }
    }
}
