package com.zoho.livechat.android.modules.messages.domain.entities

/**
 * Why a file is uploaded with a message.
 */
enum class UploadFileType {
    AppLogs,
    Attachment,
    VoiceNote
}
