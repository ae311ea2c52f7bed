package com.zoho.livechat.android.modules.messages.ui.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.UploadFileType
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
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
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.isNotNullAndEmpty
import com.zoho.salesiqembed.ktx.orFalse
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.TimeUnit

internal class ChatFragment : BaseFragment(),
    View.OnClickListener,
    TextWatcher,
    MessagesItemClickListener,
    EndChatTimerListener,
    View.OnTouchListener,
    MessagesWidgetListener,
    FormMessageAPIListener,
    QueueTimerListener,
    ChatWaitingTimerListener {

    // ViewHolders
    private lateinit var chatViewHolder: ChatViewHolder

    // Layout Managers
    private var chatLinearLayoutManager: LinearLayoutManager? = null

    // ViewModel
    lateinit var chatViewModel: ChatViewModel

    // Chat / conversation state
    private var departmentId: String? = null
    private var departmentName: String? = null
    private var salesIQChat: SalesIQChat? = null
    private var currentChatId: String? = null
    private var currentConversationId: String? = null
    private var botTriggerWaitingJob: Job? = null
    private lateinit var retainFirstMessageItemGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    private var hasRetainFirstMessageItemGlobalLayoutListener = false

    private val gson: Gson by lazy { Gson() }
    private val messageActionsBottomSheetView: MessageActionsBottomSheet by lazy { MessageActionsBottomSheet() }

    // Listeners
    private lateinit var mobilistenBroadcastReceiver: BroadcastReceiver

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        chatViewModel = ViewModelProvider(requireActivity())[ChatViewModel::class.java]
        if (activity != null) {
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(mobilistenBroadcastReceiver, IntentFilter("receivelivechat"))
        }
        val view = inflater.inflate(R.layout.siq_fragment_chat, container, false)
        chatViewHolder = ChatViewHolder(view)
        // Focus changes and clicks are both handled, because tapping a field that already has
        // focus fires no focus change.
        chatViewHolder.msgEditText?.setOnFocusChangeListener(View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && chatLinearLayoutManager != null) {
                    scrollToBottomIfLastMessageIsCompletelyVisible()
            }
        })

        chatViewHolder.msgEditText?.setOnClickListener {
            if (chatLinearLayoutManager != null) {
                scrollToBottomIfLastMessageIsCompletelyVisible()
            }
        }

        arguments?.let { arguments ->
            currentChatId = arguments.getString("chid", null)
            currentConversationId = arguments.getString("convID", null)
            // A conversation id passed as acknowledgement_key is used when convID is absent.
            if (currentConversationId == null) {
                currentConversationId = arguments.getString("acknowledgement_key", null)
            }
            departmentId = arguments.getString("department_id", null)
            departmentName = arguments.getString("department_name", null)
            unreadCount = arguments.getInt("unreadCount", 0)
            if (currentConversationId.isNotNullAndEmpty()) {

                if (arguments.getBoolean("is_triggered_chat") == true) {
                    // The chat id falls back to the conversation id and then to a fixed
                    // placeholder, so the call always receives a non-null chid.
                    chatViewModel.setAndRefreshCurrentConversationData(convID = currentConversationId, chid = currentChatId ?: currentConversationId ?: "trigger_temp_chid")
                }

                if (arguments.getBoolean("initiate_trigger_api", false)) {
                    lifecycleScope.launch {
                        // The non-null assertion relies on the non-empty check above.
                        val response = chatViewModel.initiateTriggerApi(convID = currentConversationId!!, isWidgetInteraction = arguments?.getBoolean("is_widget_interaction",false).orFalse())
                        if (!response.isSuccess) {
                            val error = response.error as SalesIQResult.Error
                            val waitingChatStatus=UtsHelper.getWaitingChatDetails(convID = currentConversationId)
                            // The toast appears only when the waiting chat has a bot. The reset
                            // below runs on every failure.
                            if (waitingChatStatus?.botId != null) {
                                if (error.message.isNotNullAndEmpty()) {
                                    MobilistenUtil.showToast(error.message!!)
                                } else {
                                    MobilistenUtil.showToast(R.string.mobilisten_general_failure_error)
                                }
                            }
                            // On failure the fragment returns to a temporary chat with no
                            // conversation. It re-enables input, stops the bot waiting job and
                            // shows an empty list.
                            currentChatId = "temp_chid"
                            currentConversationId = null
                            chatViewHolder.msgEditText?.isEnabled = true
                            chatViewHolder.inputParentLayout.alpha = 1.0f
                            botTriggerWaitingJob?.cancel()
                            loadMessagesToAdapter(listOf())
                        }
                    }
                }
            }

            // The recycler view is set up only after waitForTriggerIfNeeded returns. It uses the
            // chat and conversation ids as they stand at that point, and collection from the view
            // model starts last.
            lifecycleScope.launch {
                waitForTriggerIfNeeded()
                initializeRecyclerView(currentConversationId, currentChatId)
                collectDataFromViewModel()
            }
        }
        return view
    }

    private fun getFileMessage(file: File, mimetype: String?, size: Long, fileName: String?, messageTime: Long? = null): Message? {
        var dur: String? = null
        var durMillis = -1L
        val messageTime = messageTime ?: LDChatConfig.getServerTime()
        var message: Message? = null
        var dims: Message.Attachment.Dimension? = null
        // Only images up to 50L * 1024 * 1000 = 51,200,000 bytes are measured. With
        // inJustDecodeBounds set, decodeFile allocates no pixels and returns null, but it fills
        // outWidth and outHeight, which feed the attachment dimension. Larger images or other
        // types keep a null dimension.
        if (size <= 50L * 1024 * 1000 && mimetype?.contains("image") == true) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            options.inInputShareable = false
            options.inPurgeable = true
            options.inPreferredConfig = Bitmap.Config.ALPHA_8
            options.inDither = true
            BitmapFactory.decodeFile(file.absolutePath, options)
            dims = ImageUtils.getDimensions(options.outWidth, options.outHeight)
        }
        var error = false
        if ((mimetype?.contains("video") == true || mimetype?.contains("audio") == true) && context.isNotNull()) {
            val retriever = MediaMetadataRetriever()
            // A failed setDataSource is logged, not thrown. It sets error, which later stops a
            // video from being typed as Video.
            runCatching { retriever.setDataSource(context, Uri.fromFile(file)) }.onFailure {
                error = true
                LiveChatUtil.log(it)
            }
            // durMillis stays -1 when the duration key is missing or is not a number, and then dur
            // stays null.
            durMillis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?: -1L
            if (durMillis != -1L) {
                val min: Long = TimeUnit.MILLISECONDS.toMinutes(durMillis)
                val sec = TimeUnit.MILLISECONDS.toSeconds(durMillis) % 60
                // Minutes and seconds are each padded to two digits, and minutes never wrap into
                // hours. For example, 125000 ms gives "02:05" and 3723000 ms gives "62:03".
                dur = "${if (min < 10) "0" else ""}$min" + ":" + "${if (sec >= 10) "" else "0"}$sec"
            }
        }

        // Branch order matters. A mimetype that mentions image always wins. An unreadable video
        // falls through to Audio only if its mimetype also mentions audio, otherwise it becomes
        // File.
        val messageType: Message.Type = when {
            mimetype?.contains("image") == true -> {
                Message.Type.Image
            }
            mimetype?.contains("video") == true && !error -> {
                Message.Type.Video
            }
            mimetype?.contains("audio") == true -> {
                Message.Type.Audio
            }
            else -> {
                Message.Type.File
            }
        }
        // When no message instance can be built, the function returns null, with no attachment.
        val fileMessage = getNewMessageInstance(chat = salesIQChat, text = null, time = messageTime, messageType = messageType)
        if (fileMessage != null) {
            val attachment = Message.Attachment(attachmentLocalPath = file.absolutePath, type = mimetype, size = size, fileName = fileName, dimension = dims, previewType = mimetype)
            message = fileMessage.copy(attachment = attachment, extras = Message.Extras(localFilePath = file.absolutePath, localFileName = file.name, uploadFileType = UploadFileType.Attachment, localFileSize = size, duration = durMillis, durationText = dur))
        }
        return message
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_RESIZE makes the window resize for the keyboard. This lets the insets listener
        // see the keyboard appear.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }
    private fun isFromStartChatAPI(): Boolean {
        return arguments?.getBoolean("is_from_start_chat") == true
    }

    private fun removeRetainFirstMessageItemGlobalLayoutListener() {
        // The flag keeps the lateinit listener from being read before it is assigned, which would
        // throw.
        if (hasRetainFirstMessageItemGlobalLayoutListener) {
            chatViewHolder.chatRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(retainFirstMessageItemGlobalLayoutListener)
            hasRetainFirstMessageItemGlobalLayoutListener = false
        }
    }

    private fun scrollToBottomIfLastMessageIsCompletelyVisible() {
        // This scrolls only when the item at adapter position 0 is fully on screen.
        if (getFirstCompletelyVisibleItemPosition() == 0) {
            requestScrollToBottomOnKeyboardUp()
        }
    }

    private fun requestScrollToBottomOnKeyboardUp() {
        // Waits for the keyboard to appear, scrolls to the bottom once and then removes the insets listener
        if (getRootView() != null && !isKeyboardVisible()) {
            ViewCompat.setOnApplyWindowInsetsListener(getRootView()!!) { view, windowInsets ->
                if (isKeyboardVisible()) {
                    scrollToBottom()

                    // Once the bottom is reached, the first item is kept in place across later
                    // layout passes.
                    addRetainFirstMessageItemGlobalLayoutListenerIfNotExists()
                    ViewCompat.setOnApplyWindowInsetsListener(getRootView()!!, null)
                }
                // The insets are always passed on, so default inset handling still runs.
                ViewCompat.onApplyWindowInsets(view, windowInsets)
            }
        }
    }

    companion object {
        /**
         * This lives in the companion object, so the value is shared by every ChatFragment
         * instance. It is overwritten from arguments, defaulting to 0.
         */
        private var unreadCount: Int? = null
    }
}
