package com.zoho.livechat.android.modules.messages.ui

import android.text.SpannableString
import android.view.LayoutInflater
import android.text.util.Linkify
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.databinding.SiqItemMessageBotFileUploadBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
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
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetBotFileUploadViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetCalendarViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetImageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetLocationViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetMultipleProductViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetSingleProductViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessageWidgetTimeslotViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.WidgetCardRow
import com.zoho.livechat.android.ui.adapters.viewholder.MessagesBaseViewHolder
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
            // ---- bot cards, part 2: date and time, media and product, file upload
            message.messageType == Message.Type.WidgetFileUpload -> VIEW_TYPE_BOT_FILE_UPLOAD
            message.meta?.inputCard?.type in WIDGET_INPUT_CARDS -> WIDGET_INPUT_CARDS.getValue(message.meta?.inputCard?.type)
            message.meta?.displayCard?.type in WIDGET_DISPLAY_CARDS -> WIDGET_DISPLAY_CARDS.getValue(message.meta?.displayCard?.type)
            // ---- end of bot cards, part 2
            // Bot cards (display and input cards) show their text until their own rows exist.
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
            // ---- bot cards, part 2
            VIEW_TYPE_BOT_FILE_UPLOAD -> WidgetCardRow(parent).let { row ->
                SiqItemMessageBotFileUploadBinding.inflate(LayoutInflater.from(parent.context), row.cardLayout, true)
                MessageWidgetBotFileUploadViewHolder(row.root, row.bubble, itemClickListener)
            }
            VIEW_TYPE_WIDGET_CALENDAR -> MessageWidgetCalendarViewHolder(WidgetCardRow(parent), widgetListener, itemClickListener)
            VIEW_TYPE_WIDGET_TIMESLOTS -> MessageWidgetTimeslotViewHolder(WidgetCardRow(parent), widgetListener, itemClickListener)
            VIEW_TYPE_WIDGET_LOCATION -> MessageWidgetLocationViewHolder(WidgetCardRow(parent), widgetListener, itemClickListener)
            VIEW_TYPE_WIDGET_IMAGE -> MessageWidgetImageViewHolder(WidgetCardRow(parent), widgetListener, itemClickListener)
            VIEW_TYPE_WIDGET_SINGLE_PRODUCT -> MessageWidgetSingleProductViewHolder(WidgetCardRow(parent), widgetListener, itemClickListener)
            VIEW_TYPE_WIDGET_MULTIPLE_PRODUCT -> MessageWidgetMultipleProductViewHolder(WidgetCardRow(parent), widgetListener, itemClickListener)
            // ---- end of bot cards, part 2
            VIEW_TYPE_TEXT_WITH_REPLY -> MessageTextViewHolder.createWithReply(parent, itemClickListener)
            VIEW_TYPE_TEXT_WITH_STATUS -> MessageTextViewHolder.createWithStatus(parent, itemClickListener)
            else -> MessageTextViewHolder.createPlain(parent, itemClickListener)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position] ?: return
        (holder as? MessagesBaseViewHolder)?.render(salesIQChat, message)
    }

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

        // ---- bot cards, part 2: the view types, by the input card's or display card's type
        private const val VIEW_TYPE_BOT_FILE_UPLOAD = 40
        private const val VIEW_TYPE_WIDGET_CALENDAR = 41
        private const val VIEW_TYPE_WIDGET_TIMESLOTS = 42
        private const val VIEW_TYPE_WIDGET_LOCATION = 43
        private const val VIEW_TYPE_WIDGET_IMAGE = 44
        private const val VIEW_TYPE_WIDGET_SINGLE_PRODUCT = 45
        private const val VIEW_TYPE_WIDGET_MULTIPLE_PRODUCT = 46
        private val WIDGET_INPUT_CARDS: Map<String?, Int> = mapOf("calendar" to VIEW_TYPE_WIDGET_CALENDAR, "timeslots" to VIEW_TYPE_WIDGET_TIMESLOTS, "location" to VIEW_TYPE_WIDGET_LOCATION)
        private val WIDGET_DISPLAY_CARDS: Map<String?, Int> = mapOf("image" to VIEW_TYPE_WIDGET_IMAGE, "single-product" to VIEW_TYPE_WIDGET_SINGLE_PRODUCT, "multiple-product" to VIEW_TYPE_WIDGET_MULTIPLE_PRODUCT)
    }
}
