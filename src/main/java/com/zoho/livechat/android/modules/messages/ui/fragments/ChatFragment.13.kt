package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Intent
import android.text.TextWatcher
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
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
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import java.util.UUID

class ChatFragment : BaseFragment(), View.OnClickListener,
    TextWatcher, MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener,
    MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener,
    ChatWaitingTimerListener {

    private lateinit var chatViewHolder: ChatViewHolder

    private var currentChatId: String? = null
    private var currentConversationId: String? = null

    private var departmentId: String? = null
    private var departmentName: String? = null

    private var isTriggeredChat = false

    private var salesIQChat: SalesIQChat? = null

    private var predictedMessage = ""
    private var canShowReOpenLayout = false

    companion object

    // Handles a message typed in the input box, depending on the current chat's status
    private fun handleSendButtonClickNoForm(
        enteredTextMessage: String
    ) {

        // Set only once here and never reset in this method, so any send from the input box
        // enables the reopen layout from then on.
        if (!canShowReOpenLayout) {
            canShowReOpenLayout = true
        }

        predictedMessage = ""

        var message: Message?

        if (salesIQChat == null) {

            // Create a new chat case
            val convId = currentConversationId ?: UUID.randomUUID().toString()
            // Placeholder chat id. A chat carrying it is later routed to
            // checkGdprAndStartNewConversation instead of being sent to an existing chat.
            val chid = currentChatId ?: "temp_chid"
            // Stored so that later sends reuse the same conversation id instead of generating a
            // new UUID.
            currentConversationId = convId

            chatViewModel.setAndRefreshCurrentConversationData(convId, chid)

            val chat = SalesIQChat(convId, chid, null, LDChatConfig.getServerTime(), 1)
            chat.deptid = departmentId
            chat.departmentName = departmentName
            chat.setTopSyncCompleted(true)

            chat.question = enteredTextMessage
            chat.lastmsgtime = LDChatConfig.getServerTime()

            // Without required GDPR consent the new chat is written to storage at once. Otherwise
            // it is only kept in salesIQChat until consent is handled.
            if (!LiveChatUtil.requireChatGDPRConsent()) {
                CursorUtility.syncConversation(chat)
            } else {
                salesIQChat = chat
            }

            showDepartmentListDialog(chat, enteredTextMessage, null)

            refreshChatList()
            handleBottomView()
        } else if (salesIQChat != null && salesIQChat!!.status == 2) {

            // Both dialog buttons clear the input and send. OK sends the masked text and cancel
            // sends the text as typed.
            if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurence(enteredTextMessage)) {

                MobilistenAlertDialog.display(
                    context,
                    null,
                    getString(R.string.livechat_gdpr_creditcardmask),
                    getString(R.string.livechat_gdpr_creditcardmask_ok),
                    { _, _ ->
                        chatViewHolder.msgEditText.setText("")
                        sendMessage(LiveChatUtil.getMaskedMessage(enteredTextMessage))
                    },
                    null,
                    getString(R.string.livechat_gdpr_creditcardmask_cancel),
                    { _, _ ->
                        chatViewHolder.msgEditText.setText("")
                        sendMessage(enteredTextMessage)
                    },
                    null,
                    null,
                    null,
                    false,
                    false
                )
            } else {
                validateAndSendMessage(enteredTextMessage)
            }
        } else if (salesIQChat != null && salesIQChat!!.status == 7) {

            chatViewHolder.msgEditText.setText("")
            handleProactiveReplyMessage(enteredTextMessage)

            refreshChatList()
            handleBottomView()

        } else if (salesIQChat != null && salesIQChat!!.status == 6) {

            chatViewHolder.msgEditText.setText("")
            handleTriggerReplyMessage(enteredTextMessage)

            refreshChatList()
            handleBottomView()

        } else if (salesIQChat != null && salesIQChat!!.status == 1 || salesIQChat != null && salesIQChat!!.status == 5 || salesIQChat != null && salesIQChat!!.status == 4 || salesIQChat != null && salesIQChat!!.status == 3) {

            // Statuses 4 and 3 always return after this block. When reopening is disabled nothing
            // is sent and the typed text stays in the input box.
            if (salesIQChat != null && salesIQChat!!.status == 4 || salesIQChat != null && salesIQChat!!.status == 3) {

                // Reopen the chat when reopening is enabled
                if (LiveChatUtil.isReopenEnabled()) {

                    setDefaultTitle()

                    salesIQChat?.draft = ""

                    salesIQChat?.attenderName = ""
                    salesIQChat?.attenderEmail = ""
                    salesIQChat?.attenderid = ""
                    salesIQChat?.attenderImgkey = ""

                    chatViewHolder.msgEditText.setText("")
                    LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
                    // The same server time is used for the reopen question message, the chat's
                    // lastmsgtime and the onReopenClick call, so all three agree.
                    val reopenTime = addReopenMessages(enteredTextMessage)

                    salesIQChat?.lastmsgtime = reopenTime
                    // Status is set back to 1 before the sync so the stored conversation is saved
                    // in its reopened state.
                    salesIQChat?.status = 1

                    CursorUtility.syncConversation(salesIQChat)

                    // The refreshchat broadcast is sent only when the application manager and its
                    // application are available.
                    val i = Intent("receivelivechat")
                    i.putExtra("message", "refreshchat")
                    i.putExtra("chid", salesIQChat?.chid)

                    ZohoSalesIQ.getApplicationManager()?.application?.let {
                        LocalBroadcastManager.getInstance(it).sendBroadcast(i)
                    }

                    salesIQChat?.chid?.let {
                        // The Feedback message from the earlier session is removed before the
                        // reopen request.
                        chatViewModel.deleteMessage(
                            it,
                            Message.Type.Feedback
                        )
                        onReopenClick(it, enteredTextMessage, reopenTime.toString())
                    }
                }
                return
            } else {

                salesIQChat?.draft = ""

                if (!LiveChatUtil.requireChatGDPRConsent()) {
                    CursorUtility.syncConversation(salesIQChat)
                }

                val messageCreationTime = LDChatConfig.getServerTime()
                val chid = salesIQChat?.chid
                // Stays null when the chat has no chid. Then the question becomes null and nothing
                // is sent on the existing-chat path.
                message = null
                if (salesIQChat != null && chid != null) {

                    message = Message.newInstance(
                        salesIQChat!!.convID,
                        salesIQChat?.visitorid,
                        chid,
                        Message.Type.Question,
                        Message.Status.Sending,
                        messageCreationTime,
                        "",
                        enteredTextMessage,
                        messageCreationTime,
                        messageCreationTime,
                        LiveChatUtil.getAnnonID(),
                        LiveChatUtil.getVisitorName()
                    )
                }

                salesIQChat?.question = message?.content

                // Create a new chat case
                if (salesIQChat?.chid.equals(
                        "temp_chid",
                        ignoreCase = true
                    ) || salesIQChat?.isTriggeredChat == true
                ) {
                    // Placeholder or triggered chats have no started conversation yet, so the
                    // message starts one instead of being sent directly.
                    checkGdprAndStartNewConversation(salesIQChat, message, true)
                } else {
                    chatViewHolder.msgEditText.setText("")
                    if (message != null) {
                        sendMessage(salesIQChat, message)
                    }
                }
            }

        }
    }

    /**
     * Adds a ReopenQuestion message stamped with the current server time and returns that time for
     * the caller to reuse.
     */
    private fun addReopenMessages(enteredMessage: String): Long {

        val reopenTime = LDChatConfig.getServerTime()
        val reopenQuestionMessage = MessagesUtil.getNewMessageInstance(
            salesIQChat,
            enteredMessage,
            reopenTime,
            LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(),
            null,
            Message.Type.ReopenQuestion,
            Message.Status.Sending
        )
        reopenQuestionMessage?.let {
            // The second argument is true only when the first completely visible item is at
            // position 0.
            chatViewModel.addMessageAsync(it, getFirstCompletelyVisibleItemPosition() == 0)
        }

        return reopenTime
    }
}
