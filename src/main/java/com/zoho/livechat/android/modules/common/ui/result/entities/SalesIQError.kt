/*
 * Errors given to the host app carry a code and a message. Three fixed singletons take their codes
 * from SalesIQConstants, and DynamicError carries any code and message.
 */
package com.zoho.livechat.android.modules.common.ui.result.entities

import com.zoho.livechat.android.constants.SalesIQConstants

/**
 * An error handed to the host app's callbacks.
 */
open class SalesIQError(val code: Int, val message: String?) {
    object UnknownError : SalesIQError(SalesIQConstants.Error.Codes.UNKNOWN_ERROR.code, "Unknown error")

    object InvalidConversationId :
        SalesIQError(SalesIQConstants.Error.Codes.INVALID_CONVERSATION_ID.code, "Invalid conversation id")

    object NoBotsAvailable : SalesIQError(SalesIQConstants.Error.Codes.NO_BOTS_AVAILABLE.code, "No bots available")

    class DynamicError(code: Int, message: String?) : SalesIQError(code, message)
}
