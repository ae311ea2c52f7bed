package com.zoho.livechat.android.modules.messages.ui.fragments

import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.livechat.android.api.ChatTransfer
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.salesiqembed.ktx.isNotNull

class ChatFragment : BaseFragment(),
    View.OnClickListener,
    MessagesItemClickListener,
    EndChatTimerListener,
    View.OnTouchListener,
    FormMessageAPIListener,
    QueueTimerListener,
    ChatWaitingTimerListener,
    /**@suppress*/ MessagesWidgetListener,
    /**@suppress*/ TextWatcher {

    internal var salesIQChat: SalesIQChat? = null
    private var shouldScrollToBottom = false
    private var showConnectWithOperator = false
    private var bannerText: String? = null
    private var acknowledgementText: String? = null

    internal lateinit var chatViewHolder: ChatViewHolder

    private var chatLinearLayoutManager: LinearLayoutManager? = null

    internal fun scrollToBottom() {
        // Read both positions before scrolling; -1 here means no item is completely visible.
        val firstVisibleItemPos = chatLinearLayoutManager?.findFirstCompletelyVisibleItemPosition()
        val firstVisibledPosition = chatLinearLayoutManager?.findFirstVisibleItemPosition()
        // Position 0 is the bottom of this list, so scrolling to it shows the newest item.
        chatLinearLayoutManager?.scrollToPosition(0)
        shouldScrollToBottom = true
        // The first item is only partly visible, so align it fully to the bottom
        if (firstVisibledPosition == 0 && firstVisibleItemPos == -1) {
            scrollFirstItemToFullBottom(chatViewHolder.chatRecyclerView)
        }

    }

    internal fun handleHandOffToOperatorBanner(messages: MutableList<Message>) {
        // Reset on every call so the banner hides once the first message stops qualifying.
        showConnectWithOperator = false;
        if (salesIQChat?.status == 2) {
            if (salesIQChat?.isBotAttender == true) {
                // Only the first message is checked, and isTyping must be null, not false, for the
                // banner to apply.
                if (messages.firstOrNull()?.isTyping == null && messages.firstOrNull()?.isBot == true && messages.firstOrNull()?.meta.isNotNull() && messages.firstOrNull()?.meta?.canHandOff == true) {
                    showConnectWithOperator = true
                    messages.firstOrNull()?.meta?.let { meta ->
                        meta.handOffConfiguration?.let { handOffHeader ->
                            bannerText = handOffHeader.text
                            acknowledgementText = handOffHeader.acknowledgement
                        }
                    }
                }
            }
        }
        if (!DeviceConfig.isConnectedToInternet()) {
            chatViewHolder.getnoInternetLayout().visibility = View.VISIBLE
        } else {
            chatViewHolder.getnoInternetLayout().visibility = View.GONE
        }
        // Offline, the no-internet layout is shown instead and the banner stays hidden.
        if (showConnectWithOperator && DeviceConfig.isConnectedToInternet()) {
            chatViewHolder.botChatTransferLayout.visibility = View.VISIBLE
            // Empty texts leave whatever the label already shows.
            if (!bannerText.isNullOrEmpty()) {
                chatViewHolder.botChatTransferTextView.text = bannerText
            }
            if (!acknowledgementText.isNullOrEmpty()) {
                chatViewHolder.botChatTransferAcceptTextView.text = acknowledgementText
            }
            // The listener is replaced on each call, so one tap sends at most one request.
            chatViewHolder.botChatTransferAcceptLayout.setOnClickListener(View.OnClickListener {
                // Taps while not connected do nothing and leave the banner up, so the user can tap
                // again.
                if (LiveChatAdapter.getStatus() == LiveChatAdapter.Status.CONNECTED) {
                    ChatTransfer(
                        salesIQChat?.visitorid,
                        salesIQChat?.deptid,
                        salesIQChat?.chid,
                        ChatTransferCallback(this@ChatFragment)
                    ).request()
                    // Hidden as soon as the request is sent, without waiting for the callback.
                    chatViewHolder.botChatTransferLayout.visibility = View.GONE
                }
            })
        } else {
            chatViewHolder.botChatTransferLayout.visibility = View.GONE
        }
    }

}
