package com.zoho.livechat.android.ui.listener

import android.view.View
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Answers given through the interactive cards of the message list (bot widgets, suggestions and
 * the in-chat form), reported to the chat screen.
 */
interface MessagesWidgetListener {
    /**
     * A card answered with [message]. The three replied fields describe the card message answered;
     * all three are null when the answer replies to nothing.
     */
    fun doSendMessage(
        message: String,
        repliedMessageType: Message.Type?,
        repliedMessage: Any?,
        repliedMessageSenderId: String?
    )

    /**
     * A suggestion in [suggestionsLayout] was tapped; returns whether the tap was taken.
     */
    fun onSuggestionClick(
        suggestionsLayout: View,
        message: String,
        respondedMessageType: Message.Type?,
        respondedMessage: String?,
        respondedMessageSenderId: String?
    ): Boolean

    /** The current in-chat form question was skipped. */
    fun onFormMessageSkip()

    /** A department was chosen from a department card before the chat started. */
    fun onDepartmentSelection(department: Department)

    /** A campaign suggestion of the in-chat form was answered. */
    fun onCampaignSuggestionSelection(text: String, selection: Boolean)

    /** The in-chat form of the chat [chatId] is complete. */
    fun onFormComplete(chatId: String)

    /** A department was chosen inside the in-chat form of the chat [chatId]. */
    fun onFormDepartmentSelected(department: Department, chatId: String)

    /** The input field of an input card gained or lost focus. */
    fun onMessageInputCardFocusChanged(hasFocus: Boolean)
}
