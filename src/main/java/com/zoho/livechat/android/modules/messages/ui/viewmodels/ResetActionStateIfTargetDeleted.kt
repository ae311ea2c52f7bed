/*
 * Clears the reply or edit action state when its target message appears in the given list marked
 * as deleted.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal fun ChatViewModel.resetActionStateIfTargetDeleted(messages: List<Message>) {
    val replyId = replyMessageUId.value
    val editTarget = currentEditMessage.value
    // Only the first message matching either id is checked; if none matches, the state is kept,
    // and an isDeleted of null does not count as deleted.
    val targetMessage = messages.firstOrNull { message ->
        message.uniqueID == replyId ||
            message.uniqueID == editTarget?.uniqueID
    } ?: return
    if (targetMessage.isDeleted == true) resetMessageActionState()
}
