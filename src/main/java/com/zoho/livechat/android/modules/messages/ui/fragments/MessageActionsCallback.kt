/*
 * Routes an action chosen in the message actions bottom sheet to the chat fragment. Edit and reply
 * open the edit/reply layout. Delete asks for confirmation before deleting through the fragment's
 * view model. Retry resends the message, and copy puts its text on the clipboard. Any other action
 * is only logged.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.salesiqembed.ktx.isNotNullAndEmpty

internal class MessageActionsCallback(private val chatFragment: ChatFragment) : ((MessageActionsBottomSheet.MessageOperationData) -> Unit) {
    override fun invoke(messageOperationData: MessageActionsBottomSheet.MessageOperationData) {
        when (messageOperationData.messageAction) {
            MessageAction.Edit, MessageAction.Reply -> {
                chatFragment.showEditReplyLayout(messageOperationData)
            }
            MessageAction.Delete -> {
                // A uniqueID for which isNotNullAndEmpty yields true gets the remote-delete
                // wording; a null message, a null uniqueID or a false result gets the
                // local-message wording.
                val alertMessage: Int = messageOperationData.message?.uniqueID?.isNotNullAndEmpty()?.let { if(it) R.string.mobilisten_delete_message_alert_dialog_message else R.string.mobilisten_delete_local_message_alert_dialog_message } ?: R.string.mobilisten_delete_local_message_alert_dialog_message
                // The dialog is shown only while the fragment is attached to an activity, so
                // requireActivity below does not throw.
                chatFragment.activity?.let {
                    MobilistenAlertDialog.display(
                        chatFragment.requireActivity(),
                        chatFragment.getString(R.string.mobilisten_delete_message_alert_dialog_title),
                        chatFragment.getString(alertMessage),
                        chatFragment.getString(R.string.mobilisten_delete_message_alert_dialog_positive_button),
                        { dialog, _ ->
                            dialog.dismiss()
                            // For a message with a conversationId, a Failure status deletes it
                            // locally with the extra true flag. Any other status deletes it
                            // remotely by conversationId and uniqueID.
                            if (messageOperationData.message?.conversationId != null) {
                                if (messageOperationData.message.status == Message.Status.Failure) {
                                    chatFragment.chatViewModel.deleteMessage(messageOperationData.message.chatId, messageOperationData.message.id, true)
                                } else {
                                    chatFragment.chatViewModel.deleteMessageFromRemote(
                                        messageOperationData.message.conversationId,
                                        messageOperationData.message.uniqueID
                                    )
                                }
                            } else if (messageOperationData.message != null) {
                                // Without a conversationId, the message is deleted only locally by
                                // chatId and id; a null message deletes nothing.
                                chatFragment.chatViewModel.deleteMessage(messageOperationData.message.chatId, messageOperationData.message.id)
                            }
                        },
                        ResourceUtil.getColorAttribute(chatFragment.activity, R.attr.siq_chillie_red),
                        chatFragment.getString(R.string.mobilisten_delete_message_alert_dialog_negative_button),
                        { dialog, _ -> dialog.dismiss() },
                        isCancelable = true
                    )
                }
            }
            MessageAction.Retry -> {
                // Retry is skipped when the message is null.
                messageOperationData.message?.let {
                    chatFragment.onRetry(it)
                }
            }
            MessageAction.Copy -> {
                (messageOperationData.message?.content ?: messageOperationData.message?.comment)?.let {
                    // Content is preferred over comment; when both are null, nothing is copied.
                    LiveChatUtil.copyText(it)
                }
            }
            else -> {
                LiveChatUtil.log("Unhandled message action: ${messageOperationData.messageAction}")
            }
        }
    }
}
