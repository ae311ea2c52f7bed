package com.zoho.livechat.android.modules.messages.domain.entities

import android.text.SpannableStringBuilder

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.parser.SmileyParser
import com.zoho.livechat.android.utils.MarkDownUtil

/**
 * Builds the text shown for a message in the edit or reply preview, with markdown removed and
 * emoji spans added at the given text size.
 */
internal fun Message.getTextForEditRepliedMessageView(textSize: Float): SpannableStringBuilder {
    // Falls back from content to comment, attachment file name, then display card description
    val text = content.ifNullOrEmpty { comment.ifNull { attachment?.fileName.ifNull { meta?.displayCard?.description } } }
    val commentTextSpannableBuilder = SpannableStringBuilder(MarkDownUtil.removeMarkdownForNotification(text))
    // Smiley spans are added only when the message's markdowns list Emojis; a null list counts as
    // absent.
    if (markdowns?.contains(Message.Markdown.Emojis) == true)
        SmileyParser.getInstance().addSmileySpansAsSpannableStringBuilder(commentTextSpannableBuilder, textSize)
    return commentTextSpannableBuilder
}

/**
 * One message of a conversation, as the chat screen shows it.
 *
 * [acknowledgementKey] is the local key of the conversation (SalesIQChat.convID), [conversationId]
 * the chat service's id for it (SalesIQChat.visitorid, null until the conversation is created) and
 * [chatId] the chat's local id (SalesIQChat.chid). [id] is the client id the message was made with;
 * [uniqueID] is the id the chat service gave it, empty while it has not been sent.
 */
