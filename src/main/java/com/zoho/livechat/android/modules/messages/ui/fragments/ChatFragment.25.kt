package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.Message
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
import com.zoho.livechat.android.utils.ManifestPermissionUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.livechat.android.utils.WavAudioRecorder
import com.zoho.salesiqembed.ktx.isNotNull
import java.io.File
import kotlin.math.abs

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher,
    MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener,
    FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {
    private var recordStarted: Boolean = false
    /**
     * Kotlin throws if this is read before assignment, so it must be registered before the first
     * ACTION_DOWN reaches onTouch.
     */
    private lateinit var microphonePermissionRequest: ActivityResultLauncher<String>
    private var wavAudioRecorder: WavAudioRecorder? = null
    private var recordAudioUri: Uri? = null
    private var audioRecordTouchStartX = 0
    private var audioRecordThresholdX = 0
    private var previousRecordedTime: Long? = null


    internal var salesIQChat: SalesIQChat? = null

    internal lateinit var chatViewHolder: ChatViewHolder

    /**
     * Set by onSuggestionClick for status 5 or 6. While non-null, cancelling the consent dialog in
     * doSendMessage does not put the text back into the input.
     */
    private var currentSuggestionsLayout: View? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (isMessageInputEmpty()) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Runtime permission checks apply only above API 22. Without the permission,
                    // the press is consumed and no recording starts, so the user has to press
                    // again once access is granted.
                    if (isNotNull(activity) && Build.VERSION.SDK_INT > 22 &&
                        (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                    ) {
                        if (ManifestPermissionUtil.containsBlockPermission(Manifest.permission.RECORD_AUDIO)) {
                            val alertDialog = ManifestPermissionUtil.showAndGetAlertDialog(
                                activity,
                                305,
                                resources.getString(R.string.livechat_permission_microphone)
                            )
                            // Closing the blocked-permission dialog in any way is reported to
                            // onActivityResult as request 305 with RESULT_CANCELED.
                            alertDialog.setOnDismissListener {
                                onActivityResult(
                                    305,
                                    Activity.RESULT_CANCELED,
                                    null
                                )
                            }
                            // Consume the press so no recording UI appears while the dialog is
                            // shown.
                            return true
                        } else {
                            microphonePermissionRequest.launch(Manifest.permission.RECORD_AUDIO)
                        }
                        return true
                    }
                    chatViewHolder.recordAudioParentView.visibility = View.VISIBLE

                    chatViewHolder.recordButtonIcon.setColorFilter(
                        ResourceUtil.getColorAttribute(
                            chatViewHolder.recordButtonIcon.context,
                            R.attr.siq_chat_input_active_recordiconcolor
                        ), PorterDuff.Mode.SRC_ATOP
                    )

                    chatViewHolder.inputParentLayout.visibility = View.INVISIBLE

                    audioRecordTouchStartX = event.rawX.toInt()

                    // Sliding a quarter of the display width cancels the recording. On a 1080 px
                    // wide display that is 270 px.
                    audioRecordThresholdX = DeviceConfig.getFullDisplayWidth() / 4

                    startRecording()

                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Snapshot the flag before stopRecording runs, so the send decision below uses
                    // the state at the moment of release, whatever stopRecording changes.
                    val isRecordStarted = recordStarted

                    stopRecording()
                    // Send only when recording had actually started and the timer reached at least
                    // 1. Shorter presses are discarded by the resets below.
                    if (isRecordStarted && recordAudioTimerCount >= 1) {
                        if (isNotNull(salesIQChat)) {
                            // A chat in status 4 never receives the recording; it is dropped and
                            // the view restored.
                            if (salesIQChat?.status == 4) {
                                resetRecordAudioView()
                                resetRecordAudioTimer()
                                return true
                            }
                        }

                        val file = recordAudioUri?.path?.let { File(it) }

                        file?.let {
                            MediaScannerConnection.scanFile(
                                activity,
                                arrayOf(it.absolutePath),
                                null
                            ) { _, _ ->
                            }
                        }

                        val type = MobilistenUtil.File.getMimeType(recordAudioUri)

                        val fileNameFromUri =
                            ImageUtils.getFileNameFromUri(
                                recordAudioUri
                            )


                        // The display name drops everything from the last underscore and adds
                        // ".mp3". For example, "rec_1712" becomes "rec.mp3", while a name with no
                        // underscore keeps its full length. The file on disk keeps the full name.
                        val finalSize = fileNameFromUri.lastIndexOf("_").let {
                            if (it < 0) {
                                fileNameFromUri.length
                            } else {
                                it
                            }
                        }



                        val fileName =
                            "${
                                fileNameFromUri.substring(0, finalSize)
                            }.mp3"


                        try {
                            // The target sits in the recording's own directory and is named
                            // fileNameFromUri. The recording is renamed onto it, so its length is
                            // read after the move. With no source file, a null file and size 0 are
                            // passed on. Any exception is only logged, and the view and timer are
                            // still reset below.
                            val srcFile = if (file != null) File(
                                "${file.parentFile?.absolutePath}/${fileNameFromUri}"
                            ) else null
                            srcFile?.createNewFile()
                            if (isNotNull(srcFile) && file != null && file.exists()) {
                                file.renameTo(srcFile)
                            }
                            shareFile(
                                null,
                                srcFile,
                                type,
                                srcFile?.length() ?: 0L,
                                fileName,
                                previousRecordedTime, true
                            )

                        } catch (e: Exception) {
                            LiveChatUtil.log(e)
                        }

                    }
                    resetRecordAudioTimer()
                    resetRecordAudioView()


                }

                MotionEvent.ACTION_MOVE -> {

                    if (isNotNull(wavAudioRecorder)) {
                        if ((event.rawX - event.rawX.toInt()) > 0.5f) {
                            wavAudioRecorder?.animate = false
                        } else {
                            wavAudioRecorder?.animate = true
                        }
                    }

                    // Positive when the finger has moved toward the start of the row (leftwards)
                    // from where the press began.
                    val x = (audioRecordTouchStartX - event.rawX).toInt()

                    val isRtl = MobilistenUtil.isRtl()
                    if ((isRtl && x < 0) || !isRtl) {
                        if (x > 0) {
                            chatViewHolder.recordCancelLayout.x = -x.toFloat()
                            // The cancel row fades as the slide grows. With a threshold of 270, a
                            // slide of 135 gives alpha 0.5, and a slide of 270 or more gives alpha
                            // of 0 or less, which cancels.
                            val alpha =
                                (audioRecordThresholdX - abs(x)).toFloat() / audioRecordThresholdX

                            // Sliding past the threshold (or a closed chat) cancels the recording
                            if (alpha <= 0.0f || (isNotNull(salesIQChat) && salesIQChat?.status == 4)) {
                                // Already stopped, so skip the vibration and a second stop.
                                if (!recordStarted) {
                                    return true
                                }
                                try {
                                    if (isNotNull(activity)) {
                                        // VibrationEffect needs API 26. Older devices use
                                        // vibrate(long) with the same 150 ms. The amplitude of 10
                                        // is on the 1–255 scale.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            (activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(
                                                VibrationEffect.createOneShot(
                                                    150,
                                                    10
                                                )
                                            )
                                        } else {
                                            val vibrator =
                                                activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                                            vibrator.vibrate(150)
                                        }
                                    }
                                } catch (e: Exception) {
                                    LiveChatUtil.log(e)
                                }
                                stopRecording()
                                resetRecordAudioTimer()
                                // Build a synthetic ACTION_UP at (0,0) and send it to sendLayout,
                                // so the release branch runs and resets the recording view as if
                                // the finger had lifted.
                                val motionEvent = MotionEvent.obtain(
                                    SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis() + 100,
                                    MotionEvent.ACTION_UP,
                                    0f,
                                    0f,
                                    0
                                )
                                chatViewHolder.sendLayout.dispatchTouchEvent(
                                    motionEvent
                                )
                                return true
                            }
                            chatViewHolder.recordCancelLayout.alpha = alpha
                            return true
                        }
                    }
                    // No slide in the cancel direction, so the cancel row snaps back to its
                    // resting place at full opacity.
                    chatViewHolder.recordCancelLayout.x = 0f
                    chatViewHolder.recordCancelLayout.alpha = 1.0f
                }

                else -> {

                }
            }

            // While the input is empty, every event is consumed so the button acts only as a
            // record control.
            return true
        }
        // With typed text present, the event is left to the view, so the normal send click runs.
        return false
    }

    override fun doSendMessage(
        message: String,
        repliedMessageType: Message.Type?,
        repliedMessage: Any?,
        repliedMessageSenderId: String?
    ) {
        // A reply context is built only if at least one of the three reply fields is non-null.
        val respondedMessage =
            if (repliedMessageType == null && repliedMessage == null && repliedMessageSenderId == null) null else Message.RespondedMessage(
                repliedMessageType,
                repliedMessage,
                repliedMessageSenderId
            )
        if (salesIQChat != null) {
            chatViewHolder.msgEditText?.let {
                LiveChatUtil.hideKeyboard(it)
            }
            // Status 2 sends at once. Status 6 goes through the trigger path, after consent if
            // consent is required. Any other status sends nothing.
            if (salesIQChat?.status == 2) {
                sendMessage(message, respondedMessage)
            } else if (salesIQChat?.status == 6) {
                if (LiveChatUtil.requireChatGDPRConsent()) {
                    val gdprConsentChatMessage =
                        getString(R.string.livechat_gdpr_chatconsent)
                    val gdprConsentChatSpanLearnMoreText =
                        getString(R.string.livechat_gdpr_learnmore)
                    val urlString = LiveChatUtil.getChatConsentPolicyUrl()
                    var mul =
                        SpannableString(gdprConsentChatMessage)
                    if (!TextUtils.isEmpty(urlString)) {
                        mul =
                            SpannableString("$gdprConsentChatMessage $gdprConsentChatSpanLearnMoreText")
                        val clickableSpan: ClickableSpan = DoSendMessageConsentSpan(urlString, this)
                        // The link covers only "learn more". It starts after the consent text and
                        // its separating space, so with 40 characters of consent text it spans
                        // index 41 to the end.
                        mul.setSpan(
                            clickableSpan,
                            gdprConsentChatMessage.length + 1,
                            mul.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        mul.setSpan(
                            ForegroundColorSpan(ResourceUtil.fetchAccentColor(activity)),
                            gdprConsentChatMessage.length + 1,
                            mul.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                    MobilistenAlertDialog.display(
                        context,
                        getString(R.string.livechat_gdpr_chatconsent_title),
                        mul, getString(R.string.livechat_gdpr_chatconsent_accept), { _, _ ->
                            setChatConsentAcceptedAndSyncConversation()
                            if (respondedMessage!=null)
                            {
                                handleTriggerReplyMessage(message,respondedMessage)
                            }
                            else
                            {
                                handleTriggerReplyMessage(message)
                            }
                            refreshChatList()
                        }, null,
                        getString(R.string.livechat_gdpr_chatconsent_decline), null,
                        ResourceUtil.getColorAttribute(context, R.attr.siq_chillie_red),
                        { _: DialogInterface ->
                            // Restore the typed text when the consent dialog is cancelled
                            if (currentSuggestionsLayout == null) {
                                // Puts the typed message back only when it came from the input
                                // field rather than a suggestion.
                                setMessageInputFieldText(chatViewHolder.msgEditText, message)
                            }
                        }
                    )
                } else {
                    if (respondedMessage!=null)
                    {
                        handleTriggerReplyMessage(message,respondedMessage)
                    }
                    else
                    {
                        handleTriggerReplyMessage(message)
                    }
                    refreshChatList()
                }
            }
        }
    }

    override fun onSuggestionClick(
        suggestionsLayout: View,
        message: String,
        respondedMessageType: Message.Type?,
        respondedMessage: String?,
        respondedMessageSenderId: String?
    ): Boolean {
        val respondedMessageForHandleTriggerReply =
            if (respondedMessageType == null && respondedMessage == null && respondedMessageSenderId == null) null else Message.RespondedMessage(
                respondedMessageType,
                respondedMessage,
                respondedMessageSenderId
            )
        if (salesIQChat != null) {
            chatViewHolder.msgEditText?.let {
                LiveChatUtil.hideKeyboard(it)
            }
            // Only this direct send returns true. Every other branch returns false, even when the
            // message was handled.
            if (salesIQChat?.status == 2) {
                sendMessage(message, respondedMessageForHandleTriggerReply)
                return true
            } else if (salesIQChat?.status == 6 || salesIQChat?.status == 5) {
                // Remembered so that a later consent cancel in doSendMessage knows the text came
                // from a suggestion.
                currentSuggestionsLayout = suggestionsLayout
                // With forms disabled, the trigger reply is sent without a consent prompt and
                // without refreshing the chat list.
                if (!LiveChatUtil.isFormEnabled()) {
                    if(respondedMessageForHandleTriggerReply!=null)
                    {
                        handleTriggerReplyMessage(message,respondedMessageForHandleTriggerReply)
                    }
                    else
                    {
                        handleTriggerReplyMessage(message)
                    }
                } else {
                    if (LiveChatUtil.requireChatGDPRConsent()) {
                        val gdprConsentChatMessage =
                            getString(R.string.livechat_gdpr_chatconsent)
                        val gdprConsentChatSpanLearnMoreText =
                            getString(R.string.livechat_gdpr_learnmore)
                        val urlString = LiveChatUtil.getChatConsentPolicyUrl()
                        var mul = SpannableString(gdprConsentChatMessage)
                        if (!TextUtils.isEmpty(urlString)) {
                            mul =
                                SpannableString("$gdprConsentChatMessage $gdprConsentChatSpanLearnMoreText")
                            val clickableSpan: ClickableSpan =
                                SuggestionConsentSpan(urlString, this)
                            mul.setSpan(
                                clickableSpan,
                                gdprConsentChatMessage.length + 1,
                                mul.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                            mul.setSpan(
                                ForegroundColorSpan(ResourceUtil.fetchAccentColor(activity)),
                                gdprConsentChatMessage.length + 1,
                                mul.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                        MobilistenAlertDialog.display(
                            context, getString(R.string.livechat_gdpr_chatconsent_title),
                            mul,
                            getString(R.string.livechat_gdpr_chatconsent_accept),
                            { dialogInterface, i ->
                                chatViewHolder.inputParentLayout.show()
                                if (respondedMessageForHandleTriggerReply!=null)
                                {
                                    handleTriggerReplyMessage(
                                        message,
                                        respondedMessageForHandleTriggerReply
                                    )
                                }
                                else
                                {
                                    handleTriggerReplyMessage(message)
                                }
                                refreshChatList()
                            }, null,
                            getString(R.string.livechat_gdpr_chatconsent_decline), null,
                            ResourceUtil.getColorAttribute(context, R.attr.siq_chillie_red)
                        )
                    } else {
                        if (respondedMessageForHandleTriggerReply!=null)
                        {
                            handleTriggerReplyMessage(
                                message,
                                respondedMessageForHandleTriggerReply
                            )
                        }
                        else
                        {
                            handleTriggerReplyMessage(message)
                        }
                        refreshChatList()
                    }
                }
            }
        }
        return false
    }

}
