package com.zoho.livechat.android.ui.adapters.viewholder

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener

/**
 * Puts the card's text view (siq_message_text) at the top of a flat card layout [root], with
 * [connectorView], and so the card's own views, below it.
 */
internal fun addCardTextView(root: ConstraintLayout, connectorView: View): TextView {
    val density = root.resources.displayMetrics.density
    val textView = TextView(root.context).apply {
        id = R.id.siq_message_text
        setPadding((10 * density).toInt(), (6 * density).toInt(), (10 * density).toInt(), (6 * density).toInt())
    }
    root.addView(textView, 0, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
    })
    connectorView.layoutParams = (connectorView.layoutParams as ConstraintLayout.LayoutParams).apply {
        topToTop = ConstraintLayout.LayoutParams.UNSET
        topToBottom = textView.id
    }
    return textView
}

/** A list's adapter: a row per item, made by [inflate] and bound to its item and position by [bind]. */
internal fun <T> itemsAdapter(items: List<T>, inflate: (ViewGroup) -> View, bind: (View, T, Int) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder> =
    object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(inflate(parent)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bind(holder.itemView, items[position], position)
    }

/**
 * The common part of a bot's widget card: the card's text in a bubble at the top of the row, the
 * connector view below it and the card's own views below that (the widget layouts are flat
 * ConstraintLayouts). The answer goes to [widgetListener] as a message that replies to the card.
 */
internal abstract class MessageWidgetViewHolder(
    private val root: ConstraintLayout,
    connectorView: View,
    itemClickListener: MessagesItemClickListener?,
    protected val widgetListener: MessagesWidgetListener?
) : MessagesBaseViewHolder(root, itemClickListener) {

    private val textView = addCardTextView(root, connectorView)

    init {
        setInnerViewGroup(root)
    }

    override fun getTextMessageView(): TextView = textView

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        textView.maxWidth = maxBubbleWidth()
        val text = message.content ?: message.stringResourceId?.let { root.context.getString(it) }
        textView.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        MessagesAdapter.setFormattedTextToTextView(textView, text, message, isLeft)
        applyBubbleBackground(textView)
    }

    /**
     * A card takes its answer while it is the chat's last message (the repository marks the newest)
     * in a chat that the chat screen sends in (status 2, or 6 for a triggered chat), or while it is an
     * in-chat form question before the chat starts; older cards and cards of ended chats only show.
     */
    protected val isAnswerable: Boolean
        get() = message?.isLastMessage == true && (chat?.status == 2 || chat?.status == 6 || message?.meta?.isFormMessage == true)

    /** Sends [text] as the visitor's answer to the bound card, replying to it with [value]. */
    protected fun answer(text: String, value: Any? = text) {
        val card = message ?: return
        if (!isAnswerable || text.isBlank()) return
        widgetListener?.doSendMessage(text, card.messageType, value, card.sender)
    }

    /** Shows the card's image in [imageView], hidden when the card has none; a tap opens it. */
    protected fun bindImage(imageView: ImageView, message: Message) {
        val image = message.meta?.displayCard?.image
        if (image == null) {
            imageView.visibility = View.GONE
            imageView.setOnClickListener(null)
        } else {
            imageView.visibility = View.VISIBLE
            MobilistenImageUtil.loadImage(imageView, image, 10f)
            imageView.setOnClickListener { itemClickListener?.onBotCardImageClick(message) }
        }
    }

    protected fun bindTime(timeView: TextView?, message: Message) {
        timeView ?: return
        timeView.text = timeText(message)
        timeView.setTextColor(timeColor())
    }

    /** A tappable choice in a bubble, enabled while the card takes its answer. */
    protected fun choiceView(text: String, onClick: (TextView) -> Unit): TextView = TextView(root.context).apply {
        this.text = text
        setPadding(dp(12), dp(8), dp(12), dp(8))
        setTextColor(ContextCompat.getColor(context, R.color.siq_adapter_link))
        isEnabled = isAnswerable
        alpha = if (isAnswerable) 1f else DISABLED_ALPHA
        background = GradientDrawable().apply {
            cornerRadius = get_10DpInPixelsFloat()
            setStroke(dp(1), currentTextColor)
        }
        setOnClickListener { onClick(this) }
    }

    /** Lists [items] in [list] as tappable rows. */
    protected fun bindTextList(list: RecyclerView, items: List<String>, onClick: (Int) -> Unit) {
        if (list.layoutManager == null) list.layoutManager = LinearLayoutManager(list.context)
        list.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        list.adapter = itemsAdapter(items, { choiceView("") {} }) { view, item, position ->
            (view as TextView).text = item
            view.isEnabled = true
            view.alpha = 1f
            view.setOnClickListener { onClick(position) }
        }
    }

    protected fun dp(value: Int): Int = (value * root.resources.displayMetrics.density).toInt()

    companion object {
        const val DISABLED_ALPHA = 0.38f
    }
}
