package com.zoho.livechat.android.modules.messages.data.remote.entities

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.parser.SmileyParser
import com.zoho.livechat.android.utils.LiveChatUtil

/** A message as the chat service gives it. */
internal data class MessageResponse(
    @SerializedName("message_id") val messageId: String?,
    @SerializedName("chat_id") val chatId: String?,
    @SerializedName("sequence_id") val sequenceId: Long?,
    /** "visitor", "operator" or "bot". */
    @SerializedName("sender") val sender: String?,
    @SerializedName("sender_name") val senderName: String?,
    @SerializedName("client_message_id") val clientMessageId: String?,
    @SerializedName("text") val text: String?,
    /** A bot card: any JSON; an object is read as the message's [Message.Meta]. */
    @SerializedName("card") val card: JsonElement?,
    @SerializedName("reply_to") val replyTo: String?,
    @SerializedName("time") val time: Long?
) {
    /**
     * The local message of this service message in the chat: the visitor's own messages carry the
     * visitor id as sender and keep their client id as [Message.id].
     */
    fun toMessage(chat: SalesIQChat): Message {
        val isVisitor = sender == "visitor"
        val smileyParser = SmileyParser.getInstance()
        val meta = card?.takeIf { it.isJsonObject }?.let { runCatching { DataModule.getGson().fromJson(it, Message.Meta::class.java) }.getOrNull() }
        return Message(
            acknowledgementKey = chat.convID,
            conversationId = chat.visitorid,
            chatId = chat.chid,
            messageType = if (isVisitor && clientMessageId != null && clientMessageId == chat.convID) Message.Type.Question
                else if (meta?.inputCard?.type == "file") Message.Type.WidgetFileUpload else Message.Type.Text,
            status = Message.Status.Sent,
            id = clientMessageId ?: messageId.orEmpty(),
            uniqueID = messageId.orEmpty(),
            content = text,
            comment = null,
            attachment = null,
            serverTime = time ?: 0L,
            clientTime = time ?: 0L,
            sender = if (isVisitor) LiveChatUtil.getAnnonID() else sender,
            senderName = senderName,
            displayName = Message.DisplayName(senderName, smileyParser.containsSmileys(senderName)),
            meta = meta,
            markdowns = if (smileyParser.containsSmileys(text)) listOf(Message.Markdown.Emojis) else null,
            sequenceId = sequenceId,
            isBot = sender == "bot"
        )
    }
}
