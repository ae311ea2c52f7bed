package com.zoho.livechat.android.api

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonObject
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.messages.data.remote.entities.MessageResponse
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.ZohoLDContract.ChatConversation
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

/** What the api classes share: the service, the local chat of an id, the chat's state from an answer, the broadcast. */
internal object ConversationCalls {
    val service: ConversationApiService
        get() = DataModule.getRetrofitInstance().create(ConversationApiService::class.java)

    /** The local chat known by any of its ids, the chat service's chat id (rchatid) included. */
    fun findChat(vararg ids: String?): SalesIQChat? = ids.firstNotNullOfOrNull { id ->
        id?.let { LiveChatUtil.getChatWithAnyId(it) ?: CursorUtility.getConversations(ChatConversation.RCHATID, it).firstOrNull() }
    }

    /** The chat's id at the chat service. */
    fun serviceChatId(chat: SalesIQChat?, fallback: String?): String? = chat?.rchatid ?: fallback

    /** Stores the conversation's state as the chat service gave it on the local chat. */
    fun store(chat: SalesIQChat, conversation: ConversationResponse?) {
        conversation ?: return
        chat.status = conversation.localStatus()
        conversation.conversationId?.let { chat.visitorid = it }
        conversation.chatId?.let { chat.rchatid = it }
        val attender = conversation.attender
        chat.attenderid = attender?.id.orEmpty()
        chat.attenderName = attender?.name.orEmpty()
        chat.attenderEmail = attender?.email.orEmpty()
        chat.isBotAttender = attender?.isBot == true
        CursorUtility.syncConversation(chat)
    }

    /** Stores {conversation, message} answers: the conversation state and the visitor's message. */
    fun storeWithMessage(chat: SalesIQChat, answer: JsonObject?) {
        answer ?: return
        val gson = DataModule.getGson()
        store(chat, answer.get("conversation")?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, ConversationResponse::class.java) })
        answer.get("message")?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, MessageResponse::class.java) }?.let {
            MessagesRepository().storeRemoteMessage(chat, it)
            chat.lastmsgtime = it.time ?: chat.lastmsgtime
            CursorUtility.syncConversation(chat)
        }
    }

    /**
     * The info line that closes an ended chat in its messages: who ended it (the visitor, or the
     * attender by name), at the time it ended. One line per end: the id carries the time.
     */
    fun storeEndedInfoLine(chat: SalesIQChat, endedByVisitor: Boolean, endedTime: Long? = null) {
        val application = MobilistenInitProvider.application() ?: return
        val text = when {
            endedByVisitor -> application.getString(R.string.siq_chat_ended_by_you)
            chat.attenderName.isNullOrEmpty() -> application.getString(R.string.siq_chat_ended)
            else -> application.getString(R.string.siq_chat_ended_by, chat.attenderName)
        }
        val time = endedTime ?: LDChatConfig.getServerTime()
        MessagesRepository().storeRemoteMessage(chat, MessageResponse("ended-$time", chat.rchatid, null, "info", null, null, text, null, null, time))
    }

    /** The local broadcast "receivelivechat" that the chat screen listens to. */
    fun broadcast(message: String, extras: Intent.() -> Unit = {}) {
        val application = MobilistenInitProvider.application() ?: return
        LocalBroadcastManager.getInstance(application).sendBroadcast(Intent("receivelivechat").apply {
            putExtra("message", message)
            extras()
        })
    }

    /** "refreshchat" for the chat, with more extras. */
    fun refreshChat(chat: SalesIQChat?, extras: Intent.() -> Unit = {}) = broadcast("refreshchat") {
        putExtra("chid", chat?.chid)
        putExtra("conversation_id", chat?.convID)
        extras()
    }

    fun errorCode(response: SalesIQResponse<*>): Int = response.error?.code ?: response.statusCode ?: -1

    fun errorMessage(response: SalesIQResponse<*>): String? = response.error?.message ?: response.exception?.message

    /** Runs the call off the main thread; the callback hears its outcome on the main thread. */
    fun launch(callback: ApiResponseCallback?, chatId: String?, call: suspend () -> SalesIQResponse<*>?) {
        MobilistenCoroutine.applicationScope.launch { run(callback, chatId, call) }
    }

    /** Runs the call here; the callback hears its outcome on the main thread. A null response is a call not made. */
    suspend fun run(callback: ApiResponseCallback?, chatId: String?, call: suspend () -> SalesIQResponse<*>?) {
        val response = try {
            call()
        } catch (exception: Exception) {
            LiveChatUtil.log(exception)
            SalesIQResponse.failure<Any>(exception)
        }
        if (response?.isSuccess != true) LiveChatUtil.log("chat service call for $chatId failed: ${response?.let { errorMessage(it) } ?: "no such chat"}")
        callback ?: return
        withContext(Dispatchers.Main) {
            if (response?.isSuccess == true) callback.onSuccess()
            else callback.onError(chatId, response?.let { errorCode(it) } ?: -1, response?.let { errorMessage(it) } ?: "No such chat")
            callback.onComplete()
        }
    }
}
