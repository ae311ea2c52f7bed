package com.zoho.livechat.android.modules.messages.ui.fragments

import android.text.TextWatcher
import android.view.View
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.isNotNullAndEmpty
import java.util.UUID

class ChatFragment : BaseFragment(),
    View.OnClickListener,
    TextWatcher,
    MessagesItemClickListener,
    EndChatTimerListener,
    View.OnTouchListener,
    MessagesWidgetListener,
    FormMessageAPIListener,
    QueueTimerListener,
    ChatWaitingTimerListener {
    lateinit var chatViewModel: ChatViewModel
    private var currentChatId: String? = null
    private var currentConversationId: String? = null
    private var departmentId: String? = null
    private var departmentName: String? = null
    var salesIQChat: SalesIQChat? = null
    fun handleNewChatRequest(message: String?, messageStringResourceId: Int?) {
        // Reuses the fragment's conversation ID if it has one, so repeated requests stay in the
        // same conversation; otherwise a random UUID is used. Without a chat ID, "temp_chid" is
        // used as the chat ID.
        val currentConversationId = this.currentConversationId ?: UUID.randomUUID().toString()
        val currentChatId = this.currentChatId ?: "temp_chid"
        this.currentConversationId = currentConversationId
        chatViewModel.setAndRefreshCurrentConversationData(currentConversationId, currentChatId)
        val chat = SalesIQChat(currentConversationId, currentChatId, null, LDChatConfig.getServerTime(), 1)
        chat.deptid = departmentId
        chat.departmentName = departmentName
        chat.setTopSyncCompleted(true)
        chat.question = message
        val salesIQFormMessage = SalesIQCache.getCurrentSalesIQFormMessage()
        val salesIQForm = SalesIQCache.getSalesIQForm()
        val name =
            if (salesIQFormMessage.isNotNull()) {
                salesIQFormMessage?.displayName?.let {
                    // Any character at or below a space counts as blank, so a name made only of
                    // spaces or control characters falls back to the default introduction name.
                    if (it.trim { char -> char <= ' ' }.isEmpty()) {
                        getString(R.string.livechat_messages_prechatform_introduction_name)
                    } else {
                        it
                    }
                } ?: getString(R.string.livechat_messages_prechatform_introduction_name)
            } else if (salesIQForm.isNotNull()) {
                salesIQForm?.dname?.let {
                    if (it.trim { char -> char <= ' ' }.isEmpty()) {
                        getString(R.string.livechat_messages_prechatform_introduction_name)
                    } else {
                        it
                    }
                } ?: getString(R.string.livechat_messages_prechatform_introduction_name)
            } else {
                null
            }
        chat.setLastmsgtime(LDChatConfig.getServerTime())
        CursorUtility.syncConversation(chat)
        salesIQChat = chat
        val questionMessage =
            Message.newInstance(
                chat.convID,
                chat.visitorid,
                chat.chid,
                Message.Type.Question,
                Message.Status.Sending,
                chat.time,
                "",
                message,
                chat.time,
                chat.time,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName(),
                stringResourceId = messageStringResourceId,
            )
        // The pre-chat form path is taken unless there are no form fields, or the form only offers
        // department suggestions and one department is already settled (a single department for
        // either form, or a non-empty deptid on the chat).
        if (!SalesIQCache.isNoFormFields() &&
            (
                LiveChatUtil.hasOnlyDepartmentsSuggestions(SalesIQCache.getSalesIQFormResult()) &&
                    (LiveChatUtil.hasOnlySingleDepartment(chat.convID, salesIQFormMessage) ||
                        LiveChatUtil.hasOnlySingleDepartment(chat.convID, salesIQForm) || chat.deptid.isNotNullAndEmpty())
            ).not()
        ) {
            // Stored synchronously as Sent before the pre-chat form is shown, so the question
            // already exists when the form flow runs.
            chatViewModel.addMessageBlocking(
                questionMessage.copy(status = Message.Status.Sent),
            )
            handlePreChatForm(false)
        } else {
            // Scrolls to the new message only when the list's first completely visible item is
            // position 0.
            chatViewModel.addMessageAsync(questionMessage, getFirstCompletelyVisibleItemPosition() == 0)
            SalesIQCache.setNoFormFields(false)
            // Takes the first valid department, so at least one must exist or this call throws.
            val validDepartment = DepartmentsUtil.getValidDepartments(false, null, chat.convID)[0]
            chat.deptid = validDepartment.id
            chat.departmentName = validDepartment.name
            if (SalesIQCache.isNoFormFields()) {
                chat.attenderName = name
            }
            chat.lastmsgtime = LDChatConfig.getServerTime()
            CursorUtility.syncConversation(chat)
            // Reloads the chat from storage after the sync, replacing the in-memory instance built
            // above.
            salesIQChat = LiveChatUtil.getChat(currentChatId)
            checkGdprAndStartNewConversation(chat, chatViewModel.getQuestionBlocking(chat.chid), false)
        }
    }
    private fun handleTriggerReplyMessage(
        message: String?,
        messageStringResourceId: Int? = null,
    ) {
        // While a form context (normal or proactive) is already running, only the alert is shown
        // and nothing is synced or added.
        if (LiveChatUtil.isFormEnabled() && (LiveChatUtil.isFormContextStarted() || LiveChatUtil.isProActiveFormContextStarted())) {
            showFormAlertDialog()
            return
        }
        if (!LiveChatUtil.isFormEnabled()) {
            showDepartmentListDialog(salesIQChat, message, null)
        } else {
            var questionMessage =
                MessagesUtil.getNewMessageInstance(
                    salesIQChat,
                    message,
                    LDChatConfig.getServerTime(),
                    LiveChatUtil.getAnnonID(),
                    LiveChatUtil.getVisitorName(),
                    null,
                    Message.Type.Question,
                    Message.Status.Sent,
                    messageStringResourceId,
                )
            // The no-form-fields flag is consumed here, so only the first reply after it is set
            // starts the conversation directly.
            if (SalesIQCache.isNoFormFields()) {
                SalesIQCache.setNoFormFields(false)
                val validDepartment = DepartmentsUtil.getValidDepartments(true, null, salesIQChat?.convID)[0]
                salesIQChat?.deptid = validDepartment.id
                salesIQChat?.departmentName = validDepartment.name
                salesIQChat?.question = message
                salesIQChat?.status = 5
                CursorUtility.syncConversation(salesIQChat)
                checkGdprAndStartNewConversation(salesIQChat, salesIQChat?.chid?.let { chatViewModel.getQuestionBlocking(it) }, false)
                // Switched to Sending because this path starts the conversation right away; the
                // pre-chat form path keeps it as Sent.
                questionMessage = questionMessage?.copy(status = Message.Status.Sending)
            } else {
                // Clears the saved draft because the reply text becomes the conversation's
                // question.
                salesIQChat?.setDraft("")
                salesIQChat?.status = 5
                salesIQChat?.question = message
                CursorUtility.syncConversation(salesIQChat)
                handlePreChatForm(true)
            }
            // Added only after the conversation is synced and started (or the form is shown). A
            // null instance adds nothing.
            questionMessage?.let {
                chatViewModel.addMessageBlocking(it)
            }
        }
    }
    private fun handleTriggerReplyMessage(
        message: String?,
        respondedMessage: Message.RespondedMessage,
    ) {
        if (LiveChatUtil.isFormEnabled() && (LiveChatUtil.isFormContextStarted() || LiveChatUtil.isProActiveFormContextStarted())) {
            showFormAlertDialog()
            return
        }
        // Without a form, the status is synced before the department dialog opens, unlike the
        // overload without a responded message.
        if (LiveChatUtil.isFormEnabled().not()) {
            salesIQChat?.status = 5
            CursorUtility.syncConversation(salesIQChat)
            showDepartmentListDialog(salesIQChat, message, respondedMessage)
        } else {
            // With forms enabled and no current chat, this reply is ignored.
            if (salesIQChat.isNotNull()) {
                if (SalesIQCache.isNoFormFields()) {
                    SalesIQCache.setNoFormFields(false)
                    val validDepartment = DepartmentsUtil.getValidDepartments(true, null, salesIQChat?.convID)[0]
                    salesIQChat?.deptid = validDepartment.id
                    salesIQChat?.departmentName = validDepartment.name
                    salesIQChat?.question = message
                    salesIQChat?.status = 5
                    CursorUtility.syncConversation(salesIQChat)
                    val time = LDChatConfig.getServerTime()
                    val questionMessage =
                        Message.newInstance(salesIQChat!!.convID, salesIQChat?.visitorid, salesIQChat!!.chid, Message.Type.Question, Message.Status.Sending, time, "", message, time, time, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName())
                            .copy(respondedMessage = respondedMessage)
                    // The message is added before the conversation starts and is passed in
                    // directly instead of being read back.
                    chatViewModel.addMessageAsync(questionMessage, getFirstCompletelyVisibleItemPosition() == 0)
                    checkGdprAndStartNewConversation(salesIQChat, questionMessage, false)
                } else {
                    salesIQChat?.setDraft("")
                    salesIQChat?.status = 5
                    salesIQChat?.question = message
                    CursorUtility.syncConversation(salesIQChat)
                    val questionMessage =
                        MessagesUtil.getNewMessageInstance(salesIQChat, message, LDChatConfig.getServerTime(), LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName(), null, Message.Type.Question, Message.Status.Sent)
                            ?.copy(respondedMessage = respondedMessage)
                    questionMessage?.let {
                        chatViewModel.addMessageBlocking(it)
                    }
                    handlePreChatForm(true)
                }
            }
        }
    }
}
