package com.zoho.livechat.android.modules.messages.ui.fragments

import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import com.zoho.livechat.android.R
import com.zoho.livechat.android.api.CloseChat
import com.zoho.livechat.android.api.MissedVisitor
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.constants.SystemUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.livechat.android.utils.WavAudioRecorder
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.isNull
import java.io.File
import java.io.IOException

class ChatFragment :
    BaseFragment(),
    View.OnClickListener,
    TextWatcher,
    MessagesItemClickListener,
    EndChatTimerListener,
    View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {
    

    private lateinit var chatViewHolder: ChatViewHolder
    lateinit var chatViewModel: ChatViewModel
    private var salesIQChat: SalesIQChat? = null

    private var wavAudioRecorder: WavAudioRecorder? = null
    private var recordStarted: Boolean = false
    private var recordAudioUri: Uri? = null
    private var recordAudioStartTime: Long = 0
    private var recordAudioProgress: Int = 0
    private var recordAudioTimerStarted: Boolean = false
    private var recordAudioHandler: RecordAudioHandler? = null

    private var previousRecordedTime: Long? = null
    /**
     * Evaluated on first use and then cached for this fragment, so later changes to guest status,
     * theme or the audio attachment setting are not picked up until the fragment is recreated.
     */
    private val isFileSharingEnabledDelegate = lazy { !DeviceConfig.isGuestUser() && DeviceConfig.currentTheme?.isEsc?.equals("false", true) != true && !LiveChatUtil.isShareAudioAttachment() }
    private val isVoiceMessageEnabledDelegate = lazy { !DeviceConfig.isGuestUser() && DeviceConfig.currentTheme?.isEsc?.equals("false", true) != true && LiveChatUtil.isVoiceMessageEnabled() }

    /**
     * Always false while offline; with no chat yet, a visitor id and non-blank text are enough.
     */
    private fun canEnableSendButton(): Boolean {
        return if (!DeviceConfig.isConnectedToInternet()) false
        else {
            val canEnableSendButton = if (salesIQChat.isNotNull()) {
                var canEnableSendButton = chatViewHolder.msgEditText.text.toString().trim().isNotEmpty()
                if (canEnableSendButton) canEnableSendButton = !shouldHideInput()
                if (canEnableSendButton) {
                    val latestMessage = chatViewModel.messagesStateFlow.value?.firstOrNull()
                    if (latestMessage != null) {
                        // Applies when the newest message is a typing indicator, or a visitor-sent
                        // message while a form is running and the chat status is not 2. For
                        // example, a message with clientTime 10000 keeps send disabled until
                        // server time passes 40000.
                        if ((LiveChatUtil.isFormContextStarted() && salesIQChat?.status != 2 && getVisitorWmsId().isNotNull() && getVisitorWmsId().equals(latestMessage.sender, ignoreCase = true)) || latestMessage.isTyping == true) {
                            // Only allowed once the visitor's pending form message is older than 30 seconds
                            canEnableSendButton = getVisitorWmsId().isNotNull() && getVisitorWmsId().equals(latestMessage.sender, ignoreCase = true) && SalesIQCache.getCurrentSalesIQFormMessage().isNotNull() && (latestMessage.clientTime + 30000 < LDChatConfig.getServerTime())
                        }
                    }
                } else if (salesIQChat?.status == 1) {
                    // Reached when the text is blank or the input is hidden; for status 1 only the
                    // visitor id and non-blank text count, so a hidden input does not block
                    // sending.
                    canEnableSendButton = getVisitorWmsId().isNotNull() && chatViewHolder.msgEditText.text.toString().trim { it <= ' ' }.isNotEmpty()
                }
                canEnableSendButton
            } else {
                getVisitorWmsId().isNotNull() && chatViewHolder.msgEditText.text.toString().trim { it <= ' ' }.isNotEmpty()
            }
            // An edit whose text still equals the original content or comment keeps send disabled,
            // so unchanged edits are not resent.
            canEnableSendButton && chatViewModel.currentEditMessage.value?.content != chatViewHolder.msgEditText.text.toString() && chatViewModel.currentEditMessage.value?.comment != chatViewHolder.msgEditText.text.toString()
        }
    }
    private fun canEnableMic(): Boolean {
        return canEnableActionButton()
    }

    private fun canEnableActionButton(): Boolean {
        return if (!DeviceConfig.isConnectedToInternet()) false
        else {
            // Attachments and the mic stay off for the whole time a message is being edited.
            if (chatViewModel.currentEditMessage.value != null) false
            else {
                // Unless file sharing is allowed as the first message, a chat must exist and its
                // status must not be 3, 4, 6 or 7.
                var canEnable: Boolean = if (!SalesIQCache.canAllowFileSharingAsFirstMessage()) salesIQChat.isNotNull() && salesIQChat?.status != 7 && salesIQChat?.status != 6 && salesIQChat?.status != 3 && salesIQChat?.status != 4 else true
                if (canEnable) canEnable = !shouldHideInput()

                if (canEnable) {
                    // A running form with no visitor id yet blocks attachments even when no chat
                    // exists.
                    if (salesIQChat?.visitorid.isNull() && LiveChatUtil.isFormContextStarted()) {
                        canEnable = false
                    } else if (salesIQChat.isNotNull()) {
                        // Compared case-insensitively against the literal "temp_chid".
                        if ("temp_chid".equals(salesIQChat?.chid, ignoreCase = true)) {
                            canEnable = false
                        } else {
                            val latestMsg: Message? = chatViewModel.messagesStateFlow.value?.firstOrNull()
                            if (latestMsg?.isTyping == true) {
                                canEnable = false
                            }
                        }
                    }
                }
                canEnable
            }
        }
    }

    private fun isFileSharingEnabled() : Boolean {
        return isFileSharingEnabledDelegate.value
    }

    private fun isVoiceMessageEnabled(): Boolean {
        return isVoiceMessageEnabledDelegate.value
    }

    private fun canShowMic(): Boolean {
       // The mic only replaces the send button when the input is blank, no bot is attending,
       // nothing is being edited and the status is 2.
       return if (isMessageInputEmpty() && isVoiceMessageEnabled() && salesIQChat?.isBotAttender != true && chatViewModel.currentEditMessage.value == null) {
            salesIQChat?.status == 2
        } else false
    }

    private fun canShowActionButton(): Boolean {
        return if (isFileSharingEnabled() && salesIQChat?.isBotAttender != true) {
            salesIQChat?.status == 2
        } else false
    }

    private fun isMessageInputEmpty(): Boolean {
        return chatViewHolder.msgEditText.text.toString().trim { it <= ' ' }.isEmpty()
    }

    private fun startRecording() {
        recordStarted = true
        startRecordAudioTimer()
        // Set before the file is named, so the file name and this field carry the same server
        // time.
        previousRecordedTime = LDChatConfig.getServerTime()
        // Two starts within the same server millisecond reuse the same existing file. If creation
        // fails the error is only logged and the recorder is still pointed at this path.
        val outputFile = File(ImageUtils.fileCache.cacheDir, "Voice_note_${previousRecordedTime}.mp3")
        if (!outputFile.exists()) {
            try {
                outputFile.createNewFile()
            } catch (e: IOException) {
                LiveChatUtil.log(e)
            }
        }
        recordAudioUri = Uri.fromFile(outputFile)
        wavAudioRecorder = WavAudioRecorder.getInstance(chatViewHolder.recordAudioAnimView, activity)
        wavAudioRecorder?.setOutputFile(outputFile.absolutePath)
        wavAudioRecorder?.prepare()

        wavAudioRecorder?.setAnimate(true)
        wavAudioRecorder?.start()
    }

    private fun stopRecording() {
        stopRecordAudioTimer()
        recordStarted = false
        // Nulling the recorder makes a second stop call skip stop and release.
        if (wavAudioRecorder.isNotNull()) {
            wavAudioRecorder?.stop()
            wavAudioRecorder?.release()
            wavAudioRecorder = null
        }
    }

    private fun resetRecordAudioView() {
        setSendInputButtonState(false)
        chatViewHolder.recordCancelLayout.x = 0f
        chatViewHolder.recordCancelLayout.alpha = 1f
        chatViewHolder.recordAudioParentView.visibility = View.GONE
        chatViewHolder.inputParentLayout.visibility = View.VISIBLE
        // A zero duration snaps the scale back at once instead of animating.
        chatViewHolder.recordAudioAnimView.animate().scaleX(1f).setDuration(0).start()
        chatViewHolder.recordAudioAnimView.animate().scaleY(1f).setDuration(0).start()
    }

    private fun startRecordAudioTimer() {
        // Elapsed time is measured with the device clock, not the server time used in the file
        // name.
        recordAudioStartTime = System.currentTimeMillis()
        recordAudioProgress = 0
        recordAudioTimerStarted = true
        chatViewHolder.recordTimeView.text = ""
        // Message 0 drives the timer ticks; stopRecordAudioTimer removes the same message code.
        recordAudioHandler?.sendEmptyMessage(0)
    }

    private fun stopRecordAudioTimer() {
        recordAudioStartTime = 0
        recordAudioTimerStarted = false
        recordAudioHandler?.removeMessages(0)
    }

    /**
     * Only clears the values; pending handler ticks are not removed here.
     */
    private fun resetRecordAudioTimer() {
        recordAudioStartTime = 0
        recordAudioProgress = 0
        chatViewHolder.recordTimeView.text = ""
    }

    private fun getRecordAudioTimerCount(): Int {
        // Integer division truncates, so a progress of 125 gives 12.
        return recordAudioProgress / 10
    }

    private fun endChatConfirmation() {
        val msg = getString(R.string.livechat_messages_endchat_confirmation)
        val blackColorSpan = ForegroundColorSpan(ResourceUtil.getColorAttribute(context, android.R.attr.textColorPrimary))
        val spanmsg = SpannableStringBuilder(msg)
        spanmsg.setSpan(blackColorSpan, 0, msg.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        MobilistenAlertDialog.display(context, null, spanmsg, getString(R.string.mobilisten_chat_menu_option_end), { di, _ ->
            if (DeviceConfig.isConnectedToInternet()) {
                if(salesIQChat.isNotNull()) {
                    if(SystemUtil.istakescreenshot) {
                        SalesIQApplicationManager.removeAllScreenshotWindows()
                    }
                    // Status 2 closes the chat; any other status is reported as a missed visitor
                    // instead.
                    if(salesIQChat?.status == 2) {
                        CloseChat().request(salesIQChat?.visitorid)
                    } else {
                        MissedVisitor(salesIQChat?.visitorid, false).request()
                    }
                }
                activity?.invalidateOptionsMenu()
                di.dismiss()
            } else {
                Toast.makeText(
                    SalesIQApplicationManager.getCurrentActivity(),
                    R.string.livechat_common_nointernet,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }, ResourceUtil.getColorAttribute(context, R.attr.siq_chillie_red),
            getString(R.string.livechat_requestlog_negative_button))
    }

    private fun saveMessageDraft() {
        // No draft is kept for status 4 or while chat GDPR consent is still required.
        if(salesIQChat.isNotNull() && salesIQChat?.status != 4 && !LiveChatUtil.requireChatGDPRConsent()){
            salesIQChat?.draft = chatViewHolder.msgEditText.text.toString()
            chatViewModel.saveDraft(salesIQChat?.draft)
        }
    }
}
