package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonObject
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.comm.SendFormMessageAPI
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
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
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ktx.fromJsonSafe
import com.zoho.salesiqembed.ktx.isNotNull
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements the listeners that this fragment's own calls hand it, such as the form message API,
 * which reports back here through FormMessageAPIListener.
 */
class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener,
    EndChatTimerListener,
    View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener,
    ChatWaitingTimerListener {

    lateinit var chatViewHolder:ChatViewHolder
    private var isTriggeredChat: Boolean = false
    private var predictedMessage:String = ""
    private var canShowReOpenLayout = false
    var salesIQChat:SalesIQChat? = null

    /**
     * Dispatches on salesIQChat.status. A null chat starts a new chat request. Status codes not
     * matched below do nothing, and the entered text stays in the box.
     */
    private fun handleSendButtonClick(enteredTextMessage: String) {
        // Once set, this flag stays true for the life of the fragment.
        if (!canShowReOpenLayout) {
            canShowReOpenLayout = true
        }
        predictedMessage = ""
        when {
            salesIQChat == null -> {
                handleNewChatRequest(enteredTextMessage)
                refreshChatList()
                handleBottomView()
            }

            salesIQChat?.status == 2 -> {
                // Only this branch checks for card numbers. Both dialog buttons clear the input
                // and send: OK sends the masked text, cancel sends the text unchanged.
                if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurence(
                        enteredTextMessage
                    )
                ) {
                    MobilistenAlertDialog.display(
                        context,
                        null,
                        getString(R.string.livechat_gdpr_creditcardmask),
                        getString(R.string.livechat_gdpr_creditcardmask_ok),
                        { _, _ ->
                            chatViewHolder.msgEditText.setText("")
                            sendMessage(LiveChatUtil.getMaskedMessage(enteredTextMessage))
                        },
                        cancelBtnLabel = getString(R.string.livechat_gdpr_creditcardmask_cancel),
                        cancelBtnClick = { _, _ ->
                            chatViewHolder.msgEditText.setText("")
                            sendMessage(enteredTextMessage)
                        })
                } else {
                    validateAndSendMessage(enteredTextMessage)
                }
            }

            salesIQChat?.status == 7 -> {
                handleProactiveReplyMessage(enteredTextMessage)
                refreshChatList()
                handleBottomView()
            }

            salesIQChat?.status == 6 -> {
                chatViewHolder.msgEditText.setText("")
                handleTriggerReplyMessage(enteredTextMessage)
                refreshChatList()
                handleBottomView()
            }

            // When reopen is disabled, nothing is sent and the input is left as typed.
            salesIQChat?.status == 4 || salesIQChat?.status == 3 -> {
                if (LiveChatUtil.isReopenEnabled()) {
                    setDefaultTitle()
                    salesIQChat?.draft = ""
                    salesIQChat?.attenderName = ""
                    salesIQChat?.attenderEmail = ""
                    salesIQChat?.attenderid = ""
                    salesIQChat?.attenderImgkey = ""
                    chatViewHolder.msgEditText.setText("")
                    // The returned id becomes both lastmsgtime and the message id passed to
                    // onReopenClick.
                    val id = addReopenMessages(enteredTextMessage)
                    salesIQChat?.lastmsgtime=id
                    // The status is set and synced before the broadcast, so receivers refreshing
                    // the chat read the reopened state.
                    salesIQChat?.status = 1
                    CursorUtility.syncConversation(salesIQChat)
                    val intent = Intent("receivelivechat")
                    intent.putExtra("message", "refreshchat")
                    intent.putExtra("chid", salesIQChat?.chid)
                    val application =ZohoSalesIQ.getApplicationManager()?.application
                    // With no application available, the refresh broadcast is skipped, but the
                    // local reopen still goes ahead.
                    if(application!=null) {
                        LocalBroadcastManager.getInstance(application)
                            .sendBroadcast(intent)
                    }
                    salesIQChat?.let {
                        // Without a chid, the attender fields and status are already reset, but no
                        // feedback removal or reopen request is made.
                        if(it.chid != null){
                            chatViewModel.deleteMessage(it.chid!!, Message.Type.Feedback)
                            onReopenClick(it.chid!!,enteredTextMessage,id.toString())
                        }
                    }
                }
            }

            // While a form context is active, text goes through validation and is sent as a form
            // message.
            salesIQChat?.status == 1 || salesIQChat?.status == 5 -> {
                if (LiveChatUtil.isFormContextStarted()) {
                    validateAndSendMessage(enteredTextMessage, true)
                } else {
                    salesIQChat?.draft = ""
                    salesIQChat?.question = enteredTextMessage
                    CursorUtility.syncConversation(salesIQChat)
                    chatViewHolder.msgEditText.setText("")
                    val time = LDChatConfig.getServerTime()
                    val instance = Message.newInstance(
                        convID = salesIQChat!!.convID,
                        userId = salesIQChat?.visitorid,
                        chid = salesIQChat!!.chid,
                        type = Message.Type.Text,
                        status = Message.Status.Sending,
                        msgTime = time,
                        respondTimeText = "",
                        content = enteredTextMessage,
                        lastmillisectime = time,
                        inserttime = time,
                        sid = LiveChatUtil.getAnnonID(),
                        senderName = LiveChatUtil.getVisitorName()
                    )

                    // Temporary or triggered chats have to be started as a new conversation first
                    if (salesIQChat?.chid.equals("temp_chid", true) || salesIQChat?.isTriggeredChat != false) {
                        // A null isTriggeredChat also takes this path. Only an explicit false
                        // together with a non-temp chid sends directly.
                        checkGdprAndStartNewConversation(salesIQChat, instance, true)
                    } else {
                        sendMessage(salesIQChat, instance)
                    }
                }
            }
        }
    }

    private fun validateAndSendMessage(
        enteredTextMessage: String?,
        isFormMessage: Boolean = false,
        validationCallback: ((Boolean) -> Unit)? = null
    ) {
        // The first message in the list supplies the validation rule. A null or empty list returns
        // silently, so nothing is sent and the callback never runs.
        val messages = chatViewModel.messagesStateFlow.value
        if (messages == null || messages.isEmpty()) return
        val question = messages[0]
        var isValid = true
        var errorMessage: String? = null
        val validation = question.meta?.displayCard?.validation
        // Null text skips validation and counts as valid.
        if (validation != null && enteredTextMessage != null) {
            isValid = validation.validate(enteredTextMessage)
            errorMessage = validation.error
        }
        // lifecycleScope cancels this work if the fragment is destroyed during the delay.
        lifecycleScope.launch {
            validateAndSendMessageAsync(
                validationCallback,
                isValid,
                enteredTextMessage,
                errorMessage,
                isFormMessage
            )
        }
    }

    private suspend fun validateAndSendMessageAsync(
        validationCallback: ((Boolean) -> Unit)? = null,
        isValid: Boolean,
        enteredTextMessage: String?,
        errorMessage: String?,
        isFormMessage:Boolean = false
    ) {
            delay(100)

            // The fragment may detach during the delay. Returning here also skips
            // validationCallback.
            if (!isAdded) return

            if (!isValid) {
                if (!errorMessage.isNullOrEmpty() && isAdded) {
                    // lifecycleScope runs on the main dispatcher, so myLooper is the main looper
                    // here.
                    Handler(Looper.myLooper()!!).post {
                        Toast.makeText(
                            ZohoSalesIQ.getApplicationManager()?.application,
                            errorMessage,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            } else {
                if (isFormMessage)
                    sendFormMessage(enteredTextMessage, true, null)
                else
                    sendMessage(enteredTextMessage)
            }
            // The callback gets the validation result whether or not anything was sent.
            validationCallback?.invoke(isValid)
    }

    /**
     * insertMessage adds a new local message. Otherwise the existing messageId is marked Sending
     * again. The same id goes to the API, for example "1700000000000" when taken from server time.
     */
    fun sendFormMessage(enteredTextMessage: String?, insertMessage: Boolean = false, messageId: Long?) {
        val id = messageId ?: LDChatConfig.getServerTime()
        if (insertMessage) {
            var message = MessagesUtil.getNewMessageInstance(
                salesIQChat,
                enteredTextMessage,
                id,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName(),
                null,
                Message.Type.Text,
                Message.Status.Sending
            )
            // Replaces meta with one flagged form_msg=true. A null message stays null and is not
            // inserted, but the API call below still runs.
            message = message?.copy(meta = gson.fromJsonSafe(
                JsonObject().apply { addProperty("form_msg",true) },
                Message.Meta::class.java
            ))
            if (message.isNotNull()) {
                chatViewModel.addMessageAsync(
                    message = message,
                    isLatest = getFirstCompletelyVisibleItemPosition() == 0
                )
            }
        } else {
            salesIQChat?.chid?.let {
                chatViewModel.updateMessageStatus(
                    it,
                    messageId.toString(),
                    Message.Status.Sending
                )
            }
        }

        // The cached form card's type decides which visitor field stores the text. Matching
        // ignores case, and a null or unknown type stores nothing.
        val salesIQFormMessage = SalesIQCache.getCurrentSalesIQFormMessage()
        val cardtype = salesIQFormMessage?.meta?.inputCard?.type

        if (cardtype != null) {
            when {
                cardtype.equals("visitor_name", true) -> {
                    val pref = MobilistenUtil.SharedPreferences.saveDataUseCase
                    pref.putString(PreferenceKey.VisitorName, enteredTextMessage)
                }

                cardtype.equals("visitor_email", true) -> {
                    ZohoLiveChat.Visitor.setEmail(enteredTextMessage)
                }

                cardtype.equals("visitor_phone", true) -> {
                    ZohoLiveChat.Visitor.setContactNumber(enteredTextMessage)
                }
            }
        }
        refreshChatList()
        val api = SendFormMessageAPI(salesIQChat, LiveChatUtil.getAVUID(), enteredTextMessage, id.toString())
        api.setFormMessageAPIListener(this)
        api.start()
    }

    companion object
}
