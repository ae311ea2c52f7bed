/*
 * Starts a bot trigger from the chat view model and reports the outcome through the start-chat
 * callbacks. It picks a bot node, calls initiateTrigger with that node's id and sends a success or
 * failure callback. Both return paths clear the matching start-chat acknowledgement id.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.salesiqembed.android.tracking.UTSUtil
import com.zoho.salesiqembed.ktx.isNotNull

internal suspend fun ChatViewModel.initiateTriggerForBot(
    customActionName: String?,
    acknowledgementKey: String?,
    ignoreDepartmentValidation: Boolean,
): SalesIQResult<String> {
    // A non-null customActionName selects that named node under custom_actions; otherwise the
    // widget_interaction node is used.
    val widgetInteractionNode = if (customActionName.isNotNull()) UTSUtil.getBot("custom_actions", customActionName) else UTSUtil.getBot("widget_interaction", null)
    // Without a bot node there is nothing to trigger
    val nodeId = widgetInteractionNode?.get("id")?.asString ?: run {
        val result =
            SalesIQResult.failure<String>(
                SalesIQResult.Error(
                    null, SalesIQError.NoBotsAvailable.message, null,
                ),
            )
        // The no-bot path skips the callbacks but still clears the acknowledgement id, as the
        // trigger path does at the end.
        ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
        return result
    }
    // Passing true for ignoreDepartmentValidation turns off the one-department restriction on
    // adding the conversation.
    val result = initiateTrigger.invoke(botId = nodeId, acknowledgementKey = acknowledgementKey, addConversationOnlyIfOneDepartmentPresent = !ignoreDepartmentValidation)
    if (result.isSuccess) invokeStartChatCallback(acknowledgementKey = acknowledgementKey)
    // On failure, the view model's stored acknowledgementKey is set to null after the failure
    // callback runs.
    if (!result.isSuccess) {
        invokeStartChatCallbackFailure(acknowledgementKey = acknowledgementKey, error = result.error!!)
        this.acknowledgementKey = null
    }
    ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
    return result
}
