package com.zoho.livechat.android.modules.messages.ui.fragments

import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.containsReactions
import com.zoho.salesiqembed.ktx.formattedTime
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.isNotNullAndEmpty
import com.zoho.salesiqembed.ktx.orZero
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * A Simple Fragment subclass.
 */
internal class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener,
    EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener,
    ChatWaitingTimerListener {

    private var currentConversationId: String? = null
    private var chatLinearLayoutManager: LinearLayoutManager? = null
    lateinit var chatViewModel: ChatViewModel
    private var messagesAdapter: MessagesAdapter? = null
    private var salesIQChat: SalesIQChat? = null
    private var currentChatId: String? = null
    private lateinit var chatViewHolder: ChatViewHolder

	/**
	 * Three independent collectors; collectLatest drops an unfinished render when a newer value
	 * arrives.
	 */
	private fun collectDataFromViewModel() {
        lifecycleScope.launch {
            chatViewModel.messagesStateFlow.collectLatest { messages ->
                loadMessagesToAdapter(messages.orEmpty().filterNotNull())
            }
        }
        lifecycleScope.launch {
            chatViewModel.messagesSyncDataStateFlow.collectLatest {
                // Sync flags decide whether null placeholder rows are added, so the current
                // message list is re-rendered whenever they change.
                loadMessagesToAdapter(chatViewModel.messagesStateFlow.value.orEmpty().filterNotNull())
            }
        }
        lifecycleScope.launch {
            chatViewModel.messageDataTransferProgressStateFlow.collectLatest {
                // Transfer progress has no list diff to apply, so every visible row is rebound.
                messagesAdapter?.notifyDataSetChanged()
            }
        }
        collectEditOrReplyStates()
    }

    private fun readMessageInServerIfPossible() {
        (MobilistenCoroutine.applicationScope).launch {
            // Picks the first message not sent by this visitor, not yet read, not from a bot, and
            // whose uniqueID is non-null and contains "_".
            val uniqueIdToRead = chatViewModel.messagesStateFlow.value?.firstOrNull {
                !(it?.sender == LiveChatUtil.getAnnonID() || it?.isRead == true || it == null || it.isBot || it.uniqueID.isNotNull()
                    .not() || it.uniqueID.contains("_").not())
            }

            salesIQChat?.let {
                val chatVisitorId = it.visitorid
                // The read call is sent only when the chat status is 2, the visitor id is known
                // and the chat UI is live.
                if (uniqueIdToRead.isNotNull() && it.status == 2 && chatVisitorId.isNotNull() && DeviceConfig.getChatUILive()) {
                    chatViewModel.readMessage(chatVisitorId!!, uniqueIdToRead!!.uniqueID)
                }
            }
        }
    }
    private fun isMessagesLoadedOnce() = messagesAdapter?.itemCount.orZero() > 0

    private fun loadMessagesToAdapter(messages: List<Message>) {
        messagesAdapter?.let { adapter ->
            if ((adapter.salesIQChat == null || salesIQChat?.chid != adapter.salesIQChat?.chid) && salesIQChat.isNotNull()) {
                adapter.salesIQChat = salesIQChat
            }
            // Taken before the data changes, because the update can shift what the first visible
            // position is.
            val isStickyToBottom = chatLinearLayoutManager.isNotNull() && chatLinearLayoutManager?.findFirstVisibleItemPosition() == 0
            // A copy, so placeholder rows are never added to the list passed in.
            var askFormMessage: List<Message?> = messages.toMutableList()

            when {
                (salesIQChat?.status.isNotNull() && salesIQChat?.status != 1 && salesIQChat?.status != 6 && salesIQChat?.status != 5) -> {
                    // Null entries stand for more messages still to be loaded at the top or bottom
                    if (askFormMessage.isNotEmpty() && !chatViewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop) {
                        askFormMessage = askFormMessage.toMutableList().apply {
                            // Sorting descending and taking the last gives the lowest sequenceId.
                            // For ids 5, 9 and 3 that is 3, which is not 1, so a null row is
                            // appended.
                            val seqId = messages.sortedByDescending { it.sequenceId }.lastOrNull()
                            if (seqId?.sequenceId != 1L) {
                                this.add(null)
                            }
                        }
                    }
                    // A leading null row is added only when there are no messages and the bottom
                    // still has more.
                    if (messages.isEmpty() && chatViewModel.messagesSyncDataStateFlow.value.hasMoreDataAvailableAtBottom) {
                        askFormMessage = askFormMessage.toMutableList().apply {
                            add(0, null)
                        }
                    }
                }

                (currentConversationId.isNotNullAndEmpty() && UtsHelper.getWaitingChatDetails(currentConversationId) != null) -> {
                    val waitingChatDetails: WaitingChatDetails? = UtsHelper.getWaitingChatDetails(currentConversationId)
                    val currentTime = LDChatConfig.getServerTime()
                    // Temporary bot message shown while the chat waits for an operator
                    askFormMessage = askFormMessage.toMutableList().apply {
                        // The "temp_chid" chat id matches the check that keeps the loading view
                        // hidden.
                        add(0, Message(
                            currentConversationId, null, "temp_chid", Message.Type.Text, Message.Status.Sending, currentTime.toString(), "",
                            null, null, null, currentTime, currentTime, waitingChatDetails?.botId ?: "bot", waitingChatDetails?.botName,
                            Message.DisplayName(waitingChatDetails?.botName, waitingChatDetails?.botName.containsReactions()),
                            isBot = true, isDateVisible = false, formattedClientTime = currentTime.formattedTime(),
                            isOperatorImageVisible = LiveChatUtil.canShowOperatorImageInChat(), isWaitingForOperatorMessage = true
                        ).copy(sender = "bot", isTemporary = true, isRead = true))
                    }
                }
            }

            // The flag is cleared first so the edit or reply reset runs once per update.
            if (chatViewModel.dismissEditReplyLayoutInNextUpdate) {
                chatViewModel.dismissEditReplyLayoutInNextUpdate = false
                chatViewModel.resetMessageActionState()
            }

            // Saved before the adapter changes so it can be restored afterwards.
            val state = chatViewHolder.chatRecyclerView.layoutManager?.onSaveInstanceState()
            val firstCompletelyVisibleItemPosition = getFirstCompletelyVisibleItemPosition()

            // A non-empty adapter gets a diff; the first load replaces everything and jumps to the
            // bottom.
            if (isMessagesLoadedOnce()) {
                messagesAdapter?.updateDataWithDiffUtil(askFormMessage)
            } else {
                messagesAdapter?.updateData(askFormMessage)
                messagesAdapter?.notifyDataSetChanged()
                scrollToBottom()
            }

            // If the first item was fully visible before the update, the list is kept at the
            // bottom.
            if (firstCompletelyVisibleItemPosition == 0) {
                scrollToBottom()
            }

            if (isStickyToBottom) {
                chatViewHolder.chatRecyclerView.layoutManager?.onRestoreInstanceState(state)
            }

            if (currentChatId != "temp_chid" && !isFromStartChatAPI() && messagesAdapter?.itemCount == 0 ) {
                chatViewHolder.messageLoadingView.visibility = View.VISIBLE
            } else {
                chatViewHolder.messageLoadingView.visibility = View.GONE
            }
        }

        // Runs even when there is no adapter yet.
        handleBottomView()

        handleHandOffToOperatorBanner(messages)
    }


}
