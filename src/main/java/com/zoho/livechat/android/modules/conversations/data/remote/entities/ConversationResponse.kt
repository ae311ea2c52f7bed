/*
 * Holds a conversation as Gson reads it from the chat service, with each field mapped from its
 * snake_case name and nullable because any of them may be absent. localStatus turns the status
 * text into the status number that the local chat stores; a null or unknown status becomes 4.
 */
package com.zoho.livechat.android.modules.conversations.data.remote.entities

import com.google.gson.annotations.SerializedName

/** A conversation as the chat service gives it. */
internal data class ConversationResponse(
    @SerializedName("chat_id") val chatId: String?,
    @SerializedName("conversation_id") val conversationId: String?,
    @SerializedName("visitor_id") val visitorId: String?,
    /** "waiting", "missed", "open" or "ended". */
    @SerializedName("status") val status: String?,
    @SerializedName("attender") val attender: Attender?,
    @SerializedName("created_time") val createdTime: Long?,
    @SerializedName("acknowledgement_key") val acknowledgementKey: String?,
    @SerializedName("question") val question: String?,
    @SerializedName("department_id") val departmentId: String?,
    @SerializedName("is_bot") val isBot: Boolean?
) {
    /**
     * The assigned attender; a null isBot is stored on the chat as false.
     */
    data class Attender(
        @SerializedName("id") val id: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("email") val email: String?,
        @SerializedName("is_bot") val isBot: Boolean?
    )

    /** The local status (see SalesIQChat): 1 waiting, 2 open, 3 missed, 4 ended. */
    fun localStatus(): Int = when (status) {
        "waiting" -> 1
        "open" -> 2
        "missed" -> 3
        else -> 4
    }
}
