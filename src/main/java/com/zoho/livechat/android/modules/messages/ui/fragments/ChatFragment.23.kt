package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Context
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.domain.entities.Message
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
import com.zoho.salesiqembed.ktx.isNotNull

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
    internal lateinit var chatViewHolder: ChatViewHolder

    var currentConversationId: String? = null
    var salesIQChat: SalesIQChat? = null

    var lastMessage: Message? = null
    private var canShowReOpenLayout = false
    private var recordStarted = false

    // Shows or hides the input area, the reopen button and the action buttons for the current chat.
    internal fun handleBottomView() {
        // This is a no-op until this method has once reached the open-chat path below and set
        // canShowReOpenLayout. Until then a closed chat leaves the bottom layout as it is.
        fun hideBottomView() {
            if (canShowReOpenLayout) {
                chatViewHolder.bottomLayout.visibility = View.GONE
                chatViewHolder.recordAudioParentView.visibility = View.GONE
                chatViewHolder.msgEditText.removeTextChangedListener(this)
                chatViewHolder.msgEditText.setOnEditorActionListener(null)
                LiveChatUtil.hideKeyboard(chatViewHolder.bottomLayout)
            }
        }

        // Message swipe gestures stay attached only while the chat status is 2 and the attender is
        // not a bot. In every other state the helper is detached.
        if (salesIQChat?.let { it.status == 2 && !it.isBotAttender && it.status == 2 && !it.isBotAttender } == true) {
            messageItemTouchHelper.attachToRecyclerView(chatViewHolder.chatRecyclerView)
        } else {
            messageItemTouchHelper.attachToRecyclerView(null)
        }

        salesIQChat?.let {
            // Statuses 3 and 4 take the closed path. The return keeps the input setup below from
            // running, so the text listener and editor action stay removed.
            if (it.status == 4 || it.status == 3) {
                hideBottomView()
                // The callback reads canShowReOpenLayout when it runs, not when it was scheduled.
                chatViewModel.isMultipleChatRestrictedAsync { isMultipleChatRestricted ->
                    if (ConversationsHelper.canShowReopenChat() &&
                        LiveChatUtil.isReopenEnabled() && !isMultipleChatRestricted && canShowReOpenLayout
                    ) {
                        chatViewHolder.reopenGroup.visibility = View.VISIBLE
                        setTitle()
                        chatViewHolder.reopenChatButtonText.setOnClickListener {
                            handleReopenButtonClick()
                        }
                    } else chatViewHolder.reopenGroup.visibility = View.GONE
                }
                handleAdvertiseBadge()
                return
            }
        }

        canShowReOpenLayout = true
        chatViewHolder.reopenGroup.visibility = View.GONE
        // While a recording is in progress, the recording UI is left as it is and the input row is
        // not shown.
        if (!recordStarted) {
            chatViewHolder.bottomLayout.visibility = View.VISIBLE
            chatViewHolder.recordAudioParentView.visibility = View.GONE
            chatViewHolder.inputParentLayout.visibility = View.VISIBLE
        }

        if (shouldHideInput()) {
            // The keyboard stays open when the last message is an input card.
            if (lastMessage?.isInputCard != true) {
                LiveChatUtil.hideKeyboard(chatViewHolder.bottomLayout)
            }
            chatViewHolder.inputParentLayout.alpha = 0.38f
            chatViewHolder.msgEditText.removeTextChangedListener(this)
            chatViewHolder.msgEditText.setOnEditorActionListener(null)
            chatViewHolder.msgEditText.isEnabled = false
            // The argument is true whenever the input is disabled, matching the !it call in the
            // enabled path.
            setSendInputButtonState(true)
            chatViewModel.getLastOperatorMessage { message ->
                if (isNotNull(message?.meta)) {
                    if ("pending".equals(message?.meta?.action, ignoreCase = true)) {
                        // The typed text is saved as a draft before the field is cleared, so the
                        // wait hint does not discard it.
                        saveMessageDraft()
                        chatViewHolder.msgEditText.setText("")
                        chatViewHolder.msgEditText.setHint(R.string.livechat_bot_action_pending_wait)
                    } else if (isNotNull(message?.meta?.inputCard) && isNotNull(message?.meta?.inputCard?.type)) {
                        saveMessageDraft()
                        chatViewHolder.msgEditText.setText("")
                        chatViewHolder.msgEditText.setHint(R.string.livechat_bot_input_hint)
                    }
                }
                setActionButtonState()
            }
        } else {
            (
                if (UtsHelper.getWaitingChatDetails(currentConversationId)?.botId != null) {
                    false
                } else if ((isFromStartChatAPI() && chatViewModel.isChatOpeningApiInProgress != false) || (salesIQChat != null && (chatViewModel.messagesStateFlow.value as List<Message>?).isNullOrEmpty())) {
                    (chatViewModel.messagesStateFlow.value as List<Message>?)?.firstOrNull()?.meta?.isFormMessage == true
                } else {
                    true
                }
            ).also {
                if (it) {
                    chatViewHolder.inputParentLayout.alpha = 1f
                    chatViewHolder.msgEditText.alpha = 1f
                    chatViewHolder.msgEditText.isEnabled = true
                } else {
                    chatViewHolder.msgEditText.isEnabled = false
                    chatViewHolder.inputParentLayout.alpha = 0.38f
                    chatViewHolder.msgEditText.alpha = 0.38f
                }
                chatViewHolder.msgEditText.addTextChangedListener(this)
                chatViewHolder.msgEditText.setOnEditorActionListener { _, actionId, keyEvent ->
                    if (actionId == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                        context?.getSystemService(Context.INPUT_METHOD_SERVICE)
                            ?.let { imm ->
                                (imm as InputMethodManager).hideSoftInputFromWindow(
                                    chatViewHolder.msgEditText.windowToken,
                                    0
                                )
                            }
                        return@setOnEditorActionListener true
                    }
                    return@setOnEditorActionListener false
                }

                fun setTextToPreviousDraft() {
                    if (isNotNull(salesIQChat)) {
                        salesIQChat?.let { chat ->
                            if (chat.status != 4 && chat.draft.isNullOrEmpty().not()) {
                                if (chatViewModel.replyMessageUId.value.isNullOrEmpty() &&
                                    chatViewModel.currentEditMessage.value?.uniqueID.isNullOrEmpty()
                                ) {
                                    setMessageInputFieldText(
                                        chatViewHolder.msgEditText,
                                        salesIQChat?.draft
                                    )
                                }
                            }
                        }
                    }
                }
                setTextToPreviousDraft()

                chatViewHolder.msgEditText.setHint(R.string.livechat_message_input_hint)
                setSendInputButtonState(!it)
            }
        }

        setActionButtonState()
        handleAdvertiseBadge()
    }
}
