/*
 * Maps conversation objects to rows of the conversations table and back, through the content
 * resolver of the Application that MobilistenInitProvider holds, so every write passes through
 * LDChatProvider and reaches its observers. syncConversation updates by chat id or else inserts,
 * and keeps the new row key in the chat. The readers build chats with toSalesIQChat.
 * syncConversation never writes UNREADCOUNT, so saving a chat keeps the count that setUnreadCount
 * stored, and a new row starts at the column default of 0.
 */
package com.zoho.livechat.android.provider

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.ZohoLDContract.ChatConversation
import kotlinx.coroutines.launch

/**
 * Reads and writes the conversations of [ZohoLDContract] through the app's content resolver.
 */
object CursorUtility {
    /**
     * Read again on each access, so it is null until the Application has been stored; the methods
     * that use it then write nothing or give an empty list or 0.
     */
    private val contentResolver: ContentResolver?
        get() = MobilistenInitProvider.application()?.contentResolver

    /** Saves the conversation: its row is found by chat id, else a new one is added. */
    @JvmStatic
    fun syncConversation(chat: SalesIQChat?) {
        chat ?: return
        val resolver = contentResolver ?: return
        val values = ContentValues().apply {
            put(ChatConversation.CONVID, chat.convID)
            put(ChatConversation.CHATID, chat.chid)
            put(ChatConversation.VISITORID, chat.visitorid)
            put(ChatConversation.RCHATID, chat.rchatid)
            put(ChatConversation.VISITID, chat.visitid)
            put(ChatConversation.STATUS, chat.status)
            put(ChatConversation.DEPTID, chat.deptid)
            put(ChatConversation.DEPARTMENTNAME, chat.departmentName)
            put(ChatConversation.QUESTION, chat.question)
            put(ChatConversation.DRAFT, chat.draft)
            put(ChatConversation.ATTENDERNAME, chat.attenderName)
            put(ChatConversation.ATTENDERID, chat.attenderid)
            put(ChatConversation.ATTENDEREMAIL, chat.attenderEmail)
            put(ChatConversation.ATTENDERIMGKEY, chat.attenderImgkey)
            put(ChatConversation.ISBOTATTENDER, chat.isBotAttender)
            put(ChatConversation.ISTRIGGEREDCHAT, chat.isTriggeredChat)
            put(ChatConversation.TIME, chat.time)
            put(ChatConversation.LASTMSGTIME, chat.lastmsgtime)
            put(ChatConversation.QUEUEPOSITION, chat.queuePosition)
            put(ChatConversation.QUEUESTARTTIME, chat.queueStartTime)
            put(ChatConversation.QUEUEENDTIME, chat.queueEndTime)
            put(ChatConversation.TIMERSTARTTIME, chat.timerStartTime)
            put(ChatConversation.TIMERENDTIME, chat.timerEndTime)
            put(ChatConversation.WAITINGTIMERSTARTTIME, chat.waitingTimerStartTime)
            put(ChatConversation.TOPSYNCCOMPLETED, chat.isTopSyncCompleted)
        }
        // Update first; 0 rows means no conversation with this chat id exists yet, and since
        // CHATID is UNIQUE at most one row can match.
        val updated = resolver.update(ChatConversation.contenturi, values, "${ChatConversation.CHATID}=?", arrayOf(chat.chid))
        if (updated == 0) {
            // The provider answers an insert with the table uri plus the new row id, e.g.
            // .../SIQ_CONVERSATIONS/42, so 42 becomes pkid; a failed insert gives null and pkid
            // stays as it was.
            resolver.insert(ChatConversation.contenturi, values)?.lastPathSegment?.toLongOrNull()?.let { chat.pkid = it }
        }
    }

    /**
     * A null resolver gives 0. Null arguments are sent as empty strings, so a null id matches rows
     * whose column is '' and not rows where it is NULL.
     */
    @JvmStatic
    fun delete(contentResolver: ContentResolver?, uri: Uri, where: String?, vararg whereArgs: String?): Int =
        contentResolver?.delete(uri, where, whereArgs.map { it.orEmpty() }.toTypedArray()) ?: 0

    /**
     * Deletes the conversation of this chat id (or, with no chat id, every conversation of the
     * visitor); the messages go with it when deleteMessages is set, and refreshChats tells the
     * screens to load their chats again.
     */
    @JvmStatic
    fun deleteConversation(contentResolver: ContentResolver?, visitorId: String?, chatId: String?, deleteMessages: Boolean, refreshChats: Boolean) {
        val resolver = contentResolver ?: return
        // A chat id wins over the visitor id. With both null no row is deleted, yet the change is
        // still announced when refreshChats is set, even though the provider notifies only after a
        // delete that removed rows.
        if (chatId != null) {
            delete(resolver, ChatConversation.contenturi, "${ChatConversation.CHATID}=?", chatId)
        } else if (visitorId != null) {
            delete(resolver, ChatConversation.contenturi, "${ChatConversation.VISITORID}=?", visitorId)
        }
        if (refreshChats) resolver.notifyChange(ChatConversation.contenturi, null)
    }

