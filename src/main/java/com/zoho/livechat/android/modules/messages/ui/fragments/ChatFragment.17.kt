package com.zoho.livechat.android.modules.messages.ui.fragments

import android.text.TextWatcher
import android.view.View
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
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
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ktx.isNotNull

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher,
    MessagesItemClickListener, EndChatTimerListener,
    View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener,
    ChatWaitingTimerListener {

    companion object {
        private const val PROACTIVE_QUESTION_TIME_KEY = "proactive_question_time"
    }

    private lateinit var chatViewHolder: ChatViewHolder

    private var salesIQChat: SalesIQChat? = null

    fun handleProactiveReplyMessage(message: String, messageStringResourceId: Int?) {
        // While a form is mid-way, a proactive reply only brings up the alert dialog and nothing
        // is sent or stored.
        if (LiveChatUtil.isFormContextStarted() && LiveChatUtil.isFormEnabled()) {
            showFormAlertDialog()
            return
        }

        val serverTime = LDChatConfig.getServerTime()
        // A chat with no question yet takes this message as its question, so it is sent as
        // Message.Type.Question rather than Text.
        val isQuestionUnanswered = salesIQChat?.question.isNullOrEmpty()

        if (isQuestionUnanswered) {
            DeviceConfig.getPreferences()?.edit()
                ?.apply {
                    putString(PROACTIVE_QUESTION_TIME_KEY, serverTime.toString())
                    // Inside the scope block this no-argument call resolves to Editor.apply(),
                    // which commits the edit.
                    apply()
                }
            salesIQChat?.question = message
        }

        val newMessage: Message? = MessagesUtil.getNewMessageInstance(
            salesIQChat,
            message,
            serverTime,
            LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(),
            "",
            if (isQuestionUnanswered) Message.Type.Question else Message.Type.Text,
            Message.Status.Sent,
            messageStringResourceId
        )

        //Check for chat form, if enabled, continue logic
        if (LiveChatUtil.isFormEnabled()) {
            //Skip the form flow when a department is already set and the form only suggests departments
            val hasDepartmentOnlyForm = salesIQChat.isNotNull()
                && salesIQChat?.deptid.isNotNull()
                && LiveChatUtil.hasOnlyDepartmentsSuggestions(SalesIQCache.getSalesIQForm())

            //Current form message asks for more than a department
            if (!hasDepartmentOnlyForm
                && !LiveChatUtil.hasOnlyDepartmentsSuggestions(SalesIQCache.getCurrentSalesIQFormMessage())
            ) {
                salesIQChat?.draft = ""
                // Status is 1 when the form has no fields and 7 otherwise, using the same check as
                // the branch below.
                salesIQChat?.status = if (SalesIQCache.isNoFormFields()) 1 else 7
                CursorUtility.syncConversation(salesIQChat)
                if (SalesIQCache.isNoFormFields()) {
                    chatViewHolder.msgEditText.setText("")
                    newMessage?.let {
                        chatViewModel.addMessageBlocking(it)
                    }
                    // The flag is cleared before joining, so a later reply does not repeat this
                    // path.
                    SalesIQCache.setNoFormFields(false)
                    // Index 0 needs at least one valid department, and the cast needs that entry
                    // to be a Department.
                    val department: Department = DepartmentsUtil.getValidDepartments(
                        false,
                        null,
                        salesIQChat?.convID
                    )[0] as Department

                    salesIQChat?.deptid = department.id
                    salesIQChat?.departmentName = department.name
                    // Synced again so the department chosen here is stored along with the earlier
                    // status change.
                    CursorUtility.syncConversation(salesIQChat)
                    makeJoinProactiveRequest(salesIQChat)
                    return
                }

                if (LiveChatUtil.isProActiveFormContextStarted() && message.isNotNull()) {
                    validateAndSendMessage(message, true) { success ->
                        if (success) {
                            // The input is cleared only on success, so the typed text stays if
                            // validation fails.
                            chatViewHolder.msgEditText.setText("")
                        }
                    }
                } else {
                    chatViewHolder.msgEditText.setText("")
                    val sentMessage = newMessage?.copy(status = Message.Status.Sent)
                    sentMessage?.let {
                        chatViewModel.addMessageBlocking(it)
                    }
                    // This sets the flag checked above before the pre-chat form opens.
                    LiveChatUtil.setProActiveFormContextStarted()
                    handlePreChatForm(false)
                }
                return
            }
        }

        chatViewHolder.msgEditText.setText("")
        salesIQChat?.draft = ""
        salesIQChat?.status = 1
        newMessage?.let { message ->
            chatViewModel.addMessageBlocking(message)
        }

        // Reached when forms are off, or only a department is suggested and one is set.
        checkChatConsentAndCallJoinProactive(salesIQChat, LiveChatUtil.getChatConsentConfig())
    }
}
