package com.zoho.livechat.android.utils

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract.ChatConversation
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.salesiqembed.ZohoSalesIQ
import java.util.UUID

object LiveChatUtil {
    private const val TAG = "LiveChat"

    private val preferences
        get() = CommonPreferencesRepository.getInstance(MobilistenInitProvider.application()!!)

    @JvmStatic
    fun log(message: String?) {
        Log.d(TAG, message.toString())
    }

    @JvmStatic
    fun log(throwable: Throwable?) {
        Log.e(TAG, throwable?.message, throwable)
    }

    @JvmStatic
    fun getAppID(): String? = ZohoSalesIQ.appKey

    /** The anonymous visitor id of this install: made once, then kept. */
    @JvmStatic
    @Synchronized
    fun getAnnonID(): String =
        preferences.getString(PreferenceKey.AnnonId, null).data
            ?: UUID.randomUUID().toString().also { preferences.putString(PreferenceKey.AnnonId, it, true) }

    /** The app's settings as the chat service last gave them, or null before the first load. */
    private fun getAppStatus(): JsonObject? =
        preferences.getString(PreferenceKey.AppStatus, null).data?.let {
            DataModule.getGson().fromJson(it, JsonObject::class.java)
        }

    @JvmStatic
    fun getScreenName(): String? = getAppStatus()?.get("screen_name")?.asString

    private fun getSetting(name: String): Boolean? =
        getAppStatus()?.get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean

    @JvmStatic
    fun isMultipleChatRestricted(): Boolean = getSetting("restrict_multiple_chats") == true

    /** The app is enabled at the chat service: false only when its settings say so. */
    @JvmStatic
    fun isAppEnabled(): Boolean = getSetting("app_enabled") != false

    @JvmStatic
    fun isChatEnabled(): Boolean = getSetting("chat_enabled") != false

    /** Whether the app's settings allow the library on this platform. */
    @JvmStatic
    fun isEmbedAllowed(): Boolean = getSetting("embed_allowed") != false

    /** Whether this version of the library is still served by the chat service. */
    @JvmStatic
    fun isSupportedVersion(): Boolean = getSetting("supported_version") != false

    /** Whether an operator is online to take a chat. */
    @JvmStatic
    fun isOnline(): Boolean = getSetting("online") == true

    private fun isWithinBusinessHours(): Boolean =
        getAppStatus()?.getAsJsonObject("business_hours")?.get("open")?.asBoolean != false

    /** The settings hide the library outside business hours and when no operator is online. */
    @JvmStatic
    fun isSDKDisabledWithOutsideBusinessHoursAndOffline(): Boolean =
        getSetting("hide_when_offline") == true && !isOnline() && !isWithinBusinessHours()

    /** Whether the app's settings show the launcher even when the host has not asked for it. */
    @JvmStatic
    fun canShowLauncher(): Boolean = getSetting("show_launcher") == true

    @JvmStatic
    fun getLanguage(): String? = getAppStatus()?.get("language")?.takeIf { it.isJsonPrimitive }?.asString

    @JvmStatic
    fun getBots(): List<JsonObject> =
        getAppStatus()?.getAsJsonArray("bots")?.mapNotNull { it.takeIf { bot -> bot.isJsonObject }?.asJsonObject }.orEmpty()

    /** The conversation of this local chat id. */
    @JvmStatic
    fun getChat(chatId: String?): SalesIQChat? =
        chatId?.let { CursorUtility.getConversations(ChatConversation.CHATID, it).firstOrNull() }

    /** The conversation of this local key (its acknowledgement key). */
    @JvmStatic
    fun getChatFromConvID(conversationId: String?): SalesIQChat? =
        conversationId?.let { CursorUtility.getConversations(ChatConversation.CONVID, it).firstOrNull() }

    /** The conversation known by this id, whichever of its ids it is. */
    @JvmStatic
    fun getChatWithAnyId(id: String?): SalesIQChat? = getChat(id) ?: getChatFromConvID(id)
        ?: id?.let { CursorUtility.getConversations(ChatConversation.VISITORID, it).firstOrNull() }

    /** The chat ids of the conversations that have not ended. */
    @JvmStatic
    fun getAllOpenChatIds(): List<String> =
        CursorUtility.getConversations().filter { it.status != 3 && it.status != 4 }.mapNotNull { it.chid }

    /**
     * Opens the chat screen: the conversation still open, unless a new chat is asked for, or an
     * empty chat ready for the first message; with isTriggeredChat the chat waits for the bot that
     * the widget interaction starts.
     */
    @JvmStatic
    fun openChat(activity: Activity?, startNewChat: Boolean, resumeOpenChat: Boolean, isTriggeredChat: Boolean, isWidgetInteraction: Boolean) {
        activity ?: return
        val intent = Intent(activity, ChatActivity::class.java)
        if (resumeOpenChat && !startNewChat) {
            getAllOpenChatIds().firstOrNull()?.let { intent.putExtra("chid", it) }
        }
        intent.putExtra("is_triggered_chat", isTriggeredChat)
        intent.putExtra("is_widget_interaction", isWidgetInteraction)
        activity.startActivity(intent)
    }

    /** The conversation as the host app sees it. */
    @JvmStatic
    fun getVisitorChatObject(chat: SalesIQChat): VisitorChat = VisitorChat(
        chat.chid, chat.visitorid, chat.question, chat.departmentName, chat.status, chat.attenderName,
        chat.attenderid, chat.attenderEmail, chat.isBotAttender, chat.queuePosition, chat.lastmsgtime
    )

    /**
     * Tells of a chat event (for example "CHAT_MISSED"). No host chat listener exists yet, so the
     * event is logged.
     */
    @JvmStatic
    fun triggerChatListener(event: String, chat: SalesIQChat?) {
        log("$event ${chat?.chid}")
    }
}
