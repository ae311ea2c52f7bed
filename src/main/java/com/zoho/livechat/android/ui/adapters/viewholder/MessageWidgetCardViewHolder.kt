package com.zoho.livechat.android.ui.adapters.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.databinding.SiqItemMessageTextBinding
import com.zoho.livechat.android.databinding.SiqItemMessageTextMergeLayoutBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener

/**
 * The row of a bot card: the card's text and time in a bubble (on SiqItemMessageText), with the
 * card's own layout below the text inside the bubble ([cardLayout]).
 */
internal class WidgetCardRow(parent: ViewGroup) {
    val root: ConstraintLayout
    val bubble: LinearLayout
    val cardLayout: LinearLayout
    val textView: TextView
    val timeView: TextView

    init {
        val inflater = LayoutInflater.from(parent.context)
        val context = parent.context
        val density = context.resources.displayMetrics.density
        val row = SiqItemMessageTextBinding.inflate(inflater, parent, false)
        root = row.root
        bubble = LinearLayout(context).apply {
            id = View.generateViewId()
            orientation = LinearLayout.VERTICAL
            setPadding((10 * density).toInt(), (6 * density).toInt(), (10 * density).toInt(), (6 * density).toInt())
        }
        root.addView(bubble, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topToBottom = row.connectorView.id
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = (3 * density).toInt()
            bottomMargin = (3 * density).toInt()
        })
        val textLayout = ConstraintLayout(context).apply { id = View.generateViewId() }
        bubble.addView(textLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val text = SiqItemMessageTextMergeLayoutBinding.inflate(inflater, textLayout)
        textView = text.siqMessageText
        timeView = text.siqMessageTimeTextView
        cardLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        bubble.addView(cardLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}

/**
 * A bot card: renders the card's text and time, then the card itself ([bindCard]); the visitor's
 * answer goes to the widget listener as a reply to the card ([answer]). A card takes answers only
 * while it is the chat's last message in an open chat.
 */
internal abstract class MessageWidgetCardViewHolder(
    protected val row: WidgetCardRow,
    protected val widgetListener: MessagesWidgetListener?,
    itemClickListener: MessagesItemClickListener?
) : MessagesBaseViewHolder(row.root, itemClickListener) {

    init {
        setInnerViewGroup(row.bubble)
    }

    override fun getTextMessageView(): TextView = row.textView

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        applyBubbleBackground(row.bubble)
        row.textView.maxWidth = maxBubbleWidth()
        val text = message.content ?: message.meta?.displayCard?.description
        row.textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        MessagesAdapter.setFormattedTextToTextView(row.textView, text, message, isLeft)
        row.timeView.text = timeText(message)
        row.timeView.setTextColor(timeColor())
        bindCard(message, chat?.status == 2 && message.isLastMessage)
    }

    /** Shows the card of [message]; [canAnswer] tells whether its inputs take an answer now. */
    protected abstract fun bindCard(message: Message, canAnswer: Boolean)

    /** Sends [text] as the visitor's answer to the bound card. */
    protected fun answer(text: String) {
        val card = message ?: return
        widgetListener?.doSendMessage(text, card.messageType, text, card.sender)
    }

    /** Fills [list] with one button per label; when [canAnswer], a tap answers with [answerText] of the label. */
    protected fun bindActions(list: RecyclerView, actions: List<String>?, canAnswer: Boolean, answerText: (String) -> String = { it }) {
        list.visibility = if (actions.isNullOrEmpty()) View.GONE else View.VISIBLE
        list.layoutManager = list.layoutManager ?: LinearLayoutManager(list.context)
        list.adapter = WidgetCardLabelsAdapter(actions.orEmpty()) { label -> if (canAnswer) answer(answerText(label)) }
    }
}

/** A list of tappable labels (the buttons of a card). */
internal class WidgetCardLabelsAdapter(private val labels: List<String>, private val onClick: (String) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = labels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val density = parent.resources.displayMetrics.density
        val label = TextView(parent.context).apply {
            setPadding((12 * density).toInt(), (8 * density).toInt(), (12 * density).toInt(), (8 * density).toInt())
            setTextColor(androidx.core.content.ContextCompat.getColor(parent.context, R.color.siq_adapter_link))
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return object : RecyclerView.ViewHolder(label) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val label = labels[position]
        (holder.itemView as TextView).text = label
        holder.itemView.setOnClickListener { onClick(label) }
    }
}
