package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.delay

/**
 * Sequentially syncs a list of messages to the UI. If a typing delay is specified, the function
 * simulates the typing delay for each message before updating its status. If no typing delay is specified,
 * each message is synced one after another without any delay.
 *
 * @param typingDelayInSeconds Optional delay in seconds to simulate typing before syncing each message.
 * @param model The [ChatViewModel] instance used to synchronize the messages.
 * @param messages list of messages to be synchronized in the UI.
 *
 * @throws CancellationException If the coroutine is cancelled during the delay.
 */
internal suspend fun syncMessagesAsync(typingDelayInSeconds: Long?, model: ChatViewModel, messages: List<Message>){
    // Without a delay each message is synced on its own, with no typing indicator.
    if (typingDelayInSeconds == null) {
        messages.forEach {
            model.syncMessage(it)
        }
    } else {
        // All messages are added up front, then revealed one by one by toggling their typing
        // status.
        model.addMessages(messages, true)
        val iterator = messages.iterator()
        while (iterator.hasNext()) {
            val message = iterator.next()
            model.updateMessageTypingStatus(message.chatId, message.id, true)
            // A per-message delay overrides the default; both are seconds, so 2 becomes 2000 ms.
            delay((message.meta?.typingDelay ?: typingDelayInSeconds) * 1000) // Typing Status Duration
            model.updateMessageTypingStatus(message.chatId, message.id)
        }
    }
}
