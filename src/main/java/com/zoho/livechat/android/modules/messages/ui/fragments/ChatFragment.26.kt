package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.google.gson.JsonObject
import com.zoho.livechat.android.R
import com.zoho.livechat.android.api.MissedVisitor
import com.zoho.livechat.android.comm.SendFormMessageAPI
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.DeviceConfig.isConnectedToInternet
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.ChatWaitingTimer
import com.zoho.livechat.android.ui.EndChatTimer
import com.zoho.livechat.android.ui.QueueTimer
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.DepartmentsUtil.getDepartmentEntity
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.LiveChatUtil.getAVUID
import com.zoho.livechat.android.utils.LiveChatUtil.getAnnonID
import com.zoho.livechat.android.utils.LiveChatUtil.getChat
import com.zoho.livechat.android.utils.LiveChatUtil.getChatConsentConfig
import com.zoho.livechat.android.utils.LiveChatUtil.getChatWaitingTime
import com.zoho.livechat.android.utils.LiveChatUtil.getInteger
import com.zoho.livechat.android.utils.LiveChatUtil.getVisitorName
import com.zoho.livechat.android.utils.LiveChatUtil.requireChatGDPRConsent
import com.zoho.salesiqembed.ktx.emptyString
import com.zoho.salesiqembed.ktx.fromJsonSafe
import com.zoho.salesiqembed.ktx.hide
import com.zoho.salesiqembed.ktx.isNotNull
import java.util.Hashtable

