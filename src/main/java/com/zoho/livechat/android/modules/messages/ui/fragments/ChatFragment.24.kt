package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.zoho.livechat.android.api.MissedVisitor
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ktx.getColorAttribute
import com.zoho.salesiqembed.ktx.hide
import com.zoho.salesiqembed.ktx.isNotNull
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Timer
import java.util.TimerTask

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher,
    MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener,
    MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {
    private lateinit var chatViewHolder: ChatViewHolder
    private var canShowReOpenLayout = false
    private var salesIQChat: SalesIQChat? = null

    private fun handleReopenButtonClick() {
        canShowReOpenLayout = false
        // The socket is reconnected before input is enabled, so messages typed after reopening
        // have a live connection.
        if (!LiveChatAdapter.isWmsConnectionLive()) LDChatConfig.connectToWMS()
        chatViewHolder.reopenGroup.visibility = View.GONE
        setDefaultTitle()
        chatViewHolder.bottomLayout.visibility = View.VISIBLE
        chatViewHolder.inputParentLayout.visibility = View.VISIBLE
        chatViewHolder.inputParentLayout.alpha = 1.0f
        chatViewHolder.msgEditText.isEnabled = true
        // The listener is added on every reopen.
        chatViewHolder.msgEditText.addTextChangedListener(this)
        // This returns false so the editor's default action still runs after the keyboard is
        // hidden.
        chatViewHolder.msgEditText.setOnEditorActionListener { _, actionId, event ->
            if ((actionId == EditorInfo.IME_ACTION_DONE || event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                context?.getSystemService(Context.INPUT_METHOD_SERVICE)?.let { it as InputMethodManager }
                    ?.apply {
                        hideSoftInputFromWindow(chatViewHolder.msgEditText.windowToken, 0)
                    }
            }
            false
        }
        chatViewHolder.msgEditText.setHint(com.zoho.livechat.android.R.string.livechat_message_input_hint)
        setSendInputButtonState(true)
        setActionButtonState()
        chatViewHolder.msgEditText.requestFocus()
        LiveChatUtil.showKeyboard(chatViewHolder.msgEditText)
    }

    private fun handleAdvertiseBadge() {
        // The badge shows when there is no chat, or when the chat status is neither 3 nor 4, and
        // only if the badge is allowed. In all other cases it is hidden.
        if (salesIQChat != null && salesIQChat?.status != 4
            && salesIQChat?.status != 3 && LiveChatUtil.canShowAdvertiseBadge()
        ) {
            chatViewHolder.advertiseBadgeParent.visibility = View.VISIBLE
            chatViewHolder.advertiseBadgeLayout.setOnClickListener { LiveChatUtil.openUrl("https://mobilisten.io/") }
            // The list scrolls after the badge appears so the latest message stays in view.
            if (chatViewHolder.chatRecyclerView.isNotNull())
                scrollToBottom()
        } else if (salesIQChat == null && LiveChatUtil.canShowAdvertiseBadge()) {
            chatViewHolder.advertiseBadgeParent.visibility = View.VISIBLE
            chatViewHolder.advertiseBadgeLayout.setOnClickListener { LiveChatUtil.openUrl("https://mobilisten.io/") }
            if (chatViewHolder.chatRecyclerView.isNotNull())
                scrollToBottom()
        } else chatViewHolder.advertiseBadgeParent.hide()
    }


    override fun onWaitingTimerFinish() {
        // visitorid is passed as-is, even when there is no chat.
        MissedVisitor(salesIQChat?.visitorid, true).request()
    }
    override fun onTick(counts: Int) {
        if (salesIQChat != null && salesIQChat?.timerEndTime != 0) {
            val isVisibleAtFirst = getFirstCompletelyVisibleItemPosition() == 0
            // True only on the tick where the timer row first appears while the list is at its
            // first item. The list then scrolls once, not on every tick.
            val firstTimerGone =
                isVisibleAtFirst && chatViewHolder.timerLayout.visibility != View.VISIBLE
            chatViewHolder.timerLayout.visibility = View.VISIBLE
            val actualTimerText =
                resources.getString(com.zoho.livechat.android.R.string.livechat_messages_endchattimer)
            // The placeholder index is taken from the raw template. After substitution, the red
            // span runs from there to the end, covering the count and any text after it.
            val cPoiStart = actualTimerText.indexOf("%1\$s")
            val timerText = String.format(actualTimerText, counts.toString())
            val stripSpannable = SpannableString(timerText)
            stripSpannable.setSpan(
                ForegroundColorSpan(chatViewHolder.parentLayout.context.getColorAttribute(com.zoho.livechat.android.R.attr.siq_chillie_red)),
                cPoiStart,
                stripSpannable.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            chatViewHolder.timerTextView.text = stripSpannable
            if (firstTimerGone) scrollToBottom()
        }
    }

    override fun onFinish() {
        chatViewHolder.timerLayout.visibility = View.GONE
    }

    override fun onQueueTick(leftTime: Long) {
        if (!ConversationsHelper.hideEstimatedTimeInQueueLayout) {
            val formatter: NumberFormat = DecimalFormat("00")
            // Hours are not wrapped at 24. Example: leftTime 3,725,000 ms gives hours 1, mins 2,
            // secs 5, which formats as "01:02" plus the hour unit, because seconds are dropped
            // whenever hours is non-zero.
            val hours = leftTime / (1000 * 60 * 60)
            val mins = (leftTime / (1000 * 60) % 60)
            val secs = ((leftTime / 1000) % 60)
            var timeFormat = ""
            if (hours != 0L) timeFormat += formatter.format(hours)
            if (mins != 0L) {
                if (hours != 0L) timeFormat += ":"
                timeFormat += formatter.format(mins)
            }
            // Seconds show only without hours. Example: 65,000 ms gives "01:05" plus the minute
            // unit. Below 1,000 ms every part is zero, the string stays empty and the banner is
            // left unchanged.
            if (secs != 0L && hours == 0L) {
                if (mins != 0L) timeFormat += ":"
                timeFormat += formatter.format(secs)
            }

            val appContext = ZohoSalesIQ.getApplicationManager()?.application?.applicationContext
            // The unit suffix follows the largest non-zero part, so "01:02" reads as hours and
            // "01:05" as minutes.
            timeFormat = when {
                hours != 0L -> "$timeFormat ${appContext?.getString(com.zoho.livechat.android.R.string.time_unit_hour_h)}"
                mins != 0L -> "$timeFormat ${appContext?.getString(com.zoho.livechat.android.R.string.time_unit_minute_m)}"
                secs != 0L -> "$timeFormat ${appContext?.getString(com.zoho.livechat.android.R.string.time_unit_second_s)}"
                else -> timeFormat
            }

            val sb = SpannableStringBuilder()
            if (timeFormat.isNotEmpty()) {
                val estimatedWaitingTextString = appContext?.resources?.getString(com.zoho.livechat.android.R.string.livechat_chat_queue_banner_timeremaining, timeFormat)
                sb.append(estimatedWaitingTextString)
                val sbString = sb.toString()
                // The bold span starts at the first occurrence of the time text in the localized
                // sentence.
                val strStart = sbString.indexOf(timeFormat)
                sb.setSpan(StyleSpan(Typeface.BOLD), strStart, strStart + timeFormat.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The colour span covers the last timeFormat.length characters of the sentence,
                // wherever the placeholder sits.
                sb.setSpan(
                    ForegroundColorSpan(chatViewHolder.parentLayout.context.getColorAttribute(com.zoho.livechat.android.R.attr.siq_chat_queuebanner_subtitle_textcolor)),
                    sb.length - timeFormat.length,
                    sb.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                chatViewHolder.queueTimerTextView.text = sb
                chatViewHolder.queueTimerTextView.setTextColor(
                    ResourceUtil.getColorAttribute(
                        chatViewHolder.queueTimerTextView.context,
                        com.zoho.livechat.android.R.attr.siq_chat_queuebanner_subtitle_textcolor
                    )
                )
            }
        }
    }

    override fun onQueueFinish() {
        chatViewHolder.queueTimerTextView.text = resources.getString(com.zoho.livechat.android.R.string.livechat_chat_queue_banner_calculating)
        salesIQChat?.queueStartTime = LDChatConfig.getServerTime()
        CursorUtility.syncConversation(salesIQChat)
        // After 2 s the queue timer is restarted from the new start time. Its duration is
        // queuePosition times queueEndTime.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                if (activity.isNotNull() && salesIQChat.isNotNull()) {
                    // TimerTask runs on a background thread, so the view work is posted to the UI
                    // thread. It is skipped if the fragment has lost its activity or chat.
                    activity?.runOnUiThread {
                        handleQueueTimer(salesIQChat!!.queueStartTime, LiveChatUtil.getInteger(salesIQChat!!.queuePosition.toLong() * salesIQChat!!.queueEndTime).toInt())
                    }
                }
            }

        }, 2000L)
    }
}
