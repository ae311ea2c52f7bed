package com.zoho.livechat.android.modules.messages.ui

import android.text.SpannableString
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.databinding.SiqItemMessageBotFileUploadBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.parser.SmileyParser
import com.zoho.livechat.android.ui.adapters.viewholder.MessageAudioViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageFeedbackViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageFileViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageImageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageInfoViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageLoadMoreViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageRequestLogViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageTextViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageTypingViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessagesBaseViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetArticlesViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetBotFileUploadViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetCalendarViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetDropdownViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetHappinessRatingViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetImageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetInputEmailViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetInputNameViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetInputPasswordViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetInputPhoneViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetInputUrlViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetLikeRatingViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetLinksViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetLocationViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetMultipleProductViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetPhrasesViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetSelectionViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetSingleProductViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetSliderViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetStarRatingViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetTimeslotViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.addCardTextView
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.salesiqembed.ktx.markdowns

/**
 * The rows of the chat screen's message list. [messages] is newest first (the list is laid out
 * reversed when [reverseLayout] is true, so position 0 is the bottom row); a null entry stands for
 * messages not loaded yet and shows a "load more" row.
 *
 * Operator and bot messages are drawn on the left and the visitor's own on the right. Taps go to
 * [itemClickListener]. After each update [onReplyAvailabilityChanged] is told whether the list holds a
 * message that can be replied to, so the caller can attach or detach swipe-to-reply.
 */
