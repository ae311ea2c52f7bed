package com.zoho.livechat.android.modules.messages.ui.fragments

import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.helpers.MessageItemTouchHelper
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.hide
import com.zoho.salesiqembed.ktx.isNotNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {

    companion object

    lateinit var chatViewModel: ChatViewModel
    lateinit var chatViewHolder: ChatViewHolder

    private var chatLinearLayoutManager: LinearLayoutManager? = null
    private var messagesScrollListener = MessagesScrollListener()
    private val messageItemTouchHelper: MessageItemTouchHelper by lazy { MessageItemTouchHelper(this) }

    internal var messagesAdapter: MessagesAdapter? = null
    var salesIQChat: SalesIQChat? = null
    private var isInitialMessageSyncCallMade = false

    var currentChatId: String? = null

    private fun loadQuestionIntoInput(): String? {
        // The fragment argument overrides the visitor's stored question.
        val question = arguments?.getString("question", null) ?: ZohoLiveChat.Visitor.getQuestion()
        if (question.isNotNull()) {
            setMessageInputFieldText(chatViewHolder.msgEditText, question)
        }

        // Chats started through the API get a read-only input. The send listeners are removed and
        // the controls are dimmed.
        if (isFromStartChatAPI()) {
            chatViewHolder.sendLayout.setOnClickListener(null)
            chatViewHolder.sendLayout.setOnTouchListener(null)
            chatViewHolder.sendLayout.setBackgroundResource(0)
            chatViewHolder.sendButton.alpha = 0.52f

            chatViewHolder.msgEditText?.isEnabled = false
            chatViewHolder.msgEditText?.alpha = 0.52f

            chatViewHolder.inputParentLayout?.alpha = 0.38f

        }

        return question
    }

    private suspend fun initializeRecyclerView(convID: String?, chatId: String?) {
        // reverseLayout puts position 0 at the bottom, so the newest message is item 0.
        val chatLflm = LinearLayoutManager(activity, RecyclerView.VERTICAL, true)
        chatLflm.stackFromEnd = true
        this.chatLinearLayoutManager = chatLflm
        // The adapter gets reverseLayout so it knows position 0 is the bottom row. The callback
        // attaches the swipe helper only when it passes true and the chat status is 2. Otherwise
        // it detaches the helper.
        messagesAdapter = MessagesAdapter(listOf(), salesIQChat, chatLflm.reverseLayout, this) {
            if (it && salesIQChat?.status == 2) {
                messageItemTouchHelper.attachToRecyclerView(chatViewHolder.chatRecyclerView)
            } else {
                messageItemTouchHelper.attachToRecyclerView(null)
            }
        }

        // Deferred until after layout, because measuredWidth is 0 before the view is measured.
        chatViewHolder.chatRecyclerView.post {
            MessagesAdapter.chatWindowWidth = chatViewHolder.chatRecyclerView.measuredWidth
        }
        messagesAdapter?.setWidgetListener(this)
        chatViewHolder.chatRecyclerView.layoutManager = this.chatLinearLayoutManager
        chatViewHolder.chatRecyclerView.adapter = messagesAdapter
        chatViewHolder.chatRecyclerView.addOnScrollListener(messagesScrollListener)

        // Chat lookup and sync run off the main thread. A conversation id takes precedence over
        // the chat id.
        withContext(Dispatchers.IO) {
            salesIQChat = if (convID.isNotNull()) {
                LiveChatUtil.getChatFromConvID(convID)
            } else {
                LiveChatUtil.getChat(chatId)
            }
            // salesIQChat is non-null whenever this condition holds, so the !! below cannot throw.
            // Status 7 syncs as a history call even without a visitor id.
            if (salesIQChat?.visitorid.isNotNull() || salesIQChat?.status == 7) {
                chatViewModel.syncMessagesTranscript(
                    salesIQChat?.convID, salesIQChat?.visitorid, salesIQChat!!.chid, salesIQChat?.rchatid,
                    isHistoryCall = salesIQChat?.status == 7,
                    showProactiveChat = true,
                    messageSyncType = SyncMessagesTranscriptUseCase.MessageSyncType.Bottom
                )
                isInitialMessageSyncCallMade = true
            }
            if (chatViewModel.isActionEnabled(MessageAction.Reply)) {
                // Attaching the helper touches the RecyclerView, so it has to run on the main
                // thread.
                withContext(Dispatchers.Main) {
                    messageItemTouchHelper.attachToRecyclerView(chatViewHolder.chatRecyclerView)
                }
            }
        }

        salesIQChat?.let {
            val convID = it.convID
            val chatId = it.chid
            chatViewModel.setAndRefreshCurrentConversationData(convID, chatId)
        }

        chatViewHolder.scrollToEndFabButton.setOnClickListener { fab ->
            val firstVisible = chatLinearLayoutManager?.findFirstCompletelyVisibleItemPosition()
            // Item 0 fully visible means the list is already at the newest message.
            if (firstVisible == 0) {
                fab.hide()
                return@setOnClickListener
            }
            chatViewHolder.chatRecyclerView.stopScroll()
            // Saved scroll positions are revisited first. Only when none remain does the FAB
            // scroll to the bottom.
            val next = messageScrollDataHelper.pop()
            if (next != null) {
                scrollToMessage(next.message, offset = next.offset)
            } else {
                chatViewHolder.chatRecyclerView.doSmoothLandingScroll()
            }
        }
    }

    internal fun handleChat() {
        val lastChatUILive = DeviceConfig.getChatUILive()
        // With no loaded chat, the key falls back to currentChatId, then to the literal
        // "temp_chid".
        DeviceConfig.setChatUILive(lastChatUILive, if (salesIQChat.isNotNull()) salesIQChat?.chid else (currentChatId ?: "temp_chid"))
        handleBottomView()
        refreshChatList()
        setActionButtonState()
        setTitle()
        handleAppStatus()
        handleConnectedToBannerVisibility()
    }

    class MessageScrollData(
        val message: Message,
        val offset: Int
    )
}
