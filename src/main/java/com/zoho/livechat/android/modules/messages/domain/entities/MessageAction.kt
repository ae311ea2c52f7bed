package com.zoho.livechat.android.modules.messages.domain.entities

/**
 * What the visitor can do with a message from its actions sheet.
 */
enum class MessageAction {
    Edit,
    Reply,
    Delete,
    Retry,
    Copy
}
