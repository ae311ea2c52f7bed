package com.zoho.livechat.android.models

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The question the chat form asks next, for its [field] ("name", "email", "phone" or
 * "department"): shown under [displayName], with the text [message] or, when that is null, the
 * string resource [stringResourceId]; [meta] carries its input card or its suggestions.
 */
data class SalesIQFormMessage(
    val field: String,
    val displayName: String?,
    val message: String?,
    val meta: Message.Meta?,
    val stringResourceId: Int?
)
