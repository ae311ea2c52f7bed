package com.zoho.salesiqembed.android.tracking

import com.google.gson.JsonObject
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * The app's bot triggers, from its settings: each bot may name the trigger that starts it
 * ("widget_interaction", or a custom action).
 */
object UTSUtil {
    /** The bot that the trigger of this type (and, for custom actions, this name) starts, if any. */
    @JvmStatic
    fun getBot(triggerType: String, customActionName: String?): JsonObject? =
        LiveChatUtil.getBots().firstOrNull { bot ->
            bot.get("trigger")?.asString == triggerType &&
                (customActionName == null || bot.get("custom_action")?.asString == customActionName)
        }

    /** True when opening the chat starts a bot, so the chat waits for the bot's first message. */
    @JvmStatic
    fun shouldWaitForWidgetInteractionTrigger(): Boolean = getBot("widget_interaction", null) != null
}
