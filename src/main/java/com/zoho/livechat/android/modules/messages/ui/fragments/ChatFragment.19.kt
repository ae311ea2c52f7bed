package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.api.ApiResponseCallback
import com.zoho.livechat.android.api.ReOpen
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.parser.SmileyParser
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ManifestPermissionUtil
import com.zoho.salesiqembed.ktx.fromJsonSafe
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.markdowns
import com.zoho.salesiqembed.ktx.toLongOrZero
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ChatFragment : BaseFragment(),
    View.OnClickListener,
    TextWatcher,
    MessagesItemClickListener,
    EndChatTimerListener,
    View.OnTouchListener,
    MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {

    lateinit var chatViewHolder: ChatViewHolder

    var salesIQChat: SalesIQChat? = null

    private val cameraPermissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it) {
            cameraWindows()
        } else {
            // A denied permission goes to the same request code 302, result 0 path that a
            // dismissed blocked-permission dialog uses.
            onActivityResult(302, 0, null)
        }
    }

    /**
     * The blocked-permission dialog needs an Activity, so nothing happens while the fragment is
     * detached.
     */
    private fun askCameraPermission() {
        if (activity == null) {
            return
        }

        when {
            // When the permission is reported as blocked, an alert is shown instead of the system
            // prompt, and dismissing it is handled like a denial.
            ManifestPermissionUtil.containsBlockPermission(Manifest.permission.CAMERA) -> ManifestPermissionUtil.showAndGetAlertDialog(
                activity as Activity,
                301,
                activity?.getString(R.string.livechat_permission_camera)
            ).setOnDismissListener { onActivityResult(302, 0, null) }
            else -> cameraPermissionRequest.launch(Manifest.permission.CAMERA)
        }
    }

    private fun sendMessage(message: String, respondedMessage: Message.RespondedMessage? = null) {
        if (message.isNotNull()) {
            // Scrolls only when no message is being edited, so editing keeps the current scroll
            // position.
            if (chatViewModel.currentEditMessage.value == null) {
                scrollToBottom()
            }
            // One timestamp is used for the new message and for the chat's lastmsgtime so the two
            // match.
            val serverTime = LDChatConfig.getServerTime()
            val meta = if (respondedMessage != null) {
                gson.fromJsonSafe(
                    JsonObject().apply {
                        // The responded card is stored in meta under "card_data" and is also kept
                        // on respondedMessage.
                        add("card_data", gson.toJsonTree(respondedMessage))
                    },
                    Message.Meta::class.java
                )
            } else {
                null
            }
            val chatMessage = MessagesUtil.getNewMessageInstance(
                salesIQChat,
                message,
                serverTime,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName()
            )?.copy(
                markdowns = message.markdowns,
                meta = meta,
                respondedMessage = respondedMessage
            )
            chatMessage?.let {
                chatViewModel.addMessageAsync(
                    it,
                    getFirstCompletelyVisibleItemPosition() == 0
                )
            }
            salesIQChat?.lastmsgtime = serverTime
            // A null message instance ends the call here. By then lastmsgtime has already been set
            // to serverTime.
            sendMessage(salesIQChat, chatMessage ?: return)
        }
    }

    /**
     * Only the request code is forwarded. The result code and data are ignored, so callers pass 0
     * and null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        lifecycleScope.launch {
            handleActivityResult(requestCode, this@ChatFragment)
        }
    }

    fun shareFile(stream: InputStream? = null, file: File? = null, mimetype: String, size: Long, fileName: String, messageTime: Long? = null, isVoiceNote: Boolean = false) {
        // Runs on the IO dispatcher because the task reads the stream or file.
        lifecycleScope.launch(Dispatchers.IO) {
            shareFileTask(file, messageTime, stream, fileName, size, mimetype, this@ChatFragment, isVoiceNote)
        }
    }

    /**
     * A null uri becomes the text "null", so it takes the file branch, and FileInputStream(null)
     * throws. That throw is caught, logged and returned as null, like any other open failure.
     */
    fun getStream(uri: Uri?): InputStream? {
        try {
            return if (uri.toString().startsWith("content://")) {
                activity?.contentResolver?.openInputStream(uri!!)
            } else {
                FileInputStream(uri?.path)
            }
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
        return null
    }

    override fun onRetry(message: Message) {
        // Statuses 1 and 5 with a form context, and status 7 with a proactive form context, resend
        // through the form path. A message id that is not numeric is sent as 0.
        if (salesIQChat?.status == 1 || salesIQChat?.status == 5) {
            if (LiveChatUtil.isFormContextStarted()) {
                sendFormMessage(message.content ?: "", false, message.id.toLongOrZero())
                return
            }
        }
        if (salesIQChat?.status != 7 || !LiveChatUtil.isProActiveFormContextStarted()) {
            // The callback flag being true means the retry failed on file size, so the size dialog
            // is shown.
            chatViewModel.retrySendingMessage(message) {
                if (it) {
                    showFileUploadSizeExceededDialog(false)
                }
            }
            return
        }
        sendFormMessage(message.content ?: "", false, message.id.toLongOrZero())
    }

    override fun onCancelIconClick(chatId: String, messageId: String) {
        chatViewModel.cancelMessageTransfer(chatId, messageId)
    }

    override fun onLoadMoreClick(message: Message) {
        // A chat with no visitor id can only load more when its status is 7, which also asks for
        // the full transcript.
        if (!salesIQChat?.visitorid.isNotNull() && salesIQChat?.status != 7) {
            return
        }
        chatViewModel.syncMessagesTranscript(
            salesIQChat?.convID,
            salesIQChat?.visitorid,
            salesIQChat!!.chid,
            salesIQChat?.rchatid,
            message.serverTime,
            isFullTranscript = salesIQChat?.status == 7,
            messageSyncType = SyncMessagesTranscriptUseCase.MessageSyncType.LoadMore
        )
    }

    override fun onImageClick(imageView: ImageView, message: Message) {
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
            // Captured before the viewer opens, so the list goes back to the bottom on close only
            // if it was there before.
            val isFirstVisibleAtBottom = getFirstCompletelyVisibleItemPosition() == 0
            ImageViewerFragment().apply {
                setOnDestroyViewCallback {
                    chatViewHolder.parentLayout.setPadding(
                        0,
                        0,
                        0,
                        0
                    )
                    // Posted so the scroll runs after the padding reset has been laid out.
                    chatViewHolder.parentLayout.post {
                        if (isFirstVisibleAtBottom) {
                            scrollToBottom()
                        }
                    }
                }
                arguments = Bundle().apply {
                    putString("chat_id", salesIQChat?.chid)
                    putString("message_id", message.id)
                    // Unsent messages may have no positive server time, so the client time is used
                    // instead.
                    putLong("time", message.serverTime.takeIf { it > 0 } ?: message.clientTime)
                    val senderId = message.sender
                    // Senders whose id starts with "$" get the localized "you" label instead of
                    // their display name.
                    if (senderId != null && senderId.startsWith("$") && this@ChatFragment.context.isNotNull()) {
                        this@ChatFragment.context?.resources?.getString(R.string.livechat_messages_you)?.let {
                            putString(
                                "display_name",
                                it
                            )
                        }
                    } else {
                        putString(
                            "display_name",
                            SmileyParser.getInstance()
                                .addSmileySpans(message.displayName).toString()
                        )
                    }
                    message.attachment?.fileName?.let { putString("file_name", it) }
                }
            }.let {
                if (activity.isNotNull()) {
                    // Added on top of the frame and put on the back stack, so Back removes only
                    // the viewer.
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.setReorderingAllowed(true)
                        ?.add(
                            R.id.siq_articles_framelayout,
                            it,
                            ImageViewerFragment::class.java.name
                        )
                        ?.addToBackStack(ImageViewerFragment::class.java.name)
                        ?.commit()
                }
            }
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
    }

    override fun onReopenClick(chatId: String, message: String, questionId: String) {
        // chatId is not used; the reopen call targets the current chat's chid.
        reopenConversation(message, questionId)
    }

    private fun reopenConversation(message: String, questionId: String) {
        val call = ReOpen(
            message,
            salesIQChat?.visitorid,
            questionId,
            salesIQChat?.chid,
            object : ApiResponseCallback {
                override fun onSuccess() {

                }

                // Only failures are surfaced; success and completion need no action here.
                override fun onError(
                    chatId: String?,
                    errorCode: Int,
                    errorMessage: String?,
                ) {
                    showErrorDialog(chatId, errorCode)
                }

                override fun onComplete() {

                }
            }
        )
        call.request()
    }

    override fun onBotCardImageClick(message: Message) {
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
            val intent = Intent(
                context,
                ViewBotCardImageActivity::class.java
            )
            // The extra keys must match the ones ViewBotCardImageActivity reads.
            intent.putExtra(
                "IMAGEDNAME",
                SmileyParser.getInstance().addSmileySpans(message.displayName)
                    .toString()
            )
            intent.putExtra(
                "IMAGETIME",
                message.serverTime
            )
            intent.putExtra(
                "IMAGEID",
                message.id
            )
            intent.putExtra(
                "IMAGEURI",
                message.meta?.displayCard?.image
            )
            startActivity(intent)
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
    }

    override fun onCarouselBotCardImageClick(message: Message, position: Int) {
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
            val intent = Intent(
                context,
                ViewBotCardImageActivity::class.java
            )
            intent.putExtra(
                "IMAGEDNAME",
                SmileyParser.getInstance().addSmileySpans(message.displayName)
                    .toString()
            )
            intent.putExtra(
                "IMAGETIME",
                message.serverTime
            )
            intent.putExtra(
                "IMAGEID",
                message.id
            )
            intent.putExtra(
                "IMAGEURI",
                message.meta?.displayCard?.elements?.get(position)?.image
            )
            intent.putExtra(
                "position",
                position
            )
            intent.putExtra(
                "id",
                message.meta?.displayCard?.elements?.get(position)?.id
            )
            startActivity(intent)
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
    }

    override fun onMessageFailedIconClick(message: Message, position: Int) {
        showMessageActionsBottomSheet(message)
    }

    override fun onRatingIconClick(message: Message) {
        lifecycleScope.launch {
            handleRatingIconClick(message, this@ChatFragment)
        }
    }

    companion object
}
