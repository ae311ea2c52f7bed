package com.zoho.salesiqembed.android.tracking

import com.google.gson.JsonObject
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's bot triggers, from its settings: each bot may name the trigger that starts it
 * ("widget_interaction", or a custom action).
 */
object UTSUtil {
    /** How a bot's trigger went: Delayed when the bot did not answer in time. */
    enum class ActionState { Delayed }

    /** The bots whose trigger went wrong in this process, with the state and the custom actions they answer. */
    private val botTriggeredActions = ConcurrentHashMap<String, Pair<ActionState, List<String>>>()

    /** The bot that the trigger of this type (and, for custom actions, this name) starts, if any. */
    @JvmStatic
    fun getBot(triggerType: String, customActionName: String?): JsonObject? =
        LiveChatUtil.getBots().firstOrNull { bot ->
            bot.get("trigger")?.asString == triggerType &&
                (customActionName == null || bot.get("custom_action")?.asString == customActionName)
        }

    /**
     * True when opening the chat starts a bot, so the chat waits for the bot's first message; false
     * once that bot's trigger was delayed in this process.
     */
    @JvmStatic
    fun shouldWaitForWidgetInteractionTrigger(): Boolean =
        getBot("widget_interaction", null)?.let { bot ->
            bot.get("id")?.asString.let { id -> id == null || !botTriggeredActions.containsKey(id) }
        } == true

    /** The custom actions that start the bot of this id, from the app's settings. */
    @JvmStatic
    fun getCustomActions(botId: String): List<String> =
        LiveChatUtil.getBots().filter { it.get("id")?.asString == botId }
            .mapNotNull { bot -> bot.get("custom_action")?.takeIf { it.isJsonPrimitive }?.asString }

    /**
     * Notes how the bot's trigger went. A delayed widget-interaction bot is not waited for again in
     * this process: the chat screen then opens without waiting for it.
     */
    @JvmStatic
    fun updateBotTriggeredActionsList(botId: String, state: ActionState, customActions: List<String>) {
        botTriggeredActions[botId] = state to customActions
    }
}
