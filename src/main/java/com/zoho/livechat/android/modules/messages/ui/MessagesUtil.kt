package com.zoho.livechat.android.modules.messages.ui

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Builds the local messages the chat screen adds, and keeps the chat a screenshot was asked for. */
internal object MessagesUtil {

    /** The chat whose screen asked to share a screenshot, until the screenshot is shared. */
    private var requestedScreenShotChatId: String? = null

    @JvmStatic
    val screenShotRequestedChatId: String?
        get() = requestedScreenShotChatId

    @JvmStatic
    fun setScreenShotRequestedChatId(chatId: String?) {
        requestedScreenShotChatId = chatId
    }

    /**
     * A new local message of [chat] sent at [messageTime] (which is also its id) by [senderId], or
     * null without a chat. [uniqueID] is the id the chat service gave it, empty (or null) while it
     * has none.
     */
    @JvmStatic
    fun getNewMessageInstance(
        chat: SalesIQChat?,
        message: String?,
        messageTime: Long,
        senderId: String?,
        senderName: String?,
        uniqueID: String? = null,
        messageType: Message.Type = Message.Type.Text,
        status: Message.Status = Message.Status.Sending,
        stringResourceId: Int? = null
    ): Message? {
        val chatId = chat?.chid ?: return null
        return Message.newInstance(
            chat.convID,
            chat.visitorid,
            chatId,
            messageType,
            status,
            messageTime,
            uniqueID.orEmpty(),
            message,
            messageTime,
            messageTime,
            senderId,
            senderName,
            stringResourceId = stringResourceId
        )
    }

    /**
     * The meta of an in-chat form message from the form's meta as kept in the cache (a Message.Meta,
     * a JSON string, a JSON tree or a map), marked as a form message; null when it cannot be read.
     * [convID] names the conversation the form message belongs to; the meta does not depend on it.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getMessageMetaForForm(convID: String?, meta: Any): Message.Meta? {
        val gson = DataModule.getGson()
        val metaJson: JsonElement? = runCatching {
            when (meta) {
                is Message.Meta -> gson.toJsonTree(meta)
                is JsonElement -> meta
                is String -> JsonParser.parseString(meta)
                else -> gson.toJsonTree(meta)
            }
        }.getOrNull()
        val parsed = metaJson?.takeIf { it.isJsonObject }?.let { runCatching { gson.fromJson(it, Message.Meta::class.java) }.getOrNull() }
            ?: return null
        return parsed.copy(isFormMessage = true)
    }
}