internal class MessagesAdapter(
    messages: List<Message?>,
    salesIQChat: SalesIQChat?,
    private val reverseLayout: Boolean,
    private val itemClickListener: MessagesItemClickListener?,
    private val onReplyAvailabilityChanged: ((Boolean) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var messages: List<Message?> = messages.toList()

    private var widgetListener: MessagesWidgetListener? = null

    /** The chat whose messages are shown; the rows read its status. */
    @set:JvmName("assignSalesIQChat")
    var salesIQChat: SalesIQChat? = salesIQChat

    fun setSalesIQChat(chat: SalesIQChat?) {
        salesIQChat = chat
    }

    /** The progress of the files being sent, by message id; the chat screen sets it before it rebinds the rows. */
    var transferProgress: List<MessageProgress> = emptyList()

    /** Receives the answers given through bot cards; the cards' view holders report to it. */
    fun setWidgetListener(listener: MessagesWidgetListener?) {
        widgetListener = listener
    }

    /** Replaces the rows; the caller notifies the change. */
    fun updateData(messages: List<Message?>) {
        this.messages = messages.toList()
        reportReplyAvailability()
    }

    /** Replaces the rows and notifies only the rows that changed. */
    fun updateDataWithDiffUtil(messages: List<Message?>) {
        val oldMessages = this.messages
        val newMessages = messages.toList()
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldMessages.size
            override fun getNewListSize(): Int = newMessages.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val old = oldMessages[oldItemPosition]
                val new = newMessages[newItemPosition]
                return if (old == null || new == null) old == null && new == null else old.chatId == new.chatId && old.id == new.id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldMessages[oldItemPosition] == newMessages[newItemPosition]
        })
        this.messages = newMessages
        result.dispatchUpdatesTo(this)
        reportReplyAvailability()
    }

    private fun reportReplyAvailability() {
        onReplyAvailabilityChanged?.invoke(messages.any { it != null && canReplyTo(it) })
    }

    override fun getItemCount(): Int = messages.size

    override fun getItemViewType(position: Int): Int {
        val message = messages[position] ?: return VIEW_TYPE_LOAD_MORE
        return when {
            message.isTyping == true -> VIEW_TYPE_TYPING
            message.isWaitingForOperatorMessage -> VIEW_TYPE_TYPING_WITH_TEXT
            message.sender == INFO_SENDER -> VIEW_TYPE_INFO
            message.messageType == Message.Type.Feedback -> VIEW_TYPE_FEEDBACK
            message.meta?.action == ACTION_REQUEST_LOG -> VIEW_TYPE_REQUEST_LOG
            message.messageType == Message.Type.Image -> VIEW_TYPE_IMAGE
            message.messageType == Message.Type.Audio || message.attachment?.attachmentType == Message.Attachment.AttachmentType.VoiceNote -> VIEW_TYPE_AUDIO
            message.messageType == Message.Type.File || message.messageType == Message.Type.Video -> VIEW_TYPE_FILE
            widgetViewType(message) != null -> widgetViewType(message)!!
            message.replyTo != null -> VIEW_TYPE_TEXT_WITH_REPLY
            MessagesBaseViewHolder.isLeftMessage(message) -> VIEW_TYPE_TEXT
            else -> VIEW_TYPE_TEXT_WITH_STATUS
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_LOAD_MORE -> MessageLoadMoreViewHolder.create(parent) { position -> onLoadMoreClick(position) }
            VIEW_TYPE_TYPING -> MessageTypingViewHolder.createDots(parent, itemClickListener)
            VIEW_TYPE_TYPING_WITH_TEXT -> MessageTypingViewHolder.createWithText(parent, itemClickListener)
            VIEW_TYPE_INFO -> MessageInfoViewHolder.create(parent, itemClickListener)
            VIEW_TYPE_FEEDBACK -> MessageFeedbackViewHolder.create(parent, itemClickListener)
            VIEW_TYPE_REQUEST_LOG -> MessageRequestLogViewHolder.create(parent, itemClickListener)
            VIEW_TYPE_IMAGE -> MessageImageViewHolder.create(parent, itemClickListener)
            VIEW_TYPE_AUDIO -> MessageAudioViewHolder.create(parent, itemClickListener)
            VIEW_TYPE_FILE -> MessageFileViewHolder.create(parent, itemClickListener)
            VIEW_TYPE_TEXT_WITH_REPLY -> MessageTextViewHolder.createWithReply(parent, itemClickListener)
            VIEW_TYPE_TEXT_WITH_STATUS -> MessageTextViewHolder.createWithStatus(parent, itemClickListener)
            in WIDGET_VIEW_TYPES -> createWidgetViewHolder(parent, viewType)
            else -> MessageTextViewHolder.createPlain(parent, itemClickListener)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position] ?: return
        (holder as? MessagesBaseViewHolder)?.render(salesIQChat, message)
    }

    // ---- bot widget cards: choice, input, rating, date and time, media and product, file-upload cards
    /** The row of a bot's card, by its input card's type or display card's type (a file card by its message type); null for other messages. */
    private fun widgetViewType(message: Message): Int? {
        if (message.messageType == Message.Type.WidgetFileUpload) return VIEW_TYPE_WIDGET_FILE_UPLOAD
        val meta = message.meta ?: return null
        // An in-chat form question shows its choices, and a skip where it takes a typed answer
        if (meta.isFormMessage == true) return VIEW_TYPE_WIDGET_PHRASES.takeIf { !meta.suggestions.isNullOrEmpty() || meta.inputCard != null }
        return when (meta.inputCard?.type?.lowercase()) {
            "select", "multiple-select" -> VIEW_TYPE_WIDGET_SELECTION
            "dropdown" -> VIEW_TYPE_WIDGET_DROPDOWN
            "email", "visitor_email" -> VIEW_TYPE_WIDGET_INPUT_EMAIL
            "name", "visitor_name" -> VIEW_TYPE_WIDGET_INPUT_NAME
            "password" -> VIEW_TYPE_WIDGET_INPUT_PASSWORD
            "phone", "visitor_phone" -> VIEW_TYPE_WIDGET_INPUT_PHONE
            "url" -> VIEW_TYPE_WIDGET_INPUT_URL
            "happiness-rating" -> VIEW_TYPE_WIDGET_HAPPINESS_RATING
            "like" -> VIEW_TYPE_WIDGET_LIKE_RATING
            "star-rating" -> VIEW_TYPE_WIDGET_STAR_RATING
            "slider", "range-slider" -> VIEW_TYPE_WIDGET_SLIDER
            "calendar" -> VIEW_TYPE_WIDGET_CALENDAR
            "timeslots" -> VIEW_TYPE_WIDGET_TIMESLOTS
            "location" -> VIEW_TYPE_WIDGET_LOCATION
            null -> when (meta.displayCard?.type?.lowercase()) {
                "links" -> VIEW_TYPE_WIDGET_LINKS
                "articles" -> VIEW_TYPE_WIDGET_ARTICLES
                "image" -> VIEW_TYPE_WIDGET_IMAGE
                "single-product" -> VIEW_TYPE_WIDGET_SINGLE_PRODUCT
                "multiple-product" -> VIEW_TYPE_WIDGET_MULTIPLE_PRODUCT
                else -> if (meta.suggestions.isNullOrEmpty()) null else VIEW_TYPE_WIDGET_PHRASES
            }
            else -> null
        }
    }

    private fun createWidgetViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val l = itemClickListener
        val w = widgetListener
        return when (viewType) {
            VIEW_TYPE_WIDGET_SELECTION -> MessageWidgetSelectionViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_DROPDOWN -> MessageWidgetDropdownViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_PHRASES -> MessageWidgetPhrasesViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_LINKS -> MessageWidgetLinksViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_ARTICLES -> MessageWidgetArticlesViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_INPUT_EMAIL -> MessageWidgetInputEmailViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_INPUT_NAME -> MessageWidgetInputNameViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_INPUT_PASSWORD -> MessageWidgetInputPasswordViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_INPUT_PHONE -> MessageWidgetInputPhoneViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_INPUT_URL -> MessageWidgetInputUrlViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_HAPPINESS_RATING -> MessageWidgetHappinessRatingViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_LIKE_RATING -> MessageWidgetLikeRatingViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_STAR_RATING -> MessageWidgetStarRatingViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_SLIDER -> MessageWidgetSliderViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_CALENDAR -> MessageWidgetCalendarViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_TIMESLOTS -> MessageWidgetTimeslotViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_LOCATION -> MessageWidgetLocationViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_IMAGE -> MessageWidgetImageViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_SINGLE_PRODUCT -> MessageWidgetSingleProductViewHolder.create(parent, l, w)
            VIEW_TYPE_WIDGET_MULTIPLE_PRODUCT -> MessageWidgetMultipleProductViewHolder.create(parent, l, w)
            // The file card's row: its layout with the card's text on top; it reports the tap to the item click listener.
            else -> SiqItemMessageBotFileUploadBinding.inflate(LayoutInflater.from(parent.context), parent, false).let { row ->
                addCardTextView(row.root, row.connectorView)
                MessageWidgetBotFileUploadViewHolder(row.root, row.root, l)
            }
        }
    }
    // ---- end of bot widget cards

    /**
     * The load-more row asks for the messages beyond its neighbour, the message next to it on the
     * screen: below it when the row is at the top of the screen, above it when it is at the bottom.
     */
    private fun onLoadMoreClick(position: Int) {
        val isAtTop = if (reverseLayout) position == messages.lastIndex else position == 0
        val towardsNewer = if (reverseLayout) -1 else 1
        val neighbourPosition = if (isAtTop) position + towardsNewer else position - towardsNewer
        messages.getOrNull(neighbourPosition)?.let { itemClickListener?.onLoadMoreClick(it) }
    }

    companion object {
        /** The width of the chat window in pixels, once measured; the rows size their bubbles by it. */
        @JvmStatic
        @set:JvmName("assignChatWindowWidth")
        var chatWindowWidth: Int = 0

        @JvmStatic
        fun setChatWindowWidth(width: Int) {
            chatWindowWidth = width
        }

        /**
         * Shows [text] in [textView] as message text: emoji drawn when the message or the text
         * carries them, web links and email addresses made tappable, in the colour of the message's
         * side.
         */
        @JvmStatic
        fun setFormattedTextToTextView(textView: TextView, text: String?, message: Message, isLeft: Boolean) {
            val context = textView.context
            textView.setTextColor(ContextCompat.getColor(context, if (isLeft) R.color.siq_adapter_text_left else R.color.siq_adapter_text_right))
            textView.setLinkTextColor(ContextCompat.getColor(context, if (isLeft) R.color.siq_adapter_link else R.color.siq_adapter_text_right))
            val plainText = text.orEmpty()
            val hasEmojis = message.markdowns?.contains(Message.Markdown.Emojis) == true || plainText.markdowns?.contains(Message.Markdown.Emojis) == true
            val shown = if (hasEmojis) SmileyParser.getInstance().addSmileySpans(plainText, textView.textSize) else plainText
            val spannable = SpannableString(shown)
            if (Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)) {
                textView.text = spannable
                textView.movementMethod = android.text.method.LinkMovementMethod.getInstance()
            } else {
                textView.movementMethod = null
                textView.text = spannable
            }
        }

        /** Whether [message] can be quoted in a reply: it reached the chat service and is not a status row. */
        @JvmStatic
        internal fun canReplyTo(message: Message): Boolean =
            message.status == Message.Status.Sent && message.uniqueID.isNotEmpty() && message.isTyping != true &&
                !message.isTemporary && message.sender != INFO_SENDER

        /** The sender of the info lines (chat ended, joined, ...) that the rows show centred. */
        private const val INFO_SENDER = "info"

        /** The meta action of the operator's card that asks for the app's log. */
        private const val ACTION_REQUEST_LOG = "request_log"

        private const val VIEW_TYPE_LOAD_MORE = 0
        private const val VIEW_TYPE_TEXT = 1
        private const val VIEW_TYPE_TEXT_WITH_STATUS = 2
        private const val VIEW_TYPE_TEXT_WITH_REPLY = 3
        private const val VIEW_TYPE_INFO = 4
        private const val VIEW_TYPE_TYPING = 5
        private const val VIEW_TYPE_TYPING_WITH_TEXT = 6
        private const val VIEW_TYPE_IMAGE = 7
        private const val VIEW_TYPE_FILE = 8
        private const val VIEW_TYPE_AUDIO = 9
        private const val VIEW_TYPE_FEEDBACK = 10
        private const val VIEW_TYPE_REQUEST_LOG = 11
        // ---- bot widget cards
        private const val VIEW_TYPE_WIDGET_SELECTION = 101
        private const val VIEW_TYPE_WIDGET_DROPDOWN = 102
        private const val VIEW_TYPE_WIDGET_PHRASES = 103
        private const val VIEW_TYPE_WIDGET_LINKS = 104
        private const val VIEW_TYPE_WIDGET_ARTICLES = 105
        private const val VIEW_TYPE_WIDGET_INPUT_EMAIL = 106
        private const val VIEW_TYPE_WIDGET_INPUT_NAME = 107
        private const val VIEW_TYPE_WIDGET_INPUT_PASSWORD = 108
        private const val VIEW_TYPE_WIDGET_INPUT_PHONE = 109
        private const val VIEW_TYPE_WIDGET_INPUT_URL = 110
        private const val VIEW_TYPE_WIDGET_HAPPINESS_RATING = 111
        private const val VIEW_TYPE_WIDGET_LIKE_RATING = 112
        private const val VIEW_TYPE_WIDGET_STAR_RATING = 113
        private const val VIEW_TYPE_WIDGET_SLIDER = 114
        private const val VIEW_TYPE_WIDGET_CALENDAR = 115
        private const val VIEW_TYPE_WIDGET_TIMESLOTS = 116
        private const val VIEW_TYPE_WIDGET_LOCATION = 117
        private const val VIEW_TYPE_WIDGET_IMAGE = 118
        private const val VIEW_TYPE_WIDGET_SINGLE_PRODUCT = 119
        private const val VIEW_TYPE_WIDGET_MULTIPLE_PRODUCT = 120
        private const val VIEW_TYPE_WIDGET_FILE_UPLOAD = 121
        private val WIDGET_VIEW_TYPES = VIEW_TYPE_WIDGET_SELECTION..VIEW_TYPE_WIDGET_FILE_UPLOAD
    }
}
