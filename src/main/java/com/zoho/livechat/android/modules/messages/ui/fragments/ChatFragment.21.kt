package com.zoho.livechat.android.modules.messages.ui.fragments

import android.os.Bundle
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.R
import com.zoho.livechat.android.api.JoinProActiveChat
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.fragments.PrechatFormFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.RequestLogUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ktx.hide
import com.zoho.salesiqembed.ktx.isNotNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher,
        MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener,
        FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {
    internal lateinit var chatViewHolder: ChatViewHolder
    internal var salesIQChat: SalesIQChat? = null
    internal var currentConversationId: String? = null
    private var currentSuggestionsLayout: View? = null
    private var isTriggeredChat = false
    lateinit var chatViewModel: ChatViewModel

    override fun onRequestLog() {
        // The request log is built on the IO dispatcher, then handed to the main thread;
        // Main.immediate skips a re-dispatch when already on it. Only runs while the chat status
        // is 2.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                if (salesIQChat.isNotNull() && salesIQChat?.status == 2) {
                    val requestLogHtml = RequestLogUtil.requestlogstring()
                    withContext(Dispatchers.Main.immediate) {
                        updateRequestLog(this@ChatFragment, requestLogHtml)
                    }
                }
            } catch (e: Throwable) {
                // Any failure, including a chat that changes meanwhile, is logged and the log is
                // not shown.
                LiveChatUtil.log(e)
            }
        }
    }

    override fun onInlineForm() {
        val precatFormFragment = PrechatFormFragment()
        var bundle = Bundle()
        bundle.putString("chid", salesIQChat?.chid)
        precatFormFragment.arguments = bundle
        getActivity()?.apply {
            supportFragmentManager?.beginTransaction()?.apply {
                // Added on top of the current screen and put on the back stack, so back returns to
                // this chat.
                add(R.id.siq_articles_framelayout, precatFormFragment, precatFormFragment.javaClass.getName())?.apply {
                    addToBackStack(precatFormFragment.javaClass.getName())?.apply {
                        // Allowing state loss means no exception if the activity state is already
                        // saved, but the form may be dropped on restore.
                        commitAllowingStateLoss()
                    }
                }
            }
        }
    }

    /**
     * Suggestions are hidden and the input cleared before any branch, even if no conversation ends
     * up starting.
     */
    private fun startNewConversation(chat: SalesIQChat, question: Message? = null, insertMessage: Boolean = false) {
        currentSuggestionsLayout?.hide()
        currentSuggestionsLayout = null
        lifecycleScope.launch {
            chatViewHolder.msgEditText.setText("")
            if (chat.isNotNull()) {
                // Shadows the parameter so a missing question can be filled from the first stored
                // message of this chid.
                var question = question
                if (insertMessage && question != null) {
                    chatViewModel.addMessage(question)
                }
                val department = DepartmentsUtil.getDepartmentEntity(chat.deptid)
                if (question == null) {
                    question = chatViewModel.getFirstMessage(null, chat.chid)
                }
                // An unavailable department with a positive waiting time sends the chat as an
                // offline request instead of starting it.
                if(department.isNotNull() && !department.isAvailable && LiveChatUtil.getChatWaitingTime() > 0){
                    LiveChatUtil.setFormContextCompleted()
                    makeOfflineRequest(chat.chid)
                }else if (question.isNotNull()) {
                    // Without a department the pre-chat form has to pick one, unless the synced
                    // form allows only a single department.
                    if(chat.deptid == null) {
                        if (SalesIQCache.getCurrentSalesIQFormMessage().isNotNull()) {
                            handlePreChatForm(chat.isTriggeredChat)
                        } else if (LiveChatUtil.isFormEnabled()) {
                            // The form is checked again after syncing; if it is still absent
                            // nothing starts.
                            LiveChatUtil.syncFormConfiguration {
                                if (SalesIQCache.getCurrentSalesIQFormMessage().isNotNull()) {
                                    if (LiveChatUtil.hasOnlySingleDepartment(salesIQChat?.convID, SalesIQCache.getCurrentSalesIQFormMessage())) {
                                        startConversation(chat)
                                    } else {
                                        handlePreChatForm(chat.isTriggeredChat)
                                    }
                                }
                            }
                        }
                    }else{
                        val lastMessage = chatViewModel.getLastMessage(null, chat.chid)
                        // A failed last message blocks the start, so an unsent message is not
                        // followed by a new conversation.
                        if (lastMessage?.status != Message.Status.Failure) {
                            LiveChatUtil.setFormContextCompleted()
                            startConversation(chat)
                        }
                    }
                }
            }
        }
    }

    private fun startConversation(chat: SalesIQChat) {
        // Needs a department id; without one the user only sees a general failure toast.
        if (chat.deptid.isNotNull()) {
            currentConversationId = chat.convID
            chatViewModel.startNewConversation(chat.convID, chat.deptid!!, chat.status, chat.attenderEmail, chat.attenderid, chat.isBotAttender)
        } else {
            LiveChatUtil.log("Department Id is Null")
            MobilistenUtil.showToast(getString(R.string.mobilisten_general_failure_error), Toast.LENGTH_LONG)
        }
    }

    private fun checkGdprAndStartNewConversation(chat: SalesIQChat, question: Message? = null, insertMessage: Boolean = false) {
        // When consent is required, the conversation starts only after the user accepts.
        if (LiveChatUtil.requireChatGDPRConsent()) {
            askGdprConsentPopUp(question?.content) { _, _ ->
                currentSuggestionsLayout.hide()
                setChatConsentAcceptedAndSyncConversation()
                startNewConversation(chat, question, insertMessage)
            }
        } else {
            startNewConversation(chat, question, insertMessage)
        }
    }

    private fun setChatConsentAcceptedAndSyncConversation() {
        // The consent flag is stored before syncing so the synced conversation reflects it.
        DeviceConfig.getPreferences()?.edit()?.run {
            putBoolean("chat_gdpr_consent", true)
            apply()
        }
        salesIQChat?.apply {
            CursorUtility.syncConversation(this)
        }
    }

    private fun makeJoinProactiveRequest(salesIQChat: SalesIQChat?) {
        if (salesIQChat != null && salesIQChat.deptid != null) {
            val proactiveTime = DeviceConfig.getPreferences()?.getString("proactive_question_time", "")
            val joinProActiveChat = JoinProActiveChat(salesIQChat.question, proactiveTime, salesIQChat.chid, salesIQChat.convID)
            // With no live connection, a connect is requested and the join is queued to run later.
            if (LiveChatAdapter.isWmsConnectionLive())
                joinProActiveChat.start()
            else {
                LDChatConfig.connectToWMS()
                LDChatConfig.setJoinProActive(joinProActiveChat)
            }
        }
    }

    private fun makeOfflineRequest(temporaryChatId: String) {
        val chat = LiveChatUtil.getChat(temporaryChatId)
        // Chats with status 7 or without a department are not sent; the list is refreshed and the
        // pending add-visit id is cleared instead.
        if (chat.isNotNull() && chat.deptid.isNotNull() && chat.status != 7) {
            chatViewHolder.msgEditText.setText("")
            chatViewModel.leaveAsMissedConversation(chat.chid, chat.convID, chat.deptid!!, chat.question, ZohoSalesIQ.Tracking.getPageTitle(activity))
        } else {
            refreshChatList()
            SalesIQCache.clearOnGoingAddVisitRequestId()
        }
    }

    override fun onBackPressed(): Boolean {
        lifecycleScope.launch {
            try {
                LiveChatUtil.removeCurrentChatPKID()
                LiveChatUtil.triggerChatListener("CHATVIEW_CLOSE", salesIQChat)
                if (salesIQChat.isNotNull() && salesIQChat?.status != 4) {
                    // The badge count is read off the main thread, then posted to the listener.
                    val count = withContext(Dispatchers.IO) { loadBadgeCount(this@ChatFragment) }
                    LiveChatUtil.updateBadgeListener(count)
                }
                LiveChatUtil.hideKeyboard(view)
            } catch (e: Throwable) {
                LiveChatUtil.log(e)
            }
        }
        LauncherUtil.refreshLauncher()
        // Always returns false; the work above runs in a coroutine and may finish after this
        // returns.
        return false
    }

    companion object {
    }

}