    /** The end-chat timer of the chat has run out: its timer is cleared. */
    @JvmStatic
    fun endChatTimerAsync(chatId: String?) {
        chatId ?: return
        // Runs later on the application scope, so the caller returns before the row changes, and a
        // read right after this call can still see the old timer values.
        MobilistenCoroutine.applicationScope.launch {
            val values = ContentValues().apply {
                put(ChatConversation.TIMERSTARTTIME, 0L)
                put(ChatConversation.TIMERENDTIME, 0)
            }
            contentResolver?.update(ChatConversation.contenturi, values, "${ChatConversation.CHATID}=?", arrayOf(chatId))
        }
    }

    /** The conversations whose column equals the value, newest first. */
    @JvmStatic
    fun getConversations(column: String? = null, value: String? = null): List<SalesIQChat> {
        // With no column the selection is null and every conversation is returned; e.g.
        // getConversations(VISITORID, "v1") queries VISITORID=? with ["v1"].
        val cursor = contentResolver?.query(
            ChatConversation.contenturi, null, column?.let { "$it=?" }, value?.let { arrayOf(it) },
            "${ChatConversation.LASTMSGTIME} DESC"
        ) ?: return emptyList()
        // The sequence ends at the first failed moveToNext, and use closes the cursor even if
        // building a chat throws.
        return cursor.use { generateSequence { if (it.moveToNext()) it.toSalesIQChat() else null }.toList() }
    }

    /**
     * One row holding the sum over all conversations; with no resolver, cursor or row the result
     * is 0.
     */
    @JvmStatic
    fun getUnreadCount(): Int = contentResolver?.query(
        ChatConversation.contenturi, arrayOf("SUM(${ChatConversation.UNREADCOUNT})"), null, null, null
    )?.use { if (it.moveToFirst()) it.getInt(0) else 0 } ?: 0

    @JvmStatic
    fun setUnreadCount(chatId: String?, unreadCount: Int) {
        val values = ContentValues().apply { put(ChatConversation.UNREADCOUNT, unreadCount) }
        // A null chat id is sent as an empty string, so it matches rows whose CHATID is ''.
        contentResolver?.update(ChatConversation.contenturi, values, "${ChatConversation.CHATID}=?", arrayOf(chatId.orEmpty()))
    }

    /**
     * Each helper throws IllegalArgumentException when the column is missing from the cursor, so
     * toSalesIQChat needs every column, as the null projection of getConversations gives.
     */
    private fun Cursor.string(column: String): String? = getString(getColumnIndexOrThrow(column))
    private fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))
    private fun Cursor.int(column: String): Int = getInt(getColumnIndexOrThrow(column))

    private fun Cursor.toSalesIQChat(): SalesIQChat =
        SalesIQChat(string(ChatConversation.CONVID), string(ChatConversation.CHATID), string(ChatConversation.VISITORID), long(ChatConversation.TIME), int(ChatConversation.STATUS)).apply {
            pkid = long(ChatConversation.PKID)
            rchatid = string(ChatConversation.RCHATID)
            visitid = string(ChatConversation.VISITID)
            deptid = string(ChatConversation.DEPTID)
            departmentName = string(ChatConversation.DEPARTMENTNAME)
            question = string(ChatConversation.QUESTION)
            draft = string(ChatConversation.DRAFT)
            attenderName = string(ChatConversation.ATTENDERNAME)
            attenderid = string(ChatConversation.ATTENDERID)
            attenderEmail = string(ChatConversation.ATTENDEREMAIL)
            attenderImgkey = string(ChatConversation.ATTENDERIMGKEY)
            // Booleans written through ContentValues are stored as 1 or 0; any other stored value
            // reads as false.
            isBotAttender = int(ChatConversation.ISBOTATTENDER) == 1
            isTriggeredChat = int(ChatConversation.ISTRIGGEREDCHAT) == 1
            lastmsgtime = long(ChatConversation.LASTMSGTIME)
            queuePosition = int(ChatConversation.QUEUEPOSITION)
            queueStartTime = long(ChatConversation.QUEUESTARTTIME)
            queueEndTime = int(ChatConversation.QUEUEENDTIME)
            timerStartTime = long(ChatConversation.TIMERSTARTTIME)
            timerEndTime = int(ChatConversation.TIMERENDTIME)
            waitingTimerStartTime = long(ChatConversation.WAITINGTIMERSTARTTIME)
            isTopSyncCompleted = int(ChatConversation.TOPSYNCCOMPLETED) == 1
        }
}
