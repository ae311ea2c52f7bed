/*
 * Defines the library's internal errors, each pairing a number code with a string resource,
 * grouped by module as sealed subclasses of singletons. toResultError turns an error into a
 * repository result error that carries its code. getErrorData maps a failed result back to an
 * error by its code, within one module.
 */
package com.zoho.livechat.android.modules.common.ui.entities

import androidx.annotation.StringRes
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.result.SalesIQResult

/**
 * The library's own errors, each with its code and the text shown for it. The repositories fail
 * with these codes; [getErrorData] finds the error of a result's code in a module, or a general
 * error with code -1.
 */
internal open class SalesIQError(private val code: Int, private val stringResourceId: Int) {
    fun getCode(): Int = code

    @StringRes
    fun getStringResourceId(): Int = stringResourceId

    /**
     * This picks the list that getErrorData searches, so a code is looked up within one module
     * only.
     */
    enum class Module {
        Messages,
        Conversations
    }

    object GeneralError : SalesIQError(-1, R.string.mobilisten_general_failure_error)

    /**
     * Message errors use the codes 1001 to 1004.
     */
    sealed class Messages(code: Int, @StringRes stringResourceId: Int) : SalesIQError(code, stringResourceId) {
        object NoConversationDetailsFoundForGivenId : Messages(1001, R.string.mobilisten_no_conversation_found)
        object MessageAlreadyDelivered : Messages(1002, R.string.mobilisten_message_already_delivered)
        object MessageSendingFailed : Messages(1003, R.string.mobilisten_message_sending_failed)
        object FileUploadNotSupported : Messages(1004, R.string.mobilisten_file_upload_not_supported)
    }

    /**
     * Conversation errors use the codes 2001 and 2002; both modules share the no-conversation text
     * but not its code.
     */
    sealed class Conversations(code: Int, @StringRes stringResourceId: Int) : SalesIQError(code, stringResourceId) {
        object LeaveAsMissedConversationEmbedOnline : Conversations(2001, R.string.mobilisten_leave_message_embed_online)
        object NoConversationDetailsFoundForGivenId : Conversations(2002, R.string.mobilisten_no_conversation_found)
    }

    /** This error as a repository's result error. */
    fun toResultError(message: String? = null): SalesIQResult.Error = SalesIQResult.Error(code, message, null)

    companion object {
        // getErrorData finds a new error object only after it is added to its module's list here.
        private fun errors(module: Module): List<SalesIQError> = when (module) {
            Module.Messages -> listOf(
                Messages.NoConversationDetailsFoundForGivenId,
                Messages.MessageAlreadyDelivered,
                Messages.MessageSendingFailed,
                Messages.FileUploadNotSupported
            )
            Module.Conversations -> listOf(
                Conversations.LeaveAsMissedConversationEmbedOnline,
                Conversations.NoConversationDetailsFoundForGivenId
            )
        }

        // Returns the first error in the module's list with the result's code. Code 2002 under
        // Conversations gives NoConversationDetailsFoundForGivenId, but under Messages it gives
        // GeneralError.
        fun getErrorData(error: SalesIQResult.Error, module: Module): SalesIQError =
            errors(module).firstOrNull { it.code == error.getCode() } ?: GeneralError
    }
}
