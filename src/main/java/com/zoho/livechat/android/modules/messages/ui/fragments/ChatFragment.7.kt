package com.zoho.livechat.android.modules.messages.ui.fragments

import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import com.zoho.livechat.android.api.GetAppStatus
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ktx.hide
import com.zoho.salesiqembed.ktx.isNotNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener,
    EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener,
    QueueTimerListener, ChatWaitingTimerListener {

    @JvmSynthetic
    internal lateinit var chatViewHolder: ChatViewHolder
    lateinit var chatViewModel: ChatViewModel
    private var salesIQChat: SalesIQChat? = null
    private var currentSuggestionsLayout: View? = null

    private var predictHandler: Handler? = null
    private var pendingActionHandler: Handler? = null
    private var recordAudioHandler: RecordAudioHandler? = null
    private var isTriggeredChat = false


    private suspend fun initializeChatView() {
        predictHandler = PredictHandler()
        recordAudioHandler = RecordAudioHandler()
        pendingActionHandler = PendingActionHandler()
        // The separator is hidden for the dark theme. Nothing changes when bottomLayout is null.
        chatViewHolder.bottomLayout?.let {
            if (ResourceUtil.getThemeName(it.context).equals("DARK", ignoreCase = true)) {
                chatViewHolder.separatorView.visibility = View.GONE
            } else {
                chatViewHolder.separatorView.visibility = View.VISIBLE
            }
        }
        if (!salesIQChat.isNotNull()) {
            chatViewHolder.messageLoadingView.visibility = View.GONE
            val question = loadQuestionIntoInput()
            handleChat()
            if (salesIQChat == null || (salesIQChat?.status != 2 && salesIQChat?.status != 7)) {
                if (SalesIQCache.canShowOfflineMessage() && !LiveChatUtil.isConversationEnabled() && !LiveChatUtil.isArticlesEnabled()) {
                    // App status is fetched only when an offline message may be shown and neither
                    // conversations nor articles are enabled.
                    GetAppStatus(LiveChatUtil.getAppID()).start()
                }
            }

            //New Conversation
            var isDepartmentFormClicked = true
            val reopenSalesIQFormMessage = SalesIQCache.getCurrentSalesIQFormMessage()
            val salesIQForm = SalesIQCache.getSalesIQForm()
            if (reopenSalesIQFormMessage != null || salesIQForm != null) {
                // True when either the reopened form message or the cached form has a single
                // department for this conversation. The form flow below runs only when this is
                // false. With neither form present it stays true.
                isDepartmentFormClicked = LiveChatUtil.hasOnlySingleDepartment(
                    salesIQChat?.convID,
                    reopenSalesIQFormMessage
                ) || LiveChatUtil.hasOnlySingleDepartment(
                    salesIQChat?.convID,
                    salesIQForm
                )
            }
            val argumentBundle = arguments
            // The question is sent only when one was loaded and the fragment was opened with a
            // "question" argument.
            if (question.isNotNull() && argumentBundle?.getString("question", null).isNotNull()) {
                // Waits for the WMS connection only when it is not already live. On failure the
                // empty window is shown instead of sending.
                val isWmsConnected =
                    LiveChatAdapter.isWmsConnectionLive() || WmsUtil.awaitForWmsConnectionStatus()
                if (!isWmsConnected) {
                    loadEmptyChatWindow()
                } else if (LiveChatUtil.requireChatGDPRConsent()) {
                    // Copied into a val so the consent callback uses the department result
                    // computed now, not a later value.
                    val isFormClicked = !isDepartmentFormClicked
                    // Sending waits until consent is accepted. The consent is stored and the
                    // conversation synced before the question goes out.
                    askGdprConsentPopUp(question) { _, _ ->
                        currentSuggestionsLayout.hide()
                        setChatConsentAcceptedAndSyncConversation()
                        if (LiveChatUtil.isFormEnabled() && isFormClicked) {
                            handleSendButtonClick(question)
                        } else {
                            handleSendButtonClickNoForm(question)
                        }
                    }
                } else if (LiveChatUtil.isFormEnabled() && !isDepartmentFormClicked) {
                    handleSendButtonClick(question)
                } else {
                    handleSendButtonClickNoForm(question)
                }
            }
        } else {
            if (salesIQChat?.status == 1 || salesIQChat?.status == 5 || salesIQChat?.status == 6) {
                if (salesIQChat.isNotNull()) {
                    if (salesIQChat?.visitorid == null) {
                        // A draft is loaded only when the first message in the list is a form
                        // message.
                        chatViewModel.messagesStateFlow.value?.let { messageList ->
                            messageList.firstOrNull()?.let { message ->
                                val isFormMsg = message.meta?.isFormMessage;
                                if (isFormMsg == true) {
                                    chatViewModel.loadDraftIntoConversation()
                                }
                            }
                        }
                    }
                }

                // The status matched 1, 5 or 6, which a null chat cannot do, so salesIQChat was
                // non-null when checked and the !! relies on that.
                val question = chatViewModel.getQuestion(salesIQChat!!.chid)
                if (salesIQChat?.visitorid == null && question != null && question.status != Message.Status.Failure) {
                    if (!LiveChatUtil.isFormContextStarted()) {
                        val departmentEntity =
                            DepartmentsUtil.getDepartmentEntity(salesIQChat?.deptid)
                        // The offline request is made only for a known, unavailable department
                        // with a positive waiting time. A null department falls through to the
                        // join or start path.
                        if (departmentEntity != null && !departmentEntity.isAvailable && LiveChatUtil.getChatWaitingTime() > 0) {
                            makeOfflineRequest(salesIQChat!!.chid)
                        } else {
                            val salesIQChatId = salesIQChat?.chid
                            // "temp_chid" is compared ignoring case. Only real, non-triggered chat
                            // ids take this path.
                            if (salesIQChatId.isNotNull() && !"temp_chid".equals(
                                    salesIQChatId,
                                    true
                                ) && salesIQChat?.isTriggeredChat() == false
                            ) {
                                // The join-proactive request is made at most once: chid must
                                // differ from convID, and no join-proactive config or earlier
                                // request may exist.
                                if (salesIQChat?.chid != salesIQChat?.convID && LDChatConfig.getJoinProActive() == null && !SalesIQCache.isJoinProactiveRequested()) {
                                    makeJoinProactiveRequest(salesIQChat)
                                } else {
                                    checkGdprAndStartNewConversation(salesIQChat, question, false)
                                }
                            } else if ("temp_chid".equals(
                                    salesIQChat?.chid,
                                    true
                                ) || salesIQChat?.isTriggeredChat() == true
                            ) {
                                // Temporary or triggered chats start nothing without a department
                                // id. When one is present, the conversation is synced before
                                // starting.
                                if (salesIQChat?.deptid.isNotNull()) {
                                    CursorUtility.syncConversation(salesIQChat)
                                    checkGdprAndStartNewConversation(salesIQChat, question, false)
                                }
                            }
                        }
                    }
                } else if (arguments?.getString("question") != null) {
                    val isWmsConnected =
                        LiveChatAdapter.isWmsConnectionLive() || WmsUtil.awaitForWmsConnectionStatus()
                    if (!isWmsConnected) {
                        loadEmptyChatWindow()
                    } else if (salesIQChat?.chid != null) {
                        val questionMessage = getNewMessageInstance(
                            salesIQChat,
                            requireArguments().getString("question"),
                            type = Message.Type.Question
                        )
                        checkGdprAndStartNewConversation(salesIQChat, questionMessage, true)
                    }
                } else if (salesIQChat != null && salesIQChat?.visitorid == null) {
                    loadQuestionIntoInput()
                }
            } else if (salesIQChat?.status == 7 && arguments?.getBoolean(
                    "join_proactive_chat",
                    false
                ) == true
            ) {
                //If chat needs to be join proactive,then join
                checkChatConsentAndCallJoinProactive(
                    salesIQChat,
                    LiveChatUtil.getChatConsentConfig()
                )
            } else if (salesIQChat?.status == 2) {
                // Connection is started without waiting. The join needs both chid and visitorId.
                if (!LiveChatAdapter.isWmsConnectionLive()) {
                    LDChatConfig.connectToWMS()
                }
                val chid = salesIQChat?.chid
                val visitorId = salesIQChat?.visitorid
                if (chid != null && visitorId != null) {
                    chatViewModel.join(chid, visitorId)
                }
            } else if (salesIQChat?.status == 4) {
                salesIQChat?.chid?.let {
                    chatViewModel.deleteFeedbackCardsIfExpired(it)
                }
            }
            if (salesIQChat?.status == 4 || salesIQChat?.status == 3) {
                if (arguments?.getBoolean("should_reopen_chat", false) == true) {
                    chatViewModel.setChatOpeningApiInProgress(true)
                    loadQuestionIntoInput()
                    // Attender fields are blanked so the reopened chat starts without the previous
                    // attender's details.
                    salesIQChat?.attenderName = ""
                    salesIQChat?.attenderEmail = ""
                    salesIQChat?.attenderid = ""
                    salesIQChat?.attenderImgkey = ""
                    val reopenMessage = getNewMessageInstance(
                        salesIQChat,
                        arguments?.getString("question"),
                        LDChatConfig.getServerTime(),
                        Message.Type.ReopenQuestion
                    )
                    if (reopenMessage?.content != null) {
                        handleReopenButtonClick()
                    }
                    val isWmsConnected =
                        LiveChatAdapter.isWmsConnectionLive() || WmsUtil.awaitForWmsConnectionStatus()
                    if (!isWmsConnected) {
                        // The in-progress flag set above must be cleared here, or it stays set
                        // after a failed connection.
                        chatViewModel.setChatOpeningApiInProgress(false)
                        loadEmptyChatWindow()
                    } else if (reopenMessage?.content != null) {
                        // The conversation sync runs on the IO dispatcher and finishes before the
                        // reopen message is added.
                        withContext(Dispatchers.IO) {
                            CursorUtility.syncConversation(salesIQChat)
                        }
                        // reopenChat runs only from the callback, after the message is added. The
                        // flag is true when the first completely visible item is position 0.
                        chatViewModel.addMessageAsync(reopenMessage, getFirstCompletelyVisibleItemPosition() == 0) {
                            reopenChat(reopenMessage)
                        }
                    }
                }
            }
        }
        // This runs on every path. With no chat, "temp_chid" marks the current chat id.
        if (salesIQChat.isNotNull()) {
            LiveChatUtil.setCurrentChatPKID(salesIQChat?.pkid)
            LiveChatUtil.setCurrentChatID(salesIQChat?.chid)
        } else {
            LiveChatUtil.setCurrentChatID("temp_chid")
        }
    }

    /**
     * Bound to the main looper so handleBottomView runs on the main thread whichever thread sends.
     * Message contents are ignored.
     */
    private inner class PendingActionHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            handleBottomView()
        }
    }
}
