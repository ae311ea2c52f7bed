package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.api.ChatTranscriptEmailExport
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.constants.SalesIQConstants
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog.setOnClickOutsideListener
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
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
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.toFormattedFileSize
import java.io.File
import java.util.ArrayList

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {
    private lateinit var chatViewHolder: ChatViewHolder
    lateinit var chatViewModel: ChatViewModel
    private var salesIQChat: SalesIQChat? = null
    private lateinit var botFileSelectionResultLauncher: ActivityResultLauncher<Intent>

    internal fun showFileUploadSizeExceededDialog(isBotFileUpload:Boolean = false, positiveButtonOnClickListener:DialogInterface.OnClickListener? = null){
        activity?.let {
            // The bot limit is 10485760 bytes (10 × 1024 × 1024) and the general limit is 50000000
            // bytes (decimal 50 MB). The dialog is skipped when the fragment has no activity.
            MobilistenAlertDialog.display(it, null, if(isBotFileUpload)getString(R.string.mobilisten_bot_file_upload_size_limit_exceeded, 10485760L.toFormattedFileSize()) else getString(R.string.mobilisten_file_upload_size_limit_exceeded, 50000000L.toFormattedFileSize()), getString(R.string.mobilisten_file_upload_dialog_error_select_text), positiveButtonOnClickListener, null, getString(R.string.mobilisten_file_upload_dialog_error_cancel_text))
        }
    }

    private fun showMinimumFilesLimitDialog(limit: Int, positiveButtonOnClickListener:DialogInterface.OnClickListener? = null) {
        MobilistenAlertDialog.display(context, null, String.format(getString(R.string.mobilisten_minimum_file_selection_limit_error), limit), getString(R.string.mobilisten_file_upload_dialog_error_select_text), positiveButtonOnClickListener, null, getString(R.string.mobilisten_file_upload_dialog_error_cancel_text))
    }

    private fun showMaximumFilesLimitExceededDialog(limit: Int, positiveButtonOnClickListener:DialogInterface.OnClickListener? = null){
        MobilistenAlertDialog.display(context, null, String.format(getString(R.string.mobilisten_maximum_file_selection_limit_error), limit), getString(R.string.mobilisten_file_upload_dialog_error_select_text), positiveButtonOnClickListener, null, getString(R.string.mobilisten_file_upload_dialog_error_cancel_text))
    }

    private fun sendMessage(chat: SalesIQChat?, message: Message) {
        // The message is sent only when both chid and visitorid are present, so the visitorid!!
        // below cannot throw. Otherwise the message is silently not sent.
        chat?.takeIf { it.chid.isNotNull() && it.visitorid.isNotNull() }?.run {
            chatViewModel.sendMessage(convID, chid, visitorid!!, message.content, message.messageType, message.id, message.attachment, message.extras, message.respondedMessage)
        }
    }

    override fun onMessageLongClick(message: Message) {
        showMessageActionsBottomSheet(message)
    }

    private fun showMessageActionsBottomSheet(message: Message) {
        // Focus is cleared from the input so it does not keep the keyboard up behind the sheet.
        chatViewHolder.msgEditText.clearFocus()
        messageActionsBottomSheetView.setChat(salesIQChat)
        messageActionsBottomSheetView.setMessage(message)
        // Edit, delete and reply are each offered only when the view model enables that action.
        messageActionsBottomSheetView.show(parentFragmentManager,
            "message_actions",
            chatViewModel.isActionEnabled(MessageAction.Edit),
            chatViewModel.isActionEnabled(MessageAction.Delete),
            chatViewModel.isActionEnabled(MessageAction.Reply)
        )
    }

    /**
     * Extensions that MimeTypeMap does not know are dropped. An empty or fully unknown list gives
     * an empty array.
     */
    private fun buildMimeTypes(allowedFileExtensions: List<String>): Array<String> {
        return allowedFileExtensions
            .map { extension -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) }
            .filterNotNull()
            .toTypedArray()
    }

    override fun onBotFileUploadCardClick(message: Message) {
        val inputCard = message.meta?.inputCard ?: return
        val allowedFileExtensions = inputCard.allowedFileExtensions ?: return

        val getFileFromStorageIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            putExtra(Intent.EXTRA_MIME_TYPES, buildMimeTypes(allowedFileExtensions))
            // Multiple selection is offered only when the card accepts more than one file. A limit
            // of 0 or 1 keeps the picker to a single file.
            if (inputCard.maximumLimit > 1) {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
            // ACTION_GET_CONTENT needs a type, so the wildcard is set here. EXTRA_MIME_TYPES
            // narrows the choice to the allowed extensions.
            type = "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }

        botFileSelectionResultLauncher.launch(getFileFromStorageIntent)
    }

    override fun onFileClick(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            activity?.let {
                FileProvider.getUriForFile(it, MobilistenUtil.getPackageName() + ".siqfileprovider", file)
            }
        } else {
            Uri.fromFile(file)
        }
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
            MimeTypeMap.getFileExtensionFromUrl(file.name)
        ) ?: "*/*"
        intent.setDataAndType(uri, if (mimeType.startsWith("text/")) "text/*" else mimeType)
        try {
            activity?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.livechat_messages_attachment_notopen, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onEmailTranscriptClick() {
        val alertDialogBuilder: AlertDialog.Builder? = context?.let { MobilistenAlertDialog.getAlertDialogBuilder(it) }
        val ll = LinearLayout(activity)
        ll.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val emailEditText = EditText(activity).apply {
            typeface = DeviceConfig.getRegularFont()
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(DeviceConfig.dpToPx(16f), DeviceConfig.dpToPx(16f), DeviceConfig.dpToPx(16f), 0)
            }
            if(ZohoLiveChat.Visitor.getEmail().isNotNull()){
                setMessageInputFieldText(this, ZohoLiveChat.Visitor.getEmail())
            }
        }
        ll.addView(emailEditText)
        alertDialogBuilder?.setView(ll)
        alertDialogBuilder?.setTitle(R.string.livechat_messages_email_dialog_title)
        alertDialogBuilder?.setPositiveButton(R.string.livechat_messages_email_send
        ) { dialog, whichButton ->
            LiveChatUtil.hideKeyboard(emailEditText)
            val value = emailEditText.text.toString()
            // The address must be non-blank and match the email pattern before a confirmation step
            // is shown. The transcript is requested only after that confirmation.
            if (value.trim().isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(value.trim()).find()) {
                MobilistenAlertDialog.display(context, null, getString(R.string.livechat_gdpr_emailconfirm, value), getString(R.string.livechat_gdpr_emailconfirm_send),
                    { dialog2: DialogInterface?, which: Int ->
                        ChatTranscriptEmailExport(salesIQChat?.chid, salesIQChat?.visitorid, ArrayList<String>().apply {
                            add(value)
                        },EmailTranscriptExportCallback(this) ).start()

                    }, null, getString(R.string.livechat_gdpr_emailconfirm_change), { _, _ ->
                        onEmailTranscriptClick()
                    })
            } else {
                Toast.makeText(context, R.string.livechat_messages_email_wrong, Toast.LENGTH_SHORT).show()
            }
        }
        // The builder is null when there is no context, and every call below then does nothing.
        val alertDialog = alertDialogBuilder?.create()
        alertDialog?.setOnClickOutsideListener(OutsideClickListener(emailEditText, alertDialog))
        alertDialog?.setOnShowListener {
            with(alertDialog){
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ResourceUtil.getColorAttribute(this@ChatFragment.context, R.attr.colorAccent))
            // The 80 ms delay lets the dialog finish showing before focus and the keyboard are
            // requested.
            ll.postDelayed({
                emailEditText.requestFocus()
                emailEditText.performClick()
                LiveChatUtil.showKeyboard(emailEditText)
            }, 80)
            }
        }
        alertDialog?.show()
    }


    internal fun showErrorDialog(chatId: String?, errorCode: Int) {
        // Errors for any chat other than the one on screen are ignored.
        if(salesIQChat.isNotNull() && salesIQChat?.chid == chatId){
            if (errorCode == SalesIQConstants.Error.Codes.INVALID_CONVERSATION_ID.code) {
                // The local copy of a conversation the server reports as invalid is removed before
                // the user is told.
                CursorUtility.deleteConversation(ZohoLiveChat.getApplicationManager()?.application?.contentResolver, LiveChatUtil.getString(salesIQChat?.visitorid), chatId, true, false)
            }
            // The caller may be off the main thread, so the dialog work is posted to the UI
            // thread.
            activity?.runOnUiThread {
                var errorMessage = ""
                var okBtnText = ""
                if (errorCode == SalesIQConstants.Error.Codes.INVALID_CONVERSATION_ID.code) {
                    errorMessage = getString(R.string.mobilisten_conversation_deleted)
                    okBtnText = getString(R.string.mobilisten_common_okay)
                    salesIQChat?.status = 4
                }
                // Only the invalid-conversation code fills in both texts, so every other error
                // code shows no dialog.
                if (errorMessage.isNotEmpty() && okBtnText.isNotEmpty()) {
                    if(view.isNotNull()){
                        LiveChatUtil.hideKeyboard(view)
                    }
                    // Both confirming and dismissing the dialog close the activity, because the
                    // conversation no longer exists.
                    showAlertDialog(errorMessage, okBtnText, { dialog1: DialogInterface?, id: Int ->
                        activity?.finish()
                    }) { _ ->
                        activity?.finish()
                    }
                }

            }

        }
    }
}
