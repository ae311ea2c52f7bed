package com.zoho.livechat.android.messaging.wms.common

import com.google.gson.JsonObject
import com.zoho.livechat.android.api.ConversationCalls
import com.zoho.livechat.android.comm.LiveChatAdapter.Status
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.remoteCall
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.messages.data.remote.entities.MessageResponse
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.ZohoLDContract.ChatConversation
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.UUID
import kotlin.coroutines.coroutineContext

/**
 * The push channel: a long poll on the chat service's events of this visitor. Each event is
 * stored (messages, conversation state, unread counts) and told to the chat screen with the local
 * broadcast "receivelivechat". The cursor (the last event id) is kept in the preferences.
 */
object WmsUtil {
    /** Below the HTTP client's 10 s read timeout. */
    private const val WAIT_MS = 8_000L
    private const val RETRY_MS = 2_000L
    private const val CONNECT_TIMEOUT_MS = 10_000L
    private const val SINCE_KEY = "wms_events_since"

    private val mutableStatus = MutableStateFlow(Status.DISCONNECTED)
    internal val status: StateFlow<Status> = mutableStatus

    private var job: Job? = null

    private val service: EventsApiService
        get() = DataModule.getRetrofitInstance().create(EventsApiService::class.java)

    @JvmStatic
    fun isWmsConnectionLive(): Boolean = status.value == Status.CONNECTED

    /** Starts the long poll, unless it runs already; returns at once. */
    @JvmStatic
    @Synchronized
    fun connectToWMS() {
        if (job?.isActive == true) return
        mutableStatus.value = Status.CONNECTING
        job = MobilistenCoroutine.applicationScope.launch { poll() }
    }

    /** Stops the long poll (its call in flight is cancelled). */
    @JvmStatic
    @Synchronized
    fun disconnect() {
        job?.cancel()
        job = null
        mutableStatus.value = Status.DISCONNECTED
    }

    /** Connects when needed and waits (up to 10 s) for the channel: true once it is live. */
    @JvmStatic
    suspend fun awaitForWmsConnectionStatus(): Boolean {
        if (!isWmsConnectionLive()) connectToWMS()
        return withTimeoutOrNull(CONNECT_TIMEOUT_MS) { status.first { it == Status.CONNECTED } } != null
    }

    private var since: Long
        get() = DeviceConfig.getPreferences()?.getLong(SINCE_KEY, 0L) ?: 0L
        set(value) {
            DeviceConfig.getPreferences()?.edit()?.putLong(SINCE_KEY, value)?.apply()
        }

    private suspend fun poll() {
        while (coroutineContext.isActive) {
            val response = remoteCall { service.getEvents(LiveChatUtil.getAppID(), LiveChatUtil.getAnnonID(), since, WAIT_MS) }
            if (!coroutineContext.isActive) return
            if (!response.isSuccess) {
                mutableStatus.value = Status.DISCONNECTED
                delay(RETRY_MS)
                continue
            }
            if (mutableStatus.value != Status.CONNECTED) {
                mutableStatus.value = Status.CONNECTED
                onConnected()
            }
            response.data.orEmpty().forEach { event ->
                runCatching { handle(event) }.onFailure { LiveChatUtil.log(it) }
                event.get("id")?.asLong?.let { since = it }
            }
        }
    }

    private fun onConnected() {
        ConversationCalls.broadcast("wmsconnect")
        LDChatConfig.getJoinProActive()?.let {
            LDChatConfig.setJoinProActive(null)
            it.start()
        }
    }

