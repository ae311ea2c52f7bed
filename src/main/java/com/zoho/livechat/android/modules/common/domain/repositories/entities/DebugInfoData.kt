package com.zoho.livechat.android.modules.common.domain.repositories.entities

/**
 * A record of something that went wrong or timed out, kept for debugging.
 */
internal sealed class DebugInfoData(val type: String, val data: Map<String, Any?>) {
    class BotTriggerWaitingTimedOut(data: Map<String, Any?>) : DebugInfoData("bot_trigger_waiting_timed_out", data)

    class LauncherException : DebugInfoData("launcher_exception", emptyMap())
}
