package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.res.Configuration
import android.view.LayoutInflater
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zoho.livechat.android.api.ConversationCalls
import com.zoho.livechat.android.databinding.SiqBottomsheetFeedbackBinding
import com.zoho.livechat.android.modules.common.data.remote.remoteCall
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet
import com.zoho.livechat.android.modules.messages.ui.helpers.MessagesRecyclerItemTouchHelper
import com.zoho.livechat.android.utils.SalesIQCache
import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.jwt.data.AuthenticationRepository
import com.zoho.livechat.android.modules.messages.ui.viewmodels.sendLog
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.ktx.toFormattedFileSize
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.zoho.salesiqembed.ktx.unEscapeHtml
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref

/** Takes the chat back from the storage when the screen comes back. */
internal suspend fun ChatFragment.loadChatOnResume() {
    fetchCurrentChatOrSaved()?.let { salesIQChat = it }
}

/** The queue and timers of the chat may have moved on while the screen was away: they are read again. */
internal suspend fun ChatFragment.loadChatDetailsOnResume() {
    fetchCurrentChat()?.let { salesIQChat = it }
}

/** The operator messages the visitor has not seen yet, over all chats. */
internal fun loadBadgeCount(@Suppress("UNUSED_PARAMETER") fragment: ChatFragment): Int = CursorUtility.getUnreadCount()

/** Whether the visitor is a logged-in user, whose chat keeps track of the latest messages below. */
internal fun ChatFragment.isZuidWidget(): Boolean =
    AuthenticationRepository.getInstance(requireActivity().application).isUserLoggedIn().data == true

/** The conversation was deleted at the chat service: if it is the one on screen, the screen closes. */
internal suspend fun validateConversationForDeletion(fragment: ChatFragment) {
    val chatId = fragment.salesIQChat?.chid ?: return
    if (LiveChatUtil.getChat(chatId) == null) {
        MobilistenUtil.showToast(R.string.mobilisten_conversation_deleted)
        fragment.activity?.finish()
    }
}

/** The picture taken goes into the library's files under a name with its time; its file and size come back in the refs. */
internal fun uploadCameraImage(uploadFile: Ref.ObjectRef<File>, imageFile: File?, fileName: String?, serverTime: Long, size: Ref.LongRef) {
    imageFile ?: return
    val target = ImageUtils.getFileFromDisk(ImageUtils.getFileName(fileName ?: imageFile.name, serverTime))
    imageFile.copyTo(target, overwrite = true)
    uploadFile.element = target
    size.element = target.length()
}

/** The operator asked for the app's log: once the visitor agrees, it is sent into the chat as a file. */
internal fun updateRequestLog(fragment: ChatFragment, requestLog: String) {
    val chat = fragment.salesIQChat ?: return
    val context = fragment.context ?: return
    androidx.appcompat.app.AlertDialog.Builder(context)
        .setMessage(androidx.core.text.HtmlCompat.fromHtml(requestLog, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY))
        .setPositiveButton(R.string.livechat_messages_email_send) { _, _ ->
            fragment.lifecycleScope.launch {
                sendLog(arrayListOf(requestLog), fragment.chatViewModel, chat.convID.orEmpty(), chat.chid, chat.visitorid.orEmpty())
            }
        }
        .setNegativeButton(R.string.livechat_requestlog_negative_button, null)
        .show()
}

/** The bot could not hand the chat to an operator: the visitor is told why. */
internal fun ChatFragment.handleChatTransferError(errorCode: Int, fragment: ChatFragment) {
    fragment.showErrorDialog(salesIQChat?.chid, errorCode)
}

/** The chat could not be reopened: the visitor is told, and the reopen button stays. */
internal fun reopenError(fragment: ChatFragment, @Suppress("UNUSED_PARAMETER") errorCode: Int, errorMessage: String?) {
    MobilistenUtil.showToast(errorMessage ?: fragment.getString(R.string.mobilisten_general_failure_error))
    fragment.handleBottomView()
}

/** A file at the upload limit is sent with a notice of the limit. */
internal fun showLargeFileUploadNotice(fragment: ChatFragment) {
    Toast.makeText(fragment.context, fragment.getString(R.string.mobilisten_file_upload_size_limit_exceeded, 51200000L.toFormattedFileSize()), Toast.LENGTH_LONG).show()
}

/** A file was shared: its preview goes and the chat shows its latest message. */
internal fun shareFileReset(fragment: ChatFragment) {
    fragment.fileShareAlertDialog?.dismiss()
    fragment.fileShareAlertDialog = null
    fragment.scrollToBottom()
}

/** The name of the operator who picked the chat up, as the banner shows it. */
internal val String.pickedUpDisplayName: String
    get() = unEscapeHtml().trim()

/** The chat screen speaks the language of the app's settings, when they name one. */
internal fun ChatFragment.applyLocale() {
    val language = LiveChatUtil.getLanguage() ?: return
    val configuration = Configuration(resources.configuration).apply { setLocale(Locale(language)) }
    @Suppress("DEPRECATION")
    resources.updateConfiguration(configuration, resources.displayMetrics)
}

/** The "learn more" link of a consent text: it opens the policy. */
internal class ConsentPolicySpan(private val url: String?, private val fragment: ChatFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        val url = url ?: return
        runCatching { fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }.onFailure { LiveChatUtil.log(it) }
    }
}

/** Swiping a message replies to it: the quote shows above the input. */
internal fun messageItemSwipeListener(fragment: ChatFragment) = MessagesRecyclerItemTouchHelper.SwipeListener { message ->
    fragment.showEditReplyLayout(MessageActionsBottomSheet.MessageOperationData(message, MessageAction.Reply))
}

/** A department was answered in the form: the form's next question and suggestions are worked out again. */
internal fun ChatFragment.updateDepartmentSuggestions() {
    if (salesIQChat?.departmentName != null) SalesIQCache.refreshForm()
}

/**
 * The rating sheet of a chat: the visitor picks happy, neutral or sad, may add a comment, and
 * submits it to the chat service; the feedback card then goes.
 */
internal fun handleRatingIconClick(message: Message, fragment: ChatFragment) {
    val chat = fragment.salesIQChat ?: return
    val context = fragment.context ?: return
    val dialog = BottomSheetDialog(context)
    val binding = SiqBottomsheetFeedbackBinding.inflate(LayoutInflater.from(context))
    val ratings = listOf(binding.siqRatingHappyParent to "happy", binding.siqRatingNeutralParent to "neutral", binding.siqRatingSadParent to "sad")
    var rating: String? = null
    ratings.forEach { (view, value) ->
        view.setOnClickListener {
            rating = value
            ratings.forEach { (other, _) -> other.isSelected = other === view }
        }
    }
    binding.siqChatRatingSkipText.setOnClickListener { dialog.dismiss() }
    binding.siqChatFeedbackSubmitText.setOnClickListener {
        val chosenRating = rating ?: return@setOnClickListener
        val comment = binding.siqChatFeedbackEdittext.text?.toString()
        ConversationCalls.launch(null, chat.chid) {
            remoteCall {
                ConversationCalls.service.feedback(
                    LiveChatUtil.getAppID(), ConversationCalls.serviceChatId(chat, chat.chid),
                    mapOf("rating" to chosenRating, "comment" to comment)
                )
            }.also { if (it.isSuccess) fragment.chatViewModel.deleteMessage(message.chatId, message.id, false) }
        }
        dialog.dismiss()
    }
    dialog.setContentView(binding.root)
    dialog.show()
}
