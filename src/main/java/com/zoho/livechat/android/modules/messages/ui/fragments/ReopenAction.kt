package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.api.ReOpen
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Action handler for reopening closed chat conversations.
 *
 * Clears the message input field and requests the reopen of the chat with the given reopen question.
 */
class ReopenAction(private val fragment: ChatFragment, private val reopenQuestion: Message) : () -> Unit {

    override fun invoke() {
        // Input is cleared before the request is sent, so the text is gone even if reopening
        // fails.
        fragment.setMessageInputFieldText(fragment.chatViewHolder.msgEditText, "")
        // Chat fields may be null here; they are passed to ReOpen unchanged.
        ReOpen(reopenQuestion.content, fragment.salesIQChat?.visitorid, reopenQuestion.id, fragment.salesIQChat?.chid, ReopenCallback(fragment, reopenQuestion)).request()
    }
}
