package com.zoho.livechat.android.modules.messages.data.local

import android.content.ContentResolver
import android.content.ContentValues
import android.database.ContentObserver
import android.database.Cursor
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.ZohoLDContract.ChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * The messages table of the library's database (see [ChatMessage]), through the content resolver.
 * A message's row is keyed by its chat id and its client id ([Message.id]).
 */
internal class MessagesLocalDataSource {
    private val contentResolver: ContentResolver?
        get() = MobilistenInitProvider.application()?.contentResolver

    private val gson get() = DataModule.getGson()

    /** The messages matching the selection, newest first; a Flow that reads again on every write to the table. */
    fun observe(selection: String, selectionArgs: Array<String>): Flow<List<Message>> = callbackFlow {
        val observer = object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {
                trySend(Unit)
            }
        }
        contentResolver?.registerContentObserver(ChatMessage.contenturi, true, observer)
        trySend(Unit)
        awaitClose { contentResolver?.unregisterContentObserver(observer) }
    }.conflate().map { query(selection, selectionArgs) }.flowOn(Dispatchers.IO)

    /** The messages matching the selection, newest first. */
    fun query(selection: String?, selectionArgs: Array<String>?, sortOrder: String = NEWEST_FIRST): List<Message> =
        contentResolver?.query(ChatMessage.contenturi, null, selection, selectionArgs, sortOrder)?.use { cursor ->
            buildList { while (cursor.moveToNext()) cursor.toMessage()?.let { add(it) } }
        }.orEmpty()

    fun getMessage(chatId: String, id: String): Message? =
        query("${ChatMessage.CHATID}=? AND ${ChatMessage.MESSAGEID}=?", arrayOf(chatId, id)).firstOrNull()

    fun getMessageByUniqueId(uniqueId: String): Message? =
        query("${ChatMessage.UNIQUEID}=?", arrayOf(uniqueId)).firstOrNull()

    /** Saves the message: its row (by chat id and id) is updated, else a new one is added. */
    fun upsert(message: Message) {
        val resolver = contentResolver ?: return
        val values = message.toContentValues()
        val updated = resolver.update(
            ChatMessage.contenturi, values, "${ChatMessage.CHATID}=? AND ${ChatMessage.MESSAGEID}=?", arrayOf(message.chatId, message.id)
        )
        if (updated == 0) resolver.insert(ChatMessage.contenturi, values)
    }

    /** Reads the stored message, changes it and saves it; false when there is no such message. No other update comes in between. */
    fun update(chatId: String, id: String, change: (Message) -> Message): Boolean = synchronized(MessagesLocalDataSource) {
        val message = getMessage(chatId, id) ?: return false
        upsert(change(message))
        true
    }

    /** Saves the change of the stored message, else the message itself, with no other update in between. */
    fun upsert(message: Message, change: (stored: Message) -> Message) = synchronized(MessagesLocalDataSource) {
        if (!update(message.chatId, message.id, change)) upsert(message)
    }

    fun delete(selection: String, selectionArgs: Array<String>): Int =
        contentResolver?.delete(ChatMessage.contenturi, selection, selectionArgs) ?: 0

    /** Moves the messages stored under this acknowledgement key to the chat id and conversation id. */
    fun moveToChat(acknowledgementKey: String, chatId: String, conversationId: String?) {
        val values = ContentValues().apply {
            put(ChatMessage.CHATID, chatId)
            conversationId?.let { put(ChatMessage.CONVERSATIONID, it) }
        }
        contentResolver?.update(ChatMessage.contenturi, values, "${ChatMessage.ACKNOWLEDGEMENTKEY}=? AND ${ChatMessage.CHATID}!=?", arrayOf(acknowledgementKey, chatId))
        conversationId?.let {
            contentResolver?.update(ChatMessage.contenturi, ContentValues().apply { put(ChatMessage.CONVERSATIONID, it) }, "${ChatMessage.CHATID}=?", arrayOf(chatId))
        }
    }

    private fun Message.toContentValues() = ContentValues().apply {
        put(ChatMessage.CHATID, chatId)
        put(ChatMessage.ACKNOWLEDGEMENTKEY, acknowledgementKey)
        put(ChatMessage.CONVERSATIONID, conversationId)
        put(ChatMessage.MESSAGEID, id)
        put(ChatMessage.UNIQUEID, uniqueID)
        put(ChatMessage.SERVERTIME, serverTime)
        put(ChatMessage.CLIENTTIME, clientTime)
        put(ChatMessage.STATUS, status.name)
        put(ChatMessage.TYPE, messageType.name)
        put(ChatMessage.SEQUENCEID, sequenceId)
        put(ChatMessage.SENDER, sender)
        put(ChatMessage.CONTENT, content)
        put(ChatMessage.META, meta?.let { gson.toJson(it) })
        put(ChatMessage.ATTACHMENT, attachment?.let { gson.toJson(it) })
        put(ChatMessage.EXTRAS, extras?.let { gson.toJson(it) })
        put(ChatMessage.RESPONDEDMESSAGE, respondedMessage?.let { gson.toJson(it) })
        put(ChatMessage.DATA, gson.toJson(copy(meta = null, attachment = null, extras = null, respondedMessage = null)))
    }

    private fun Cursor.string(column: String): String? = getString(getColumnIndexOrThrow(column))

    private fun <T> Cursor.json(column: String, type: Class<T>): T? =
        string(column)?.let { runCatching { gson.fromJson(it, type) }.getOrNull() }

    private fun Cursor.toMessage(): Message? {
        val message = json(ChatMessage.DATA, Message::class.java) ?: return null
        return message.copy(
            chatId = string(ChatMessage.CHATID) ?: message.chatId,
            conversationId = string(ChatMessage.CONVERSATIONID),
            meta = json(ChatMessage.META, Message.Meta::class.java),
            attachment = json(ChatMessage.ATTACHMENT, Message.Attachment::class.java),
            extras = json(ChatMessage.EXTRAS, Message.Extras::class.java),
            respondedMessage = json(ChatMessage.RESPONDEDMESSAGE, Message.RespondedMessage::class.java)
        )
    }

    companion object {
        const val NEWEST_FIRST = "${ChatMessage.SERVERTIME} DESC, ${ChatMessage.CLIENTTIME} DESC, ${ChatMessage.PKID} DESC"
        const val OLDEST_FIRST = "${ChatMessage.SERVERTIME} ASC, ${ChatMessage.CLIENTTIME} ASC, ${ChatMessage.PKID} ASC"
    }
}