    private fun handle(event: JsonObject) {
        val type = event.get("type")?.asString
        val chatId = event.get("chat_id")?.takeIf { !it.isJsonNull }?.asString
        val payload = event.get("payload")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val gson = DataModule.getGson()
        when (type) {
            "triggered_chat", "proactive_chat" -> {
                val conversation = gson.fromJson(payload.get("conversation"), ConversationResponse::class.java) ?: return
                val message = payload.get("message")?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, MessageResponse::class.java) }
                if (type == "triggered_chat") triggeredChat(conversation, message) else proactiveChat(conversation, message)
            }
            else -> {
                val chat = ConversationCalls.findChat(chatId) ?: return LiveChatUtil.log("event $type for an unknown chat $chatId")
                when (type) {
                    "message" -> storeMessage(chat, gson.fromJson(payload, MessageResponse::class.java), payload.get("translated")?.asBoolean == true)
                    "operator_joined" -> operatorJoined(chat, payload.get("attender")?.takeIf { it.isJsonObject }
                        ?.let { gson.fromJson(it, ConversationResponse.Attender::class.java) })
                    "typing" -> ConversationCalls.broadcast("ontyping") {
                        putExtra("chid", chat.rchatid ?: chatId)
                        putExtra("typing", payload.get("typing")?.asBoolean == true)
                        putExtra("attender_name", payload.get("sender_name")?.takeIf { !it.isJsonNull }?.asString)
                    }
                    "chat_ended" -> {
                        chat.status = if (payload.get("status")?.asString == "missed") 3 else 4
                        CursorUtility.syncConversation(chat)
                        chatEnded(chat, false, payload.get("ended_time")?.takeIf { !it.isJsonNull }?.asLong)
                    }
                    "request_log" -> {
                        addCard(chat, Message.Type.Text, Message.Meta(action = "request_log"))
                        ConversationCalls.refreshChat(chat) { putExtra("request_log", true) }
                    }
                    // the waiting chat's place in the queue, and the expected wait for each place (in seconds)
                    "queue_position" -> {
                        chat.queuePosition = payload.get("position")?.asInt ?: 0
                        chat.queueEndTime = payload.get("wait_per_position")?.asInt ?: 0
                        chat.queueStartTime = payload.get("start_time")?.asLong ?: LDChatConfig.getServerTime()
                        CursorUtility.syncConversation(chat)
                        ConversationCalls.refreshChat(chat)
                    }
                    // the operator's end-chat timer: the chat ends when it runs out, unless it is stopped
                    "chat_timer_started" -> {
                        chat.timerStartTime = payload.get("start_time")?.asLong ?: LDChatConfig.getServerTime()
                        chat.timerEndTime = payload.get("seconds")?.asInt ?: 0
                        CursorUtility.syncConversation(chat)
                        ConversationCalls.broadcast("chattimerstart") {
                            putExtra("chid", chat.chid)
                            putExtra("endtimerstart", chat.timerStartTime.toString())
                            putExtra("endtimertime", chat.timerEndTime.toString())
                        }
                    }
                    "chat_timer_stopped" -> ConversationCalls.broadcast("endchattimer") {
                        putExtra("chat_id", chat.chid)
                        putExtra("acknowledgement_key", chat.convID)
                    }
                    else -> LiveChatUtil.log("unknown event $type")
                }
            }
        }
    }

    /** An ended chat (by the operator, or by the visitor from the menu): its ended line, the rating card when rating is on, and the screen is told ("endchat"), and the launcher is refreshed. */
    fun chatEnded(chat: SalesIQChat, endedByVisitor: Boolean, endedTime: Long? = null) {
        ConversationCalls.storeEndedInfoLine(chat, endedByVisitor, endedTime)
        if (chat.status == 4 && LiveChatUtil.isFeatureEnabled("rating")) addCard(chat, Message.Type.Feedback, null)
        ConversationCalls.refreshChat(chat) { putExtra("endchat", true) }
        LauncherUtil.refreshLauncher()   // a launcher shown only while a chat is open goes
    }

    /**
     * A card of the chat service's own (the rating card at the end of a chat, the operator's request for the
     * app's log), kept on the device only, from the operator's side.
     */
    private fun addCard(chat: SalesIQChat, type: Message.Type, meta: Message.Meta?) {
        val chatId = chat.chid ?: return
        val time = LDChatConfig.getServerTime()
        val card = Message.newInstance(chat.convID, chat.visitorid, chatId, type, Message.Status.Sent, time, "", null, time, time,
            chat.attenderid?.takeIf { it.isNotEmpty() } ?: "operator", chat.attenderName, meta)
        MessagesRepository().syncMessage(card, false)
    }

    private fun storeMessage(chat: SalesIQChat, response: MessageResponse, isTranslated: Boolean) {
        MessagesRepository().storeRemoteMessage(chat, response)
        chat.lastmsgtime = maxOf(chat.lastmsgtime, response.time ?: 0L)
        CursorUtility.syncConversation(chat)
        val fromOperator = response.sender != "visitor"
        if (fromOperator) {
            countUnread(chat)
            ConversationCalls.broadcast("ontyping") {
                putExtra("chid", chat.rchatid ?: chat.chid)
                putExtra("typing", false)
            }
        }
        ConversationCalls.refreshChat(chat) {
            if (isTranslated) {
                putExtra("istranslated", true)
                putExtra("lang", LiveChatUtil.getLanguage())
            }
        }
    }

    private fun operatorJoined(chat: SalesIQChat, attender: ConversationResponse.Attender?) {
        chat.status = 2
        chat.attenderid = attender?.id.orEmpty()
        chat.attenderName = attender?.name.orEmpty()
        chat.attenderEmail = attender?.email.orEmpty()
        chat.isBotAttender = attender?.isBot == true
        CursorUtility.syncConversation(chat)
        ConversationCalls.refreshChat(chat) {
            putExtra("EndWaitingTimer", true)
            putExtra("show_connected_to_banner", true)
            putExtra("attender_name", attender?.name)
        }
    }

    /**
     * A bot chat started by a trigger: kept under its acknowledgement key as the local chat id (the
     * chat screen looks a triggered chat up by it), with the bot's first message.
     */
    private fun triggeredChat(conversation: ConversationResponse, message: MessageResponse?) {
        val key = conversation.acknowledgementKey ?: conversation.chatId ?: return
        val chat = ConversationCalls.findChat(key, conversation.chatId)
            ?: SalesIQChat(key, key, conversation.conversationId, conversation.createdTime ?: LDChatConfig.getServerTime(), conversation.localStatus())
        chat.isTriggeredChat = true
        chat.deptid = chat.deptid ?: conversation.departmentId
        ConversationCalls.store(chat, conversation)
        message?.let { storeMessage(chat, it, false) }
        ConversationCalls.broadcast("triggered_chat") {
            putExtra("bot_id", conversation.attender?.id)
            putExtra("bot_name", conversation.attender?.name)
            putExtra("acknowledgement_key", conversation.acknowledgementKey)
            putExtra("chid", chat.chid)
        }
    }

    /** A chat an operator started (status 7 until the visitor joins it by replying), with the operator's message. */
    private fun proactiveChat(conversation: ConversationResponse, message: MessageResponse?) {
        val chatId = conversation.chatId ?: return
        val chat = ConversationCalls.findChat(chatId)
            ?: SalesIQChat(UUID.randomUUID().toString(), chatId, conversation.conversationId, conversation.createdTime ?: LDChatConfig.getServerTime(), 7)
        ConversationCalls.store(chat, conversation)
        chat.status = 7
        chat.deptid = chat.deptid ?: conversation.departmentId
        CursorUtility.syncConversation(chat)
        DeviceConfig.getPreferences()?.edit()
            ?.putString("proactive_chid", chat.chid)
            ?.putString("proactive_question_time", (message?.time ?: LDChatConfig.getServerTime()).toString())
            ?.apply()
        message?.let { storeMessage(chat, it, false) }
        ConversationCalls.broadcast("refreshchatlist")
    }

    /** One more unread message, unless the chat screen is in front; the launcher's badge shows the new count. */
    private fun countUnread(chat: SalesIQChat) {
        if (DeviceConfig.getChatUILive()) return
        val current = MobilistenInitProvider.application()?.contentResolver?.query(
            ChatConversation.contenturi, arrayOf(ChatConversation.UNREADCOUNT), "${ChatConversation.CHATID}=?", arrayOf(chat.chid.orEmpty()), null
        )?.use { if (it.moveToFirst()) it.getInt(0) else 0 } ?: 0
        CursorUtility.setUnreadCount(chat.chid, current + 1)
        LiveChatUtil.updateBadgeListener(CursorUtility.getUnreadCount())
    }
}
