package com.zoho.livechat.android.modules.messages.ui.fragments

import android.os.Handler
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.QueueTimer
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.getColorAttribute
import com.zoho.salesiqembed.ktx.hide
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.show
import java.text.DecimalFormat
import java.text.NumberFormat

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener,
        EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener,
        QueueTimerListener, ChatWaitingTimerListener {

    private var salesIQChat: SalesIQChat? = null
    private lateinit var chatViewHolder: ChatViewHolder
    private var queueTimer: QueueTimer? = null
    private var pendingActionHandler: Handler? = null
    private var chatLinearLayoutManager: LinearLayoutManager? = null

    internal fun refreshChatList() {
        if (isNotNull(salesIQChat) && salesIQChat?.canShowQueueLayout() == true) {
            // Read the scroll position before the banner is shown, because showing it changes the
            // layout; the posted block then acts on the old position after the banner is laid out.
            val isAtTop = getFirstCompletelyVisibleItemPosition() == 0
            chatViewHolder.queueParent.visibility = View.VISIBLE
            chatViewHolder.queueParent.post {
                if (isAtTop) {
                    scrollToBottom()
                }
            }
            if (!ConversationsHelper.canShowQueuePosition() && ConversationsHelper.getHideEstimatedTimeInQueueLayout()) {
                // Neither position nor estimated time is shown, so the lone title is centred and
                // uses its own colour.
                val queueTitle = chatViewHolder.queueTitle!!
                queueTitle.updateLayoutParams<LinearLayout.LayoutParams> { gravity = Gravity.CENTER_HORIZONTAL }
                queueTitle.setTextColor(chatViewHolder.queueTitle.context.getColorAttribute(R.attr.siq_chat_queue_banner_only_title_text_color))
                chatViewHolder.queuePositionParent.hide()
            } else if (!ConversationsHelper.canShowQueuePosition()) {
                val queueTitle = chatViewHolder.queueTitle!!
                queueTitle.updateLayoutParams<LinearLayout.LayoutParams> { gravity = Gravity.START }
                queueTitle.setTextColor(chatViewHolder.queueTitle.context.getColorAttribute(R.attr.siq_chat_queuebanner_title_textcolor))
                chatViewHolder.queuePositionParent.hide()
            } else {
                val queueTitle = chatViewHolder.queueTitle!!
                queueTitle.updateLayoutParams<LinearLayout.LayoutParams> { gravity = Gravity.START }
                queueTitle.setTextColor(chatViewHolder.queueTitle.context.getColorAttribute(R.attr.siq_chat_queuebanner_title_textcolor))
                // Pads to at least two digits: position 5 shows "05", 123 stays "123".
                val numberFormat: NumberFormat = DecimalFormat("00")
                val queuePosition = numberFormat.format(LiveChatUtil.getLong(salesIQChat?.queuePosition))
                chatViewHolder.queuePositionText.text = queuePosition
                chatViewHolder.queuePositionParent.show()
            }
            // All three values must be positive, otherwise the banner is hidden even when
            // canShowQueueLayout() allowed it.
            if (salesIQChat!!.queueStartTime > 0 && salesIQChat!!.queueEndTime > 0 && salesIQChat!!.queuePosition > 0) {
                // The timer length is position times queueEndTime: position 3 with queueEndTime 60
                // gives 180.
                handleQueueTimer(
                    salesIQChat!!.queueStartTime,
                    LiveChatUtil.getInteger(salesIQChat!!.queuePosition * (salesIQChat!!.queueEndTime))
                )
            } else {
                chatViewHolder.queueParent.visibility = View.GONE
                queueTimer?.cancel()
            }
        } else {
            chatViewHolder.queueParent.visibility = View.GONE
            queueTimer?.cancel()
        }
        // Runs on every refresh, whichever branch was taken, so the menu follows the current queue
        // state.
        activity?.invalidateOptionsMenu()
    }

    private fun shouldHideInput(): Boolean {
        if (isNotNull(salesIQChat) && isNotNull(chatLinearLayoutManager)) {
            val chatList = chatViewModel.messagesStateFlow.value
            // Only the first item of the message list decides whether input is hidden.
            val chat = if (chatList?.isNotEmpty() == true) {
                chatList[0]
            } else {
                null
            }
            if (chat != null) {
                var hideInputForActions = false
                if (salesIQChat?.isBotAttender == true) {
                    // Messages sent under getAnnonID() and input cards always hide input for a bot
                    // attender.
                    if (chat.sender == LiveChatUtil.getAnnonID() || chat.isInputCard) {
                        hideInputForActions = true
                    } else if (chat.meta != null && !chat.isUnImplementedCard) {
                        hideInputForActions = if (chat.meta?.action != null && chat.meta?.action?.equals(
                                "pending",
                                true
                            ) == true
                        ) {
                            // A pending action keeps the input hidden for three minutes after the message
                            val serverTime = LDChatConfig.getServerTime()
                            val diffTime = serverTime - chat.serverTime
                            // 180000 ms.
                            val hidePendingTime = 3 * 60 * 1000L
                            if (diffTime < hidePendingTime) {
                                // Keeps one pending message 0; with diffTime 60000 it fires after
                                // the remaining 120000 ms.
                                pendingActionHandler?.removeMessages(0)
                                pendingActionHandler?.sendEmptyMessageDelayed(
                                    0,
                                    hidePendingTime - diffTime
                                )
                                true
                            } else {
                                false
                            }
                        } else {
                            chat.meta?.hideInput == true
                        }
                    }
                    // For a bot attender, input stays visible unless this is a department form, a
                    // wait_for_user_input without typing, or an action above asked to hide it.
                    if (!chat.isDepartmentForm && !(chat.meta?.behaviour != null && chat.meta?.behaviour!!.equals(
                                "wait_for_user_input",
                                true
                            ) && chat.meta?.allowTyping == false && !chat.isUnImplementedCard)
                    ) {
                        if (!hideInputForActions) {
                            return false
                        }
                    }
                } else if (!chat.isDepartmentForm && !(isNotNull(chat.meta)
                        && chat.meta?.hideInput == true) && !(chat.meta?.behaviour != null && chat.meta?.behaviour!!.equals(
                        "wait_for_user_input",
                        true
                    ) && chat.meta?.allowTyping == false && !chat.isUnImplementedCard)
                ) {
                    return false
                }
                // Even when the message asks to hide input, it is only hidden when the status is
                // neither 3 nor 4.
                if (isNotNull(salesIQChat).not() || (salesIQChat?.status != 4 && salesIQChat?.status != 3)) {
                    return true
                }
            }
        }
        // No chat, no layout manager or an empty list leaves input visible.
        return false
    }
}
