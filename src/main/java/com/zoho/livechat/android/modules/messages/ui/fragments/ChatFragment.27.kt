package com.zoho.livechat.android.modules.messages.ui.fragments

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Handler
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.R
import com.zoho.livechat.android.comm.LiveChatAdapter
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
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.salesiqembed.ktx.isNotNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {

    private val visitorWmsId: String by lazy {
        LiveChatUtil.getAnnonID()
    }
    var salesIQChat: SalesIQChat? = null
    lateinit var chatViewHolder: ChatViewHolder
    private var predictedMessage: String = ""
    private var isMicButtonEnabled: Boolean? = null
    private var isSendButtonEnabled: Boolean? = null
    private var predictHandler: Handler? = null
    private var previousLineCount: Int? = null
    private var previousFirstVisiblePosition: Int? = null

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        setSendInputButtonState(shouldHideInput())
        val isWmsConnectionLive = LiveChatAdapter.isWmsConnectionLive()
        if (!isWmsConnectionLive) {
            // Typing while the WMS connection is down starts a reconnect off the main thread, and
            // skips the handler step until the next change.
            lifecycleScope.launch(Dispatchers.IO) {
                LiveChatAdapter.connectToWMS()
            }
        } else {
            if (salesIQChat.isNotNull()) {
                val salesIQChat = salesIQChat;
                if (salesIQChat?.status == 2) {
                    // Removing message 0 before sending it keeps at most one pending message 0 on
                    // the handler, however fast the user types.
                    if (predictedMessage.isEmpty() && predictHandler.isNotNull()) {
                        predictHandler?.removeMessages(0)
                        predictHandler?.sendEmptyMessage(0)
                    }
                }
            }
        }
        // Scroll only when the input grows or shrinks by a line and the list's first completely
        // visible item was 0 after the previous keystroke. On the first call both stored values
        // are null, so nothing scrolls.
        val lineCount = chatViewHolder.msgEditText.lineCount
        if (previousLineCount == null || lineCount != previousLineCount) {
            val previousFirstVisiblePosition =
                previousFirstVisiblePosition
            if (previousFirstVisiblePosition != null && previousFirstVisiblePosition == 0) {
                scrollToBottom()
            }
        }
        // Store these after the check so the next keystroke compares against this one.
        previousLineCount = lineCount
        previousFirstVisiblePosition = firstCompletelyVisibleItemPosition
    }

    internal fun setSendInputButtonState(forceDisable: Boolean) {
        // The null check (`!= false`) counts an unknown progress state as in progress. While the
        // chat-opening call runs and no messages are loaded, the button is left as it is.
        if ((isFromStartChatAPI()) && (chatViewModel.isChatOpeningApiInProgress() != false) && (salesIQChat != null)) {
            val messagesList = chatViewModel.messagesStateFlow.value
            if (messagesList.isNullOrEmpty()) {
                if (chatViewModel.messagesStateFlow.value?.firstOrNull()?.meta?.isFormMessage != true) {
                    return
                }
            }
        }
        // A null send state means this is the first call. Then the listener and background
        // branches below run even if the click-listener state already matches.
        val shouldAddInputEnabledStateListener = isSendButtonEnabled == null
        val canEnableSendButton = canEnableSendButton()
        val canEnableMic = canEnableMic()
        val canShowMic = canShowMic()
        if (canShowMic) {
            isSendButtonEnabled = false
            // The cached mic and send flags swap the icon only when the mode changes, not on every
            // keystroke.
            if (isMicButtonEnabled != true) {
                chatViewHolder.sendButton.setImageResource(R.drawable.ic_microphone)
                if (context.isNotNull()) {
                    val colorAttr = if (canEnableMic) R.attr.siq_chat_input_recordiconcolor else R.attr.siq_chat_input_record_disabled_icon_color
                    chatViewHolder.sendButton.drawable.setColorFilter(
                        PorterDuffColorFilter(
                            ResourceUtil.getColorAttribute(
                                context,
                                colorAttr
                            ), PorterDuff.Mode.SRC_ATOP
                        )
                    )
                }
                isMicButtonEnabled = true
            }
        } else {
            isMicButtonEnabled = false
            if (isSendButtonEnabled != true && context != null) {
                chatViewHolder.sendButton.setImageDrawable(
                    LiveChatUtil.changeDrawableColor(
                        context,
                        R.drawable.salesiq_vector_send,
                        ResourceUtil.getColorAttribute(
                            context,
                            R.attr.siq_message_send_button_icon_color
                        )
                    )
                )
            }
            isSendButtonEnabled = true
        }
        // forceDisable overrides both the mic and the send capability.
        if (((canShowMic && canEnableMic && !forceDisable) || (canEnableSendButton && !forceDisable))) {
            // Listeners and ripple are re-applied only when the layout is missing its listener, so
            // repeated calls don't reset the background.
            if (!chatViewHolder.sendLayout.hasOnClickListeners() || shouldAddInputEnabledStateListener) {
                chatViewHolder.sendLayout.setOnClickListener(this)
                chatViewHolder.sendLayout.setOnTouchListener(this)
                LiveChatUtil.applySelectableItemBackground(chatViewHolder.sendLayout)
                chatViewHolder.sendButton.alpha = 1f
            }
        } else if (chatViewHolder.sendLayout.hasOnClickListeners() || shouldAddInputEnabledStateListener) {
            chatViewHolder.sendLayout.setOnClickListener(null)
            chatViewHolder.sendLayout.setOnTouchListener(null)
            chatViewHolder.sendLayout.setBackgroundResource(0)
            chatViewHolder.sendButton.alpha = 0.52f
        }
    }

    internal fun setActionButtonState() {
        val canShowActionButton = canShowActionButton()
        if (canShowActionButton) {
            // With the action button shown, the text gets 12dp start padding next to the 50dp
            // button. Otherwise it gets 16dp and the button collapses to zero width.
            chatViewHolder.msgEditText.setPadding(
                DeviceConfig.dpToPx(12f),
                chatViewHolder.msgEditText.paddingTop,
                chatViewHolder.msgEditText.paddingEnd,
                chatViewHolder.msgEditText.paddingBottom
            )
            chatViewHolder.actionLayout.layoutParams.width = DeviceConfig.dpToPx(50f)
            val isActionButtonEnabled = canEnableActionButton()
            if (isActionButtonEnabled) {
                chatViewHolder.actionLayout.setOnClickListener(this)
                LiveChatUtil.applySelectableItemBackground(chatViewHolder.actionLayout)
                chatViewHolder.actionButton.alpha = 1f
            } else {
                // View.setOnClickListener(null) still marks the view clickable, so clickability is
                // cleared explicitly afterwards.
                chatViewHolder.actionLayout.setOnClickListener(null)
                chatViewHolder.actionLayout.isClickable = false
                chatViewHolder.actionLayout.setBackgroundResource(0)
                chatViewHolder.actionButton.alpha = 0.38f
            }
            if(context.isNotNull()){
                val colorAttr = if (isActionButtonEnabled) R.attr.siq_chat_input_attachment_iconcolor else R.attr.siq_chat_input_attachment_disabled_icon_color
                chatViewHolder.actionButton.drawable.setColorFilter(ResourceUtil.getColorAttribute(context, colorAttr), PorterDuff.Mode.SRC_ATOP)
            }
        } else {
            chatViewHolder.msgEditText.setPadding(
                DeviceConfig.dpToPx(16f),
                chatViewHolder.msgEditText.paddingTop,
                chatViewHolder.msgEditText.paddingEnd,
                chatViewHolder.msgEditText.paddingBottom
            )
            chatViewHolder.actionLayout.layoutParams.width = DeviceConfig.dpToPx(0f)
            // Changing layoutParams.width needs a new layout pass before the collapse shows.
            chatViewHolder.actionLayout.requestLayout()
            chatViewHolder.actionLayout.setOnClickListener(null)
            chatViewHolder.actionLayout.isClickable = false
            chatViewHolder.actionLayout.setBackgroundResource(0)
        }
    }

}