internal class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener,
    QueueTimerListener, ChatWaitingTimerListener {

    @JvmField
    var currentChatId: String? = null

    var salesIQChat: SalesIQChat? = null
        internal set


    @JvmField
    var queueTimer: QueueTimer? = null

    @JvmField
    var waitingTimer: ChatWaitingTimer? = null

    @JvmField
    var endChatTimer: EndChatTimer? = null

    private var currentSuggestionsLayout: View? = null

    lateinit var chatViewHolder: ChatViewHolder

    lateinit var chatViewModel: ChatViewModel

    override fun onFormMessageSkip() {
        if (isConnectedToInternet()) {
            if (chatViewHolder.msgEditText.isNotNull()) LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
            salesIQChat?.draft = ""
            salesIQChat?.lastmsgtime = LDChatConfig.getServerTime()
            CursorUtility.syncConversation(salesIQChat)
            chatViewHolder.msgEditText.setText("")

            // The time is one past the current server time and the status is already Sent; meta
            // marks it as a form message ("form_msg" = true).
            val message = getNewMessageInstance(salesIQChat, "-", LDChatConfig.getServerTime() + 1, status = Message.Status.Sent)?.copy(meta = getGson().fromJsonSafe(JsonObject().also { it.addProperty("form_msg", true) }, Message.Meta::class.java))
            if (message.isNotNull()) {
                chatViewModel.addMessageAsync(message, getFirstCompletelyVisibleItemPosition() == 0)
                // A skip is sent as the text "-" with meta type "skip", using the id of the local
                // message added above.
                SendFormMessageAPI(salesIQChat, getAVUID(), "-", message.id).apply {
                    meta = Hashtable().also {
                        it["type"] = "skip"
                        it["value"] = "-"
                    }
                }.apply {
                    formMessageAPIListener = this@ChatFragment
                }.start()
            }
        } else {
            Toast.makeText(context, R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show()
        }
    }

    private fun getNewMessageInstance(chat: SalesIQChat?, message: String, messageTime: Long = LDChatConfig.getServerTime(), messageType: Message.Type = Message.Type.Text, status: Message.Status = Message.Status.Sending): Message? {
        // Returns null when there is no chat, so the caller adds and sends nothing.
        return if (chat != null) chat.run {
            Message.newInstance(convID, visitorid, chid, messageType, status, messageTime, "", message, messageTime, messageTime, getAnnonID(), getVisitorName())
        } else null
    }

    override fun onDepartmentSelection(department: Department) {
        if (requireChatGDPRConsent()) {
            // The chat starts only from the consent dialog's callback, after consent is stored and
            // synced.
            askGdprConsentPopUp("") { di: DialogInterface?, i: Int ->
                currentSuggestionsLayout.hide()
                setChatConsentAcceptedAndSyncConversation()
                startChat(department)
            }
        } else {
            startChat(department)
        }

    }

    private fun startChat(department: Department) {
        if (isConnectedToInternet() && salesIQChat.isNotNull()) {
            if (chatViewHolder.msgEditText.isNotNull()) LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
            salesIQChat?.deptid = department.id
            salesIQChat?.departmentName = department.name
            CursorUtility.syncConversation(salesIQChat)

            val serverTime = LDChatConfig.getServerTime()
            // The department name becomes the visible message text and the form value sent to the
            // server.
            val message = Message.newInstance(salesIQChat!!.convID, salesIQChat?.visitorid, salesIQChat!!.chid, Message.Type.Text, Message.Status.Sending, serverTime, "", department.name, serverTime, serverTime, getAnnonID(), getVisitorName())
            chatViewModel.addMessageAsync(message, getFirstCompletelyVisibleItemPosition() == 0)
            SendFormMessageAPI(salesIQChat, getAVUID(), department.name, message.id).apply { formMessageAPIListener = this@ChatFragment }.start()
        } else {
            Toast.makeText(context, R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCampaignSuggestionSelection(text: String, selection: Boolean) {
        if (isConnectedToInternet()) {
            if (chatViewHolder.msgEditText.isNotNull()) LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
            val messageTime = LDChatConfig.getServerTime()
            val message = MessagesUtil.getNewMessageInstance(salesIQChat, text, messageTime, getAnnonID(), getVisitorName(), "", Message.Type.Text, Message.Status.Sending)
            if (message.isNotNull()) chatViewModel.addMessageAsync(message, getFirstCompletelyVisibleItemPosition() == 0)
            val tempChatId = DeviceConfig.getPreferences()?.getString("proactive_chid", null)
            // Chat lookup order: the stored "proactive_chid" (only while a proactive form context
            // is started), then "temp_chid", then currentChatId, then "trigger_temp_chid".
            val chat: SalesIQChat? = if (tempChatId.isNotNull() && LiveChatUtil.isProActiveFormContextStarted()) getChat(tempChatId!!) else null
            var salesIqChat = chat ?: getChat("temp_chid")
            // The selection goes as "true" or "false"; with no message, this returns before any
            // request.
            val apiObject = SendFormMessageAPI(salesIqChat ?: getChat(currentChatId ?: "trigger_temp_chid"), getAVUID(), selection.toString(), message?.id ?: return)
            apiObject.formMessageAPIListener = this
            apiObject.start()
        } else {
            Toast.makeText(context, R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same fallback order as a suggestion selection: the given id, "temp_chid", currentChatId,
     * then "trigger_temp_chid".
     */
    override fun onFormComplete(chatId: String) {
        salesIQChat = getChat(chatId)
        if (salesIQChat == null) salesIQChat = getChat("temp_chid")
        if (salesIQChat == null) salesIQChat = getChat(currentChatId ?: "trigger_temp_chid")
        if (salesIQChat.isNotNull()) salesIQChat.apply {
            val department = getDepartmentEntity(salesIQChat?.deptid)
            when {
                // A chat with status 7 joins proactively, after the chat consent check.
                this?.status == 7 -> checkChatConsentAndCallJoinProactive(salesIQChat, getChatConsentConfig())
                // Unavailable department with a positive waiting time sends an offline request
                // instead of starting the chat.
                !department.isAvailable && getChatWaitingTime() > 0L -> makeOfflineRequest(salesIQChat!!.chid)
                else -> {
                    // Joins proactively only for a real chat id (not "temp_chid",
                    // case-insensitive) that is not triggered and differs from its convID;
                    // otherwise a new conversation starts with the stored question for this chid.
                    if (salesIQChat?.chid.isNotNull() && !salesIQChat?.chid.equals("temp_chid", true) && (salesIQChat != null && !salesIQChat!!.isTriggeredChat && salesIQChat!!.chid != salesIQChat?.convID)) {
                        makeJoinProactiveRequest(salesIQChat)
                    } else {
                        checkGdprAndStartNewConversation(salesIQChat, chatViewModel.getQuestionBlocking(salesIQChat!!.chid), false)
                    }
                }
            }
        }
    }

    override fun onFormDepartmentSelected(department: Department, chatId: String) {
        if (isConnectedToInternet()) {
            salesIQChat = getChat(chatId)
            if (salesIQChat == null) salesIQChat = getChat("temp_chid")
            if (salesIQChat == null) salesIQChat = getChat(currentChatId ?: "trigger_temp_chid")
            // No local message backs a department picked inside a form, so the message id is
            // empty.
            val apiObject = SendFormMessageAPI(salesIQChat, getAVUID(), department.name, emptyString())
            apiObject.formMessageAPIListener = this
            apiObject.start()
            refreshChatList()
        } else {
            Toast.makeText(context, R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show()
        }
    }

    fun handleEndChatStartTimer(startTime: Long, endTime: Int) {
        if (LiveChatUtil.getTimeRemaining(startTime, endTime) > 0) {
            // Only a positive remaining time replaces the timer; otherwise any running end-chat
            // timer is kept.
            if (endChatTimer.isNotNull()) endChatTimer?.cancel()
            // Seconds to milliseconds with one-second ticks, e.g. 30 s remaining gives a 30000 ms
            // timer.
            endChatTimer = EndChatTimer(LiveChatUtil.getTimeRemaining(startTime, endTime) * 1000, 1000)
            endChatTimer?.addListener(this)
            endChatTimer?.start()
        }
    }

    /**
     * Handle queue timer.
     *
     * @param startTime the start time
     * @param endTime   the end time
     */
    private fun handleQueueTimer(startTime: Long, endTime: Int) {
        val remainingTime = LiveChatUtil.getTimeRemaining(startTime, endTime)
        if (queueTimer.isNotNull()) queueTimer?.cancel()
        // An already expired queue finishes at once, yet a timer is still created below with its
        // duration clamped to 0.
        if (remainingTime < 0) this.onQueueFinish()
        this.queueTimer = QueueTimer(if ((remainingTime * 1000) >= 0) remainingTime * 1000 else 0L, 1000L)
        this.queueTimer?.addListener(this)
        this.queueTimer?.start()
    }


    internal fun handleWaitingTimer(startTime: Long, endTime: Long) {
        // endTime goes through getInteger because getTimeRemaining takes an Int end time.
        val windDownTime = getInteger(endTime)
        val timeRemaining = LiveChatUtil.getTimeRemaining(startTime, windDownTime)
        // The old timer is always cancelled, even when no new one starts.
        if (waitingTimer.isNotNull()) waitingTimer?.cancel()
        if (timeRemaining > 0) {
            // The timer carries the chid of the chat current at this moment.
            waitingTimer = ChatWaitingTimer(salesIQChat?.chid, timeRemaining * 1000, 1000).apply {
                addListener(this@ChatFragment)
                start()
            }
        } else if (salesIQChat.isNotNull() && (salesIQChat?.status != 2)) {
            MissedVisitor(salesIQChat?.visitorid, true).request()
        }
    }
}
