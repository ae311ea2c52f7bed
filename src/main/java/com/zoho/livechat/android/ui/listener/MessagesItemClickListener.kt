package com.zoho.livechat.android.ui.listener

import android.widget.ImageView
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File

/**
 * Taps and other events on the rows of the message list, reported by the message view holders to
 * the chat screen.
 */
interface MessagesItemClickListener {
    /** A failed message is to be sent again. */
    fun onRetry(message: Message)

    /** The cancel icon of a message whose file is being sent or received was tapped. */
    fun onCancelIconClick(chatId: String, messageId: String)

    /** The "load more" row above [message] was tapped. */
    fun onLoadMoreClick(message: Message)

    /** An image message was tapped; [imageView] is the view that shows it. */
    fun onImageClick(imageView: ImageView, message: Message)

    /** The reopen button of an ended chat's question was tapped. */
    fun onReopenClick(chatId: String, message: String, questionId: String)

    /** The image of a bot card was tapped. */
    fun onBotCardImageClick(message: Message)

    /** The image at [position] of a bot carousel card was tapped. */
    fun onCarouselBotCardImageClick(message: Message, position: Int)

    /** The failed icon of the message at [position] was tapped. */
    fun onMessageFailedIconClick(message: Message, position: Int)

    /** The rating icon of a message was tapped. */
    fun onRatingIconClick(message: Message)

    /** A message was long-pressed. */
    fun onMessageLongClick(message: Message)

    /** The upload button of a bot file-upload card was tapped. */
    fun onBotFileUploadCardClick(message: Message)

    /** A received or sent file that is on the device was tapped. */
    fun onFileClick(file: File)

    /** The email-transcript action of a message was tapped. */
    fun onEmailTranscriptClick()

    /** The operator's request-log card was tapped. */
    fun onRequestLog()

    /** An inline form card was tapped. */
    fun onInlineForm()

    /** The quoted message inside a reply was tapped. */
    fun onRepliedBackgroundClick(message: Message)

    /** The local file of a message is no longer on the device. */
    fun onFileNotFound(message: Message)
}
