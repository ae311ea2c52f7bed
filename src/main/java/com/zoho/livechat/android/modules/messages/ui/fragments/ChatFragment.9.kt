package com.zoho.livechat.android.modules.messages.ui.fragments

import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ktx.isNotNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatFragment :
    BaseFragment(),
    View.OnClickListener,
    TextWatcher,
    MessagesItemClickListener,
    EndChatTimerListener,
    View.OnTouchListener,
    MessagesWidgetListener,
    FormMessageAPIListener,
    QueueTimerListener,
    ChatWaitingTimerListener {
    private lateinit var chatViewHolder: ChatViewHolder

    private var currentChatId: String? = null

    private var isConnectedToBannerAnimating = false

    private var salesIQChat: SalesIQChat? = null

    private fun handleConnectedToBannerVisibility(
        showBanner: Boolean,
        attenderName: String? = null,
    ) {
        lifecycleScope.launch {
            // While the banner sequence runs, every call only refreshes its text; a call with
            // showBanner false does not hide it, as it goes away only when the running sequence
            // ends.
            if (isConnectedToBannerAnimating) {
                // The banner is already shown, only its text is updated
                (attenderName ?: salesIQChat?.attenderName)?.let {
                    // Position 0 is read before the text changes, so the list is scrolled back
                    // only if it was already at the bottom.
                    val isListAtBottom = getFirstCompletelyVisibleItemPosition() == 0
                    // The display name is resolved on the IO dispatcher; the view is set back on
                    // the main-bound lifecycle scope.
                    chatViewHolder.setConnectedToBannerTextWithPickedUpUserName(withContext(Dispatchers.IO) { it.pickedUpDisplayName })
                    if (isListAtBottom) {
                        scrollToBottom()
                    }
                }
                return@launch
            }
            if (showBanner.not()) {
                chatViewHolder.connectedToBanner.visibility = View.GONE
            } else {
                val connectedToBanner = chatViewHolder.connectedToBanner
                (attenderName ?: salesIQChat?.attenderName)?.let {
                    val isListAtBottom = getFirstCompletelyVisibleItemPosition() == 0
                    chatViewHolder.setConnectedToBannerTextWithPickedUpUserName(withContext(Dispatchers.IO) { it.pickedUpDisplayName })
                    if (isListAtBottom) {
                        scrollToBottom()
                    }
                }
                // Slide the banner in, keep it for four seconds, then slide it out and hide it
                isConnectedToBannerAnimating = true
                connectedToBanner.visibility = View.VISIBLE
                slideDownAnimation.value?.let { connectedToBanner.startAnimation(it) }
                delay(4000)
                slideUpAnimation.value?.let { connectedToBanner.startAnimation(it) }
                // Gives the slide-up time to run before the view is hidden; hiding at once would
                // cut it off.
                delay(300)
                connectedToBanner.visibility = View.GONE
                // Cleared only after hiding, so calls made in these 4.3 seconds never start a
                // second sequence.
                isConnectedToBannerAnimating = false
            }
        }
    }

    private fun handleAppStatus() {
        val isConversationEnabled = LiveChatUtil.isConversationEnabled()
        val isCurrentChatEnded =
            if (isConversationEnabled) {
                (
                    when (salesIQChat?.status) {
                        // Status 4 counts as ended only when conversations are enabled.
                        2, 7, 4 -> true
                        else -> false
                    }
                )
            } else {
                (
                    when (salesIQChat?.status) {
                        2, 7 -> true
                        else -> false
                    }
                )
            }
        if (isCurrentChatEnded || LiveChatUtil.getEmbedStatus() || !SalesIQCache.canShowOfflineMessage()) {
            chatViewHolder.offlineMessageView.visibility = View.GONE
        } else if (salesIQChat?.canShowQueueLayout() == true) {
            chatViewHolder.offlineMessageView.visibility = View.GONE
        } else {
            chatViewHolder.offlineMessageView.visibility = View.VISIBLE
            // With no attached context the text becomes null.
            chatViewHolder.offlineMessageView.text = context?.let { LiveChatUtil.getOfflineMessage(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        doOnResume()
    }

    private fun doOnResume() {
        lifecycleScope.launch {
            refreshChatList()
            handleBottomView()
            withContext(Dispatchers.IO) { loadChatOnResume() }
            DeviceConfig.setChatUILive(true)
            DeviceConfig.setChatUiOpening(false)
            DeviceConfig.getChatUIListener()?.onChatUIOpened(true)
            // Status 4 keeps the live flag without a chat id; with no chat yet, currentChatId or
            // the fallback id is used.
            if (salesIQChat == null || salesIQChat?.status != 4) {
                DeviceConfig.setChatUILive(
                    true,
                    when (isNotNull(salesIQChat)) {
                        true -> salesIQChat?.chid
                        else -> currentChatId ?: "temp_chid"
                    },
                )
            }
            // Every step below needs a loaded chat.
            if (salesIQChat == null) {
                return@launch
            }
            readMessageInServerIfPossible()
            if (salesIQChat?.status != 4) {
                withContext(Dispatchers.IO) { loadChatDetailsOnResume() }
            }
            if (salesIQChat?.status == 2) {
                handleEndChatStartTimer(salesIQChat!!.timerStartTime, salesIQChat!!.timerEndTime)
            }
            if (salesIQChat?.status == 1 || salesIQChat?.status == 5 || salesIQChat?.status == 2) {
                if (salesIQChat!!.canShowQueue()) {
                    val queueStartTime = salesIQChat!!.queueStartTime
                    // For example, queue position 3 and queueEndTime 60 give 180 before
                    // getInteger.
                    val chatWaitingTime = LiveChatUtil.getInteger(salesIQChat!!.queuePosition * salesIQChat!!.queueEndTime)
                    handleQueueTimer(queueStartTime, chatWaitingTime)
                } else if (salesIQChat?.status != 2) {
                    // The waiting timer needs both a recorded start and a positive configured
                    // wait; status 2 never reaches here.
                    if (salesIQChat!!.waitingTimerStartTime > 0 && LiveChatUtil.getChatWaitingTime() > 0) {
                        handleWaitingTimer(salesIQChat!!.waitingTimerStartTime, LiveChatUtil.getChatWaitingTime())
                    }
                }
            }
            if (isNotNull(salesIQChat?.draft) && (salesIQChat?.draft?.isNotEmpty() == true)) {
                // A draft is restored only when no reply or edit is in progress, so it never
                // overwrites that text.
                if (chatViewModel.replyMessageUId.value == null || chatViewModel.replyMessageUId.value?.isEmpty() == true) {
                    if (chatViewModel.currentEditMessage.value?.uniqueID == null || chatViewModel.currentEditMessage.value?.uniqueID?.isEmpty() == true) {
                        setMessageInputFieldText(chatViewHolder.msgEditText, salesIQChat?.draft)
                    }
                }
            }
            handleAppStatus()
        }
    }

    /**
     * Picked on first use; a null result leaves the banner to appear and vanish without animation.
     */
    private val slideUpAnimation = lazy { pickSlideUpAnimation() }

    private val slideDownAnimation = lazy { pickSlideDownAnimation() }
}
