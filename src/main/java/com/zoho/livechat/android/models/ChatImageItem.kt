package com.zoho.livechat.android.models

import java.io.File

/**
 * One image of a chat as the image viewer pages through them: the image's file on the device,
 * the message id ([imageid]), the file name, the message's time and the sender's name.
 */
data class ChatImageItem(
    val file: File?,
    val imageid: String,
    val fname: String?,
    val time: Long,
    val name: String?
)
