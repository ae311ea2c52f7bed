package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.gson.Gson
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.databinding.ItemMessageLoadingDialogBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet
import com.zoho.livechat.android.modules.messages.ui.helpers.MessageItemTouchHelper
import com.zoho.livechat.android.modules.messages.ui.helpers.MessagesRecyclerItemTouchHelper
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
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
import com.zoho.salesiqembed.ktx.isNotNull
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatFragment : BaseFragment(),View.OnClickListener, TextWatcher, MessagesItemClickListener, EndChatTimerListener,
    View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {

    companion object {
        private const val MAX_FILE_ALLOWED = 10485760
    }

    lateinit var chatViewModel: ChatViewModel

    internal var lastMessage: Message? = null

    internal var salesIQChat: SalesIQChat? = null

    private val recordAudioCount = 3600

    private var canShowReOpenLayout = true

    private val gson by lazy { Gson() }

    private val messageActionsBottomSheetView by lazy { MessageActionsBottomSheet { messageAction -> onMessageActionClick(messageAction) } }

    /**
     * Swipes run left in right-to-left layouts and right otherwise. Drag is disabled.
     */
    private val messageItemTouchHelper by lazy { MessageItemTouchHelper(MessagesRecyclerItemTouchHelper(0, if (MobilistenUtil.isRtl()) ItemTouchHelper.LEFT else ItemTouchHelper.RIGHT, messageItemSwipeListener(this))) }

    /**
     * A lazy value caches null if there is no context on first access. The animation then stays
     * null for this instance.
     */
    private val slideUpAnimation: Lazy<Animation?> = lazy { if (context != null) AnimationUtils.loadAnimation(context, R.anim.siq_slide_up) else null }

    private val slideDownAnimation: Lazy<Animation?> = lazy { if (context != null) AnimationUtils.loadAnimation(context, R.anim.siq_slide_down) else null }

    /**
     * The work runs in lifecycleScope, so it is cancelled once the fragment is destroyed.
     */
    private val mobilistenBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            lifecycleScope.launch {
                onMobilistenBroadcast(intent, this@ChatFragment)
            }
        }
    }

    /**
     * Result launchers must be registered before the fragment is created. Property initializers
     * satisfy this.
     */
    private var botFileSelectionResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val lastMessage = lastMessage
        // Only a file-upload card that is still the last message accepts the picked files. The
        // local copy lets the mutable property be smart-cast.
        if(result.resultCode == Activity.RESULT_OK && lastMessage != null && lastMessage.messageType == Message.Type.WidgetFileUpload) {
            if (result.data?.clipData!=null || result.data?.data!=null) {
                // When several files are picked they arrive in clipData. Otherwise the single
                // result is in data, which the outer check guarantees is non-null in that branch.
                val uris = if (result.data != null && result.data?.clipData != null) {
                    val count = result.data?.clipData?.itemCount ?: 0
                    val resultArrayList = mutableListOf<Uri?>()
                    for (i in 0 until count) {
                        val item = result.data?.clipData?.getItemAt(i)
                        // A clip item without a URI is kept as null. It then fails at the size
                        // read below, and that failure blocks the whole batch.
                        resultArrayList.add(item?.uri)
                    }
                    resultArrayList
                } else {
                    val uri = result.data?.data
                    listOf(uri!!)
                }

                // With no limits on the card both default to -1, so no non-empty selection passes
                // the range check.
                val minimumLimit = lastMessage.meta?.inputCard?.minimumLimit ?: -1
                val maximumLimit = lastMessage.meta?.inputCard?.maximumLimit ?: -1
                val size = uris.size
                // Both bounds are inclusive. For example, with limits 1..3, picking 3 files
                // proceeds and picking 4 shows the maximum-limit dialog.
                if ((minimumLimit <= size && size <= maximumLimit)) {
                    var isFileReadSuccessful = true
                    val files = mutableListOf<File>()
                    val messages = mutableListOf<Message>()
                    // Each file gets its own timestamp, t, t+1, t+2 and so on, for both its cache
                    // file name and its message. The increment happens even when a file fails.
                    var messageTime = LDChatConfig.getServerTime()
                    // Every URI is processed even after a failure. A single failure still stops
                    // the whole batch from being sent.
                    uris.forEachIndexed { _, uri ->
                        try {
                            val fileSize = uri!!.size()
                            // The limit is 10 MiB (10 × 1024 × 1024 bytes).
                            if (fileSize <= MAX_FILE_ALLOWED) {
                                val path = uri.path
                                if (path != null) {
                                    val stream = getStream(uri)
                                    val filename = ImageUtils.getFileNameFromUri(uri)

                                    val finalfilename =
                                        ImageUtils.getFileName(filename, messageTime)
                                    val file =
                                        ImageUtils.writeFileToCacheDirectory(stream, finalfilename)
                                    files.add(file)

                                    val mimeType = context?.contentResolver?.getType(uri)
                                    val filemessage = getFileMessage(
                                        file,
                                        mimeType,
                                        fileSize,
                                        filename,
                                        messageTime
                                    )
                                    // A file with no resulting message stays in the cache list but
                                    // is not sent.
                                    filemessage?.let {
                                        messages.add(filemessage)
                                    }
                                } else {
                                    isFileReadSuccessful = false
                                    MobilistenUtil.showToast(R.string.mobilisten_file_uri_error, Toast.LENGTH_SHORT)
                                }
                            } else {
                                isFileReadSuccessful = false
                                showFileUploadSizeExceededDialog(true) { dialog, _ ->
                                    dialog?.dismiss()
                                    // Dismissing the size dialog reopens the picker for the same
                                    // card.
                                    onBotFileUploadCardClick(lastMessage)
                                }
                            }
                        } catch (e: Throwable) {
                            isFileReadSuccessful = false
                            LiveChatUtil.log(e)
                        }
                        messageTime++
                    }
                    // This is a local copy so the nullable property can be smart-cast.
                    val chat = salesIQChat
                    if (chat != null && isFileReadSuccessful) {
                        // All three ids must be present, although only chid and visitorid are
                        // passed on.
                        if (chat.chid.isNotNull() && chat.visitorid.isNotNull() && chat.rchatid.isNotNull()) {
                            val chid = chat.chid
                            val ruid = chat.visitorid
                            chatViewModel.sendAllAsSingleMessage(
                                chat.convID,
                                chid,
                                ruid!!,
                                messages.map {
                                    // Every message in the batch lists the ids of all messages in
                                    // the batch as temporary attachments, so they are sent
                                    // together as one message.
                                    it.copy(
                                        extras = it.extras?.copy(tempFileAttachments = messages.map { tempMessage -> tempMessage.id })
                                    )
                                }
                            )
                        }
                    }
                } else {
                    // The selection failed the range check, so its size is either below the
                    // minimum or above the maximum.
                    if (minimumLimit > uris.size) {
                        showMinimumFilesLimitDialog(minimumLimit) { dialog, _ ->
                            dialog.dismiss()
                            onBotFileUploadCardClick(lastMessage)
                        }
                    } else {
                        showMaximumFilesLimitExceededDialog(maximumLimit) { dialog, _ ->
                            dialog.dismiss()
                            onBotFileUploadCardClick(lastMessage)
                        }
                    }
                }
            } else {
                MobilistenUtil.showToast(R.string.mobilisten_file_uri_error, Toast.LENGTH_SHORT)
            }
        }
    }

    private var cameraPermissionRequest: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            takePicture()
        } else {
            // After a denial, this returns false once the user has chosen not to be asked again.
            // In that case a dialog is shown instead of a toast.
            if(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                MobilistenUtil.showToast(R.string.mobilisten_permission_camera_denied, Toast.LENGTH_SHORT)
            } else {
                ManifestPermissionUtil.showAndGetAlertDialog(activity, 305, resources.getString(R.string.livechat_permission_camera))
            }
        }
    }

    private var microphonePermissionRequest: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (!isGranted) {
            if(shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                MobilistenUtil.showToast(R.string.mobilisten_permission_microphone_denied, Toast.LENGTH_SHORT)
            } else {
                ManifestPermissionUtil.showAndGetAlertDialog(activity, 305, resources.getString(R.string.livechat_permission_microphone))
            }
        }
    }

    private val visitorWmsId: String? by lazy {
        visitor?.wmsId
    }

    /**
     * A null sdkConfig, or either sharing flag not being explicitly false, counts as allowed. The
     * value is computed once per fragment instance.
     */
    private val isFileSharingEnabled: Boolean by lazy {
        LDChatConfig.isFeatureEnabled(Feature.IS_ANDROID_FILE_SHARING_ENABLED) &&
                (sdkConfig?.is_file_sharing_allowed != false || sdkConfig?.is_file_sharing_referrer_allowed != false)
    }

    /**
     * Voice messages also require the code-snippet feature flag.
     */
    private val isVoiceMessageEnabled: Boolean by lazy {
        LDChatConfig.isFeatureEnabled(Feature.IS_VOICE_MESSAGE_ENABLED) &&
                (sdkConfig?.is_file_sharing_allowed != false || sdkConfig?.is_file_sharing_referrer_allowed != false) &&
                LDChatConfig.isFeatureEnabled(Feature.IS_CODE_SNIPPET_ENABLED)
    }

    private var isScrollToBottomFabHidden = true

    private var messagesScrollListener = MessagesScrollListener()

    private val messageScrollDataHelper by lazy { MessageScrollDataHelper() }

    private var filePickerResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Picked files are handled off the main thread.
            lifecycleScope.launch(Dispatchers.IO) {
                onFilePickerResult(result,this@ChatFragment)
            }
        }
    }

    private var takePictureResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        lifecycleScope.launch {
            onTakePictureResult(result, this@ChatFragment)
        }
    }

    private var shouldRemoveRetainFirstMessageItemGlobalLayoutListener = false

    /**
     * This keeps scrolling to the bottom on each layout pass until item 0 is completely visible,
     * then removes itself. The flag is set after every call.
     */
    private val retainFirstMessageItemGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        LiveChatUtil.log("OnGlobalLayoutListener of recyclerView")
        if(getFirstCompletelyVisibleItemPosition() != 0) {
            scrollToBottom()
        } else {
            removeRetainFirstMessageItemGlobalLayoutListener()
        }
        shouldRemoveRetainFirstMessageItemGlobalLayoutListener = true
    }

    private val loadMessagesDialogView by lazy { ItemMessageLoadingDialogBinding.inflate(layoutInflater, view as? ViewGroup, false).apply {
        // This assumes the background is a GradientDrawable; any other drawable throws here.
        modalBackground.background = (modalBackground.background as GradientDrawable).apply { setColor(ResourceUtil.getColorAttribute(context, R.attr.siq_dialog_background_color)) }
        // The first access inflates the dialog and adds it to the fragment's root view.
        root.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.dim_background_color, context?.theme))
        (view as? ViewGroup)?.addView(root)
    }.root }

}