data class Message(
    val acknowledgementKey: String?,
    val conversationId: String?,
    val chatId: String,
    val messageType: Type,
    val status: Status,
    val id: String,
    val uniqueID: String,
    val content: String?,
    val comment: String?,
    val attachment: Attachment?,
    val serverTime: Long,
    val clientTime: Long,
    val sender: String?,
    val senderName: String?,
    val displayName: DisplayName?,
    val meta: Meta? = null,
    val extras: Extras? = null,
    val respondedMessage: RespondedMessage? = null,
    val replyTo: Message? = null,
    val markdowns: List<Markdown>? = null,
    val sequenceId: Long? = null,
    val stringResourceId: Int? = null,
    val readTime: Long? = null,
    val isBot: Boolean = false,
    val isRead: Boolean = false,
    val isTyping: Boolean? = null,
    val isDeleted: Boolean? = null,
    val isDepartmentForm: Boolean = false,
    val isUnImplementedCard: Boolean = false,
    val isTemporary: Boolean = false,
    val isWaitingForOperatorMessage: Boolean = false,
    val isDateVisible: Boolean = false,
    val formattedClientTime: String? = null,
    val isOperatorImageVisible: Boolean = false,
    val isLastMessage: Boolean = false
) {
    /** A card that takes its answer through its own input (for example a file upload or a date). */
    val isInputCard: Boolean
        get() = meta?.inputCard != null

    /** True for a message that carries several files sent as one (see [Extras.tempFileAttachments]). */
    fun isChainedMessage(): Boolean = !extras?.getChainedMessageIds().isNullOrEmpty()

    enum class Type {
        Text,
        Question,
        ReopenQuestion,
        Feedback,
        File,
        Image,
        Video,
        Audio,
        Article,
        InlineForm,
        WidgetFileUpload
    }

    enum class Status {
        Sending,
        Sent,
        Failure
    }

    /** The end of a conversation's message list. */
    enum class Position {
        Top,
        Bottom
    }

    enum class Markdown {
        Emojis
    }

    /**
     * The name shown for a sender; [containsReactions] tells that it holds emoticons to draw as
     * emoji. It reads as its name wherever text is taken, for example by SmileyParser.addSmileySpans.
     */
    data class DisplayName(val name: String?, val containsReactions: Boolean) : CharSequence {
        override val length: Int
            get() = name.orEmpty().length

        override fun get(index: Int): Char = name.orEmpty()[index]

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
            name.orEmpty().subSequence(startIndex, endIndex)

        override fun toString(): String = name.orEmpty()
    }

    /**
     * The message (a suggestion or a card) that the visitor answered; [value] is the suggestion text
     * or the chosen card element.
     */
    data class RespondedMessage(
        val type: Type?,
        val value: Any?,
        @SerializedName("sender_id")
        val senderId: String?
    )

    data class Attachment(
        /** The mime type. */
        val type: String? = null,
        val size: Long? = null,
        val fileName: String? = null,
        val attachmentLocalPath: String? = null,
        val dimension: Dimension? = null,
        /** The mime type the preview is drawn for. */
        val previewType: String? = null,
        /** A small blurred preview, Base64 encoded. */
        val blurImage: String? = null,
        val attachmentType: AttachmentType? = null
    ) {
        data class Dimension(val width: Int, val height: Int)

        enum class AttachmentType {
            VoiceNote
        }
    }

    /** What is known locally about a message's file. */
    data class Extras(
        val localFilePath: String? = null,
        val localFileName: String? = null,
        val localFileSize: Long? = null,
        val uploadFileType: UploadFileType? = null,
        /** In milliseconds, for audio and video; -1 when unknown. */
        val duration: Long? = null,
        /** [duration] as shown, for example "02:05". */
        val durationText: String? = null,
        /** The ids of the messages whose files are sent together as this one message. */
        val tempFileAttachments: List<String>? = null
    ) {
        fun getChainedMessageIds(): List<String>? = tempFileAttachments
    }

    /** The card data and bot instructions that come with a message. */
    data class Meta(
        /** In seconds: how long the typing indicator shows before this message. */
        @SerializedName("typing_delay")
        val typingDelay: Long? = null,
        @SerializedName("form_msg")
        val isFormMessage: Boolean? = null,
        /** "pending" while a bot action waits. */
        val action: String? = null,
        @SerializedName("hide_input")
        val hideInput: Boolean? = null,
        /** For example "wait_for_user_input". */
        val behaviour: String? = null,
        @SerializedName("allow_typing")
        val allowTyping: Boolean? = null,
        @SerializedName("can_handoff")
        val canHandOff: Boolean? = null,
        @SerializedName("handoff_configuration")
        val handOffConfiguration: HandOffConfiguration? = null,
        @SerializedName("input_card")
        val inputCard: InputCard? = null,
        @SerializedName("display_card")
        val displayCard: DisplayCard? = null,
        @SerializedName("card_data")
        val cardData: CardData? = null,
        val suggestions: List<Any>? = null,
        @SerializedName("show_chat_confirmation")
        val showChatConfirmation: Boolean? = null
    ) {
        /** The banner that offers to hand a bot chat to an operator. */
        data class HandOffConfiguration(val text: String? = null, val acknowledgement: String? = null)

        data class InputCard(
            /** For example "visitor_name", "visitor_email" or "file". */
            val type: String? = null,
            @SerializedName("minimum_limit")
            val minimumLimit: Int = 0,
            @SerializedName("maximum_limit")
            val maximumLimit: Int = 0,
            /** The file extensions a file card takes, e.g. "pdf" or "png". */
            @SerializedName("allowed_file_extensions")
            val allowedFileExtensions: List<String>? = null,
            /** The choices of a selection or dropdown card. */
            val options: List<String>? = null,
            // ---- the date and time and location cards (type "calendar", "timeslots", "location")
            /** A calendar card lets the visitor choose the time zone of the date. */
            @SerializedName("time_zone")
            val timeZone: Boolean? = null,
            /** The free slots of a timeslots card, by day. */
            val slots: List<Slot>? = null,
            /** The places a location card offers. */
            val places: List<Place>? = null
        ) {
            data class Slot(val date: String? = null, val times: List<String>? = null)

            data class Place(val title: String? = null, val address: String? = null)
        }

        data class DisplayCard(
            val image: String? = null,
            val description: String? = null,
            val validation: Validation? = null,
            val elements: List<Element>? = null,
            /** The card's kind: "links" or "articles", or "image", "single-product" or "multiple-product". */
            val type: String? = null,
            /** The links of a links card, or the articles of an articles card. */
            val links: List<Link>? = null,
            val title: String? = null,
            /** The buttons of the card; a tap answers with the button's label. */
            val actions: List<String>? = null,
            val products: List<Product>? = null
        ) {
            data class Product(val title: String? = null, val subtitle: String? = null, val image: String? = null, val actions: List<String>? = null)

            data class Element(val id: String? = null, val image: String? = null)

            data class Link(val text: String? = null, val url: String? = null)

            /**
             * A check of the visitor's answer: by [regex] when given, otherwise by [type] ("email",
             * "phone", "number" or "url"); any other type accepts every answer. [error] is shown
             * when the check fails.
             */
            data class Validation(
                val type: String? = null,
                val regex: String? = null,
                val error: String? = null
            ) {
                fun validate(text: String): Boolean {
                    regex?.takeIf { it.isNotEmpty() }?.let { pattern ->
                        return runCatching { Regex(pattern).matches(text) }.getOrDefault(true)
                    }
                    val value = text.trim()
                    return when (type?.lowercase()) {
                        "email" -> EMAIL.matches(value)
                        "phone" -> PHONE.matches(value)
                        "number" -> value.toBigDecimalOrNull() != null
                        "url" -> URL.matches(value)
                        else -> true
                    }
                }

                private companion object {
                    val EMAIL = Regex("[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
                    val PHONE = Regex("\\+?[0-9 ()-]{5,20}")
                    val URL = Regex("(?i)(https?://)?[a-z0-9-]+(\\.[a-z0-9-]+)+(:[0-9]+)?(/\\S*)?")
                }
            }
        }

        /** The answered card, kept as [RespondedMessage] writes it. */
        data class CardData(
            val type: Type? = null,
            val value: Value? = null,
            @SerializedName("sender_id")
            val senderId: String? = null
        ) {
            /** A suggestion's text (when the JSON value is a string), or a chosen element. */
            @JsonAdapter(Value.Deserializer::class)
            data class Value(val text: String? = null, val image: String? = null) {
                class Deserializer : JsonDeserializer<Value> {
                    override fun deserialize(json: JsonElement?, typeOfT: java.lang.reflect.Type?, context: JsonDeserializationContext?): Value? =
                        when {
                            json == null || json.isJsonNull -> null
                            json.isJsonPrimitive -> Value(text = json.asString)
                            json.isJsonObject -> json.asJsonObject.let { value ->
                                Value(
                                    text = value.get("text")?.takeIf { it.isJsonPrimitive }?.asString,
                                    image = value.get("image")?.takeIf { it.isJsonPrimitive }?.asString
                                )
                            }
                            else -> null
                        }
                }
            }
        }
    }

    companion object {
        /**
         * A new local message. [msgTime] becomes its [id]; [uniqueID] is empty for a message the chat
         * service has not yet given one.
         */
        @JvmStatic
        fun newInstance(
            convID: String?,
            userId: String?,
            chid: String,
            type: Type,
            status: Status,
            msgTime: Long,
            uniqueID: String,
            content: String?,
            serverTime: Long,
            clientTime: Long,
            sender: String?,
            senderName: String?,
            meta: Meta? = null,
            stringResourceId: Int? = null,
            respondedMessage: RespondedMessage? = null
        ): Message {
            val smileyParser = SmileyParser.getInstance()
            return Message(
                acknowledgementKey = convID,
                conversationId = userId,
                chatId = chid,
                messageType = type,
                status = status,
                id = msgTime.toString(),
                uniqueID = uniqueID,
                content = content,
                comment = null,
                attachment = null,
                serverTime = serverTime,
                clientTime = clientTime,
                sender = sender,
                senderName = senderName,
                displayName = DisplayName(senderName, smileyParser.containsSmileys(senderName)),
                meta = meta,
                respondedMessage = respondedMessage,
                markdowns = if (smileyParser.containsSmileys(content)) listOf(Markdown.Emojis) else null,
                stringResourceId = stringResourceId
            )
        }
    }
}
