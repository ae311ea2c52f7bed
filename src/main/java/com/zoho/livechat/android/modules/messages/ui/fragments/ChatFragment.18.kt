package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.constants.SystemUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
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
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ktx.containsReactions
import com.zoho.salesiqembed.ktx.fromJsonSafe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener, EndChatTimerListener,
    View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {

    private lateinit var chatViewHolder: ChatViewHolder

    private val takePictureResultLauncher : ActivityResultLauncher<Intent>

    private var salesIQChat: SalesIQChat? = null

    companion object

    private fun handlePreChatForm(submit: Boolean) {
        chatViewHolder.msgEditText.setText("")
        val salesIQFormMessage = SalesIQCache.getCurrentSalesIQFormMessage()
        val currentTime = LDChatConfig.getServerTime()
        // Message times come from server time so that greeting and form sort in order: with a
        // server time of 1000, the question or greeting gets 1001 and the inline form 1002.
        var questionId = currentTime + 1
        var formMessageMeta = salesIQFormMessage?.meta?.let { MessagesUtil.getMessageMetaForForm(salesIQChat?.convID, it) }
        formMessageMeta = formMessageMeta?.copy(showChatConfirmation = true)

        var questionMessage = Message.newInstance(
            salesIQChat!!.convID,
            salesIQChat?.visitorid,
            salesIQChat!!.chid,
            Message.Type.Text,
            Message.Status.Sent,
            questionId,
            "",
            salesIQFormMessage?.message,
            questionId,
            questionId,
            null,
            null,
            formMessageMeta,
            salesIQFormMessage?.stringResourceId
        )
        if (salesIQFormMessage != null) {
            var botName : String? = null
            var isBotMessage = false
            var attenderId : String? = null
            // Attender details are used only when submitting. Before that, the message always
            // comes from the form sender.
            if (submit && salesIQChat != null) {
                botName = salesIQChat?.attenderName
                isBotMessage = salesIQChat!!.isBotAttender
                attenderId = salesIQChat?.attenderid
            }
            // The trim predicate treats spaces and control characters as blank, so a
            // whitespace-only id also falls back to "form_sender".
            if (attenderId == null || attenderId.trim { it <= ' ' }.isEmpty()) attenderId = "form_sender"
            if (botName == null || botName.trim { it <= ' ' }.isEmpty()) botName = salesIQFormMessage.displayName
            // Display name falls back from the chat attender (only on submit) to the form
            // message's name, then to the localized default.
            if (botName == null || botName.trim { it <= ' ' }.isEmpty()) botName = getString(R.string.livechat_messages_prechatform_introduction_name)
            if (salesIQChat?.status != 7) {
                LiveChatUtil.setFormContextStarted()
            }
            questionMessage = questionMessage.copy(
                sender = attenderId,
                displayName = Message.DisplayName(botName, botName.containsReactions()),
                isBot = isBotMessage
            )
            // A question message is added only when the meta has suggestions or an input card.
            // Otherwise nothing is added, but the draft is still loaded.
            if (salesIQFormMessage.meta?.suggestions != null) {
                chatViewModel.addMessageAsync(questionMessage, getFirstCompletelyVisibleItemPosition()==0)
            } else if (salesIQFormMessage.meta?.inputCard != null) {
                questionMessage = questionMessage.copy(messageType = Message.Type.Text, id = questionId.toString(), uniqueID = questionId.toString(), clientTime = questionId, serverTime = questionId, meta = formMessageMeta)
                chatViewModel.addMessageAsync(questionMessage, getFirstCompletelyVisibleItemPosition()==0)
            }
            chatViewModel.loadDraftIntoConversation()
        } else {
            // Only one department to choose from: start the conversation right away
            if (LiveChatUtil.hasOnlyDepartmentsSuggestions(SalesIQCache.getSalesIQForm()) && LiveChatUtil.hasOnlySingleDepartment(SalesIQCache.getSalesIQForm(), submit, salesIQChat?.convID)) {
                // In this branch the form message is always null, so no question message is
                // passed. The return skips the greeting and inline form entirely.
                startNewConversation(salesIQChat, if (salesIQFormMessage != null) questionMessage else null, salesIQFormMessage != null)
                return
            }
            LiveChatUtil.setFormContextStarted()
            val salesIQForm = SalesIQCache.getSalesIQForm()
            var botName : String? = null
            var isBotMessage = false
            var attenderId : String? = null
            if (submit && salesIQChat != null) {
                botName = salesIQChat?.attenderName
                isBotMessage = salesIQChat!!.isBotAttender
                attenderId = salesIQChat?.attenderid
            }
            if (attenderId == null || attenderId.trim { it <= ' ' }.isEmpty()) attenderId = "form_sender"
            if (botName == null || botName.trim { it <= ' ' }.isEmpty()) {
                if (salesIQForm != null) botName = salesIQForm.dname
            }
            if (botName == null || botName.trim { it <= ' ' }.isEmpty()) botName = getString(R.string.livechat_messages_prechatform_introduction_name)
            val inlineFormMessageMeta = gson.fromJsonSafe(JsonObject().apply { addProperty("hide_input", true) }, Message.Meta::class.java)
            // The greeting resource is used unless the form has a non-blank title of its own
            val greetingResourceId: Int? = if (salesIQForm != null && salesIQForm.title != null) {
                // Returning null here means the form's own non-blank title becomes the greeting
                // text in place of the resource.
                if (salesIQForm.title.trim().isEmpty()) R.string.livechat_messages_prechatform_introduction_greeting_message else null
            } else {
                R.string.livechat_messages_prechatform_introduction_greeting_message
            }
            val greetingMessage = greetingResourceId?.let { getString(it) } ?: salesIQForm?.title
            var preChatMessage = questionMessage.copy(
                status = Message.Status.Sent,
                stringResourceId = greetingResourceId,
                content = greetingMessage,
                sender = attenderId,
                displayName = Message.DisplayName(botName, botName.containsReactions()),
                isBot = isBotMessage
            )
            var prechatMessages = mutableListOf(preChatMessage)
            // One past the greeting's id so the inline form always sorts after the greeting.
            val messageId = currentTime + 2
            val dateId = messageId.toString()
            // Derived from the greeting, so sender, display name and bot flag carry over. The
            // hide_input meta replaces the form meta.
            preChatMessage = preChatMessage.copy(messageType = Message.Type.InlineForm, id = dateId, stringResourceId = R.string.livechat_messages_prechatform_inline_message, content = getString(R.string.livechat_messages_prechatform_inline_message), clientTime = messageId, serverTime = messageId, meta = inlineFormMessageMeta, readTime = messageId)
            prechatMessages.add(preChatMessage)
            chatViewModel.syncMessagesAsync(prechatMessages, 1L)
        }
    }

    fun shareScreenshot() {
        try {
            if (SystemUtil.istakescreenshot && SystemUtil.screenurl != null) {
                // The flag is cleared before sharing, so a failing share is not retried. The
                // screenshot reference is cleared only after a successful share.
                SystemUtil.istakescreenshot = false
                val imgname = SystemUtil.screenurl.name
                val file = ImageUtils.putImageInSdcard(SystemUtil.screenurl, imgname)
                shareFile(null, file, "image/jpg", file.length(), imgname)
                SystemUtil.screenurl = null
            }
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
    }

    fun takePicture() {
        lifecycleScope.launch(context = Dispatchers.IO) {
            try {
                val imgName = "photo_" + LDChatConfig.getServerTime() + ".jpg"
                val file: File = ImageUtils.getFileFromDisk(imgName)
                // Any earlier file with this name is replaced by an empty one for the camera to
                // write into.
                if (file.exists()) file.delete()
                file.createNewFile()
                var fileUri: Uri? = null

                if (Build.VERSION.SDK_INT >= 24) {
                    context?.let {
                        fileUri = FileProvider.getUriForFile(
                            it, MobilistenUtil.getPackageName() + ".siqfileprovider",
                            file
                        )
                    }
                } else {
                    fileUri = Uri.fromFile(file)
                }
                SalesIQCache.cameraimageuri = fileUri
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Lets the camera app open the content URI. Assigning flags replaces any flags
                // already set on the intent.
                takePictureIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                takePictureResultLauncher.launch(takePictureIntent)
            } catch (e: Throwable) {
                LiveChatUtil.log(e)
                // A SecurityException leads to a permission request only on API 23+ and only when
                // CAMERA is not yet granted. Any other failure shows a toast.
                if (e is SecurityException) {
                    if (activity != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ActivityCompat.checkSelfPermission(requireActivity(),
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        askCameraPermission()
                    }
                } else {
                    MobilistenUtil.showToast(R.string.livechat_messages_camera_notopen, Toast.LENGTH_SHORT)
                }
            }
        }
    }
}
