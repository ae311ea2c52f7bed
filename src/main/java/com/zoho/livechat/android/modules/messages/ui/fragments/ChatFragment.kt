package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Patterns
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.doOnEnd
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.api.ApiResponseCallback
import com.zoho.livechat.android.api.ChatTranscriptEmailExport
import com.zoho.livechat.android.api.ChatTransfer
import com.zoho.livechat.android.api.CloseChat
import com.zoho.livechat.android.api.GetAppStatus
import com.zoho.livechat.android.api.JoinProActiveChat
import com.zoho.livechat.android.api.MissedVisitor
import com.zoho.livechat.android.api.PredictMessageStatus
import com.zoho.livechat.android.api.ReOpen
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.comm.SendFormMessageAPI
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.DeviceConfig.isConnectedToInternet
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.constants.SalesIQConstants
import com.zoho.livechat.android.constants.SystemUtil
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.databinding.ItemMessageLoadingDialogBinding
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQAttachmentDialog
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.repositories.entities.DebugInfoData
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog.setOnClickOutsideListener
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import com.zoho.livechat.android.modules.conversations.domain.usecases.GetFlowMessageUseCase
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.domain.entities.UploadFileType
import com.zoho.livechat.android.modules.messages.domain.entities.getTextForEditRepliedMessageView
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet
import com.zoho.livechat.android.modules.messages.ui.helpers.MessageItemTouchHelper
import com.zoho.livechat.android.modules.messages.ui.helpers.MessagesRecyclerItemTouchHelper
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.parser.SmileyParser
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.ZohoLDContract
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.ChatWaitingTimer
import com.zoho.livechat.android.ui.EndChatTimer
import com.zoho.livechat.android.ui.QueueTimer
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.adapters.AttachmentDialogAdapter
import com.zoho.livechat.android.ui.adapters.DepartmentAdapterNoForm
import com.zoho.livechat.android.ui.adapters.viewholder.MessagesBaseViewHolder
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.fragments.PrechatFormFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.AudioPlayer
import com.zoho.livechat.android.utils.CustomTypefaceSpan
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.DepartmentsUtil.getDepartmentEntity
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.LiveChatUtil.getAVUID
import com.zoho.livechat.android.utils.LiveChatUtil.getAnnonID
import com.zoho.livechat.android.utils.LiveChatUtil.getChat
import com.zoho.livechat.android.utils.LiveChatUtil.getChatConsentConfig
import com.zoho.livechat.android.utils.LiveChatUtil.getChatWaitingTime
import com.zoho.livechat.android.utils.LiveChatUtil.getInteger
import com.zoho.livechat.android.utils.LiveChatUtil.getVisitorName
import com.zoho.livechat.android.utils.LiveChatUtil.requireChatGDPRConsent
import com.zoho.livechat.android.utils.ManifestPermissionUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.RequestLogUtil
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.livechat.android.utils.WavAudioRecorder
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.android.tracking.UTSUtil
import com.zoho.salesiqembed.ktx.asBase64String
import com.zoho.salesiqembed.ktx.changeDrawableColor
import com.zoho.salesiqembed.ktx.containsReactions
import com.zoho.salesiqembed.ktx.emptyString
import com.zoho.salesiqembed.ktx.formattedTime
import com.zoho.salesiqembed.ktx.fromJsonSafe
import com.zoho.salesiqembed.ktx.getColorAttribute
import com.zoho.salesiqembed.ktx.hide
import com.zoho.salesiqembed.ktx.isGreaterThan
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.isNotNullAndEmpty
import com.zoho.salesiqembed.ktx.isNull
import com.zoho.salesiqembed.ktx.markdowns
import com.zoho.salesiqembed.ktx.orFalse
import com.zoho.salesiqembed.ktx.orZero
import com.zoho.salesiqembed.ktx.rename
import com.zoho.salesiqembed.ktx.show
import com.zoho.salesiqembed.ktx.toBitmap
import com.zoho.salesiqembed.ktx.toFormattedFileSize
import com.zoho.salesiqembed.ktx.toIntOrZero
import com.zoho.salesiqembed.ktx.toLongOrZero
import com.zoho.salesiqembed.ktx.unEscapeHtml
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Hashtable
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult as CallbackResult

@Suppress("PLATFORM_EXTENSION_METHOD_SHADOWING_MEMBER_FUNCTION")
class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {


    /**
     * Line count of the input box at the last onTextChanged. It stays null until the first change,
     * so the first change always counts as a line-count change.
     */
    private var previousLineCount: Int? = null
    internal var toolbar: Toolbar? = null
    internal var actionBar: ActionBar? = null
    /**
     * Message whose file-upload card was tapped last. botFileSelectionResultLauncher reads it to
     * get the card's limits and to reopen the picker, and handleBottomView checks whether it is an
     * input card before hiding the keyboard.
     */
    internal var lastMessage: Message? = null
    /**
     * Hand-off banner text, copied from the newest bot message's handOffConfiguration. It is not
     * cleared between calls, so a later message without a configuration shows the earlier text.
     */
    private var bannerText: String? = null
    /**
     * Number of 100 ms ticks counted by RecordAudioHandler since recording began.
     * getRecordAudioTimerCount divides it by 10 to get whole seconds, and recordAudioCount caps
     * it.
     */
    private var recordAudioProgress = 0
    private var departmentId: String? = null
    private var departmentName: String? = null
    internal lateinit var chatViewModel: ChatViewModel
    /**
     * True from startRecording until stopRecording. While it is true, handleBottomView leaves the
     * input and record views as they are, so a refresh during recording does not bring the text
     * box back.
     */
    private var recordStarted: Boolean = false
    private var chatLinearLayoutManager: LinearLayoutManager? = null
    internal var currentConversationId: String? = null
    /**
     * Server time taken when a recording starts. It names the voice-note file
     * "Voice_note_<time>.mp3" and is passed to shareFile as the message time, so the sent message
     * and the file carry the same time.
     */
    private var previousRecordedTime: Long? = null
    private var isTriggeredChat = false
    /**
     * firstCompletelyVisibleItemPosition recorded after each text change. When the next change
     * alters the line count and this was 0, the list is pulled back to the bottom so the growing
     * input box does not cover the newest message.
     */
    private var previousFirstVisiblePosition: Int? = null
    /**
     * True while the "connected to" banner runs its show-wait-hide sequence, about 4.3 seconds.
     * Calls during that window only update the banner text, so the animation is not restarted.
     */
    private var isConnectedToBannerAnimating = false
    /**
     * Message that scrollToMessage had to fetch from the server before it could scroll to it. It
     * is cleared once that message is found in the loaded list.
     */
    internal var messageToBeReachedByScroll: Message? = null
    /**
     * Recomputed from scratch on every handleHandOffToOperatorBanner call and read straight after,
     * so it does not carry state between calls.
     */
    private var showConnectWithOperator: Boolean = false
    /**
     * Adapter position a programmatic scroll is heading for. MessagesScrollListener hides the
     * loading dialog and clears this once the position comes into view or the scroll stops at it.
     */
    private var messagePositionToBeReachedByScroll: Int? = null
    /**
     * Ten-second timeout job for a pending bot trigger, started by waitForTriggerIfNeeded. It is
     * cancelled on trigger API failure and in onDestroyView, and its completion handler clears the
     * waiting entry.
     */
    internal var botTriggerWaitingJob: Job? = null

    /**
     * Null until setSendInputButtonState first runs, which makes that first call attach or detach
     * the click and touch listeners whatever their current state. True while the send icon is
     * shown, false while the mic is.
     */
    private var isSendButtonEnabled: Boolean? = null
    /**
     * Suggestions view the visitor last tapped in onSuggestionClick. While it is set, consent
     * decline and cancel handlers leave the input box empty instead of putting the typed text
     * back.
     */
    private var currentSuggestionsLayout: View? = null
    /**
     * Text last reported by PredictHandler. An empty value lets onTextChanged restart the
     * prediction cycle; each send path resets it to "" so the next typing is reported again.
     */
    private var predictedMessage: String = ""
    private var recordAudioTimerStarted: Boolean = false
    /**
     * Recorder for the current voice note; null when no recording is running, since stopRecording
     * releases it and sets it back to null.
     */
    private var wavAudioRecorder: WavAudioRecorder? = null
    private var recordAudioUri: Uri? = null
    /**
     * Set once the first transcript sync has been requested, either in initializeRecyclerView or
     * by the top-pagination check. Until then the pagination check may fire even with no synced
     * messages.
     */
    private var isInitialMessageSyncCallMade: Boolean = false
    /**
     * Created in initializeChatView; until then onTextChanged's null check skips prediction.
     */
    private var predictHandler: Handler? = null
    /**
     * True while the mic icon is shown. It lets setSendInputButtonState skip reloading and
     * recoloring the drawable on every keystroke.
     */
    private var isMicButtonEnabled: Boolean? = null
    private var recordAudioHandler: RecordAudioHandler? = null
    /**
     * Gate for hiding the bottom area of a closed chat. It is set by the send handlers and by
     * handleBottomView once a chat is loaded on the open-chat path, and cleared by
     * handleReopenButtonClick so the input stays usable while a reopen message is typed.
     */
    private var canShowReOpenLayout: Boolean = false
    /**
     * Main-thread handler that re-runs handleBottomView when the window in which a pending bot
     * action hides the input runs out. shouldHideInput schedules it.
     */
    private var pendingActionHandler: Handler? = null
    /**
     * Set by scrollToBottom. When the list next reports position 0 as completely visible,
     * MessagesScrollListener lines the first item up fully with the bottom once and clears the
     * flag.
     */
    private var shouldScrollToBottom: Boolean = false
    /**
     * Attachment options dialog from onClick, kept so the option click handler can dismiss it.
     */
    internal var fileShareAlertDialog: AlertDialog? = null
    /**
     * The edit/reply close icon listener is attached only on the first showEditReplyLayout call;
     * this records that it has been attached.
     */
    private var isEditOrReplyLayoutInitialised: Boolean = false
    private var recordAudioTouchStartX: Int = 0
    /**
     * A quarter of the display width, set on each ACTION_DOWN. Sliding the record button that far
     * to the start cancels the recording.
     */
    private var audioRecordThresholdX: Int  = 0
    /**
     * Wall-clock start of the recording, used by RecordAudioHandler to show the elapsed time. It
     * is reset to 0 when the timer stops or resets.
     */
    private var recordAudioStartTime: Long  = 0
    /**
     * Tracks whether retainFirstMessageItemGlobalLayoutListener is registered, so it is added at
     * most once and removed only when present.
     */
    private var hasRetainFirstMessageItemGlobalLayoutListener: Boolean = false
    private val gson: Gson by lazy { Gson() }


    /**
     * Built once on first use. The callback wraps each chosen action in a MessageActionsCallback
     * bound to this fragment, which carries out edit, delete or reply.
     */
    private val messageActionsBottomSheetView by lazy { MessageActionsBottomSheet { messageAction -> MessageActionsCallback(this)(messageAction) } }

    /**
     * Swipe-to-reply helper. It swipes right, or left in right-to-left layouts, with no drag
     * directions, and is attached to the list only when replies are allowed for the current chat.
     */
    internal val messageItemTouchHelper by lazy { MessageItemTouchHelper(MessagesRecyclerItemTouchHelper(0, if (MobilistenUtil.isRtl()) ItemTouchHelper.LEFT else ItemTouchHelper.RIGHT, messageItemSwipeListener(this))) }

    /**
     * Loaded on first access, and null when the fragment has no context at that moment.
     * handleConnectedToBannerVisibility skips the animation when it is null.
     */
    private val slideUpAnimation: Lazy<Animation?> = lazy { if (context != null) AnimationUtils.loadAnimation(context, R.anim.siq_slide_up) else null }

    private val slideDownAnimation: Lazy<Animation?> = lazy { if (context != null) AnimationUtils.loadAnimation(context, R.anim.siq_slide_down) else null }

    /** Broadcasts are handled one at a time, in the order they came: each reloads the chat off the main thread. */
    private val mobilistenBroadcastsInOrder = Mutex()

    /**
     * The work runs in lifecycleScope, so it is cancelled once the fragment is destroyed. A broadcast
     * waits for the one before it, whose chat, read earlier, would otherwise replace the newer one.
     */
    private val mobilistenBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            lifecycleScope.launch {
                mobilistenBroadcastsInOrder.withLock { handleMobilistenReceive(intent) }
            }
        }
    }

    /**
     * Result of the picker opened by onBotFileUploadCardClick. It acts only when the pick
     * succeeded and the remembered card is a WidgetFileUpload. Each picked file is copied to the
     * cache, wrapped as a file message, and all of them are sent together only if every file was
     * read.
     */
    private var botFileSelectionResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val lastMessage = lastMessage
        if(result.resultCode == Activity.RESULT_OK && lastMessage != null && lastMessage.messageType == Message.Type.WidgetFileUpload) {
            if (result.data?.clipData!=null || result.data?.data!=null) {
                // A multi-select result arrives as clipData and a single pick as data. Items with
                // no Uri are kept as nulls, and the per-file try block below treats them as read
                // failures.
                val uris = if (result.data != null && result.data?.clipData != null) {
                    val count = result.data?.clipData?.itemCount ?: 0
                    val resultArrayList = mutableListOf<Uri?>()
                    for (i in 0 until count) {
                        val item = result.data?.clipData?.getItemAt(i)
                        resultArrayList.add(item?.uri)
                    }
                    resultArrayList
                } else {
                    val uri = result.data?.data
                    listOf(uri!!)
                }

                // A card without limits gives -1 for both. Example: minimum 1, maximum 3 with 2
                // files passes; 4 files falls to the maximum-exceeded dialog; 0 files falls to the
                // minimum dialog.
                val minimumLimit = lastMessage.meta?.inputCard?.minimumLimit ?: -1
                val maximumLimit = lastMessage.meta?.inputCard?.maximumLimit ?: -1
                val size = uris.size
                if ((minimumLimit <= size && size <= maximumLimit)) {
                    var isFileReadSuccessful = true
                    val files = mutableListOf<File>()
                    val messages = mutableListOf<Message>()
                    // Each file takes the current value and then the loop adds 1. For example,
                    // three files picked at time 1000 get times 1000, 1001 and 1002, which keeps
                    // their cache names and message order distinct.
                    var messageTime = LDChatConfig.getServerTime()
                    uris.forEachIndexed { _, uri ->
                        try {
                            // A null Uri throws here and, like any other exception in this block,
                            // only marks the batch as failed and logs it.
                            val fileSize = uri!!.size()
                            // A file over MAX_FILE_ALLOWED bytes marks the batch failed and shows
                            // a dialog whose positive button reopens the picker for the same card.
                            if (fileSize <= MAX_FILE_ALLOWED) {
                                val path = uri.path
                                if (path != null) {
                                    val stream = getStream(uri)
                                    val filename = ImageUtils.getFileNameFromUri(uri)

                                    // The cache file name comes from the picked name combined with
                                    // this file's message time, so two picks with the same name do
                                    // not overwrite each other.
                                    val finalFileName =
                                        ImageUtils.getFileName(filename, messageTime)
                                    val file =
                                        ImageUtils.writeFileToCacheDirectory(stream, finalFileName)
                                    files.add(file)

                                    // The mime type comes from the content resolver and decides in
                                    // getFileMessage whether the message is an image, video, audio
                                    // or plain file.
                                    val mimeType = context?.contentResolver?.getType(uri)
                                    val fileMessage = getFileMessage(
                                        file,
                                        mimeType,
                                        fileSize,
                                        filename,
                                        messageTime
                                    )
                                    fileMessage?.let {
                                        messages.add(fileMessage)
                                    }
                                } else {
                                    isFileReadSuccessful = false
                                    MobilistenUtil.showToast(R.string.mobilisten_file_uri_error, Toast.LENGTH_SHORT)
                                }
                            } else {
                                isFileReadSuccessful = false
                                showFileUploadSizeExceededDialog(true) { dialog, _ ->
                                    dialog?.dismiss()
                                    onBotFileUploadCardClick(lastMessage)
                                }
                            }
                        } catch (e: Throwable) {
                            isFileReadSuccessful = false
                            LiveChatUtil.log(e)
                        }
                        messageTime++
                    }
                    // Nothing is sent unless every file was read and the chat has chid, visitorid
                    // and rchatid. One failed file therefore drops the whole batch, with the
                    // copied cache files left in place.
                    val chat = salesIQChat
                    if (chat != null && isFileReadSuccessful) {
                        if (chat.chid.isNotNull() && chat.visitorid.isNotNull() && chat.rchatid.isNotNull()) {
                            val chid = chat.chid
                            val visitorId = chat.visitorid
                            chatViewModel.sendAllAsSingleMessage(
                                chat.convID,
                                chid,
                                visitorId!!,
                                messages.map {
                                    // Every message in the batch gets tempFileAttachments holding
                                    // the ids of all messages in the batch, so each part carries
                                    // the whole group when sent as one message.
                                    it.copy(
                                        extras = it.extras?.copy(tempFileAttachments = messages.map { tempMessage -> tempMessage.id })
                                    )
                                }
                            )
                        }
                    }
                } else {
                    // Fewer files than the minimum shows the minimum dialog; any other
                    // out-of-range count shows the maximum dialog. Both dialogs' positive buttons
                    // reopen the picker for the same card.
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
                // The picker returned OK but with neither a clip list nor a single Uri.
                MobilistenUtil.showToast(R.string.mobilisten_file_uri_error, Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * If granted, the photo flow is restarted. If denied and the system still offers a rationale,
     * a toast is shown; otherwise the permission dialog from ManifestPermissionUtil is shown.
     */
    private var cameraPermissionRequest: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            takePicture()
        } else {
            if(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                MobilistenUtil.showToast(R.string.mobilisten_permission_camera_denied, Toast.LENGTH_SHORT)
            } else {
                ManifestPermissionUtil.showAndGetAlertDialog(activity, 305, resources.getString(R.string.livechat_permission_camera))
            }
        }
    }

    /**
     * A grant needs no follow-up here, because recording starts on the next press of the mic
     * button. A denial shows a toast or the permission dialog, as for the camera.
     */
    private var microphonePermissionRequest: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (!isGranted) {
            if(shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                MobilistenUtil.showToast(R.string.mobilisten_permission_microphone_denied, Toast.LENGTH_SHORT)
            } else {
                ManifestPermissionUtil.showAndGetAlertDialog(activity, 305, resources.getString(R.string.livechat_permission_microphone))
            }
        }
    }


    /**
     * Cached visibility of the scroll-to-end button, so the scroll listener calls show or hide
     * only when the state changes.
     */
    private var isScrollToBottomFabHidden = true


    /**
     * A cancelled pick is ignored. A successful one is handed to onFilePickerResult on the IO
     * dispatcher, because reading the picked content can block.
     */
    private var filePickerResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            lifecycleScope.launch(Dispatchers.IO) {
                onFilePickerResult(result,this@ChatFragment)
            }
        }
    }

    /**
     * Every camera result, cancelled ones included, goes to TakePictureResultHandler, which reads
     * the Uri stored in SalesIQCache.cameraimageuri by takePicture.
     */
    private var takePictureResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        lifecycleScope.launch {
            TakePictureResultHandler(result, this@ChatFragment).handle()
        }
    }

    /**
     * Set after the layout listener below has run once; MessagesScrollListener then removes the
     * listener on the next scroll.
     */
    private var shouldRemoveRetainFirstMessageItemGlobalLayoutListener = false

    /**
     * Registered while the keyboard opens. On each layout pass it scrolls back to the bottom until
     * position 0 is completely visible, then removes itself, so the newest message stays in view
     * as the list shrinks.
     */
    private val retainFirstMessageItemGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        LiveChatUtil.log("OnGlobalLayoutListener of recyclerView")
        if(firstCompletelyVisibleItemPosition != 0) {
            scrollToBottom()
        } else {
            removeRetainFirstMessageItemGlobalLayoutListener()
        }
        shouldRemoveRetainFirstMessageItemGlobalLayoutListener = true
    }


    /**
     * The ViewModel comes from the activity, so every fragment of the same activity shares one
     * ChatViewModel. The receiver registered here for "receivelivechat" is unregistered in
     * onDestroyView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        chatViewModel = ViewModelProvider(requireActivity())[ChatViewModel::class.java]
        if (activity != null) {
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(mobilistenBroadcastReceiver, IntentFilter("receivelivechat"))
        }
        val view = inflater.inflate(R.layout.siq_fragment_chat, container, false)
        chatViewHolder = ChatViewHolder(view)
        // When the input gains focus or is tapped while the newest message is fully visible, the
        // list is scrolled to the bottom once the keyboard is up.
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

        // Conversation id comes from "convID", falling back to "acknowledgement_key"; chat id,
        // department and unread count come from their own keys.
        arguments?.let { arguments ->
            currentChatId = arguments.getString("chid", null)
            currentConversationId = arguments.getString("convID", null)
            if (currentConversationId == null) {
                currentConversationId = arguments.getString("acknowledgement_key", null)
            }
            departmentId = arguments.getString("department_id", null)
            departmentName = arguments.getString("department_name", null)
            unreadCount = arguments.getInt("unreadCount", 0)
            if (currentConversationId.isNotNullAndEmpty()) {

                if (arguments.getBoolean("is_triggered_chat") == true) {
                    // A triggered chat is bound in the ViewModel straight away. The chat id falls
                    // back first to the conversation id and then to "trigger_temp_chid".
                    chatViewModel.setAndRefreshCurrentConversationData(acknowledgementKey = currentConversationId, chatId = currentChatId ?: currentConversationId ?: "trigger_temp_chid")
                }

                // When the trigger API fails, a toast appears only if a waiting bot entry exists.
                // The screen is then reset to an empty "temp_chid" chat with the input unlocked
                // and the timeout job cancelled, so the visitor can start a normal chat.
                if (arguments.getBoolean("initiate_trigger_api", false)) {
                    lifecycleScope.launch {
                        val response = chatViewModel.initiateTriggerApi(acknowledgementKey = currentConversationId!!, ignoreDepartmentValidation = arguments?.getBoolean("is_widget_interaction",false).orFalse())
                        if (!response.isSuccess) {
                            val error = response.error as SalesIQResult.Error
                            val waitingChatStatus=UtsHelper.getWaitingChatDetails(acknowledgementKey = currentConversationId)
                            if (waitingChatStatus?.botId != null) {
                                if (error.message.isNotNullAndEmpty()) {
                                    MobilistenUtil.showToast(error.message!!)
                                } else {
                                    MobilistenUtil.showToast(R.string.mobilisten_general_failure_error)
                                }
                            }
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

            // This block runs only when the fragment has arguments. The trigger wait comes first
            // because it may load the triggered chat that initializeRecyclerView then reads, and
            // collection starts only once the adapter exists.
            lifecycleScope.launch {
                waitForTriggerIfNeeded()
                initializeRecyclerView(currentConversationId, currentChatId)
                collectDataFromViewModel()
            }
        }
        return view
    }

    /**
     * Builds an unsent file message for a local copy. It returns null when salesIQChat is null,
     * because getNewMessageInstance needs a chat. Images get their dimensions, and audio or video
     * gets its duration as milliseconds and as "mm:ss" text.
     */
    private fun getFileMessage(file: File, mimetype: String?, size: Long, fileName: String?, messageTime: Long? = null): Message? {
        var dur: String? = null
        var durMillis = -1L
        val messageTime = messageTime ?: LDChatConfig.getServerTime()
        var message: Message? = null
        var dims: Message.Attachment.Dimension? = null
        // 50L * 1024 * 1000 is 51,200,000 bytes; larger images are sent without dimensions.
        if (size <= 50L * 1024 * 1000 && mimetype?.contains("image") == true) {
            val options = BitmapFactory.Options()
            // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
            // allocating pixels, which is all ImageUtils.getDimensions needs.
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
            // A file the retriever cannot open sets error. A video then becomes a plain File
            // message, while an audio file stays Audio.
            runCatching { retriever.setDataSource(context, Uri.fromFile(file)) }.onFailure {
                error = true
                LiveChatUtil.log(it)
            }
            // When the duration key is missing or not a number, durMillis stays -1 and no duration
            // text is built.
            durMillis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?: -1L
            if (durMillis != -1L) {
                val min: Long = TimeUnit.MILLISECONDS.toMinutes(durMillis)
                val sec = TimeUnit.MILLISECONDS.toSeconds(durMillis) % 60
                // Example: 125000 ms gives 2 minutes and 5 seconds, shown as "02:05". 3,725,000 ms
                // gives "62:05", because minutes are not wrapped into hours.
                dur = "${if (min < 10) "0" else ""}$min" + ":" + "${if (sec >= 10) "" else "0"}$sec"
            }
        }

        // The first match wins: image, then video (only if the retriever succeeded), then audio,
        // then everything else as File.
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
        val fileMessage = getNewMessageInstance(chat = salesIQChat, message = null, messageTime = messageTime, messageType = messageType)
        if (fileMessage != null) {
            val attachment = Message.Attachment(attachmentLocalPath = file.absolutePath, type = mimetype, size = size, fileName = fileName, dimension = dims, previewType = mimetype)
            // The attachment keeps the local path and mime type for display, while extras carry
            // what the upload needs: path, name, size and duration.
            message = fileMessage.copy(attachment = attachment, extras = Message.Extras(localFilePath = file.absolutePath, localFileName = file.name, uploadFileType = UploadFileType.Attachment, localFileSize = size, duration = durMillis, durationText = dur))
        }
        return message
    }
    /**
     * Adjust-resize lets the layout shrink above the keyboard instead of being covered, and the
     * visible state opens the keyboard when the screen starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }
    /**
     * Consent decline handlers remove this argument, after which the screen no longer counts as
     * opened by the start-chat call.
     */
    private fun isFromStartChatAPI(): Boolean {
        return arguments?.getBoolean("is_from_start_chat") == true
    }

    /**
     * Removes the listener only if it was registered, and clears the flag so it can be registered
     * again later.
     */
    private fun removeRetainFirstMessageItemGlobalLayoutListener() {
        if (hasRetainFirstMessageItemGlobalLayoutListener) {
            chatViewHolder.chatRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(retainFirstMessageItemGlobalLayoutListener)
            hasRetainFirstMessageItemGlobalLayoutListener = false
        }
    }

    /**
     * Position 0 is the bottom of the reversed list, so this reacts only when the newest message
     * is completely visible.
     */
    private fun scrollToBottomIfLastMessageIsCompletelyVisible() {
        if (firstCompletelyVisibleItemPosition == 0) {
            requestScrollToBottomOnKeyboardUp()
        }
    }

    private fun requestScrollToBottomOnKeyboardUp() {
        // Waits for the keyboard to appear, scrolls to the bottom once and then removes the insets listener
        if (rootView != null && !isKeyboardVisible) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView!!) { view, windowInsets ->
                if (isKeyboardVisible) {
                    scrollToBottom()

                    addRetainFirstMessageItemGlobalLayoutListenerIfNotExists()
                    ViewCompat.setOnApplyWindowInsetsListener(rootView!!, null)
                }
                // Passes the insets on so the view's default handling still runs.
                ViewCompat.onApplyWindowInsets(view, windowInsets)
            }
        }
    }


    private fun addRetainFirstMessageItemGlobalLayoutListenerIfNotExists() {
        if (!hasRetainFirstMessageItemGlobalLayoutListener) {
            chatViewHolder.chatRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(
                retainFirstMessageItemGlobalLayoutListener
            )
            hasRetainFirstMessageItemGlobalLayoutListener = true
        }
    }

    /**
     * Looks up a waiting bot entry for currentConversationId. If there is one, a single ten-second
     * timeout job guards it, and the job's completion, whether by timeout or cancellation, removes
     * the entry and falls back to an empty chat if none was loaded. Without an entry, a triggered
     * chat is loaded when the arguments ask for one.
     */
    internal suspend fun waitForTriggerIfNeeded() {
        // A bot trigger is pending: wait for it, with a timeout
        val waitingChatDetails = UtsHelper.getWaitingChatDetails(currentConversationId)
        if (waitingChatDetails != null) {
            // A job still running from an earlier call is reused, so repeated calls do not stack
            // timers.
            val hasBotJobActive = botTriggerWaitingJob?.isActive ?: false
            if (!hasBotJobActive) {
                botTriggerWaitingJob = lifecycleScope.launch {
                    delay(10000L)
                    val attributeData = hashMapOf(
                        "type" to "bot_trigger_waiting_timed_out",
                        "bot_id" to waitingChatDetails.botId,
                        "bot_name" to waitingChatDetails.botName
                    )
                    // On timeout the event is logged as debug info and the bot's custom actions
                    // are marked Delayed.
                    chatViewModel.logDebugInfo(DebugInfoData.BotTriggerWaitingTimedOut(attributeData))
                    waitingChatDetails.botId?.let {
                        UTSUtil.updateBotTriggeredActionsList(
                            it, UTSUtil.ActionState.Delayed, UTSUtil.getCustomActions(it)
                        )
                    }
                    // Force unlock input on timeout
                    chatViewHolder.msgEditText?.isEnabled = true
                    chatViewHolder.inputParentLayout.alpha = 1.0f
                }
            }
            // This handler is added on every call. A null cause means the job ran to its end, the
            // timeout case, and the toast appears only if the waiting entry still has a bot id; a
            // cancelled job skips the toast.
            botTriggerWaitingJob?.invokeOnCompletion { cause ->
                if (cause == null) {
                    val details = UtsHelper.getWaitingChatDetails(currentConversationId)
                    if (details?.botId != null) {
                        MobilistenUtil.showToast(R.string.mobilisten_general_failure_error, Toast.LENGTH_SHORT)
                    }
                }
                // Job completed (either timeout or cancelled/completed normally)
                UtsHelper.removeWaitingChatDetails(currentConversationId)
                if (salesIQChat == null) {
                    currentChatId = "temp_chid"
                    currentConversationId = null
                    loadMessagesToAdapter(emptyList())
                }
            }
            // Start with an empty message list
            if (salesIQChat == null) {
                loadMessagesToAdapter(emptyList())
            }
        } else {
            // No pending bot trigger: load the triggered chat if the arguments ask for one
            if (arguments?.getBoolean("is_triggered_chat") == true || arguments?.getString("bot_id") != null) {
                isTriggeredChat = true
                loadTriggeredChat(currentConversationId)
            }
        }
    }

    /**
     * initChatView only launches a coroutine, so this catches only failures in starting it. Those
     * are logged and onBackPressed's cleanup runs; errors inside the launched work are not caught
     * here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val status = runCatching {
            initChatView()
        }
        status.exceptionOrNull()?.run {
            LiveChatUtil.log(this)
            onBackPressed()
        }
    }

    /**
     * Takes the host's support action bar and, when the host is ChatActivity, its toolbar; either
     * stays null for other hosts. It then styles the bar with the theme's toolbar color and an up
     * button.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        activity?.let {
            actionBar = (it as? AppCompatActivity)?.supportActionBar
        }
        toolbar = (activity as? ChatActivity)?.toolbar
        actionBar?.let {
            if (context.isNotNull()) {
                it.setBackgroundDrawable(
                    ColorDrawable(
                        ResourceUtil.getColorAttribute(
                            context, R.attr.siq_toolbar_backgroundcolor
                        )
                    )
                )
            }
            it.setDisplayShowHomeEnabled(true)
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
            it.subtitle = null
        }
    }

    @Throws(Exception::class)
    fun initChatView() {
        lifecycleScope.launch {
            runCatching {
                if (currentChatId == null) {
                    throw Exception("Chat id is empty")
                }
            }.onFailure {
                LiveChatUtil.log(it)
            }
            if (currentConversationId.isNull() || salesIQChat.isNull()) {
                salesIQChat =
                    withContext(Dispatchers.IO)
                    { fetchCurrentChatOrSaved() }
                if (salesIQChat.isNotNull()) {
                    currentConversationId = salesIQChat?.convID
                }
            }
            // The chat id falls back from currentChatId to the loaded chat's chid and then to
            // "temp_chid".
            chatViewModel.setAndRefreshCurrentConversationData(
                currentConversationId,
                currentChatId ?: salesIQChat?.chid ?: "temp_chid"
            )
            initializeChatView()
            doOnResume()

        }
    }


	/**
	 * Three collectors run in lifecycleScope. New message lists go to the adapter; a new sync
	 * state re-renders the current list so placeholder rows are recomputed; transfer progress
	 * rebinds every row. collectLatest drops an unfinished render when a newer value arrives.
	 */
	private fun collectDataFromViewModel() {
        lifecycleScope.launch {
            chatViewModel.messagesStateFlow.collectLatest { messages ->
                loadMessagesToAdapter(messages)
            }
        }
        lifecycleScope.launch {
            chatViewModel.messagesSyncDataStateFlow.collectLatest {
                loadMessagesToAdapter(chatViewModel.messagesStateFlow.value)
            }
        }
        lifecycleScope.launch {
            chatViewModel.messageDataTransferProgressStateFlow.collectLatest {
                messagesAdapter?.transferProgress = it
                messagesAdapter?.notifyDataSetChanged()
            }
        }
        collectEditOrReplyStates()
    }

    /**
     * Runs in the application scope so the read receipt is still sent if the screen closes. It
     * picks the first message, newest first, that is not from this visitor, not read, not from a
     * bot, and has a uniqueID containing "_". It reports that message only for a status-2 chat
     * with a visitor id while the chat UI is live.
     */
    private fun readMessageInServerIfPossible() {
        (MobilistenCoroutine.applicationScope).launch {
            val uniqueIdToRead = chatViewModel.messagesStateFlow.value?.firstOrNull {
                !(it?.sender == LiveChatUtil.getAnnonID() || it?.isRead == true || it == null || it.isBot || it.uniqueID.isNotNull()
                    .not() || it.uniqueID.contains("_").not())
            }

            salesIQChat?.let {
                val chatVisitorId = it.visitorid
                if (uniqueIdToRead.isNotNull() && it.status == 2 && chatVisitorId.isNotNull() && DeviceConfig.getChatUILive()) {
                    chatViewModel.readMessage(chatVisitorId!!, uniqueIdToRead!!.uniqueID)
                }
            }
        }
    }
    /**
     * True once the adapter holds any row; placeholder rows count.
     */
    private fun isMessagesLoadedOnce() = messagesAdapter?.itemCount.orZero() > 0

    /**
     * Turns the ViewModel's list, newest first, into the rows shown. The first load replaces all
     * rows and jumps to the bottom; later loads go through DiffUtil. The bottom position is kept
     * when the user was at it. The loading view, bottom area and hand-off banner are refreshed
     * even when no adapter exists yet.
     */
    private fun loadMessagesToAdapter(messages: List<Message>) {
        messagesAdapter?.let { adapter ->
            if ((adapter.salesIQChat == null || salesIQChat?.chid != adapter.salesIQChat?.chid) && salesIQChat.isNotNull()) {
                adapter.salesIQChat = salesIQChat
            }
            // Captured before the update: the list counts as stuck to the bottom when the first
            // visible row is 0.
            val isStickyToBottom = chatLinearLayoutManager.isNotNull() && chatLinearLayoutManager?.findFirstVisibleItemPosition() == 0
            var messagesWithPlaceholders: List<Message?> = messages.toMutableList()

            // The first branch covers chats with a status other than 1, 5 and 6; the waiting-bot
            // branch runs only when that one does not match.
            when {
                (salesIQChat?.status.isNotNull() && salesIQChat?.status != 1 && salesIQChat?.status != 6 && salesIQChat?.status != 5) -> {
                    // Null entries stand for more messages still to be loaded at the top or bottom
                    if (messagesWithPlaceholders.isNotEmpty() && !chatViewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop) {
                        messagesWithPlaceholders = messagesWithPlaceholders.toMutableList().apply {
                            // Finds the lowest sequenceId. For example, with messages 21 to 40
                            // loaded and older ones still on the server, a null row is added after
                            // the last row, which is the top of the screen; if message 1 is
                            // already loaded, no row is added.
                            val lowestSequenceMessage = messages.sortedByDescending { it.sequenceId }.lastOrNull()
                            if (lowestSequenceMessage?.sequenceId != 1L) {
                                this.add(null)
                            }
                        }
                    }
                    // An empty list that still has newer data on the server gets a single null row
                    // at index 0, the bottom of the screen.
                    if (messages.isEmpty() && chatViewModel.messagesSyncDataStateFlow.value.hasMoreDataAvailableAtBottom) {
                        messagesWithPlaceholders = messagesWithPlaceholders.toMutableList().apply {
                            add(0, null)
                        }
                    }
                }

                (currentConversationId.isNotNullAndEmpty() && UtsHelper.getWaitingChatDetails(currentConversationId) != null) -> {
                    // The entry is read again here because the when condition's result is not
                    // kept.
                    val waitingChatDetails: WaitingChatDetails? = UtsHelper.getWaitingChatDetails(currentConversationId)
                    val currentTime = LDChatConfig.getServerTime()
                    // Temporary bot message shown while the chat waits for an operator
                    messagesWithPlaceholders = messagesWithPlaceholders.toMutableList().apply {
                        // Inserted at index 0 so it shows as the newest message. Its sender is set
                        // to "bot", and it is flagged temporary and isWaitingForOperatorMessage so
                        // other code can tell it apart from real messages.
                        add(0, Message(
                            currentConversationId, null, "temp_chid", Message.Type.Text, Message.Status.Sending, currentTime.toString(), "",
                            null, null, null, currentTime, currentTime, waitingChatDetails?.botId ?: "bot", waitingChatDetails?.botName,
                            Message.DisplayName(waitingChatDetails?.botName, waitingChatDetails?.botName.containsReactions()),
                            isBot = true, isDateVisible = false, formattedClientTime = currentTime.formattedTime(),
                            isOperatorImageVisible = LiveChatUtil.canShowOperatorImageInChat(), isWaitingForOperatorMessage = true
                        ).copy(sender = "bot", isTemporary = true, isRead = true))
                    }
                }
            }

            // One-shot flag set by the ViewModel: this update closes the edit/reply bar and resets
            // the action state, then the flag is cleared.
            if (chatViewModel.dismissEditReplyLayoutInNextUpdate) {
                chatViewModel.dismissEditReplyLayoutInNextUpdate = false
                chatViewModel.resetMessageActionState()
            }

            // The layout manager's scroll state is saved before the data changes, so it can be
            // restored below when the list was stuck to the bottom.
            val state = chatViewHolder.chatRecyclerView.layoutManager?.onSaveInstanceState()
            // Read before the update, because inserting rows shifts positions.
            val firstCompletelyVisibleItemPosition = firstCompletelyVisibleItemPosition

            if (isMessagesLoadedOnce()) {
                // After the first load, DiffUtil animates only the rows that changed instead of
                // rebinding the whole list.
                messagesAdapter?.updateDataWithDiffUtil(messagesWithPlaceholders)
            } else {
                // On the first load there is nothing to diff against, so the rows are replaced,
                // every row is rebound, and the list jumps to the newest message.
                messagesAdapter?.updateData(messagesWithPlaceholders)
                messagesAdapter?.notifyDataSetChanged()
                scrollToBottom()
            }

            // If the newest message was fully visible before the update, the list follows new
            // messages to the bottom.
            if (firstCompletelyVisibleItemPosition == 0) {
                scrollToBottom()
            }

            if (isStickyToBottom) {
                chatViewHolder.chatRecyclerView.layoutManager?.onRestoreInstanceState(state)
            }

            // The loading view shows only for a chat with a real id that was not opened by the
            // start-chat call and has no rows yet.
            if (currentChatId != "temp_chid" && !isFromStartChatAPI() && messagesAdapter?.itemCount == 0 ) {
                chatViewHolder.messageLoadingView.visibility = View.VISIBLE
            } else {
                chatViewHolder.messageLoadingView.visibility = View.GONE
            }
        }

        handleBottomView()

        handleHandOffToOperatorBanner(messages)
    }


    private var acknowledgementText: String? = null

    internal lateinit var chatViewHolder: ChatViewHolder


    /**
     * Position 0 is the newest message at the bottom of the reversed list. The flag makes the
     * scroll listener finish the alignment once position 0 is fully visible, which a single
     * scrollToPosition may not reach for a tall item.
     */
    internal fun scrollToBottom() {
        val firstCompletelyVisiblePosition = chatLinearLayoutManager?.findFirstCompletelyVisibleItemPosition()
        val firstVisiblePosition = chatLinearLayoutManager?.findFirstVisibleItemPosition()
        chatLinearLayoutManager?.scrollToPosition(0)
        shouldScrollToBottom = true
        // The first item is only partly visible, so align it fully to the bottom
        if (firstVisiblePosition == 0 && firstCompletelyVisiblePosition == -1) {
            scrollFirstItemToFullBottom(chatViewHolder.chatRecyclerView)
        }

    }

    /**
     * Shows the transfer-to-operator banner for a status-2 chat attended by a bot whose newest
     * message is a bot message, not a typing row, with meta.canHandOff true, and only while the
     * device is online. Tapping it requests ChatTransfer only while LiveChatAdapter reports
     * CONNECTED, and then hides the banner; otherwise the tap does nothing.
     */
    internal fun handleHandOffToOperatorBanner(messages: List<Message>) {
        showConnectWithOperator = false;
        if (salesIQChat?.status == 2) {
            if (salesIQChat?.isBotAttender == true) {
                if (messages.firstOrNull()?.isTyping == null && messages.firstOrNull()?.isBot == true && messages.firstOrNull()?.meta.isNotNull() && messages.firstOrNull()?.meta?.canHandOff == true) {
                    showConnectWithOperator = true
                    messages.firstOrNull()?.meta?.let { meta ->
                        meta.handOffConfiguration?.let { handOffHeader ->
                            bannerText = handOffHeader.text
                            acknowledgementText = handOffHeader.acknowledgement
                        }
                    }
                }
            }
        }
        // The no-internet strip is updated on every call, whatever the banner decides.
        if (!DeviceConfig.isConnectedToInternet()) {
            chatViewHolder.getnoInternetLayout().visibility = View.VISIBLE
        } else {
            chatViewHolder.getnoInternetLayout().visibility = View.GONE
        }
        if (showConnectWithOperator && DeviceConfig.isConnectedToInternet()) {
            chatViewHolder.botChatTransferLayout.visibility = View.VISIBLE
            if (!bannerText.isNullOrEmpty()) {
                chatViewHolder.botChatTransferTextView.text = bannerText
            }
            if (!acknowledgementText.isNullOrEmpty()) {
                chatViewHolder.botChatTransferAcceptTextView.text = acknowledgementText
            }
            chatViewHolder.botChatTransferAcceptLayout.setOnClickListener(View.OnClickListener {
                if (LiveChatAdapter.getStatus() == LiveChatAdapter.Status.CONNECTED) {
                    ChatTransfer(
                        salesIQChat?.visitorid,
                        salesIQChat?.deptid,
                        salesIQChat?.chid,
                        ChatTransferCallback(this@ChatFragment)
                    ).request()
                    chatViewHolder.botChatTransferLayout.visibility = View.GONE
                }
            })
        } else {
            chatViewHolder.botChatTransferLayout.visibility = View.GONE
        }
    }


    /**
     * Prepares the handlers the input and recording rely on, then follows one of two paths.
     * Without a chat, it may auto-send a question passed in the arguments. With a chat, the path
     * depends on its status: start, join proactive, join, clean feedback, or reopen. Finally the
     * current chat ids are published to LiveChatUtil.
     */
    @JvmSynthetic


    private suspend fun initializeChatView() {
        // The prediction, recording and pending-action handlers are created here; until then the
        // code that posts to them skips through null checks.
        predictHandler = PredictHandler()
        recordAudioHandler = RecordAudioHandler()
        pendingActionHandler = PendingActionHandler()
        chatViewHolder.bottomLayout?.let {
            if (ResourceUtil.getThemeName(it.context).equals("DARK", ignoreCase = true)) {
                chatViewHolder.separatorView.visibility = View.GONE
            } else {
                chatViewHolder.separatorView.visibility = View.VISIBLE
            }
        }
        // No chat exists yet. A question from the arguments or from Visitor.getQuestion is put
        // into the input, and the app status is fetched when only the offline message can be
        // shown, with conversations and articles both disabled.
        if (!salesIQChat.isNotNull()) {
            chatViewHolder.messageLoadingView.visibility = View.GONE
            val question = loadQuestionIntoInput()
            handleChat()
            if (salesIQChat == null || (salesIQChat?.status != 2 && salesIQChat?.status != 7)) {
                if (SalesIQCache.canShowOfflineMessage() && !LiveChatUtil.isConversationEnabled() && !LiveChatUtil.isArticlesEnabled()) {
                    GetAppStatus(LiveChatUtil.getAppID()).start()
                }
            }

            //New Conversation
            var isDepartmentFormClicked = true
            // isDepartmentFormClicked stays true with no form at all and with a form that has only
            // one department. Only a form with several departments sets it false and sends the
            // question through the form flow.
            val reopenSalesIQFormMessage = SalesIQCache.getCurrentSalesIQFormMessage()
            val salesIQForm = SalesIQCache.getSalesIQForm()
            if (reopenSalesIQFormMessage != null || salesIQForm != null) {
                isDepartmentFormClicked = LiveChatUtil.hasOnlySingleDepartment(
                    salesIQChat?.convID,
                    reopenSalesIQFormMessage
                ) || LiveChatUtil.hasOnlySingleDepartment(
                    salesIQChat?.convID,
                    salesIQForm
                )
            }
            val argumentBundle = arguments
            // The question is auto-sent only when it came from the arguments, not from
            // Visitor.getQuestion. If no WMS connection comes up while waiting, an empty window is
            // shown and the question argument is dropped.
            if (question.isNotNull() && argumentBundle?.getString("question", null).isNotNull()) {
                val isWmsConnected =
                    LiveChatAdapter.isWmsConnectionLive() || WmsUtil.awaitForWmsConnectionStatus()
                if (!isWmsConnected) {
                    loadEmptyChatWindow()
                } else if (LiveChatUtil.requireChatGDPRConsent()) {
                    // Captured before the dialog so the listener keeps the value from when the
                    // dialog opened.
                    val isFormClicked = !isDepartmentFormClicked
                    askGdprConsentPopUp(question) { _, _ ->
                        currentSuggestionsLayout.hide()
                        setChatConsentAcceptedAndSyncConversation()
                        if (LiveChatUtil.isFormEnabled() && isFormClicked) {
                            handleSendButtonClick(question)
                        } else {
                            handleSendButtonClickNoForm(question)
                        }
                    }
                } else if (LiveChatUtil.isFormEnabled() && !isDepartmentFormClicked) {
                    handleSendButtonClick(question)
                } else {
                    handleSendButtonClickNoForm(question)
                }
            }
        } else {
            // Covers statuses 1, 5 and 6. A chat without a visitor id whose newest message is a
            // form message gets the saved draft loaded back into the conversation.
            if (salesIQChat?.status == 1 || salesIQChat?.status == 5 || salesIQChat?.status == 6) {
                if (salesIQChat.isNotNull()) {
                    if (salesIQChat?.visitorid == null) {
                        chatViewModel.messagesStateFlow.value?.let { messageList ->
                            messageList.firstOrNull()?.let { message ->
                                val isFormMsg = message.meta?.isFormMessage;
                                if (isFormMsg == true) {
                                    chatViewModel.loadDraftIntoConversation()
                                }
                            }
                        }
                    }
                }

                // An existing question that did not fail, in a chat with no visitor id and no form
                // running, is started now. An unavailable department with a waiting time leaves an
                // offline request; otherwise the join-proactive or new-conversation path runs.
                val question = chatViewModel.getQuestion(salesIQChat!!.chid)
                if (salesIQChat?.visitorid == null && question != null && question.status != Message.Status.Failure) {
                    if (!LiveChatUtil.isFormContextStarted()) {
                        val departmentEntity =
                            DepartmentsUtil.getDepartmentEntity(salesIQChat?.deptid)
                        if (departmentEntity != null && !departmentEntity.isAvailable && LiveChatUtil.getChatWaitingTime() > 0) {
                            makeOfflineRequest(salesIQChat!!.chid)
                        } else {
                            val salesIQChatId = salesIQChat?.chid
                            if (salesIQChatId.isNotNull() && !"temp_chid".equals(
                                    salesIQChatId,
                                    true
                                ) && salesIQChat?.isTriggeredChat() == false
                            ) {
                                // When chid differs from convID and no join-proactive call is
                                // pending or already requested, the chat is joined as proactive;
                                // otherwise a new conversation starts after consent.
                                if (salesIQChat?.chid != salesIQChat?.convID && LDChatConfig.getJoinProActive() == null && !SalesIQCache.isJoinProactiveRequested()) {
                                    makeJoinProactiveRequest(salesIQChat)
                                } else {
                                    checkGdprAndStartNewConversation(salesIQChat, question, false)
                                }
                            } else if ("temp_chid".equals(
                                    salesIQChat?.chid,
                                    true
                                ) || salesIQChat?.isTriggeredChat() == true
                            ) {
                                // A "temp_chid" or triggered chat starts only once it has a
                                // department; it is written to storage first.
                                if (salesIQChat?.deptid.isNotNull()) {
                                    CursorUtility.syncConversation(salesIQChat)
                                    checkGdprAndStartNewConversation(salesIQChat, question, false)
                                }
                            }
                        }
                    }
                } else if (arguments?.getString("question") != null) {
                    // A chat that already has a question skips the branch above and builds a
                    // Question message from the argument, which checkGdprAndStartNewConversation
                    // inserts because insertMessage is true.
                    val isWmsConnected =
                        LiveChatAdapter.isWmsConnectionLive() || WmsUtil.awaitForWmsConnectionStatus()
                    if (!isWmsConnected) {
                        loadEmptyChatWindow()
                    } else if (salesIQChat?.chid != null) {
                        val questionMessage = getNewMessageInstance(
                            salesIQChat,
                            requireArguments().getString("question"),
                            messageType = Message.Type.Question
                        )
                        checkGdprAndStartNewConversation(salesIQChat, questionMessage, true)
                    }
                } else if (salesIQChat != null && salesIQChat?.visitorid == null) {
                    // A chat with no visitor id and nothing to send just gets the question put
                    // back into the input.
                    loadQuestionIntoInput()
                }
            } else if (salesIQChat?.status == 7 && arguments?.getBoolean(
                    "join_proactive_chat",
                    false
                ) == true
            ) {
                //If chat needs to be join proactive,then join
                checkChatConsentAndCallJoinProactive(
                    salesIQChat,
                    LiveChatUtil.getChatConsentConfig()
                )
            } else if (salesIQChat?.status == 2) {
                // A status-2 chat needs WMS for live messages, so a connection is started if none
                // is live before joining with chid and visitor id.
                if (!LiveChatAdapter.isWmsConnectionLive()) {
                    LDChatConfig.connectToWMS()
                }
                val chid = salesIQChat?.chid
                val visitorId = salesIQChat?.visitorid
                if (chid != null && visitorId != null) {
                    chatViewModel.join(chid, visitorId)
                }
            } else if (salesIQChat?.status == 4) {
                // A status-4 chat only has its expired feedback cards removed.
                salesIQChat?.chid?.let {
                    chatViewModel.deleteFeedbackCardsIfExpired(it)
                }
            }
            if (salesIQChat?.status == 4 || salesIQChat?.status == 3) {
                // Reopen requested through the arguments. The attender fields are cleared so the
                // chat no longer shows the previous agent, isChatOpeningApiInProgress is held
                // while the request is prepared, and the ReopenQuestion is added and ReopenAction
                // runs only after WMS is confirmed.
                if (arguments?.getBoolean("should_reopen_chat", false) == true) {
                    chatViewModel.isChatOpeningApiInProgress = true
                    loadQuestionIntoInput()
                    salesIQChat?.attenderName = ""
                    salesIQChat?.attenderEmail = ""
                    salesIQChat?.attenderid = ""
                    salesIQChat?.attenderImgkey = ""
                    val reopenMessage = getNewMessageInstance(
                        salesIQChat,
                        arguments?.getString("question"),
                        LDChatConfig.getServerTime(),
                        Message.Type.ReopenQuestion
                    )
                    if (reopenMessage?.content != null) {
                        handleReopenButtonClick()
                    }
                    val isWmsConnected =
                        LiveChatAdapter.isWmsConnectionLive() || WmsUtil.awaitForWmsConnectionStatus()
                    if (!isWmsConnected) {
                        chatViewModel.isChatOpeningApiInProgress = false
                        loadEmptyChatWindow()
                    } else if (reopenMessage?.content != null) {
                        withContext(Dispatchers.IO) {
                            CursorUtility.syncConversation(salesIQChat)
                        }
                        // ReopenAction runs in the add callback, so the reopen request goes out
                        // after the message is stored.
                        chatViewModel.addMessageAsync(reopenMessage, firstCompletelyVisibleItemPosition == 0) {
                            ReopenAction(this@ChatFragment, reopenMessage)()
                        }
                    }
                }
            }
        }
        if (salesIQChat.isNotNull()) {
            // Publishes the chat's pkid and chid through LiveChatUtil; with no chat, the id
            // "temp_chid" is published instead.
            LiveChatUtil.setCurrentChatPKID(salesIQChat?.pkid)
            LiveChatUtil.setCurrentChatID(salesIQChat?.chid)
        } else {
            LiveChatUtil.setCurrentChatID("temp_chid")
        }
    }

    private inner class PendingActionHandler : Handler(Looper.getMainLooper()) {
        /**
         * Any message posted re-evaluates the bottom area; shouldHideInput posts one when a
         * pending bot action's window ends.
         */
        override fun handleMessage(msg: android.os.Message) {
            handleBottomView()
        }
    }


    private var messagesScrollListener = MessagesScrollListener()

    /**
     * Null until initializeRecyclerView creates it; loadMessagesToAdapter skips the adapter update
     * while it is null.
     */
    internal var messagesAdapter: MessagesAdapter? = null


    /**
     * Prefers the "question" argument over Visitor.getQuestion. When the screen was opened by the
     * start-chat call, the send button and input are disabled and dimmed here, and
     * handleBottomView enables them again later.
     */
    private fun loadQuestionIntoInput(): String? {
        val question = arguments?.getString("question", null) ?: ZohoLiveChat.Visitor.getQuestion()
        if (question.isNotNull()) {
            setMessageInputFieldText(chatViewHolder.msgEditText, question)
        }

        if (isFromStartChatAPI()) {
            chatViewHolder.sendLayout.setOnClickListener(null)
            chatViewHolder.sendLayout.setOnTouchListener(null)
            chatViewHolder.sendLayout.setBackgroundResource(0)
            chatViewHolder.sendButton.alpha = 0.52f

            chatViewHolder.msgEditText?.isEnabled = false
            chatViewHolder.msgEditText?.alpha = 0.52f

            chatViewHolder.inputParentLayout?.alpha = 0.38f

        }

        return question
    }

    /**
     * A reversed vertical layout with stackFromEnd draws index 0, the newest message, at the
     * bottom and fills from the bottom. The adapter callback attaches swipe-to-reply only when it
     * reports true for a status-2 chat.
     */
    private suspend fun initializeRecyclerView(convID: String?, chatId: String?) {
        val chatLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, true)
        chatLayoutManager.stackFromEnd = true
        this.chatLinearLayoutManager = chatLayoutManager
        messagesAdapter = MessagesAdapter(listOf(), salesIQChat, chatLayoutManager.reverseLayout, this) {
            if (it && salesIQChat?.status == 2) {
                messageItemTouchHelper.attachToRecyclerView(chatViewHolder.chatRecyclerView)
            } else {
                messageItemTouchHelper.attachToRecyclerView(null)
            }
        }

        // Posted so the width is read after layout; MessagesAdapter keeps it in a shared field for
        // sizing message bubbles.
        chatViewHolder.chatRecyclerView.post {
            MessagesAdapter.chatWindowWidth = chatViewHolder.chatRecyclerView.measuredWidth
        }
        messagesAdapter?.setWidgetListener(this)
        chatViewHolder.chatRecyclerView.layoutManager = this.chatLinearLayoutManager
        chatViewHolder.chatRecyclerView.adapter = messagesAdapter
        chatViewHolder.chatRecyclerView.addOnScrollListener(messagesScrollListener)

        // The chat is loaded off the main thread, by conversation id when there is one, otherwise
        // by chat id. A first bottom sync runs for chats with a visitor id or status 7, and the
        // swipe helper is attached back on the main thread because it touches views.
        withContext(Dispatchers.IO) {
            salesIQChat = if (convID.isNotNull()) {
                LiveChatUtil.getChatFromConvID(convID)
            } else {
                LiveChatUtil.getChat(chatId)
            }
            if (salesIQChat?.visitorid.isNotNull() || salesIQChat?.status == 7) {
                chatViewModel.syncMessagesTranscript(
                    salesIQChat?.convID, salesIQChat?.visitorid, salesIQChat!!.chid, salesIQChat?.rchatid,
                    isProactiveChat = salesIQChat?.status == 7,
                    isInitialCall = true,
                    syncType = SyncMessagesTranscriptUseCase.MessageSyncType.Bottom
                )
                isInitialMessageSyncCallMade = true
            }
            if (chatViewModel.isActionEnabled(MessageAction.Reply)) {
                withContext(Dispatchers.Main) {
                    messageItemTouchHelper.attachToRecyclerView(chatViewHolder.chatRecyclerView)
                }
            }
        }

        salesIQChat?.let {
            val convID = it.convID
            val chatId = it.chid
            // Binds the ViewModel to the ids of the chat just loaded, which may differ from the
            // ones passed in.
            chatViewModel.setAndRefreshCurrentConversationData(convID, chatId)
        }

        // If already at the bottom, the button only hides itself. Otherwise it returns to the last
        // message left through a reply jump, at the offset saved then, or scrolls smoothly to the
        // bottom when no jump is stored.
        chatViewHolder.scrollToEndFabButton.setOnClickListener { fab ->
            val firstVisible = chatLinearLayoutManager?.findFirstCompletelyVisibleItemPosition()
            if (firstVisible == 0) {
                fab.hide()
                return@setOnClickListener
            }
            chatViewHolder.chatRecyclerView.stopScroll()
            val next = messageScrollDataHelper.pop()
            if (next != null) {
                scrollToMessage(next.message, chatWidgetScrollOffset = next.offset)
            } else {
                chatViewHolder.chatRecyclerView.doSmoothLandingScroll(0)
            }
        }
    }

    internal fun handleChat() {
        // Re-publishes the current live-UI flag under the current chat id, or "temp_chid", without
        // changing whether the UI is live, then refreshes every part of the screen that depends on
        // the chat.
        val lastChatUILive = DeviceConfig.getChatUILive()
        DeviceConfig.setChatUILive(lastChatUILive, if (salesIQChat.isNotNull()) salesIQChat?.chid else (currentChatId ?: "temp_chid"))
        handleBottomView()
        refreshChatList()
        setActionButtonState()
        setTitle()
        handleAppStatus()
        handleConnectedToBannerVisibility(false)
    }


    internal fun handleConnectedToBannerVisibility(
        showBanner: Boolean,
        attenderName: String? = null,
    ) {
        // The banner text is built off the main thread because pickedUpDisplayName runs on IO.
        // Calls during a running animation only change the text and return.
        lifecycleScope.launch {
            if (isConnectedToBannerAnimating) {
                // The banner is already shown, only its text is updated
                (attenderName ?: salesIQChat?.attenderName)?.let {
                    val isListAtBottom = firstCompletelyVisibleItemPosition == 0
                    chatViewHolder.setConnectedToBannerTextWithPickedUpUserName(withContext(Dispatchers.IO) { it.pickedUpDisplayName })
                    if (isListAtBottom) {
                        scrollToBottom()
                    }
                }
                return@launch
            }
            // Hiding is immediate; showing sets the flag, slides the banner down, waits 4000 ms,
            // slides it up, waits 300 ms for that animation, then hides it.
            if (showBanner.not()) {
                chatViewHolder.connectedToBanner.visibility = View.GONE
            } else {
                val connectedToBanner = chatViewHolder.connectedToBanner
                (attenderName ?: salesIQChat?.attenderName)?.let {
                    // Read before the text changes the banner height, so the newest message stays
                    // in view if it was.
                    val isListAtBottom = firstCompletelyVisibleItemPosition == 0
                    chatViewHolder.setConnectedToBannerTextWithPickedUpUserName(withContext(Dispatchers.IO) { it.pickedUpDisplayName })
                    if (isListAtBottom) {
                        scrollToBottom()
                    }
                }
                // Slide the banner in, keep it for four seconds, then slide it out and hide it
                isConnectedToBannerAnimating = true
                connectedToBanner.visibility = View.VISIBLE
                slideDownAnimation.value?.let { connectedToBanner.startAnimation(it) }
                delay(4000)
                slideUpAnimation.value?.let { connectedToBanner.startAnimation(it) }
                delay(300)
                connectedToBanner.visibility = View.GONE
                isConnectedToBannerAnimating = false
            }
        }
    }

    internal fun handleAppStatus() {
        // The offline message is hidden for chats in statuses 2, 7 or 4 when conversations are
        // enabled, and in statuses 2 or 7 otherwise. It is also hidden when the widget is
        // embedded, when offline messages are disallowed, or when the queue banner shows. In every
        // other case it is shown with the current offline text.
        val isConversationEnabled = LiveChatUtil.isConversationEnabled()
        val isCurrentChatEnded =
            if (isConversationEnabled) {
                (
                    when (salesIQChat?.status) {
                        2, 7, 4 -> true
                        else -> false
                    }
                )
            } else {
                (
                    when (salesIQChat?.status) {
                        2, 7 -> true
                        else -> false
                    }
                )
            }
        if (isCurrentChatEnded || LiveChatUtil.getEmbedStatus() || !SalesIQCache.canShowOfflineMessage()) {
            chatViewHolder.offlineMessageView.visibility = View.GONE
        } else if (salesIQChat?.canShowQueueLayout() == true) {
            chatViewHolder.offlineMessageView.visibility = View.GONE
        } else {
            chatViewHolder.offlineMessageView.visibility = View.VISIBLE
            chatViewHolder.offlineMessageView.text = context?.let { LiveChatUtil.getOfflineMessage(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        doOnResume()
    }

    /**
     * Refreshes the screen and reloads the chat on IO, then marks the chat UI live and tells the
     * listener. The rest needs a chat: unread count set to 0, read receipt, timers for its status,
     * and the saved draft.
     */
    private fun doOnResume() {
        lifecycleScope.launch {
            refreshChatList()
            handleBottomView()
            withContext(Dispatchers.IO) { loadChatOnResume() }
            DeviceConfig.setChatUILive(true)
            DeviceConfig.setChatUiOpening(false)
            DeviceConfig.getChatUIListener()?.onChatUIOpened(true)
            // A status-4 chat keeps the live flag set just above without a chat id, so it is not
            // recorded as the live chat.
            if (salesIQChat == null || salesIQChat?.status != 4) {
                DeviceConfig.setChatUILive(
                    true,
                    when (isNotNull(salesIQChat)) {
                        true -> salesIQChat?.chid
                        else -> currentChatId ?: "temp_chid"
                    },
                )
            }
            if (salesIQChat == null) {
                return@launch
            }
            // The chat is on screen: none of its messages is unread any more.
            withContext(Dispatchers.IO) { salesIQChat?.chid?.let { chatViewModel.updateUnreadCount(it, 0) } }
            readMessageInServerIfPossible()
            if (salesIQChat?.status != 4) {
                withContext(Dispatchers.IO) { loadChatDetailsOnResume() }
            }
            if (salesIQChat?.status == 2) {
                handleEndChatStartTimer(salesIQChat!!.timerStartTime, salesIQChat!!.timerEndTime)
            }
            if (salesIQChat?.status == 1 || salesIQChat?.status == 5 || salesIQChat?.status == 2) {
                // Queue length is position times queueEndTime. For example, position 3 with
                // queueEndTime 60 gives 180, passed to handleQueueTimer as the end value.
                if (salesIQChat!!.canShowQueue()) {
                    val queueStartTime = salesIQChat!!.queueStartTime
                    val chatWaitingTime = LiveChatUtil.getInteger(salesIQChat!!.queuePosition * salesIQChat!!.queueEndTime)
                    handleQueueTimer(queueStartTime, chatWaitingTime)
                } else if (salesIQChat?.status != 2) {
                    // Outside status 2 and with no queue, the waiting timer starts only when the
                    // chat has a start time and a waiting time is configured.
                    if (salesIQChat!!.waitingTimerStartTime > 0 && LiveChatUtil.getChatWaitingTime() > 0) {
                        handleWaitingTimer(salesIQChat!!.waitingTimerStartTime, LiveChatUtil.getChatWaitingTime())
                    }
                }
            }
            // The stored draft goes back into the input only when no reply or edit is active, so
            // it does not overwrite the text of a message being edited.
            if (isNotNull(salesIQChat?.draft) && (salesIQChat?.draft?.isNotEmpty() == true)) {
                if (chatViewModel.replyMessageUId.value == null || chatViewModel.replyMessageUId.value?.isEmpty() == true) {
                    if (chatViewModel.currentEditMessage.value?.uniqueID == null || chatViewModel.currentEditMessage.value?.uniqueID?.isEmpty() == true) {
                        setMessageInputFieldText(chatViewHolder.msgEditText, salesIQChat?.draft)
                    }
                }
            }
            handleAppStatus()
        }
    }


    /**
     * The menu is rebuilt from scratch on each call; refreshChatList triggers this through
     * invalidateOptionsMenu. Each title gets the regular font span. Any exception is logged and
     * leaves the menu as far as it was built.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        try {
            val typeface = DeviceConfig.getRegularFont()
            val font = CustomTypefaceSpan(typeface)

            // Show End Chat menu option for a chat that has not ended and has a visitor id
            if (ConversationsHelper.canShowEndChat() && (salesIQChat?.status != 7 && salesIQChat?.status != 6 && salesIQChat?.status != 4 && salesIQChat?.status != 3) && salesIQChat?.visitorid != null) {
                // The first matching case decides: queued chat, then bot attender, then status 1,
                // and otherwise the agent setting.
                val canShow: Boolean = if (salesIQChat?.canShowQueue() == true) {
                    ConversationsHelper.canShowEndChatWhenInQueue()
                } else if (salesIQChat?.isBotAttender == true) {
                    ConversationsHelper.canShowEndChatWithBot()
                } else if (salesIQChat?.status == 1) { // In lobby
                    true
                } else {
                    ConversationsHelper.canShowEndChatWithAgent()
                }
                if (canShow) {
                    val sb = SpannableString(context?.getString(R.string.mobilisten_chat_menu_option_end))
                    sb.setSpan(font, 0, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    menu.add(0, MENU_END_CHAT, 0, sb)
                }
            } else if (salesIQChat != null && (salesIQChat?.status == 4 || salesIQChat?.status == 3)) {// Show Email Transcript for an ended chat
                if (!TextUtils.isEmpty(salesIQChat?.visitorid)) {
                    if (LiveChatUtil.isEmailTranscriptOptionEnabled() && LiveChatUtil.showEmailTranscript()) {
                        val sb = SpannableString(context?.getString(R.string.livechat_messages_email_title))
                        sb.setSpan(font, 0, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        menu.add(0, MENU_EMAIL_TRANSCRIPT, 0, sb)
                    }
                }
            }
            // Render the ActionBar
            if (activity != null) {
                // Status bar and toolbar colors come from theme attributes each time the menu is
                // built.
                activity?.window?.statusBarColor = ResourceUtil.getColorAttribute(activity as Context, R.attr.siq_statusbar_color)
            }
            val context = context
            if (context != null) {
                val toolbarColor: Int = ResourceUtil.getColorAttribute(context, R.attr.siq_toolbar_backgroundcolor)
                actionBar?.setBackgroundDrawable(ColorDrawable(toolbarColor))
            }
            setTitle()
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Home pops through the host's back handling, share_image is consumed with no action, and the
     * end and email items open their dialogs. Any other item is left to other handlers by
     * returning false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (activity != null) {
                    (activity as FragmentActivity).onBackPressed()
                }
                return true
            }
            R.id.share_image -> {
                return true
            }
            MENU_END_CHAT -> {
                // When no chat is held yet, it is read using the chid or convID argument so the
                // confirmation dialog has one.
                if (salesIQChat == null) {
                        val chId: String? = arguments?.getString("chid",null)
                        val convId: String? = arguments?.getString("convID",null)

                        salesIQChat = if (convId != null) LiveChatUtil.getChatFromConvID(convId) else LiveChatUtil.getChat(chId)
                }
                salesIQChat?.let { endChatConfirmation() }
                return true
            }
            MENU_EMAIL_TRANSCRIPT -> {
                onEmailTranscriptClick()
                return true
            }
            else -> return false
        }
    }

    fun setTitle() {
        // 1. PreChat Mode Title
        if (chatViewHolder.reopenGroup.visibility == View.VISIBLE && (salesIQChat?.status == 3 || salesIQChat?.status == 4)) {
            // Title for a closed chat with the reopen button shown: the chat's question with
            // smileys, prefixed by "#<visitid> | " when a visit id exists. For example, visit id
            // 42 and question "Hi" give "#42 | Hi".
            var title = SmileyParser.getInstance()
                .addSmileySpans(LiveChatUtil.unescapeHtml(salesIQChat?.question)).toString()
            if (!salesIQChat?.visitid.isNullOrEmpty()) {
                title = "#${salesIQChat?.visitid} | $title"
            }
            actionBar?.title = title
            return
        }
        // 2. PostChat Mode Title
        if (LiveChatUtil.isFormContextStarted() && salesIQChat != null && (salesIQChat?.status == 5 || salesIQChat?.status == 1)) {
            if (salesIQChat?.visitorid == null || salesIQChat?.isTriggeredChat == true || (salesIQChat?.chid.equals(DeviceConfig.getPreferences()?.getString("proactive_chid", ""), true) && LiveChatUtil.isProActiveFormContextStarted())) {
                actionBar?.setTitle(R.string.livechat_conversation_subtitle_waiting_details)
                return
            }
        }
        // 3. Lobby Mode Title
        if (salesIQChat != null && (salesIQChat?.status == 1 || salesIQChat?.status == 5) && (salesIQChat?.attenderEmail.isNullOrEmpty() && salesIQChat?.chid != "temp_chid") && salesIQChat?.isTriggeredChat != true) {
            // The lobby title is the waiting message the ViewModel gives for this chat id.
            actionBar?.title = chatViewModel.getStatusMessage(salesIQChat?.chid, GetFlowMessageUseCase.Type.WaitingMessage)
            return
        }

        // A non-empty title set on ZohoSalesIQ.Chat overrides the attender name. With no such
        // title, the attender's name is used, falling back to the default title.
        if (ZohoSalesIQ.Chat.getTitle().isNullOrEmpty()) {
            // 4. Attender name as title
            if (salesIQChat != null && !salesIQChat?.attenderName.isNullOrEmpty()) {
                val title = SmileyParser.getInstance()
                    .addSmileySpans(salesIQChat?.attenderName?.unEscapeHtml())
                actionBar?.title = title

            } else {
                setDefaultTitle()
            }
        } else {
            // 5. Chat Mode Title
            setDefaultTitle()
        }
    }

    /**
     * Marks the chat UI as not live, records a status-2 chat as connected while in the background,
     * and stops all three timers, which doOnResume starts again. It also saves the draft and
     * closes the audio player.
     */
    override fun onPause() {
        super.onPause()

        LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
        chatViewHolder.msgEditText.clearFocus()

        DeviceConfig.setChatUILive(false, "temp_chid")

        if (salesIQChat?.status == 2) {
            DeviceConfig.setConnectedChatIdIfChatWindowInBackground(salesIQChat?.chid)
        }

        waitingTimer?.cancel()
        endChatTimer?.cancel()
        queueTimer?.cancel()

        saveMessageDraft()

        AudioPlayer.closeMediaPlayer()
    }

    private fun loadEmptyChatWindow() {
        // The argument is dropped so a later setup pass does not auto-send the question again.
        arguments?.remove("question")

        salesIQChat = null
        currentChatId = "temp_chid"
        currentConversationId = null
        loadMessagesToAdapter(emptyList())
    }

    /**
     * The acknowledgement key serves as the chat id, falling back to "trigger_temp_chid". If no
     * chat is stored under that id, nothing else changes.
     */
    suspend fun loadTriggeredChat(acknowledgementKey: String? = null) {
        val triggeredChatId = acknowledgementKey ?: "trigger_temp_chid"
        withContext(Dispatchers.IO) {
            salesIQChat = LiveChatUtil.getChat(triggeredChatId)
        }
        salesIQChat?.let {
            messagesAdapter?.setSalesIQChat(it)
            currentConversationId = salesIQChat?.convID
            currentChatId = salesIQChat?.chid
            chatViewModel.setAndRefreshCurrentConversationData(acknowledgementKey, triggeredChatId)
            doOnResume()
        }
    }


    private fun setDefaultTitle() {
        if (ZohoSalesIQ.Chat.getTitle()?.isEmpty() != false) {
            actionBar?.setTitle(R.string.livechat_messages_title)
        } else {
            actionBar?.title = ZohoSalesIQ.Chat.getTitle()
        }
    }

    /**
     * Shows a full-screen preview window over the activity for a shared file before it is sent.
     * The stream is first copied to "<time>_<name>" in the cache. Images, and videos the retriever
     * can open, are previewed; anything else shows a file icon. Back removes the window, and send
     * renames and shares the copy.
     */
    internal fun shareConfirmation(fileName: String, mimetype: String?, stream: InputStream, size: Long) {
        lifecycleScope.launch {
            var sharedFile: File? = null
            var time = 0L
            try {
                val view = layoutInflater.inflate(R.layout.siq_image_preview, null)
                val imgPreview = view.findViewById<ZoomableImageView>(R.id.siq_imagepreview)
                val imgBack = view.findViewById<ImageView>(R.id.siq_imgpreview_back)
                val previewSendLayout = view.findViewById<FrameLayout>(R.id.siq_imagepreview_send_layout)
                previewSendLayout.background = ResourceUtil.getBackgroundShape(1, ResourceUtil.getColorAttribute(previewSendLayout.context, R.attr.siq_chat_screenshot_preview_icon_background_color))
                val previewSendIcon = view.findViewById<ImageView>(R.id.siq_imagepreview_send_icon)
                previewSendIcon.setImageDrawable(previewSendLayout.context.changeDrawableColor(R.drawable.salesiq_vector_send, Color.WHITE))

                val title: TextView = view.findViewById(R.id.siq_imgpreview_title)
                val appTypeFace = CustomTypefaceSpan(DeviceConfig.getRegularFont())
                var spannable = SpannableString(title.context.getString(R.string.livechat_messages_sharescreenshot))
                spannable.setSpan(appTypeFace, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                title.text = spannable
                time = LDChatConfig.getServerTime()

                withContext(Dispatchers.IO) {
                    // Copies the shared content into a local file whose name carries the current time
                    sharedFile = File(requireContext().cacheDir, "${time}_${File(fileName).name}").also { file ->
                        file.outputStream().use { stream.copyTo(it) }
                    }
                }

                val metaRetriever = MediaMetadataRetriever()

                // The retriever only probes the copy. A video it cannot open is previewed as a
                // plain file, while images are previewed whatever the probe says.
                var isInvalid = false
                try {
                    metaRetriever.setDataSource(sharedFile?.absolutePath)
                } catch (e: Throwable) {
                    LiveChatUtil.log(e)
                    isInvalid = true
                }
                if ((mimetype?.contains("image") == true) || (mimetype?.contains("video") == true && !isInvalid)) {
                    spannable = SpannableString(title.context.getString(R.string.livechat_messages_shareimage))
                    spannable.setSpan(appTypeFace, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title.text = spannable
                    MobilistenImageUtil.loadImage(imgPreview, sharedFile?.absolutePath, null, false, false, object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            return false
                        }

                    })
                    imgPreview.restrictZoom(true)

                } else {
                    spannable = SpannableString(title.context.getString(R.string.livechat_messages_option_sharefile))
                    spannable.setSpan(appTypeFace, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title.text = spannable
                    imgPreview.restrictZoom(true)
                    imgPreview.setImageDrawable(requireContext().changeDrawableColor(R.drawable.ic_salesiq_file_filled, Color.parseColor("#333333")))
                }

                // Full-screen application window. FLAG_NOT_FOCUSABLE keeps it from taking keyboard
                // focus, and FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows
                // behind.
                val params = WindowManager.LayoutParams()
                params.height = WindowManager.LayoutParams.MATCH_PARENT
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION
                params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                val windowManager = activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                windowManager?.addView(view, params)

                imgBack.setOnClickListener {
                    windowManager?.removeViewImmediate(view)
                }

                previewSendLayout.setOnClickListener {
                    // Refreshes the time stamp carried in the file name before sending
                    val name = sharedFile?.name?.replace(time.toString(), LDChatConfig.getServerTime().also {
                        time = it
                    }.toString()) ?: ""
                    if (sharedFile?.rename(name) == true) {
                        sharedFile = File(sharedFile?.parent, name)
                    }
                    windowManager?.removeViewImmediate(view)
                    try {
                        shareFile(stream, sharedFile, mimetype, size, fileName, time)
                    } catch (e: Throwable) {
                        LiveChatUtil.log(e)
                    }

                }
            } catch (e: Throwable) {
                LiveChatUtil.log(e)
            }

        }
    }

    /**
     * Returns the size in bytes, or -1 when it cannot be found. DocumentFile's length is tried
     * first; if that fails, because there is no context, the Uri is a directory or it does not
     * exist, the content resolver is queried for OpenableColumns.SIZE. The cursor is closed in
     * every case.
     */
    internal fun Uri.size(): Long {
        var size = context?.let { DocumentFile.fromSingleUri(it, this) }?.let {
            if (it.exists() && !it.isDirectory) {
                it.length()
            } else {
                -1
            }
        } ?: -1

        if (size == -1L) {
            var cursor: Cursor? = null
            try {
                cursor = activity?.contentResolver?.query(this, arrayOf(OpenableColumns.SIZE), null, null, null)
                size = if (cursor != null && cursor.moveToFirst()) {
                    cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE))
                } else {
                    -1
                }
            } finally {
                cursor?.close()
            }
        }
        return size
    }


	/**
	 * Handles the two views that use this fragment as their click listener: the attachment button
	 * opens a dialog of options, and the send button routes the typed text.
	 */
	override fun onClick(v: View) {
		when (v) {
			chatViewHolder.actionLayout -> {
				if (LiveChatUtil.isFileSharingEnabled()) {
					val fileDialogBuilder =
						activity?.let { MobilistenAlertDialog.getAlertDialogBuilder(it) }
					val attachmentDialogAdapter = AttachmentDialogAdapter()
					// The screenshot option is left out while a screenshot is already pending.
					if (LiveChatUtil.canShowScreenshotOption() && !SystemUtil.istakescreenshot) {
						attachmentDialogAdapter.add(
							SalesIQAttachmentDialog(
								getString(R.string.livechat_messages_option_takescreenshot),
								R.drawable.salesiq_vector_screenshot
							)
						)
					}
					attachmentDialogAdapter.add(
						SalesIQAttachmentDialog(
							getString(R.string.livechat_messages_option_takephoto),
							R.drawable.salesiq_vector_camera
						)
					)
					if (LiveChatUtil.showFileShare()) {
						attachmentDialogAdapter.add(
							SalesIQAttachmentDialog(
								getString(R.string.livechat_messages_option_sharefile),
								R.drawable.ic_salesiq_file_filled
							)
						)
					}
					val recyclerView = RecyclerView(requireContext())
					recyclerView.layoutParams =
						FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT
						)
					recyclerView.layoutManager = LinearLayoutManager(context)
					recyclerView.adapter = attachmentDialogAdapter
					fileDialogBuilder?.setView(recyclerView)
					attachmentDialogAdapter.setDialogClickListener { position: Int ->
						val option = attachmentDialogAdapter[position]
						// Options are told apart by their icon resource, so each icon must stay
						// unique to its option.
						when (option.iconResID) {
							R.drawable.ic_salesiq_file_filled -> {
								openFilePicker()
							}

							R.drawable.salesiq_vector_screenshot -> {
								// With a screenshot already pending, the windows are removed.
								// Otherwise the flag and the chat id are set, the application
								// manager is told about the resumed activity, and chat listeners
								// receive "CHATVIEW_CLOSE".
								if (SystemUtil.istakescreenshot) {
									SalesIQApplicationManager.removeAllScreenshotWindows()
								} else {
									SystemUtil.istakescreenshot = true
									MessagesUtil.setScreenShotRequestedChatId(salesIQChat?.chid)
									if (activity.isNotNull()) {
										SalesIQApplicationManager.onActivityResumed(requireActivity())
										LiveChatUtil.triggerChatListener(
											"CHATVIEW_CLOSE",
											salesIQChat
										)
									}
								}
							}

							R.drawable.salesiq_vector_camera -> {
								takePicture()
							}
						}
						fileShareAlertDialog?.dismiss()
					}
					fileShareAlertDialog = fileDialogBuilder?.create()
					fileShareAlertDialog?.show()
				}
			}

			chatViewHolder.sendLayout -> {
				// Sending clears any waiting bot entry for this conversation, so the input no
				// longer waits on that bot.
				UtsHelper.removeWaitingChatDetails(currentConversationId)
				// Leading and trailing characters up to and including the space code are trimmed;
				// text that is empty after trimming is not sent.
				val enteredTextMessage = chatViewHolder.msgEditText.text.toString().trim { it <= ' ' }
				if (enteredTextMessage.isEmpty()) {
					return
				}
				//If a form is expected to be shown, we need to handle the message input field text in a different way
				val salesIQForm = SalesIQCache.salesIQForm
				val currentFormMessage = SalesIQCache.currentSalesIQFormMessage
				// The single-department flow applies when there is no form at all or the form has
				// only one department. Only multi-department forms, with forms enabled, go through
				// handleSendButtonClick, with consent asked first when required.
				val isSingleDeptFlow = (currentFormMessage == null && salesIQForm == null) ||
						LiveChatUtil.hasOnlySingleDepartment(salesIQChat?.convID, currentFormMessage) ||
						LiveChatUtil.hasOnlySingleDepartment(salesIQChat?.convID, salesIQForm)
				if (LiveChatUtil.isFormEnabled() && !isSingleDeptFlow) {
					if (LiveChatUtil.requireChatGDPRConsent()) {
						askGdprConsentPopUp(enteredTextMessage) { _: DialogInterface, _: Int ->
							currentSuggestionsLayout.hide()
							setChatConsentAcceptedAndSyncConversation()
							handleSendButtonClick(enteredTextMessage)
						}
						return
					}
					handleSendButtonClick(enteredTextMessage)
				} else {
					//When form is disabled or single department is available.
					handleSendButtonClickNoForm(enteredTextMessage)
				}
			}
		}
	}

	/**
	 * Any openable content of any type; the result goes to filePickerResultLauncher.
	 */
	private fun openFilePicker() {
		val intent = Intent(Intent.ACTION_GET_CONTENT)
		intent.type = "*/*"
		intent.addCategory(Intent.CATEGORY_OPENABLE)
		filePickerResultLauncher.launch(intent)
	}

	/**
	 * Shows the chat-consent dialog. When a policy URL is set, " <learn more>" is appended and
	 * made clickable and accent-colored. Declining drops the start-chat argument and puts the
	 * typed text back, or, when a suggestion was used, only refreshes the send button. Cancelling
	 * puts the text back unless a suggestion was used.
	 */
	private fun askGdprConsentPopUp(
		enteredMessage: String?,
		positiveButtonClickListener: DialogInterface.OnClickListener
	) {
		var consentMessage =
			SpannableString(getString(R.string.livechat_gdpr_chatconsent))
		val learnMore = getString(R.string.livechat_gdpr_learnmore)
		val chatConsentPolicyUrl = LiveChatUtil.getChatConsentPolicyUrl()
		if (!TextUtils.isEmpty(chatConsentPolicyUrl)) {
			val spannableString = SpannableString("$consentMessage $learnMore")
			// Opens the chat consent policy when "learn more" is tapped
			val clickableSpan = object : ClickableSpan() {
				override fun onClick(widget: View) {
					widget.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(chatConsentPolicyUrl)))
				}
			}
			// The span starts one past the original text to skip the joining space. For example, a
			// 6-character consent text and a 4-character link text give a span from 7 to 11.
			spannableString.setSpan(
				clickableSpan,
				consentMessage.length + 1,
				spannableString.length,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)
			spannableString.setSpan(
				ForegroundColorSpan(ResourceUtil.fetchAccentColor(activity)),
				consentMessage.length + 1,
				spannableString.length,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE
			)
			consentMessage = spannableString
		}
		val title = getString(R.string.livechat_gdpr_chatconsent_title)
		val consentAccept = getString(R.string.livechat_gdpr_chatconsent_accept)
		val consentDecline = getString(R.string.livechat_gdpr_chatconsent_decline)
		val negativeButtonTextColor =
			ResourceUtil.getColorAttribute(context, R.attr.siq_chillie_red)
		val dialogCancelListener =
			DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
				arguments?.remove("is_from_start_chat")
				if (currentSuggestionsLayout == null) {
					setMessageInputFieldText(chatViewHolder.msgEditText, enteredMessage);
				} else {
					setSendInputButtonState(false)
				}
				dialog.dismiss()
			}
		val dialogOnCancelListener = DialogInterface.OnCancelListener { _: DialogInterface ->
			if (currentSuggestionsLayout == null) {
				setMessageInputFieldText(chatViewHolder.msgEditText, enteredMessage);
			}
		}
		MobilistenAlertDialog.display(
			context, title, consentMessage, consentAccept,
			positiveButtonClickListener,
			negativeButtonText = consentDecline,
			negativeButtonClickListener = dialogCancelListener,
			negativeButtonTextColor = negativeButtonTextColor,
			onCancelListener = dialogOnCancelListener
		)
	}


    // Handles a message typed in the input box, depending on the current chat's status
    private fun handleSendButtonClickNoForm(
        enteredTextMessage: String
    ) {

        // Once the visitor has sent something, a later closed status hides the input area and
        // shows the reopen button.
        if (!canShowReOpenLayout) {
            canShowReOpenLayout = true
        }

        // Resets prediction so the next typing is reported again.
        predictedMessage = ""

        var message: Message?

        if (salesIQChat == null) {

            // Create a new chat case
            val convId = currentConversationId ?: UUID.randomUUID().toString()
            val chid = currentChatId ?: "temp_chid"
            currentConversationId = convId

            chatViewModel.setAndRefreshCurrentConversationData(convId, chid)

            // The new chat starts with status 1 and the current server time. It is stored right
            // away unless consent is required, in which case it is kept only in salesIQChat until
            // consent syncs it. The department dialog then picks or confirms the department.
            val chat = SalesIQChat(convId, chid, null, LDChatConfig.getServerTime(), 1)
            chat.deptid = departmentId
            chat.departmentName = departmentName
            chat.setTopSyncCompleted(true)

            chat.question = enteredTextMessage
            chat.lastmsgtime = LDChatConfig.getServerTime()

            if (!LiveChatUtil.requireChatGDPRConsent()) {
                CursorUtility.syncConversation(chat)
            } else {
                salesIQChat = chat
            }

            showDepartmentListDialog(chat, enteredTextMessage, null)

            refreshChatList()
            handleBottomView()
        } else if (salesIQChat != null && salesIQChat!!.status == 2) {

            // For text that looks like a card number: the positive button sends the masked text
            // and the negative one sends it as typed, and both clear the input first.
            if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurrence(enteredTextMessage)) {

                MobilistenAlertDialog.display(
                    context,
                    null,
                    getString(R.string.livechat_gdpr_creditcardmask),
                    getString(R.string.livechat_gdpr_creditcardmask_ok),
                    { _, _ ->
                        chatViewHolder.msgEditText.setText("")
                        sendMessage(LiveChatUtil.getMaskedMessage(enteredTextMessage))
                    },
                    null,
                    getString(R.string.livechat_gdpr_creditcardmask_cancel),
                    { _, _ ->
                        chatViewHolder.msgEditText.setText("")
                        sendMessage(enteredTextMessage)
                    },
                    null,
                    null,
                    null,
                    false,
                    false
                )
            } else {
                validateAndSendMessage(enteredTextMessage)
            }
        } else if (salesIQChat != null && salesIQChat!!.status == 7) {

            // Status 7 chats go through the proactive reply flow with the input cleared first.
            chatViewHolder.msgEditText.setText("")
            handleProactiveReplyMessage(enteredTextMessage)

            refreshChatList()
            handleBottomView()

        } else if (salesIQChat != null && salesIQChat!!.status == 6) {

            // Status 6 chats go through the trigger reply flow.
            chatViewHolder.msgEditText.setText("")
            handleTriggerReplyMessage(enteredTextMessage)

            refreshChatList()
            handleBottomView()

        } else if (salesIQChat != null && salesIQChat!!.status == 1 || salesIQChat != null && salesIQChat!!.status == 5 || salesIQChat != null && salesIQChat!!.status == 4 || salesIQChat != null && salesIQChat!!.status == 3) {

            // A closed chat reopens only when reopening is enabled. Otherwise the method returns
            // without sending and the text stays in the input.
            if (salesIQChat != null && salesIQChat!!.status == 4 || salesIQChat != null && salesIQChat!!.status == 3) {

                // Reopen the chat when reopening is enabled
                if (LiveChatUtil.isReopenEnabled()) {

                    setDefaultTitle()

                    salesIQChat?.draft = ""

                    // Clears the previous attender so the reopened chat does not show the old
                    // agent.
                    salesIQChat?.attenderName = ""
                    salesIQChat?.attenderEmail = ""
                    salesIQChat?.attenderid = ""
                    salesIQChat?.attenderImgkey = ""

                    chatViewHolder.msgEditText.setText("")
                    LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
                    // The returned time becomes the chat's last message time and the question id
                    // sent with the reopen request.
                    val reopenTime = addReopenMessages(enteredTextMessage)

                    salesIQChat?.lastmsgtime = reopenTime
                    salesIQChat?.status = 1

                    CursorUtility.syncConversation(salesIQChat)

                    // The "refreshchat" broadcast makes receivers, this fragment's included,
                    // reload the chat after its status change.
                    val refreshIntent = Intent("receivelivechat")
                    refreshIntent.putExtra("message", "refreshchat")
                    refreshIntent.putExtra("chid", salesIQChat?.chid)

                    ZohoSalesIQ.getApplicationManager()?.application?.let {
                        LocalBroadcastManager.getInstance(it).sendBroadcast(refreshIntent)
                    }

                    // The old feedback message is removed before the reopen request is sent.
                    salesIQChat?.chid?.let {
                        chatViewModel.deleteMessage(
                            it,
                            Message.Type.Feedback
                        )
                        onReopenClick(it, enteredTextMessage, reopenTime.toString())
                    }
                }
                return
            } else {

                // Statuses 1 and 5: the text becomes the chat's Question. A "temp_chid" or
                // triggered chat starts a new conversation with the question inserted; any other
                // chat sends it as a normal message.
                salesIQChat?.draft = ""

                if (!LiveChatUtil.requireChatGDPRConsent()) {
                    CursorUtility.syncConversation(salesIQChat)
                }

                val messageCreationTime = LDChatConfig.getServerTime()
                val chid = salesIQChat?.chid
                message = null
                if (salesIQChat != null && chid != null) {

                    message = Message.newInstance(
                        salesIQChat!!.convID,
                        salesIQChat?.visitorid,
                        chid,
                        Message.Type.Question,
                        Message.Status.Sending,
                        messageCreationTime,
                        "",
                        enteredTextMessage,
                        messageCreationTime,
                        messageCreationTime,
                        LiveChatUtil.getAnnonID(),
                        LiveChatUtil.getVisitorName()
                    )
                }

                salesIQChat?.question = message?.content

                // Create a new chat case
                if (salesIQChat?.chid.equals(
                        "temp_chid",
                        ignoreCase = true
                    ) || salesIQChat?.isTriggeredChat == true
                ) {
                    checkGdprAndStartNewConversation(salesIQChat, message, true)
                } else {
                    chatViewHolder.msgEditText.setText("")
                    if (message != null) {
                        sendMessage(salesIQChat, message)
                    }
                }
            }

        }
    }

    /**
     * Adds the visitor's reopen text as a ReopenQuestion message with status Sending and returns
     * the server time used for it.
     */
    private fun addReopenMessages(enteredMessage: String): Long {

        val reopenTime = LDChatConfig.getServerTime()
        val reopenQuestionMessage = MessagesUtil.getNewMessageInstance(
            salesIQChat,
            enteredMessage,
            reopenTime,
            LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(),
            null,
            Message.Type.ReopenQuestion,
            Message.Status.Sending
        )
        reopenQuestionMessage?.let {
            // The second argument closes the edit/reply bar on the next update when the newest
            // message was fully visible.
            chatViewModel.addMessageAsync(it, firstCompletelyVisibleItemPosition == 0)
        }

        return reopenTime
    }


    /**
     * This method set the text message in messagingEditText.
     *
     * @param text the text message to set in messagingEditText.
     */
    fun setMessageInputFieldText(messageEditText: EditText, text: String?) {
        messageEditText.setText(text)
        // The cursor goes after the last character, and the send or mic button is recomputed for
        // the new text without being forced off.
        messageEditText.setSelection(messageEditText.length())
        setSendInputButtonState(false)
    }

    /**
     * Picks a department before the chat starts. The chat falls back to the stored "temp_chid"
     * chat, then to currentChatId or "trigger_temp_chid". A chat that already has a department
     * goes straight on; a single valid department is chosen automatically; several are offered in
     * a list dialog; none clears the question or deletes the chat.
     */
    private fun showDepartmentListDialog(chat: SalesIQChat?, message: String?, respondedMessage: Message.RespondedMessage?) {
        salesIQChat = chat ?: LiveChatUtil.getChat("temp_chid")
        salesIQChat = salesIQChat ?: LiveChatUtil.getChat(currentChatId ?: "trigger_temp_chid")
        if (salesIQChat.isNotNull()) {
            salesIQChat?.question = message
            val requireChatGDPRConsent = LiveChatUtil.requireChatGDPRConsent()
            if (!requireChatGDPRConsent) {
                CursorUtility.syncConversation(salesIQChat)
            }
            // Statuses 6 and 5 list offline departments too.
            val showOffline = salesIQChat?.status == 6 || salesIQChat?.status == 5
            val departments = DepartmentsUtil.getValidDepartments(showOffline, null, salesIQChat?.convID)
            if (salesIQChat?.deptid.isNotNull() && salesIQChat?.deptid?.isNotEmpty() == true) {
                // A status-6 chat moves to status 5 once its department is known.
                if (salesIQChat?.status == 6) {
                    salesIQChat?.status = 5
                    CursorUtility.syncConversation(salesIQChat)
                }
                val department = DepartmentsUtil.getDepartmentEntity(salesIQChat?.deptid)
                checkChatConsentAndCallAddVisitor(salesIQChat, salesIQChat?.question, LiveChatUtil.getChatConsentConfig(), department.isAvailable, respondedMessage)
            } else {
                if (departments.size == 1) {
                    salesIQChat?.deptid = departments.first().id
                    salesIQChat?.departmentName = departments.first().name
                    // The chat is stored here unless consent is still pending; a status-6 chat is
                    // always stored after moving to status 5.
                    if (!requireChatGDPRConsent || salesIQChat?.status == 6) {
                        if (salesIQChat?.status == 6)
                            salesIQChat?.status = 5
                        CursorUtility.syncConversation(salesIQChat)
                    }
                    val department = DepartmentsUtil.getDepartmentEntity(departments.first().id)
                    checkChatConsentAndCallAddVisitor(salesIQChat, salesIQChat?.question, LiveChatUtil.getChatConsentConfig(), department.isAvailable, respondedMessage)
                } else if (departments.isNotEmpty()) {
                    val adapter = DepartmentAdapterNoForm(activity, departments)
                    val alertDialogBuilder = activity?.let { MobilistenAlertDialog.getAlertDialogBuilder(it) }
                    val relative = RelativeLayout(activity)
                    relative.setPadding(0, 0, 0, DeviceConfig.dpToPx(10f))
                    val listLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val departmentListView = ListView(activity)
                    departmentListView.layoutParams = listLayoutParams
                    departmentListView.adapter = adapter
                    departmentListView.divider = null
                    relative.addView(departmentListView)
                    val title = TextView(activity).apply {
                        setText(R.string.livechat_messages_department)
                        setPadding(DeviceConfig.dpToPx(10f), DeviceConfig.dpToPx(20f), DeviceConfig.dpToPx(10f), 0)
                        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
                        textSize = 20f
                    }
                    alertDialogBuilder?.setCustomTitle(title)
                    alertDialogBuilder?.setView(relative)
                    val alertdialog = alertDialogBuilder?.create()
                    // Picking a department stores it on the chat, stores the chat under the same
                    // rule as above, starts the consent and add-visitor step with that
                    // department's availability, and closes the dialog.
                    departmentListView.onItemClickListener = OnItemClickListener { _: AdapterView<*>?, _: View, position: Int, _: Long ->
                        val department = departmentListView.getItemAtPosition(position) as Department
                        salesIQChat?.deptid = department.id
                        salesIQChat?.departmentName = department.name
                        if (!requireChatGDPRConsent || salesIQChat?.status == 6) {
                            if (salesIQChat?.status == 6)
                                salesIQChat?.status = 5
                            CursorUtility.syncConversation(salesIQChat)
                        }
                        checkChatConsentAndCallAddVisitor(salesIQChat, salesIQChat?.question, LiveChatUtil.getChatConsentConfig(), department.isAvailable, respondedMessage)
                        alertdialog?.dismiss()
                    }
                    // Cancelling the list puts the question back into the input unless a
                    // suggestion was used. For statuses 6 and 5 only the question is cleared;
                    // otherwise the stored chat row is deleted by chat id and the chat is dropped.
                    alertdialog?.setOnCancelListener {
                        if (currentSuggestionsLayout == null) {
                            setMessageInputFieldText(chatViewHolder.msgEditText, salesIQChat?.question)
                        }
                        if (salesIQChat?.status == 6 || salesIQChat?.status == 5) {
                            salesIQChat?.question = ""
                        } else {
                            setSendInputButtonState(false)
                            activity?.contentResolver?.let {
                                CursorUtility.delete(
                                    it,
                                    ZohoLDContract.ChatConversation.contenturi,
                                    "CHATID=?",
                                    salesIQChat?.chid
                                )
                            }
                            salesIQChat = null
                        }
                    }
                    alertdialog?.show()
                } else {
                    // No valid department: a status-5 or 6 chat goes back to status 6 and loses
                    // its Question message, and any other chat is deleted from storage and
                    // forgotten.
                    if (salesIQChat?.status == 5 || salesIQChat?.status == 6) {
                        salesIQChat?.question = ""
                        salesIQChat?.status = 6
                        CursorUtility.syncConversation(salesIQChat)
                        salesIQChat?.chid?.let { chatViewModel.deleteMessage(it, Message.Type.Question) }
                    } else {
                        CursorUtility.delete(
                            activity?.contentResolver,
                            ZohoLDContract.ChatConversation.contenturi,
                            "CHATID=?",
                            salesIQChat?.chid
                        )
                        salesIQChat = null
                        LiveChatUtil.removeActiveChatPKID()
                    }
                    handleChat()
                }
            }
        }
    }


    /**
     * Form-enabled counterpart of handleSendButtonClickNoForm with the same split by status.
     * Statuses 1 and 5 send a form answer once the form has started.
     */
    private fun handleSendButtonClick(enteredTextMessage: String) {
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
                // The card-number check works as in handleSendButtonClickNoForm: the positive
                // button sends masked text, the negative one sends the text as typed.
                if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurrence(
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
                        negativeButtonText = getString(R.string.livechat_gdpr_creditcardmask_cancel),
                        negativeButtonClickListener = { _, _ ->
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

            salesIQChat?.status == 4 || salesIQChat?.status == 3 -> {
                if (LiveChatUtil.isReopenEnabled()) {
                    setDefaultTitle()
                    salesIQChat?.draft = ""
                    salesIQChat?.attenderName = ""
                    salesIQChat?.attenderEmail = ""
                    salesIQChat?.attenderid = ""
                    salesIQChat?.attenderImgkey = ""
                    chatViewHolder.msgEditText.setText("")
                    // The returned time becomes both lastmsgtime and the message id passed to
                    // onReopenClick.
                    val reopenTime = addReopenMessages(enteredTextMessage)
                    salesIQChat?.lastmsgtime=reopenTime
                    salesIQChat?.status = 1
                    CursorUtility.syncConversation(salesIQChat)
                    val intent = Intent("receivelivechat")
                    intent.putExtra("message", "refreshchat")
                    intent.putExtra("chid", salesIQChat?.chid)
                    val application =ZohoSalesIQ.getApplicationManager()?.application
                    if(application!=null) {
                        LocalBroadcastManager.getInstance(application)
                            .sendBroadcast(intent)
                    }
                    salesIQChat?.let {
                        if(it.chid != null){
                            chatViewModel.deleteMessage(it.chid!!, Message.Type.Feedback)
                            onReopenClick(it.chid!!,enteredTextMessage,reopenTime.toString())
                        }
                    }
                }
            }

            // Once the form has started, the text is validated and sent as a form answer. Before
            // that it is stored as the chat's question and becomes a Text message; a "temp_chid"
            // chat, or one whose isTriggeredChat is not false (a null chat included), starts a new
            // conversation, and others send directly.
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
                        uniqueID = "",
                        content = enteredTextMessage,
                        serverTime = time,
                        clientTime = time,
                        sender = LiveChatUtil.getAnnonID(),
                        senderName = LiveChatUtil.getVisitorName()
                    )

                    // Temporary or triggered chats have to be started as a new conversation first
                    if (salesIQChat?.chid.equals("temp_chid", true) || salesIQChat?.isTriggeredChat != false) {
                        checkGdprAndStartNewConversation(salesIQChat, instance, true)
                    } else {
                        sendMessage(salesIQChat, instance)
                    }
                }
            }
        }
    }

    /**
     * Validates the text against the validation rule in the newest message's displayCard, if there
     * is one, then sends it asynchronously. With no messages at all it returns without sending or
     * calling the callback.
     */
    private fun validateAndSendMessage(
        enteredTextMessage: String?,
        isFormMessage: Boolean = false,
        validationCallback: ((Boolean) -> Unit)? = null
    ) {
        val messages = chatViewModel.messagesStateFlow.value
        if (messages == null || messages.isEmpty()) return
        val question = messages[0]
        var isValid = true
        var errorMessage: String? = null
        val validation = question.meta?.displayCard?.validation
        if (validation != null && enteredTextMessage != null) {
            // The rule's error text is kept to show in a toast if the text fails.
            isValid = validation.validate(enteredTextMessage)
            errorMessage = validation.error
        }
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

    /**
     * Waits 100 ms, then stops if the fragment is detached. Invalid text shows the rule's error as
     * a toast, only when it is non-empty. Valid text goes out as a form answer or a plain message.
     * The callback receives the result in both cases, but not when the fragment is detached.
     */
    private suspend fun validateAndSendMessageAsync(
        validationCallback: ((Boolean) -> Unit)? = null,
        isValid: Boolean,
        enteredTextMessage: String?,
        errorMessage: String?,
        isFormMessage:Boolean = false
    ) {
            delay(100)

            if (!isAdded) return

            if (!isValid) {
                if (!errorMessage.isNullOrEmpty() && isAdded) {
                    // Posts on the current looper; lifecycleScope runs this on the main thread, so
                    // the toast shows there.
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
            validationCallback?.invoke(isValid)
    }

    /**
     * Sends a form answer under id messageId, or the current server time when it is null. With
     * insertMessage, a new Text message marked form_msg is added; otherwise the existing message
     * is set back to Sending for a retry. Answers to name, email or phone cards are also stored
     * for the visitor. The API reports back through this fragment's form callbacks.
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
            // The form_msg flag lets other code spot form answers, such as the draft and input
            // checks that test meta.isFormMessage.
            message = message?.copy(meta = gson.fromJsonSafe(
                JsonObject().apply { addProperty("form_msg",true) },
                Message.Meta::class.java
            ))
            if (message.isNotNull()) {
                chatViewModel.addMessageAsync(
                    message = message,
                    dismissEditReplyLayoutInNextUpdate = firstCompletelyVisibleItemPosition == 0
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

        val salesIQFormMessage = SalesIQCache.getCurrentSalesIQFormMessage()
        val cardtype = salesIQFormMessage?.meta?.inputCard?.type

        if (cardtype != null) {
            when {
                // Card types are matched ignoring case; other card types store nothing locally.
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

    /**
     * Creates and stores a status-1 chat for the first message. The sender name comes from the
     * form's display name, or a default introduction string when that is blank, and is null with
     * no form. A form with real fields records the question as Sent and shows the pre-chat form;
     * otherwise the chat gets the first valid department and starts.
     */
    fun handleNewChatRequest(message: String?, messageStringResourceId: Int? = null) {
        val currentConversationId = this.currentConversationId ?: UUID.randomUUID().toString()
        val currentChatId = this.currentChatId ?: "temp_chid"
        this.currentConversationId = currentConversationId
        chatViewModel.setAndRefreshCurrentConversationData(currentConversationId, currentChatId)
        val chat = SalesIQChat(currentConversationId, currentChatId, null, LDChatConfig.getServerTime(), 1)
        chat.deptid = departmentId
        chat.departmentName = departmentName
        chat.setTopSyncCompleted(true)
        chat.question = message
        val salesIQFormMessage = SalesIQCache.getCurrentSalesIQFormMessage()
        val salesIQForm = SalesIQCache.getSalesIQForm()
        val name =
            if (salesIQFormMessage.isNotNull()) {
                salesIQFormMessage?.displayName?.let {
                    if (it.trim { char -> char <= ' ' }.isEmpty()) {
                        getString(R.string.livechat_messages_prechatform_introduction_name)
                    } else {
                        it
                    }
                } ?: getString(R.string.livechat_messages_prechatform_introduction_name)
            } else if (salesIQForm.isNotNull()) {
                salesIQForm?.dname?.let {
                    if (it.trim { char -> char <= ' ' }.isEmpty()) {
                        getString(R.string.livechat_messages_prechatform_introduction_name)
                    } else {
                        it
                    }
                } ?: getString(R.string.livechat_messages_prechatform_introduction_name)
            } else {
                null
            }
        chat.setLastmsgtime(LDChatConfig.getServerTime())
        CursorUtility.syncConversation(chat)
        salesIQChat = chat
        val questionMessage =
            Message.newInstance(
                chat.convID,
                chat.visitorid,
                chat.chid,
                Message.Type.Question,
                Message.Status.Sending,
                chat.time,
                "",
                message,
                chat.time,
                chat.time,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName(),
                stringResourceId = messageStringResourceId,
            )
        // The form is skipped only when it has no fields, or it offers only departments and either
        // one department applies or the chat already has one.
        if (!SalesIQCache.isNoFormFields() &&
            (
                LiveChatUtil.hasOnlyDepartmentsSuggestions(SalesIQCache.getSalesIQFormResult()) &&
                    (LiveChatUtil.hasOnlySingleDepartment(chat.convID, salesIQFormMessage) ||
                        LiveChatUtil.hasOnlySingleDepartment(chat.convID, salesIQForm) || chat.deptid.isNotNullAndEmpty())
            ).not()
        ) {
            chatViewModel.addMessageBlocking(
                questionMessage.copy(status = Message.Status.Sent),
            )
            handlePreChatForm(false)
        } else {
            chatViewModel.addMessageAsync(questionMessage, firstCompletelyVisibleItemPosition == 0)
            SalesIQCache.setNoFormFields(false)
            // Index 0 needs at least one valid department for this conversation.
            val validDepartment = DepartmentsUtil.getValidDepartments(false, null, chat.convID)[0]
            chat.deptid = validDepartment.id
            chat.departmentName = validDepartment.name
            if (SalesIQCache.isNoFormFields()) {
                chat.attenderName = name
            }
            chat.lastmsgtime = LDChatConfig.getServerTime()
            CursorUtility.syncConversation(chat)
            // Re-reads the stored chat by currentChatId after the department is saved.
            salesIQChat = LiveChatUtil.getChat(currentChatId)
            // The question added just above is read back from the ViewModel so the conversation
            // starts with the stored copy.
            checkGdprAndStartNewConversation(chat, chatViewModel.getQuestionBlocking(chat.chid), false)
        }
    }
    /**
     * Reply to a trigger message. A form already in progress shows the form alert and leaves.
     * Without forms, the department dialog runs. With forms, a form that has no fields picks the
     * first department and starts the chat with the question still Sending; otherwise the question
     * is recorded as Sent and the pre-chat form begins.
     */
    internal fun handleTriggerReplyMessage(
        message: String?,
        messageStringResourceId: Int? = null,
    ) {
        if (LiveChatUtil.isFormEnabled() && (LiveChatUtil.isFormContextStarted() || LiveChatUtil.isProActiveFormContextStarted())) {
            showFormAlertDialog()
            return
        }
        if (!LiveChatUtil.isFormEnabled()) {
            showDepartmentListDialog(salesIQChat, message, null)
        } else {
            var questionMessage =
                MessagesUtil.getNewMessageInstance(
                    salesIQChat,
                    message,
                    LDChatConfig.getServerTime(),
                    LiveChatUtil.getAnnonID(),
                    LiveChatUtil.getVisitorName(),
                    null,
                    Message.Type.Question,
                    Message.Status.Sent,
                    messageStringResourceId,
                )
            if (SalesIQCache.isNoFormFields()) {
                SalesIQCache.setNoFormFields(false)
                // Index 0 needs at least one valid department; offline ones count here.
                val validDepartment = DepartmentsUtil.getValidDepartments(true, null, salesIQChat?.convID)[0]
                salesIQChat?.deptid = validDepartment.id
                salesIQChat?.departmentName = validDepartment.name
                salesIQChat?.question = message
                salesIQChat?.status = 5
                CursorUtility.syncConversation(salesIQChat)
                checkGdprAndStartNewConversation(salesIQChat, salesIQChat?.chid?.let { chatViewModel.getQuestionBlocking(it) }, false)
                // The message added below stays Sending because a conversation request is now on
                // its way.
                questionMessage = questionMessage?.copy(status = Message.Status.Sending)
            } else {
                salesIQChat?.setDraft("")
                salesIQChat?.status = 5
                salesIQChat?.question = message
                CursorUtility.syncConversation(salesIQChat)
                handlePreChatForm(true)
            }
            questionMessage?.let {
                chatViewModel.addMessageBlocking(it)
            }
        }
    }
    /**
     * Same flow as the overload above, but the question keeps the message being answered. Without
     * forms, the chat is moved to status 5 and stored before the department dialog.
     */
    internal fun handleTriggerReplyMessage(
        message: String?,
        respondedMessage: Message.RespondedMessage,
    ) {
        if (LiveChatUtil.isFormEnabled() && (LiveChatUtil.isFormContextStarted() || LiveChatUtil.isProActiveFormContextStarted())) {
            showFormAlertDialog()
            return
        }
        if (LiveChatUtil.isFormEnabled().not()) {
            salesIQChat?.status = 5
            CursorUtility.syncConversation(salesIQChat)
            showDepartmentListDialog(salesIQChat, message, respondedMessage)
        } else {
            if (salesIQChat.isNotNull()) {
                if (SalesIQCache.isNoFormFields()) {
                    SalesIQCache.setNoFormFields(false)
                    val validDepartment = DepartmentsUtil.getValidDepartments(true, null, salesIQChat?.convID)[0]
                    salesIQChat?.deptid = validDepartment.id
                    salesIQChat?.departmentName = validDepartment.name
                    salesIQChat?.question = message
                    salesIQChat?.status = 5
                    CursorUtility.syncConversation(salesIQChat)
                    val time = LDChatConfig.getServerTime()
                    val questionMessage =
                        Message.newInstance(salesIQChat!!.convID, salesIQChat?.visitorid, salesIQChat!!.chid, Message.Type.Question, Message.Status.Sending, time, "", message, time, time, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName())
                            .copy(respondedMessage = respondedMessage)
                    chatViewModel.addMessageAsync(questionMessage, firstCompletelyVisibleItemPosition == 0)
                    checkGdprAndStartNewConversation(salesIQChat, questionMessage, false)
                } else {
                    salesIQChat?.setDraft("")
                    salesIQChat?.status = 5
                    salesIQChat?.question = message
                    CursorUtility.syncConversation(salesIQChat)
                    val questionMessage =
                        MessagesUtil.getNewMessageInstance(salesIQChat, message, LDChatConfig.getServerTime(), LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName(), null, Message.Type.Question, Message.Status.Sent)
                            ?.copy(respondedMessage = respondedMessage)
                    questionMessage?.let {
                        chatViewModel.addMessageBlocking(it)
                    }
                    handlePreChatForm(true)
                }
            }
        }
    }


    /**
     * Handles the visitor's reply to a proactive message. An active form shows the form alert. The
     * first reply becomes the chat's question, and its time is saved for JoinProActiveChat; later
     * replies are plain Text. With forms enabled and real form fields, the form flow takes over;
     * otherwise the chat moves to status 1 and is joined after consent.
     */
    fun handleProactiveReplyMessage(message: String, messageStringResourceId: Int? = null) {
        if (LiveChatUtil.isFormContextStarted() && LiveChatUtil.isFormEnabled()) {
            showFormAlertDialog()
            return
        }

        val serverTime = LDChatConfig.getServerTime()
        val isQuestionUnanswered = salesIQChat?.question.isNullOrEmpty()

        if (isQuestionUnanswered) {
            DeviceConfig.getPreferences()?.edit()
                ?.apply {
                    // makeJoinProactiveRequest reads this preference back as the question time.
                    putString(PROACTIVE_QUESTION_TIME_KEY, serverTime.toString())
                    apply()
                }
            salesIQChat?.question = message
        }

        val newMessage: Message? = MessagesUtil.getNewMessageInstance(
            salesIQChat,
            message,
            serverTime,
            LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(),
            "",
            if (isQuestionUnanswered) Message.Type.Question else Message.Type.Text,
            Message.Status.Sent,
            messageStringResourceId
        )

        //Check for chat form, if enabled, continue logic
        if (LiveChatUtil.isFormEnabled()) {
            //Skip the form flow when a department is already set and the form only suggests departments
            val hasDepartmentOnlyForm = salesIQChat.isNotNull()
                && salesIQChat?.deptid.isNotNull()
                && LiveChatUtil.hasOnlyDepartmentsSuggestions(SalesIQCache.getSalesIQForm())

            //Current form message asks for more than a department
            if (!hasDepartmentOnlyForm
                && !LiveChatUtil.hasOnlyDepartmentsSuggestions(SalesIQCache.getCurrentSalesIQFormMessage())
            ) {
                salesIQChat?.draft = ""
                // A form with no fields moves the chat straight to status 1 and joins with the
                // first valid department; otherwise it stays at 7 while the form runs.
                salesIQChat?.status = if (SalesIQCache.isNoFormFields()) 1 else 7
                CursorUtility.syncConversation(salesIQChat)
                if (SalesIQCache.isNoFormFields()) {
                    chatViewHolder.msgEditText.setText("")
                    newMessage?.let {
                        chatViewModel.addMessageBlocking(it)
                    }
                    SalesIQCache.setNoFormFields(false)
                    // Index 0 needs at least one valid department.
                    val department: Department = DepartmentsUtil.getValidDepartments(
                        false,
                        null,
                        salesIQChat?.convID
                    )[0]

                    salesIQChat?.deptid = department.id
                    salesIQChat?.departmentName = department.name
                    CursorUtility.syncConversation(salesIQChat)
                    makeJoinProactiveRequest(salesIQChat)
                    return
                }

                // Once the proactive form has started, the reply is validated and sent as a form
                // answer, and the input is cleared only if validation passed.
                if (LiveChatUtil.isProActiveFormContextStarted() && message.isNotNull()) {
                    validateAndSendMessage(message, true) { success ->
                        if (success) {
                            chatViewHolder.msgEditText.setText("")
                        }
                    }
                } else {
                    chatViewHolder.msgEditText.setText("")
                    val sentMessage = newMessage?.copy(status = Message.Status.Sent)
                    sentMessage?.let {
                        chatViewModel.addMessageBlocking(it)
                    }
                    // Marks the proactive form as started before it is shown, so the next reply
                    // takes the branch above.
                    LiveChatUtil.setProActiveFormContextStarted()
                    handlePreChatForm(false)
                }
                return
            }
        }

        chatViewHolder.msgEditText.setText("")
        salesIQChat?.draft = ""
        // The non-form path moves the chat to status 1, adds the reply and then joins after the
        // consent check.
        salesIQChat?.status = 1
        newMessage?.let { message ->
            chatViewModel.addMessageBlocking(message)
        }

        checkChatConsentAndCallJoinProactive(salesIQChat, LiveChatUtil.getChatConsentConfig())
    }


    /**
     * Posts the pre-chat form into the chat. Ids come from the current time: the intro at time+1
     * and the inline form at time+2, so the two sort one after the other. A form message from the
     * cache is added directly; without one, a single-department form starts the chat, and
     * otherwise a greeting and an inline-form message are synced.
     */
    private fun handlePreChatForm(submit: Boolean) {
        chatViewHolder.msgEditText.setText("")
        val salesIQFormMessage = SalesIQCache.getCurrentSalesIQFormMessage()
        val currentTime = LDChatConfig.getServerTime()
        // Example: at time 5000 the intro gets id 5001 and the inline form 5002.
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
            if (submit && salesIQChat != null) {
                botName = salesIQChat?.attenderName
                isBotMessage = salesIQChat!!.isBotAttender
                attenderId = salesIQChat?.attenderid
            }
            // The sender falls back to "form_sender". The name falls back from the attender, when
            // submit is set, to the form's display name and then to the default introduction
            // string.
            if (attenderId == null || attenderId.trim { it <= ' ' }.isEmpty()) attenderId = "form_sender"
            if (botName == null || botName.trim { it <= ' ' }.isEmpty()) botName = salesIQFormMessage.displayName
            if (botName == null || botName.trim { it <= ' ' }.isEmpty()) botName = getString(R.string.livechat_messages_prechatform_introduction_name)
            // A proactive (status 7) chat does not start the regular form context here; that flow
            // uses its own flag.
            if (salesIQChat?.status != 7) {
                LiveChatUtil.setFormContextStarted()
            }
            questionMessage = questionMessage.copy(
                sender = attenderId,
                displayName = Message.DisplayName(botName, botName.containsReactions()),
                isBot = isBotMessage
            )
            if (salesIQFormMessage.meta?.suggestions != null) {
                // A form message with suggestions is added as built; one with an input card is
                // added as Text with id, uniqueID and both times forced to questionId.
                chatViewModel.addMessageAsync(questionMessage, firstCompletelyVisibleItemPosition==0)
            } else if (salesIQFormMessage.meta?.inputCard != null) {
                questionMessage = questionMessage.copy(messageType = Message.Type.Text, id = questionId.toString(), uniqueID = questionId.toString(), clientTime = questionId, serverTime = questionId, meta = formMessageMeta)
                chatViewModel.addMessageAsync(questionMessage, firstCompletelyVisibleItemPosition==0)
            }
            chatViewModel.loadDraftIntoConversation()
        } else {
            // Only one department to choose from: start the conversation right away
            if (LiveChatUtil.hasOnlyDepartmentsSuggestions(SalesIQCache.getSalesIQForm()) && LiveChatUtil.hasOnlySingleDepartment(SalesIQCache.getSalesIQForm(), submit, salesIQChat?.convID)) {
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
            val messageId = currentTime + 2
            val dateId = messageId.toString()
            // The second message reuses the first one's sender and name but becomes an InlineForm
            // with hide_input meta, which keeps the text box hidden while the form is shown.
            preChatMessage = preChatMessage.copy(messageType = Message.Type.InlineForm, id = dateId, stringResourceId = R.string.livechat_messages_prechatform_inline_message, content = getString(R.string.livechat_messages_prechatform_inline_message), clientTime = messageId, serverTime = messageId, meta = inlineFormMessageMeta, readTime = messageId)
            prechatMessages.add(preChatMessage)
            chatViewModel.syncMessagesAsync(prechatMessages, 1L)
        }
    }

    /**
     * Runs only when a screenshot is pending and its file exists. The pending flag is cleared
     * first, the file is copied through putImageInSdcard and shared as "image/jpg", and the stored
     * file is cleared afterwards.
     */
    fun shareScreenshot() {
        try {
            if (SystemUtil.istakescreenshot && SystemUtil.screenshotFile != null) {
                SystemUtil.istakescreenshot = false
                val screenshot = SystemUtil.screenshotFile ?: return
                val imgname = screenshot.name
                val file = ImageUtils.putImageInSdcard(screenshot, imgname)
                shareFile(null, file, "image/jpg", file.length(), imgname)
                SystemUtil.screenshotFile = null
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
                // Any leftover file with the same name is replaced by an empty one.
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
                takePictureIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                takePictureResultLauncher.launch(takePictureIntent)
            } catch (e: Throwable) {
                LiveChatUtil.log(e)
                // A SecurityException leads to a permission request only on API 23+ and only when
                // CAMERA is not yet granted. Any other failure shows a toast. The request, or the
                // blocked-permission dialog, is made on the main thread.
                if (e is SecurityException) {
                    if (activity != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ActivityCompat.checkSelfPermission(requireActivity(),
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        withContext(Dispatchers.Main) { askCameraPermission() }
                    }
                } else {
                    MobilistenUtil.showToast(R.string.livechat_messages_camera_notopen, Toast.LENGTH_SHORT)
                }
            }
        }
    }


    /**
     * A camera permission the user has blocked shows the permission dialog, whose dismissal is
     * routed through onActivityResult with request code 302; otherwise the system permission
     * request is launched.
     */
    private fun askCameraPermission() {
        if (activity == null) {
            return
        }

        when {
            ManifestPermissionUtil.containsBlockPermission(Manifest.permission.CAMERA) -> ManifestPermissionUtil.showAndGetAlertDialog(
                activity as Activity,
                301,
                activity?.getString(R.string.livechat_permission_camera)
            ).setOnDismissListener { onActivityResult(302, 0, null) }
            else -> cameraPermissionRequest.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Builds the visitor's Text message with markdown parsed, adds it to the list and sends it. A
     * reply carries the answered message both in meta card_data and in respondedMessage. The list
     * follows to the bottom unless a message is being edited. Nothing is sent when no message can
     * be built because no chat is held.
     */
    internal fun sendMessage(message: String?, respondedMessage: Message.RespondedMessage? = null) {
        if (message.isNotNull()) {
            if (chatViewModel.currentEditMessage.value == null) {
                scrollToBottom()
            }
            val serverTime = LDChatConfig.getServerTime()
            val meta = if (respondedMessage != null) {
                gson.fromJsonSafe(
                    JsonObject().apply {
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
                    firstCompletelyVisibleItemPosition == 0
                )
            }
            salesIQChat?.lastmsgtime = serverTime
            sendMessage(salesIQChat, chatMessage ?: return)
        }
    }

    /**
     * resultCode and data are ignored; only the request code is passed on to handleActivityResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        lifecycleScope.launch {
            handleActivityResult(requestCode)
        }
    }

    /**
     * ShareFileTask copies and uploads on IO. isVoiceNote marks recordings made with the mic
     * button.
     */
    fun shareFile(stream: InputStream? = null, file: File? = null, mimetype: String?, size: Long, fileName: String?, messageTime: Long? = null, isVoiceNote: Boolean = false) {
        lifecycleScope.launch(Dispatchers.IO) {
            ShareFileTask(file, messageTime, stream, fileName, size, mimetype, this@ChatFragment, isVoiceNote)()
        }
    }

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

    /**
     * Retries a failed message. In a status 1 or 5 chat with the form running, or a status 7 chat
     * with the proactive form running, the text is resent as a form answer under the same id.
     * Anything else goes through the ViewModel, whose callback reports true when the file is over
     * the size limit.
     */
    override fun onRetry(message: Message) {
        if (salesIQChat?.status == 1 || salesIQChat?.status == 5) {
            if (LiveChatUtil.isFormContextStarted()) {
                sendFormMessage(message.content ?: "", false, message.id.toLongOrZero())
                return
            }
        }
        if (salesIQChat?.status != 7 || !LiveChatUtil.isProActiveFormContextStarted()) {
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
        // Needs a visitor id or status 7; older messages are fetched from this message's server
        // time.
        if (!salesIQChat?.visitorid.isNotNull() && salesIQChat?.status != 7) {
            return
        }
        chatViewModel.syncMessagesTranscript(
            salesIQChat?.convID,
            salesIQChat?.visitorid,
            salesIQChat!!.chid,
            salesIQChat?.rchatid,
            message.serverTime,
            isProactiveChat = salesIQChat?.status == 7,
            syncType = SyncMessagesTranscriptUseCase.MessageSyncType.LoadMore
        )
    }

    /**
     * Opens ImageViewerFragment above the chat with the chat id, message id and time (server time
     * if positive, else client time). Senders starting with "$" are shown with the string for
     * "you". When the viewer closes, the padding is reset and the list returns to the bottom if it
     * was there.
     */
    override fun onImageClick(imageView: ImageView, message: Message) {
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
            val isFirstVisibleAtBottom = firstCompletelyVisibleItemPosition == 0
            ImageViewerFragment().apply {
                onDestroyViewCallback = {
                    chatViewHolder.parentLayout.setPadding(
                        0,
                        0,
                        0,
                        0
                    )
                    chatViewHolder.parentLayout.post {
                        if (isFirstVisibleAtBottom) {
                            scrollToBottom()
                        }
                    }
                }
                arguments = Bundle().apply {
                    putString("chat_id", salesIQChat?.chid)
                    putString("message_id", message.id)
                    putLong("time", message.serverTime.takeIf { it > 0 } ?: message.clientTime)
                    val senderId = message.sender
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
        reopenConversation(message, questionId)
    }

    /**
     * Sends the reopen request with the question id from addReopenMessages. Only errors are
     * handled, through showErrorDialog.
     */
    private fun reopenConversation(message: String, questionId: String) {
        val call = ReOpen(
            message,
            salesIQChat?.visitorid,
            questionId,
            salesIQChat?.chid,
            object : ApiResponseCallback {
                override fun onSuccess() {

                }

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

    /**
     * Opens the bot card's image in ViewBotCardImageActivity with the sender name, time, message
     * id and image URL as extras.
     */
    override fun onBotCardImageClick(message: Message) {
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
                message.meta?.displayCard?.image
            )
            startActivity(intent)
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
    }

    /**
     * Same as onBotCardImageClick, but for the carousel element at position; the position and
     * element id are passed as extras too. A failure, including an index out of range, is logged.
     */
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

    /**
     * A failed message's icon opens the same action sheet as a long press.
     */
    override fun onMessageFailedIconClick(message: Message, position: Int) {
        showMessageActionsBottomSheet(message)
    }

    override fun onRatingIconClick(message: Message) {
        lifecycleScope.launch {
            handleRatingIconClick(message, this@ChatFragment)
        }
    }


    /**
     * A bot upload shows the MAX_FILE_ALLOWED limit; any other upload shows 50000000 bytes. Both
     * are formatted for display by toFormattedFileSize.
     */
    internal fun showFileUploadSizeExceededDialog(isBotFileUpload:Boolean = false, positiveButtonOnClickListener:DialogInterface.OnClickListener? = null){
        activity?.let {
            MobilistenAlertDialog.display(it, null, if(isBotFileUpload)getString(R.string.mobilisten_bot_file_upload_size_limit_exceeded, MAX_FILE_ALLOWED.toLong().toFormattedFileSize()) else getString(R.string.mobilisten_file_upload_size_limit_exceeded, 50000000L.toFormattedFileSize()), getString(R.string.mobilisten_file_upload_dialog_error_select_text), positiveButtonOnClickListener, null, getString(R.string.mobilisten_file_upload_dialog_error_cancel_text))
        }
    }

    /**
     * The limit is formatted into the localized message; the positive button is wired by the
     * caller.
     */
    private fun showMinimumFilesLimitDialog(limit: Int, positiveButtonOnClickListener:DialogInterface.OnClickListener? = null) {
        MobilistenAlertDialog.display(context, null, String.format(getString(R.string.mobilisten_minimum_file_selection_limit_error), limit), getString(R.string.mobilisten_file_upload_dialog_error_select_text), positiveButtonOnClickListener, null, getString(R.string.mobilisten_file_upload_dialog_error_cancel_text))
    }

    private fun showMaximumFilesLimitExceededDialog(limit: Int, positiveButtonOnClickListener:DialogInterface.OnClickListener? = null){
        MobilistenAlertDialog.display(context, null, String.format(getString(R.string.mobilisten_maximum_file_selection_limit_error), limit), getString(R.string.mobilisten_file_upload_dialog_error_select_text), positiveButtonOnClickListener, null, getString(R.string.mobilisten_file_upload_dialog_error_cancel_text))
    }

    /**
     * Sends only when the chat has both chid and visitorid; otherwise the message stays in the
     * list as added and nothing goes out.
     */
    private fun sendMessage(chat: SalesIQChat?, message: Message) {
        chat?.takeIf { it.chid.isNotNull() && it.visitorid.isNotNull() }?.run {
            chatViewModel.sendMessage(convID, chid, visitorid!!, message.content, message.messageType, message.id, message.attachment, message.extras, message.respondedMessage)
        }
    }

    override fun onMessageLongClick(message: Message) {
        showMessageActionsBottomSheet(message)
    }

    /**
     * Focus is cleared so the keyboard does not cover the sheet. The sheet gets the chat and
     * message, and whether edit, delete and reply are enabled comes from the ViewModel.
     */
    private fun showMessageActionsBottomSheet(message: Message) {
        chatViewHolder.msgEditText.clearFocus()
        messageActionsBottomSheetView.setChat(salesIQChat)
        messageActionsBottomSheetView.setMessage(message)
        messageActionsBottomSheetView.show(parentFragmentManager,
            "message_actions",
            chatViewModel.isActionEnabled(MessageAction.Edit),
            chatViewModel.isActionEnabled(MessageAction.Delete),
            chatViewModel.isActionEnabled(MessageAction.Reply)
        )
    }

    /**
     * Extensions the platform does not know are dropped. For example, ["pdf", "xyz"] gives
     * ["application/pdf"].
     */
    private fun buildMimeTypes(allowedFileExtensions: List<String>): Array<String> {
        return allowedFileExtensions
            .map { extension -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) }
            .filterNotNull()
            .toTypedArray()
    }

    /**
     * Remembers the card for botFileSelectionResultLauncher, then opens a picker limited to the
     * card's file types. A card with no input card or no extension list opens nothing. Multiple
     * selection is offered only when the card allows more than one file.
     */
    override fun onBotFileUploadCardClick(message: Message) {
        lastMessage = message
        val inputCard = message.meta?.inputCard ?: return
        val allowedFileExtensions = inputCard.allowedFileExtensions ?: return

        val getFileFromStorageIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            putExtra(Intent.EXTRA_MIME_TYPES, buildMimeTypes(allowedFileExtensions))
            if (inputCard.maximumLimit > 1) {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
            // The wildcard type lets the picker open, while EXTRA_MIME_TYPES narrows what can be
            // chosen.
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

    /**
     * Asks for an address, prefilled with the visitor's email. The address must match
     * Patterns.EMAIL_ADDRESS after trimming; then a confirmation dialog sends the transcript or,
     * with "change", reopens this dialog. The keyboard opens 80 ms after the dialog shows.
     */
    override fun onEmailTranscriptClick() {
        val alertDialogBuilder: AlertDialog.Builder? = context?.let { MobilistenAlertDialog.getAlertDialogBuilder(it) }
        val emailInputLayout = LinearLayout(activity)
        emailInputLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val emailEditText = EditText(activity).apply {
            typeface = DeviceConfig.getRegularFont()
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(DeviceConfig.dpToPx(16f), DeviceConfig.dpToPx(16f), DeviceConfig.dpToPx(16f), 0)
            }
            if(ZohoLiveChat.Visitor.getEmail().isNotNull()){
                setMessageInputFieldText(this, ZohoLiveChat.Visitor.getEmail())
            }
        }
        emailInputLayout.addView(emailEditText)
        alertDialogBuilder?.setView(emailInputLayout)
        alertDialogBuilder?.setTitle(R.string.livechat_messages_email_dialog_title)
        alertDialogBuilder?.setPositiveButton(R.string.livechat_messages_email_send
        ) { dialog, whichButton ->
            LiveChatUtil.hideKeyboard(emailEditText)
            val value = emailEditText.text.toString()
            if (value.trim().isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(value.trim()).find()) {
                MobilistenAlertDialog.display(context, null, getString(R.string.livechat_gdpr_emailconfirm, value), getString(R.string.livechat_gdpr_emailconfirm_send),
                    { _: DialogInterface?, _: Int ->
                        ChatTranscriptEmailExport(salesIQChat?.chid, salesIQChat?.visitorid, ArrayList<String>().apply {
                            add(value)
                        },EmailTranscriptCallback(this) ).start()

                    }, null, getString(R.string.livechat_gdpr_emailconfirm_change), { _, _ ->
                        onEmailTranscriptClick()
                    })
            } else {
                Toast.makeText(context, R.string.livechat_messages_email_wrong, Toast.LENGTH_SHORT).show()
            }
        }
        val alertDialog = alertDialogBuilder?.create()
        alertDialog?.setOnClickOutsideListener(EmailInputDismissAction(emailEditText, alertDialog))
        alertDialog?.setOnShowListener {
            with(alertDialog){
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ResourceUtil.getColorAttribute(this@ChatFragment.context, R.attr.colorAccent))
            emailInputLayout.postDelayed({
                emailEditText.requestFocus()
                emailEditText.performClick()
                LiveChatUtil.showKeyboard(emailEditText)
            }, 80)
            }
        }
        alertDialog?.show()
    }


    /**
     * Acts only for the chat on screen. INVALID_CONVERSATION_ID deletes the stored conversation,
     * marks the chat status 4 and shows a dialog that finishes the activity when confirmed or
     * dismissed; other codes show nothing.
     */
    internal fun showErrorDialog(chatId: String?, errorCode: Int) {
        if(salesIQChat.isNotNull() && salesIQChat?.chid == chatId){
            if (errorCode == SalesIQConstants.Error.Codes.INVALID_CONVERSATION_ID.code) {
                CursorUtility.deleteConversation(ZohoLiveChat.getApplicationManager()?.application?.contentResolver, LiveChatUtil.getString(salesIQChat?.visitorid), chatId, true, false)
            }
            activity?.runOnUiThread {
                var errorMessage = ""
                var okBtnText = ""
                if (errorCode == SalesIQConstants.Error.Codes.INVALID_CONVERSATION_ID.code) {
                    errorMessage = getString(R.string.mobilisten_conversation_deleted)
                    okBtnText = getString(R.string.mobilisten_common_okay)
                    salesIQChat?.status = 4
                }
                if (errorMessage.isNotEmpty() && okBtnText.isNotEmpty()) {
                    if(view.isNotNull()){
                        LiveChatUtil.hideKeyboard(view)
                    }
                    showAlertDialog(errorMessage, okBtnText, { _: DialogInterface?, _: Int ->
                        activity?.finish()
                    }) { _ ->
                        activity?.finish()
                    }
                }

            }

        }
    }

    /**
     * Only a status-2 chat gets the log. The HTML is built on IO and applied on the main thread.
     */
    override fun onRequestLog() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                if (salesIQChat.isNotNull() && salesIQChat?.status == 2) {
                    val requestLogHtml = RequestLogUtil.requestlogstring()
                    withContext(Dispatchers.Main.immediate) {
                        updateRequestLog(this@ChatFragment, requestLogHtml)
                    }
                }
            } catch (e: Throwable) {
                LiveChatUtil.log(e)
            }
        }
    }

    /**
     * Opens the pre-chat form fragment above the chat for this chat id. commitAllowingStateLoss
     * lets the commit run even after the state is saved.
     */
    override fun onInlineForm() {
        val prechatFormFragment = PrechatFormFragment()
        var bundle = Bundle()
        bundle.putString("chid", salesIQChat?.chid)
        prechatFormFragment.arguments = bundle
        getActivity()?.apply {
            supportFragmentManager?.beginTransaction()?.apply {
                add(R.id.siq_articles_framelayout, prechatFormFragment, prechatFormFragment.javaClass.getName())?.apply {
                    addToBackStack(prechatFormFragment.javaClass.getName())?.apply {
                        commitAllowingStateLoss()
                    }
                }
            }
        }
    }

    /**
     * Clears the suggestions and the input, optionally inserts the question, then decides. An
     * unavailable department with a waiting time leaves an offline request. A chat with no
     * department shows the form, fetching the form settings first if needed. A chat with a
     * department starts unless its last message failed.
     */
    private fun startNewConversation(chat: SalesIQChat?, question: Message? = null, insertMessage: Boolean = false) {
        currentSuggestionsLayout?.hide()
        currentSuggestionsLayout = null
        lifecycleScope.launch {
            chatViewHolder.msgEditText.setText("")
            if (chat.isNotNull()) {
                var question = question
                if (insertMessage && question != null) {
                    chatViewModel.addMessage(question)
                }
                val department = DepartmentsUtil.getDepartmentEntity(chat.deptid)
                if (question == null) {
                    // Without a question passed in, the chat's first stored message is used.
                    question = chatViewModel.getFirstMessage(null, chat.chid)
                }
                if(department.isNotNull() && !department.isAvailable && LiveChatUtil.getChatWaitingTime() > 0){
                    LiveChatUtil.setFormContextCompleted()
                    makeOfflineRequest(chat.chid)
                }else if (question.isNotNull()) {
                    if(chat.deptid == null) {
                        if (SalesIQCache.getCurrentSalesIQFormMessage().isNotNull()) {
                            handlePreChatForm(chat.isTriggeredChat)
                        } else if (LiveChatUtil.isFormEnabled()) {
                            // Starts the chat directly once the fetched form has a single
                            // department; otherwise the form is shown.
                            LiveChatUtil.syncFormConfiguration {
                                if (SalesIQCache.getCurrentSalesIQFormMessage().isNotNull()) {
                                    if (LiveChatUtil.hasOnlySingleDepartment(salesIQChat?.convID, SalesIQCache.getCurrentSalesIQFormMessage())) {
                                        startConversation(chat)
                                    } else {
                                        handlePreChatForm(chat.isTriggeredChat)
                                    }
                                }
                            }
                        }
                    }else{
                        val lastMessage = chatViewModel.getLastMessage(null, chat.chid)
                        if (lastMessage?.status != Message.Status.Failure) {
                            LiveChatUtil.setFormContextCompleted()
                            startConversation(chat)
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs a department; without one it logs and shows a general failure toast instead of
     * starting.
     */
    private fun startConversation(chat: SalesIQChat) {
        if (chat.deptid.isNotNull()) {
            currentConversationId = chat.convID
            chatViewModel.startNewConversation(chat.convID, chat.deptid!!, chat.status, chat.attenderEmail, chat.attenderid, chat.isBotAttender)
        } else {
            LiveChatUtil.log("Department Id is Null")
            MobilistenUtil.showToast(getString(R.string.mobilisten_general_failure_error), Toast.LENGTH_LONG)
        }
    }

    /**
     * Asks for consent first when required; accepting saves it, stores the chat and starts the
     * conversation.
     */
    private fun checkGdprAndStartNewConversation(chat: SalesIQChat?, question: Message? = null, insertMessage: Boolean = false) {
        if (LiveChatUtil.requireChatGDPRConsent()) {
            askGdprConsentPopUp(question?.content) { _, _ ->
                currentSuggestionsLayout.hide()
                setChatConsentAcceptedAndSyncConversation()
                startNewConversation(chat, question, insertMessage)
            }
        } else {
            startNewConversation(chat, question, insertMessage)
        }
    }

    /**
     * The "chat_gdpr_consent" preference is what the consent checks below read; the current chat
     * is stored again afterwards.
     */
    private fun setChatConsentAcceptedAndSyncConversation() {
        DeviceConfig.getPreferences()?.edit()?.run {
            putBoolean("chat_gdpr_consent", true)
            apply()
        }
        salesIQChat?.apply {
            CursorUtility.syncConversation(this)
        }
    }

    /**
     * Needs a department. The question time saved by handleProactiveReplyMessage goes with the
     * request. Without a live WMS connection, the request is handed to
     * LDChatConfig.setJoinProActive and a connection is started instead of sending now.
     */
    private fun makeJoinProactiveRequest(salesIQChat: SalesIQChat?) {
        if (salesIQChat != null && salesIQChat.deptid != null) {
            val proactiveTime = DeviceConfig.getPreferences()?.getString(PROACTIVE_QUESTION_TIME_KEY, "")
            val joinProActiveChat = JoinProActiveChat(salesIQChat.question, proactiveTime, salesIQChat.chid, salesIQChat.convID)
            if (LiveChatAdapter.isWmsConnectionLive())
                joinProActiveChat.start()
            else {
                LDChatConfig.connectToWMS()
                LDChatConfig.setJoinProActive(joinProActiveChat)
            }
        }
    }

    /**
     * The chat is re-read from storage by id. A stored chat with a department that is not
     * proactive is left as a missed conversation, with the page title; otherwise the chat list is
     * refreshed and the pending add-visit id is cleared.
     */
    private fun makeOfflineRequest(temporaryChatId: String) {
        val chat = LiveChatUtil.getChat(temporaryChatId)
        if (chat.isNotNull() && chat.deptid.isNotNull() && chat.status != 7) {
            chatViewHolder.msgEditText.setText("")
            chatViewModel.leaveAsMissedConversation(chat.chid, chat.convID, chat.deptid!!, chat.question, ZohoSalesIQ.Tracking.getPageTitle(activity))
        } else {
            refreshChatList()
            SalesIQCache.clearOnGoingAddVisitRequestId()
        }
    }

    /**
     * Returns false so the host goes on with its own back handling. The cleanup runs in a
     * coroutine: listeners get "CHATVIEW_CLOSE", and the badge count is recomputed on IO unless
     * the chat is status 4.
     */
    override fun onBackPressed(): Boolean {
        lifecycleScope.launch {
            try {
                LiveChatUtil.removeCurrentChatPKID()
                LiveChatUtil.triggerChatListener("CHATVIEW_CLOSE", salesIQChat)
                if (salesIQChat.isNotNull() && salesIQChat?.status != 4) {
                    val count = withContext(Dispatchers.IO) { loadBadgeCount(this@ChatFragment) }
                    LiveChatUtil.updateBadgeListener(count)
                }
                LiveChatUtil.hideKeyboard(view)
            } catch (e: Throwable) {
                LiveChatUtil.log(e)
            }
        }
        LauncherUtil.refreshLauncher()
        return false
    }


    /**
     * Shows the queue banner when the chat can be queued, in one of three layouts: title only,
     * title without position, or title with a two-digit position. The timer runs only when start
     * time, end time and position are all positive. The menu is rebuilt at the end.
     */
    internal fun refreshChatList() {
        if (isNotNull(salesIQChat) && salesIQChat?.canShowQueueLayout() == true) {
            val isAtTop = firstCompletelyVisibleItemPosition == 0
            chatViewHolder.queueParent.visibility = View.VISIBLE
            chatViewHolder.queueParent.post {
                if (isAtTop) {
                    scrollToBottom()
                }
            }
            if (!ConversationsHelper.canShowQueuePosition() && ConversationsHelper.getHideEstimatedTimeInQueueLayout()) {
                val queueTitle = chatViewHolder.queueTitle!!
                queueTitle.updateLayoutParams<LinearLayout.LayoutParams> { gravity = Gravity.CENTER_HORIZONTAL }
                queueTitle.setTextColor(chatViewHolder.queueTitle.context.getColorAttribute(R.attr.siq_chat_queue_banner_only_title_text_color))
                chatViewHolder.queuePositionParent.hide()
            } else if (!ConversationsHelper.canShowQueuePosition()) {
                val queueTitle = chatViewHolder.queueTitle!!
                queueTitle.updateLayoutParams<LinearLayout.LayoutParams> { gravity = Gravity.START }
                queueTitle.setTextColor(chatViewHolder.queueTitle.context.getColorAttribute(R.attr.siq_chat_queuebanner_title_textcolor))
                chatViewHolder.queuePositionParent.hide()
            } else {
                val queueTitle = chatViewHolder.queueTitle!!
                queueTitle.updateLayoutParams<LinearLayout.LayoutParams> { gravity = Gravity.START }
                queueTitle.setTextColor(chatViewHolder.queueTitle.context.getColorAttribute(R.attr.siq_chat_queuebanner_title_textcolor))
                // Two-digit format: position 3 shows as "03", and 12 as "12".
                val numberFormat: NumberFormat = DecimalFormat("00")
                val queuePosition = numberFormat.format(LiveChatUtil.getLong(salesIQChat?.queuePosition))
                chatViewHolder.queuePositionText.text = queuePosition
                chatViewHolder.queuePositionParent.show()
            }
            // Queue length is position times end time, as in doOnResume; without all three values
            // the banner is hidden and the timer stopped.
            if (salesIQChat!!.queueStartTime > 0 && salesIQChat!!.queueEndTime > 0 && salesIQChat!!.queuePosition > 0) {
                handleQueueTimer(
                    salesIQChat!!.queueStartTime,
                    LiveChatUtil.getInteger(salesIQChat!!.queuePosition * (salesIQChat!!.queueEndTime))
                )
            } else {
                chatViewHolder.queueParent.visibility = View.GONE
                queueTimer?.cancel()
            }
        } else {
            chatViewHolder.queueParent.visibility = View.GONE
            queueTimer?.cancel()
        }
        activity?.invalidateOptionsMenu()
    }

    /**
     * Returns true when the input must be disabled because of the newest message. A department
     * form, a hide_input meta, a "wait_for_user_input" message that disallows typing, or, with a
     * bot attending, the visitor's own message, an input card or a pending action hides it. A chat
     * in status 4 or 3 never hides it here.
     */
    private fun shouldHideInput(): Boolean {
        if (isNotNull(salesIQChat) && isNotNull(chatLinearLayoutManager)) {
            val chatList = chatViewModel.messagesStateFlow.value
            val chat = if (chatList?.isNotEmpty() == true) {
                chatList[0]
            } else {
                null
            }
            if (chat != null) {
                var hideInputForActions = false
                if (salesIQChat?.isBotAttender == true) {
                    if (chat.sender == LiveChatUtil.getAnnonID() || chat.isInputCard) {
                        hideInputForActions = true
                    } else if (chat.meta != null && !chat.isUnImplementedCard) {
                        // A pending action hides the input for three minutes from its server time
                        // and schedules handleBottomView for the end. For example, a message
                        // 60,000 ms old schedules it 120,000 ms later; one older than 180,000 ms
                        // no longer hides the input.
                        hideInputForActions = if (chat.meta?.action != null && chat.meta?.action?.equals(
                                "pending",
                                true
                            ) == true
                        ) {
                            // A pending action keeps the input hidden for three minutes after the message
                            val serverTime = LDChatConfig.getServerTime()
                            val diffTime = serverTime - chat.serverTime
                            val hidePendingTime = 3 * 60 * 1000L
                            if (diffTime < hidePendingTime) {
                                pendingActionHandler?.removeMessages(0)
                                pendingActionHandler?.sendEmptyMessageDelayed(
                                    0,
                                    hidePendingTime - diffTime
                                )
                                true
                            } else {
                                false
                            }
                        } else {
                            chat.meta?.hideInput == true
                        }
                    }
                    // With a bot, the input stays usable unless the message is a department form,
                    // a wait-for-input card, or one of the cases above.
                    if (!chat.isDepartmentForm && !(chat.meta?.behaviour != null && chat.meta?.behaviour!!.equals(
                                "wait_for_user_input",
                                true
                            ) && chat.meta?.allowTyping == false && !chat.isUnImplementedCard)
                    ) {
                        if (!hideInputForActions) {
                            return false
                        }
                    }
                } else if (!chat.isDepartmentForm && !(isNotNull(chat.meta)
                        && chat.meta?.hideInput == true) && !(chat.meta?.behaviour != null && chat.meta?.behaviour!!.equals(
                        "wait_for_user_input",
                        true
                    ) && chat.meta?.allowTyping == false && !chat.isUnImplementedCard)
                ) {
                    return false
                }
                // Reached only when one of the hiding cases applied; closed chats are excluded.
                if (isNotNull(salesIQChat).not() || (salesIQChat?.status != 4 && salesIQChat?.status != 3)) {
                    return true
                }
            }
        }
        return false
    }


    // Shows or hides the input area, the reopen button and the action buttons for the current chat.
    internal fun handleBottomView() {
        // This is a no-op until this method has once reached the open-chat path below with a chat
        // loaded and set canShowReOpenLayout. Until then a closed chat leaves the bottom layout as it
        // is, and its input listens, so that typing there enables send and the message sent reopens
        // the chat. A call made before the screen has read its chat does not count.
        fun hideBottomView() {
            // Covers the input and the record views and detaches the text watcher and editor
            // action, so a closed chat accepts no typing.
            if (canShowReOpenLayout) {
                chatViewHolder.bottomLayout.visibility = View.GONE
                chatViewHolder.recordAudioParentView.visibility = View.GONE
                chatViewHolder.msgEditText.removeTextChangedListener(this)
                chatViewHolder.msgEditText.setOnEditorActionListener(null)
                LiveChatUtil.hideKeyboard(chatViewHolder.bottomLayout)
            } else chatViewHolder.msgEditText.addTextChangedListener(this)
        }

        // Swipe-to-reply is offered only in status-2 chats that a bot is not attending.
        if (salesIQChat?.let { it.status == 2 && !it.isBotAttender } == true) {
            messageItemTouchHelper.attachToRecyclerView(chatViewHolder.chatRecyclerView)
        } else {
            messageItemTouchHelper.attachToRecyclerView(null)
        }

        salesIQChat?.let {
            // Closed chat: the bottom area is hidden as the rule above says, and the reopen button
            // appears when reopening is allowed, multiple chats are not restricted and the visitor
            // has interacted.
            if (it.status == 4 || it.status == 3) {
                hideBottomView()
                chatViewModel.isMultipleChatRestrictedAsync { isMultipleChatRestricted ->
                    if (ConversationsHelper.canShowReopenChat() &&
                        LiveChatUtil.isReopenEnabled() && !isMultipleChatRestricted && canShowReOpenLayout
                    ) {
                        chatViewHolder.reopenGroup.visibility = View.VISIBLE
                        setTitle()
                        chatViewHolder.reopenChatButtonText.setOnClickListener {
                            handleReopenButtonClick()
                        }
                    } else chatViewHolder.reopenGroup.visibility = View.GONE
                }
                handleAdvertiseBadge()
                return
            }
        }

        // Reaching this point with a chat means it is open, so a later close will hide the input.
        if (salesIQChat != null) canShowReOpenLayout = true
        chatViewHolder.reopenGroup.visibility = View.GONE
        if (!recordStarted) {
            chatViewHolder.bottomLayout.visibility = View.VISIBLE
            chatViewHolder.recordAudioParentView.visibility = View.GONE
            chatViewHolder.inputParentLayout.visibility = View.VISIBLE
        }

        // Input disabled: the keyboard is kept only for a tapped input card. The hint explains
        // why, based on the last operator message: a pending action or an input card saves and
        // clears the draft and shows the matching hint.
        if (shouldHideInput()) {
            if (lastMessage?.isInputCard != true) {
                LiveChatUtil.hideKeyboard(chatViewHolder.bottomLayout)
            }
            chatViewHolder.inputParentLayout.alpha = 0.38f
            chatViewHolder.msgEditText.removeTextChangedListener(this)
            chatViewHolder.msgEditText.setOnEditorActionListener(null)
            chatViewHolder.msgEditText.isEnabled = false
            setSendInputButtonState(true)
            chatViewModel.getLastOperatorMessage { message ->
                if (isNotNull(message?.meta)) {
                    if ("pending".equals(message?.meta?.action, ignoreCase = true)) {
                        saveMessageDraft()
                        chatViewHolder.msgEditText.setText("")
                        chatViewHolder.msgEditText.setHint(R.string.livechat_bot_action_pending_wait)
                    } else if (isNotNull(message?.meta?.inputCard) && isNotNull(message?.meta?.inputCard?.type)) {
                        saveMessageDraft()
                        chatViewHolder.msgEditText.setText("")
                        chatViewHolder.msgEditText.setHint(R.string.livechat_bot_input_hint)
                    }
                }
                setActionButtonState()
            }
        } else {
            (
                if (UtsHelper.getWaitingChatDetails(currentConversationId)?.botId != null) {
                    // A bot still being waited for keeps the input disabled. While the start-chat
                    // call is in progress, or a chat has no messages yet, the input is enabled
                    // only when the newest message is a form message; an empty list therefore
                    // disables it.
                    false
                } else if ((isFromStartChatAPI() && chatViewModel.isChatOpeningApiInProgress != false) || (salesIQChat != null && chatViewModel.messagesStateFlow.value.isNullOrEmpty())) {
                    chatViewModel.messagesStateFlow.value.firstOrNull()?.meta?.isFormMessage == true
                } else {
                    true
                }
            ).also {
                if (it) {
                    chatViewHolder.inputParentLayout.alpha = 1f
                    chatViewHolder.msgEditText.alpha = 1f
                    chatViewHolder.msgEditText.isEnabled = true
                } else {
                    chatViewHolder.msgEditText.isEnabled = false
                    chatViewHolder.inputParentLayout.alpha = 0.38f
                    chatViewHolder.msgEditText.alpha = 0.38f
                }
                chatViewHolder.msgEditText.addTextChangedListener(this)
                // Done or Enter only hides the keyboard and consumes the event; it does not send.
                chatViewHolder.msgEditText.setOnEditorActionListener { _, actionId, keyEvent ->
                    if (actionId == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                        context?.getSystemService(Context.INPUT_METHOD_SERVICE)
                            ?.let { imm ->
                                (imm as InputMethodManager).hideSoftInputFromWindow(
                                    chatViewHolder.msgEditText.windowToken,
                                    0
                                )
                            }
                        return@setOnEditorActionListener true
                    }
                    return@setOnEditorActionListener false
                }

                fun setTextToPreviousDraft() {
                    if (isNotNull(salesIQChat)) {
                        salesIQChat?.let { chat ->
                            if (chat.status != 4 && chat.draft.isNullOrEmpty().not()) {
                                if (chatViewModel.replyMessageUId.value.isNullOrEmpty() &&
                                    chatViewModel.currentEditMessage.value?.uniqueID.isNullOrEmpty()
                                ) {
                                    setMessageInputFieldText(
                                        chatViewHolder.msgEditText,
                                        salesIQChat?.draft
                                    )
                                }
                            }
                        }
                    }
                }
                // The saved draft returns to the input only for chats other than status 4 and when
                // no reply or edit is active.
                setTextToPreviousDraft()

                chatViewHolder.msgEditText.setHint(R.string.livechat_message_input_hint)
                // The send button is forced off when the input is disabled.
                setSendInputButtonState(!it)
            }
        }

        setActionButtonState()
        handleAdvertiseBadge()
    }

    /**
     * Shows the input so the visitor can type the reopen message. Clearing canShowReOpenLayout
     * stops handleBottomView from hiding the area again; WMS is connected if it is down, and the
     * keyboard opens. The editor listener returns false, so the keyboard's own action still runs
     * after hiding it.
     */
    private fun handleReopenButtonClick() {
        canShowReOpenLayout = false
        if (!LiveChatAdapter.isWmsConnectionLive()) LDChatConfig.connectToWMS()
        chatViewHolder.reopenGroup.visibility = View.GONE
        setDefaultTitle()
        chatViewHolder.bottomLayout.visibility = View.VISIBLE
        chatViewHolder.inputParentLayout.visibility = View.VISIBLE
        chatViewHolder.inputParentLayout.alpha = 1.0f
        chatViewHolder.msgEditText.isEnabled = true
        chatViewHolder.msgEditText.addTextChangedListener(this)
        chatViewHolder.msgEditText.setOnEditorActionListener { _, actionId, event ->
            if ((actionId == EditorInfo.IME_ACTION_DONE || event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                context?.getSystemService(Context.INPUT_METHOD_SERVICE)?.let { it as InputMethodManager }
                    ?.apply {
                        hideSoftInputFromWindow(chatViewHolder.msgEditText.windowToken, 0)
                    }
            }
            false
        }
        chatViewHolder.msgEditText.setHint(com.zoho.livechat.android.R.string.livechat_message_input_hint)
        setSendInputButtonState(true)
        setActionButtonState()
        chatViewHolder.msgEditText.requestFocus()
        LiveChatUtil.showKeyboard(chatViewHolder.msgEditText)
    }

    /**
     * The badge shows for open chats, or before any chat exists, when the advert badge is allowed;
     * its tap opens a fixed page through LiveChatUtil.openUrl. The list scrolls to the bottom so
     * the badge does not cover the newest message.
     */
    private fun handleAdvertiseBadge() {
        if (salesIQChat != null && salesIQChat?.status != 4
            && salesIQChat?.status != 3 && LiveChatUtil.canShowAdvertiseBadge()
        ) {
            chatViewHolder.advertiseBadgeParent.visibility = View.VISIBLE
            chatViewHolder.advertiseBadgeLayout.setOnClickListener { LiveChatUtil.openUrl("https://mobilisten.io/") }
            if (chatViewHolder.chatRecyclerView.isNotNull())
                scrollToBottom()
        } else if (salesIQChat == null && LiveChatUtil.canShowAdvertiseBadge()) {
            chatViewHolder.advertiseBadgeParent.visibility = View.VISIBLE
            chatViewHolder.advertiseBadgeLayout.setOnClickListener { LiveChatUtil.openUrl("https://mobilisten.io/") }
            if (chatViewHolder.chatRecyclerView.isNotNull())
                scrollToBottom()
        } else chatViewHolder.advertiseBadgeParent.hide()
    }


    /**
     * When the waiting time runs out, the visitor is reported as missed.
     */
    override fun onWaitingTimerFinish() {
        MissedVisitor(salesIQChat?.visitorid, true).request()
    }
    /**
     * Updates the end-chat countdown strip. The part from the placeholder to the end is colored
     * red. For example, the template "Ends in %1$s s" with counts 30 gives "Ends in 30 s", red
     * from index 8. The list scrolls down when the strip first appears while the newest message is
     * in view.
     */
    override fun onTick(counts: Int) {
        if (salesIQChat != null && salesIQChat?.timerEndTime != 0) {
            val isVisibleAtFirst = firstCompletelyVisibleItemPosition == 0
            val firstTimerGone =
                isVisibleAtFirst && chatViewHolder.timerLayout.visibility != View.VISIBLE
            chatViewHolder.timerLayout.visibility = View.VISIBLE
            val actualTimerText =
                resources.getString(com.zoho.livechat.android.R.string.livechat_messages_endchattimer)
            val placeholderStart = actualTimerText.indexOf("%1\$s")
            val timerText = String.format(actualTimerText, counts.toString())
            val stripSpannable = SpannableString(timerText)
            stripSpannable.setSpan(
                ForegroundColorSpan(chatViewHolder.parentLayout.context.getColorAttribute(com.zoho.livechat.android.R.attr.siq_chillie_red)),
                placeholderStart,
                stripSpannable.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            chatViewHolder.timerTextView.text = stripSpannable
            if (firstTimerGone) scrollToBottom()
        }
    }

    override fun onFinish() {
        chatViewHolder.timerLayout.visibility = View.GONE
    }

    /**
     * Builds the remaining queue time from leftTime in ms. With hours, seconds are dropped:
     * 3,725,000 ms gives "01:02" with the hour unit. 125,000 ms gives "02:05" with the minute
     * unit, and 45,000 ms gives "45" with the second unit. Nothing is shown when all parts are
     * zero or the estimate is hidden.
     */
    override fun onQueueTick(leftTime: Long) {
        if (!ConversationsHelper.hideEstimatedTimeInQueueLayout) {
            val formatter: NumberFormat = DecimalFormat("00")
            val hours = leftTime / (1000 * 60 * 60)
            val mins = (leftTime / (1000 * 60) % 60)
            val secs = ((leftTime / 1000) % 60)
            var timeFormat = ""
            if (hours != 0L) timeFormat += formatter.format(hours)
            if (mins != 0L) {
                if (hours != 0L) timeFormat += ":"
                timeFormat += formatter.format(mins)
            }
            if (secs != 0L && hours == 0L) {
                if (mins != 0L) timeFormat += ":"
                timeFormat += formatter.format(secs)
            }

            val appContext = ZohoSalesIQ.getApplicationManager()?.application?.applicationContext
            timeFormat = when {
                hours != 0L -> "$timeFormat ${appContext?.getString(com.zoho.livechat.android.R.string.time_unit_hour_h)}"
                mins != 0L -> "$timeFormat ${appContext?.getString(com.zoho.livechat.android.R.string.time_unit_minute_m)}"
                secs != 0L -> "$timeFormat ${appContext?.getString(com.zoho.livechat.android.R.string.time_unit_second_s)}"
                else -> timeFormat
            }

            val sb = SpannableStringBuilder()
            if (timeFormat.isNotEmpty()) {
                val estimatedWaitingTextString = appContext?.resources?.getString(com.zoho.livechat.android.R.string.livechat_chat_queue_banner_timeremaining, timeFormat)
                sb.append(estimatedWaitingTextString)
                val sbString = sb.toString()
                // The time is bolded where it first appears, and the color span covers the last
                // timeFormat.length characters of the text.
                val strStart = sbString.indexOf(timeFormat)
                sb.setSpan(StyleSpan(Typeface.BOLD), strStart, strStart + timeFormat.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.setSpan(
                    ForegroundColorSpan(chatViewHolder.parentLayout.context.getColorAttribute(com.zoho.livechat.android.R.attr.siq_chat_queuebanner_subtitle_textcolor)),
                    sb.length - timeFormat.length,
                    sb.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                chatViewHolder.queueTimerTextView.text = sb
                chatViewHolder.queueTimerTextView.setTextColor(
                    ResourceUtil.getColorAttribute(
                        chatViewHolder.queueTimerTextView.context,
                        com.zoho.livechat.android.R.attr.siq_chat_queuebanner_subtitle_textcolor
                    )
                )
            }
        }
    }

    /**
     * Shows "calculating", restarts the queue clock from now and stores the chat. After 2 seconds,
     * on a Timer thread, the queue timer is set up again on the UI thread with the stored position
     * and end time.
     */
    override fun onQueueFinish() {
        chatViewHolder.queueTimerTextView.text = resources.getString(com.zoho.livechat.android.R.string.livechat_chat_queue_banner_calculating)
        salesIQChat?.queueStartTime = LDChatConfig.getServerTime()
        CursorUtility.syncConversation(salesIQChat)
        Timer().schedule(object : TimerTask() {
            override fun run() {
                if (activity.isNotNull() && salesIQChat.isNotNull()) {
                    activity?.runOnUiThread {
                        handleQueueTimer(salesIQChat!!.queueStartTime, LiveChatUtil.getInteger(salesIQChat!!.queuePosition.toLong() * salesIQChat!!.queueEndTime).toInt())
                    }
                }
            }

        }, 2000L)
    }
    /**
     * Raw x of the finger when recording began; ACTION_MOVE measures the slide from it.
     */
    private var audioRecordTouchStartX = 0


    /**
     * Acts as the mic button only while the input is empty, consuming every event; with text it
     * returns false so the click listener sends. Down asks for permission or starts recording. Up
     * or cancel stops it and sends recordings of at least one second. Moving toward the start
     * fades the cancel hint and cancels past the threshold.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (isMessageInputEmpty()) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Without the microphone permission on API 23+, a blocked permission shows the
                    // permission dialog and any other state launches the request; recording does
                    // not start on this touch.
                    if (isNotNull(activity) && Build.VERSION.SDK_INT > 22 &&
                        (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                    ) {
                        if (ManifestPermissionUtil.containsBlockPermission(Manifest.permission.RECORD_AUDIO)) {
                            val alertDialog = ManifestPermissionUtil.showAndGetAlertDialog(
                                activity,
                                305,
                                resources.getString(R.string.livechat_permission_microphone)
                            )
                            alertDialog.setOnDismissListener {
                                onActivityResult(
                                    305,
                                    Activity.RESULT_CANCELED,
                                    null
                                )
                            }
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

                    audioRecordThresholdX = DeviceConfig.getFullDisplayWidth() / 4

                    startRecording()

                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val isRecordStarted = recordStarted

                    stopRecording()
                    // Whole seconds come from ticks/10, so a release before 10 ticks (about one
                    // second) sends nothing. A chat already in status 4 discards the recording.
                    if (isRecordStarted && getRecordAudioTimerCount() >= 1) {
                        if (isNotNull(salesIQChat)) {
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


                        // The display name is the file name up to its last "_" plus ".mp3". For
                        // example, "Voice_note_123.mp3" gives "Voice_note.mp3"; a name without "_"
                        // is kept whole.
                        val nameLength = fileNameFromUri.lastIndexOf("_").let {
                            if (it < 0) {
                                fileNameFromUri.length
                            } else {
                                it
                            }
                        }


                        val fileName =
                            "${
                                fileNameFromUri.substring(0, nameLength)
                            }.mp3"


                        try {
                            val targetFile = if (file != null) File(
                                "${file.parentFile?.absolutePath}/${fileNameFromUri}"
                            ) else null
                            targetFile?.createNewFile()
                            if (isNotNull(targetFile) && file != null && file.exists()) {
                                file.renameTo(targetFile)
                            }
                            shareFile(
                                null,
                                targetFile,
                                type,
                                targetFile?.length() ?: 0L,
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

                    // Positive x means the finger moved toward the start of the screen in
                    // left-to-right layouts.
                    val x = (audioRecordTouchStartX - event.rawX).toInt()

                    val isRtl = MobilistenUtil.isRtl()
                    if ((isRtl && x < 0) || !isRtl) {
                        if (x > 0) {
                            chatViewHolder.recordCancelLayout.x = -x.toFloat()
                            // Example: a 1080-px display gives a threshold of 270; sliding 135 px
                            // gives alpha 0.5, and sliding 270 px or more cancels.
                            val alpha =
                                (audioRecordThresholdX - abs(x)).toFloat() / audioRecordThresholdX

                            // Sliding past the threshold (or a closed chat) cancels the recording
                            if (alpha <= 0.0f || (isNotNull(salesIQChat) && salesIQChat?.status == 4)) {
                                if (!recordStarted) {
                                    return true
                                }
                                try {
                                    if (isNotNull(activity)) {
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
                                // Cancelling stops the recorder first, so the synthetic ACTION_UP
                                // dispatched next finds recordStarted false, sends nothing and
                                // only resets the views.
                                stopRecording()
                                resetRecordAudioTimer()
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
                    // Moving back, or the other way, puts the cancel hint back in place at full
                    // opacity.
                    chatViewHolder.recordCancelLayout.x = 0f
                    chatViewHolder.recordCancelLayout.alpha = 1.0f
                }

                else -> {

                }
            }

            return true
        }
        return false
    }

    /**
     * Sends text from a message widget. The answered message is attached unless all three reply
     * fields are null. Status 2 sends directly; status 6 asks for consent when required and then
     * runs the trigger reply. Other statuses send nothing.
     */
    override fun doSendMessage(
        message: String,
        repliedMessageType: Message.Type?,
        repliedMessage: Any?,
        repliedMessageSenderId: String?
    ) {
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
            if (salesIQChat?.status == 2) {
                sendMessage(message, respondedMessage)
            } else if (salesIQChat?.status == 6) {
                if (LiveChatUtil.requireChatGDPRConsent()) {
                    val gdprConsentChatMessage =
                        getString(R.string.livechat_gdpr_chatconsent)
                    val gdprConsentChatSpanLearnMoreText =
                        getString(R.string.livechat_gdpr_learnmore)
                    val urlString = LiveChatUtil.getChatConsentPolicyUrl()
                    var consentMessage =
                        SpannableString(gdprConsentChatMessage)
                    if (!TextUtils.isEmpty(urlString)) {
                        consentMessage =
                            SpannableString("$gdprConsentChatMessage $gdprConsentChatSpanLearnMoreText")
                        // ConsentPolicySpan opens the policy link when "learn more" is tapped.
                        val clickableSpan: ClickableSpan = ConsentPolicySpan(urlString, this)
                        consentMessage.setSpan(
                            clickableSpan,
                            gdprConsentChatMessage.length + 1,
                            consentMessage.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        consentMessage.setSpan(
                            ForegroundColorSpan(ResourceUtil.fetchAccentColor(activity)),
                            gdprConsentChatMessage.length + 1,
                            consentMessage.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                    MobilistenAlertDialog.display(
                        context,
                        getString(R.string.livechat_gdpr_chatconsent_title),
                        consentMessage, getString(R.string.livechat_gdpr_chatconsent_accept), { _, _ ->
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

    /**
     * Handles a tapped suggestion and returns true only when it was sent straight away in a
     * status-2 chat. For statuses 6 and 5 the layout is remembered and the trigger reply runs,
     * after a consent dialog when forms and consent both apply. Other statuses do nothing.
     */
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
            if (salesIQChat?.status == 2) {
                sendMessage(message, respondedMessageForHandleTriggerReply)
                return true
            } else if (salesIQChat?.status == 6 || salesIQChat?.status == 5) {
                currentSuggestionsLayout = suggestionsLayout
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
                        var consentMessage = SpannableString(gdprConsentChatMessage)
                        if (!TextUtils.isEmpty(urlString)) {
                            consentMessage =
                                SpannableString("$gdprConsentChatMessage $gdprConsentChatSpanLearnMoreText")
                            val clickableSpan: ClickableSpan =
                                ConsentPolicySpan(urlString, this)
                            consentMessage.setSpan(
                                clickableSpan,
                                gdprConsentChatMessage.length + 1,
                                consentMessage.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                            consentMessage.setSpan(
                                ForegroundColorSpan(ResourceUtil.fetchAccentColor(activity)),
                                gdprConsentChatMessage.length + 1,
                                consentMessage.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                        MobilistenAlertDialog.display(
                            context, getString(R.string.livechat_gdpr_chatconsent_title),
                            consentMessage,
                            getString(R.string.livechat_gdpr_chatconsent_accept),
                            { _, _ ->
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


    /**
     * Chat id the screen works with; "temp_chid" replaces it whenever the screen falls back to an
     * empty chat.
     */
    @JvmField
    var currentChatId: String? = null

    /**
     * Current chat that almost every method reads; other classes of the module may set it, outside
     * code only reads it.
     */
    var salesIQChat: SalesIQChat? = null
        internal set


    /**
     * Cancelled and recreated by handleQueueTimer, and cancelled in onPause and refreshChatList.
     */
    @JvmField
    var queueTimer: QueueTimer? = null

    @JvmField
    var waitingTimer: ChatWaitingTimer? = null

    @JvmField
    var endChatTimer: EndChatTimer? = null


    /**
     * Skips the current form question. Online, it adds a Sent "-" answer marked as a form message
     * one millisecond after now, and sends it with meta type "skip"; offline it only shows a
     * toast.
     */
    override fun onFormMessageSkip() {
        if (isConnectedToInternet()) {
            if (chatViewHolder.msgEditText.isNotNull()) LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
            salesIQChat?.draft = ""
            salesIQChat?.lastmsgtime = LDChatConfig.getServerTime()
            CursorUtility.syncConversation(salesIQChat)
            chatViewHolder.msgEditText.setText("")

            val message = getNewMessageInstance(salesIQChat, "-", LDChatConfig.getServerTime() + 1, status = Message.Status.Sent)?.copy(meta = gson.fromJsonSafe(JsonObject().also { it.addProperty("form_msg", true) }, Message.Meta::class.java))
            if (message.isNotNull()) {
                chatViewModel.addMessageAsync(message, firstCompletelyVisibleItemPosition == 0)
                SendFormMessageAPI(salesIQChat, getAVUID(), "-", message.id).apply {
                    meta = Hashtable<String, Any>().also {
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

    /**
     * Returns null when there is no chat. The given time becomes the message time, server time and
     * client time, and the message is sent as this visitor with an empty unique id.
     */
    internal fun getNewMessageInstance(chat: SalesIQChat?, message: String?, messageTime: Long = LDChatConfig.getServerTime(), messageType: Message.Type = Message.Type.Text, status: Message.Status = Message.Status.Sending): Message? {
        return if (chat != null) chat.run {
            Message.newInstance(convID, visitorid, chid, messageType, status, messageTime, "", message, messageTime, messageTime, getAnnonID(), getVisitorName())
        } else null
    }

    /**
     * Asks for consent first when required; accepting saves it and then starts the chat with the
     * chosen department.
     */
    override fun onDepartmentSelection(department: Department) {
        if (requireChatGDPRConsent()) {
            askGdprConsentPopUp("") { _: DialogInterface?, _: Int ->
                currentSuggestionsLayout.hide()
                setChatConsentAcceptedAndSyncConversation()
                startChat(department)
            }
        } else {
            startChat(department)
        }

    }

    /**
     * Online and with a chat, stores the department on the chat, shows its name as the visitor's
     * message and sends it as a form answer under that message's id.
     */
    private fun startChat(department: Department) {
        if (isConnectedToInternet() && salesIQChat.isNotNull()) {
            if (chatViewHolder.msgEditText.isNotNull()) LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
            salesIQChat?.deptid = department.id
            salesIQChat?.departmentName = department.name
            CursorUtility.syncConversation(salesIQChat)

            val serverTime = LDChatConfig.getServerTime()
            val message = Message.newInstance(salesIQChat!!.convID, salesIQChat?.visitorid, salesIQChat!!.chid, Message.Type.Text, Message.Status.Sending, serverTime, "", department.name, serverTime, serverTime, getAnnonID(), getVisitorName())
            chatViewModel.addMessageAsync(message, firstCompletelyVisibleItemPosition == 0)
            SendFormMessageAPI(salesIQChat, getAVUID(), department.name, message.id).apply { formMessageAPIListener = this@ChatFragment }.start()
        } else {
            Toast.makeText(context, R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the chosen text but sends the selection as "true" or "false". The target chat is the
     * proactive one while the proactive form is running, otherwise the "temp_chid" chat, then
     * currentChatId or "trigger_temp_chid". Without a message id nothing is sent.
     */
    override fun onCampaignSuggestionSelection(text: String, selection: Boolean) {
        if (isConnectedToInternet()) {
            if (chatViewHolder.msgEditText.isNotNull()) LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
            val messageTime = LDChatConfig.getServerTime()
            val message = MessagesUtil.getNewMessageInstance(salesIQChat, text, messageTime, getAnnonID(), getVisitorName(), "", Message.Type.Text, Message.Status.Sending)
            if (message.isNotNull()) chatViewModel.addMessageAsync(message, firstCompletelyVisibleItemPosition == 0)
            val tempChatId = DeviceConfig.getPreferences()?.getString("proactive_chid", null)
            val chat: SalesIQChat? = if (tempChatId.isNotNull() && LiveChatUtil.isProActiveFormContextStarted()) getChat(tempChatId!!) else null
            var salesIqChat = chat ?: getChat("temp_chid")
            val apiObject = SendFormMessageAPI(salesIqChat ?: getChat(currentChatId ?: "trigger_temp_chid"), getAVUID(), selection.toString(), message?.id ?: return)
            apiObject.formMessageAPIListener = this
            apiObject.start()
        } else {
            Toast.makeText(context, R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs when the form finishes. The chat is found by the given id, then "temp_chid", then
     * currentChatId. A status-7 chat is joined after consent, an unavailable department with a
     * waiting time is left as offline, a real non-triggered chat whose chid differs from convID is
     * joined as proactive, and any other chat starts with its stored question.
     */
    override fun onFormComplete(chatId: String) {
        salesIQChat = getChat(chatId)
        if (salesIQChat == null) salesIQChat = getChat("temp_chid")
        if (salesIQChat == null) salesIQChat = getChat(currentChatId ?: "trigger_temp_chid")
        if (salesIQChat.isNotNull()) salesIQChat.apply {
            val department = getDepartmentEntity(salesIQChat?.deptid)
            when {
                this?.status == 7 -> checkChatConsentAndCallJoinProactive(salesIQChat, getChatConsentConfig())
                !department.isAvailable && getChatWaitingTime() > 0L -> makeOfflineRequest(salesIQChat!!.chid)
                else -> {
                    if (salesIQChat?.chid.isNotNull() && !salesIQChat?.chid.equals("temp_chid", true) && (salesIQChat != null && !salesIQChat!!.isTriggeredChat && salesIQChat!!.chid != salesIQChat?.convID)) {
                        makeJoinProactiveRequest(salesIQChat)
                    } else {
                        checkGdprAndStartNewConversation(salesIQChat, chatViewModel.getQuestionBlocking(salesIQChat!!.chid), false)
                    }
                }
            }
        }
    }

    /** The answer reached the chat service and the in-chat form asks its next question. */
    override fun onNextFormMessage(chatId: String) {
        // Ignored once the fragment is detached, because posting the next question touches views.
        if (isAdded) handlePreChatForm(false)
    }

    override fun onFormDepartmentSelected(department: Department, chatId: String) {
        if (isConnectedToInternet()) {
            salesIQChat = getChat(chatId)
            if (salesIQChat == null) salesIQChat = getChat("temp_chid")
            if (salesIQChat == null) salesIQChat = getChat(currentChatId ?: "trigger_temp_chid")
            // The department answer is sent with an empty message id.
            val apiObject = SendFormMessageAPI(salesIQChat, getAVUID(), department.name, emptyString())
            apiObject.formMessageAPIListener = this
            apiObject.start()
            refreshChatList()
        } else {
            Toast.makeText(context, R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Starts the end-chat countdown only while time remains; the remaining value times 1000 is the
     * duration in ms with one tick per second, replacing any running timer.
     */
    fun handleEndChatStartTimer(startTime: Long, endTime: Int) {
        if (LiveChatUtil.getTimeRemaining(startTime, endTime) > 0) {
            if (endChatTimer.isNotNull()) endChatTimer?.cancel()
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
        // Any running timer is replaced. A negative remaining time also runs onQueueFinish, which
        // schedules another setup two seconds later, and the new timer then gets a zero duration.
        val remainingTime = LiveChatUtil.getTimeRemaining(startTime, endTime)
        if (queueTimer.isNotNull()) queueTimer?.cancel()
        if (remainingTime < 0) this.onQueueFinish()
        this.queueTimer = QueueTimer(if ((remainingTime * 1000) >= 0) remainingTime * 1000 else 0L, 1000L)
        this.queueTimer?.addListener(this)
        this.queueTimer?.start()
    }


    /**
     * Restarts the waiting countdown for the time left. When none is left, a chat not in status 2
     * is reported as a missed visitor instead.
     */
    internal fun handleWaitingTimer(startTime: Long, endTime: Long) {
        val windDownTime = getInteger(endTime)
        val timeRemaining = LiveChatUtil.getTimeRemaining(startTime, windDownTime)
        if (waitingTimer.isNotNull()) waitingTimer?.cancel()
        if (timeRemaining > 0) {
            waitingTimer = ChatWaitingTimer(salesIQChat?.chid, timeRemaining * 1000, 1000).apply {
                addListener(this@ChatFragment)
                start()
            }
        } else if (salesIQChat.isNotNull() && (salesIQChat?.status != 2)) {
            MissedVisitor(salesIQChat?.visitorid, true).request()
        }
    }

    /**
     * Read once per fragment and reused by the send-button checks, which compare it with message
     * senders.
     */
    private val visitorWmsId: String by lazy {
        LiveChatUtil.getAnnonID()
    }

    /**
     * Recomputes the send button and reconnects WMS on IO when it is down. In a status-2 chat, it
     * starts the prediction cycle when nothing has been predicted yet; PredictHandler then repeats
     * itself every three seconds. When the number of input lines changes and the list was at the
     * bottom, it stays there.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        setSendInputButtonState(shouldHideInput())
        val isWmsConnectionLive = LiveChatAdapter.isWmsConnectionLive()
        if (!isWmsConnectionLive) {
            lifecycleScope.launch(Dispatchers.IO) {
                LiveChatAdapter.connectToWMS()
            }
        } else {
            if (salesIQChat.isNotNull()) {
                val salesIQChat = salesIQChat;
                if (salesIQChat?.status == 2) {
                    if (predictedMessage.isEmpty() && predictHandler.isNotNull()) {
                        predictHandler?.removeMessages(0)
                        predictHandler?.sendEmptyMessage(0)
                    }
                }
            }
        }
        val lineCount = chatViewHolder.msgEditText.lineCount
        if (previousLineCount == null || lineCount != previousLineCount) {
            val previousFirstVisiblePosition =
                previousFirstVisiblePosition
            if (previousFirstVisiblePosition != null && previousFirstVisiblePosition == 0) {
                scrollToBottom()
            }
        }
        previousLineCount = lineCount
        previousFirstVisiblePosition = firstCompletelyVisibleItemPosition
    }

    /**
     * Chooses between mic and send icon and whether the button reacts. While the start-chat call
     * is in progress and the list is empty, it returns without changes. The cached flags avoid
     * redrawing the icon on every keystroke. forceDisable removes the listeners even when text or
     * the mic would allow them.
     */
    internal fun setSendInputButtonState(forceDisable: Boolean) {
        if ((isFromStartChatAPI()) && (chatViewModel.isChatOpeningApiInProgress != false) && (salesIQChat != null)) {
            val messagesList = chatViewModel.messagesStateFlow.value
            if (messagesList.isNullOrEmpty()) {
                if (chatViewModel.messagesStateFlow.value?.firstOrNull()?.meta?.isFormMessage != true) {
                    return
                }
            }
        }
        val shouldAddInputEnabledStateListener = isSendButtonEnabled == null
        val canEnableSendButton = canEnableSendButton()
        val canEnableMic = canEnableMic()
        val canShowMic = canShowMic()
        // The mic replaces the send icon for an empty input in a status-2 chat with voice notes
        // enabled; its color shows whether recording is allowed.
        if (canShowMic) {
            isSendButtonEnabled = false
            if (isMicButtonEnabled != true) {
                chatViewHolder.sendButton.setImageResource(R.drawable.ic_microphone)
                if (context.isNotNull()) {
                    val colorAttr = if (canEnableMic) R.attr.siq_chat_input_recordiconcolor else R.attr.siq_chat_input_record_disabled_icon_color
                    chatViewHolder.sendButton.drawable.setColorFilter(
                        PorterDuffColorFilter(
                            ResourceUtil.getColorAttribute(
                                context,
                                colorAttr
                            ), PorterDuff.Mode.SRC_ATOP
                        )
                    )
                }
                isMicButtonEnabled = true
            }
        } else {
            isMicButtonEnabled = false
            if (isSendButtonEnabled != true && context != null) {
                chatViewHolder.sendButton.setImageDrawable(
                    LiveChatUtil.changeDrawableColor(
                        context,
                        R.drawable.salesiq_vector_send,
                        ResourceUtil.getColorAttribute(
                            context,
                            R.attr.siq_message_send_button_icon_color
                        )
                    )
                )
            }
            isSendButtonEnabled = true
        }
        // Listeners are reattached only when they are missing or on the first call, so repeated
        // calls do not reset the ripple background.
        if (((canShowMic && canEnableMic && !forceDisable) || (canEnableSendButton && !forceDisable))) {
            if (!chatViewHolder.sendLayout.hasOnClickListeners() || shouldAddInputEnabledStateListener) {
                chatViewHolder.sendLayout.setOnClickListener(this)
                chatViewHolder.sendLayout.setOnTouchListener(this)
                LiveChatUtil.applySelectableItemBackground(chatViewHolder.sendLayout)
                chatViewHolder.sendButton.alpha = 1f
            }
        } else if (chatViewHolder.sendLayout.hasOnClickListeners() || shouldAddInputEnabledStateListener) {
            chatViewHolder.sendLayout.setOnClickListener(null)
            chatViewHolder.sendLayout.setOnTouchListener(null)
            chatViewHolder.sendLayout.setBackgroundResource(0)
            chatViewHolder.sendButton.alpha = 0.52f
        }
    }

    /**
     * Shows the attachment button, 50 dp wide, only when file sharing applies to the chat, and
     * narrows the text padding to 12 dp. When it is hidden, its width is 0 and the padding goes
     * back to 16 dp. Being shown and being enabled are decided separately.
     */
    internal fun setActionButtonState() {
        val canShowActionButton = canShowActionButton()
        if (canShowActionButton) {
            chatViewHolder.msgEditText.setPadding(
                DeviceConfig.dpToPx(12f),
                chatViewHolder.msgEditText.paddingTop,
                chatViewHolder.msgEditText.paddingEnd,
                chatViewHolder.msgEditText.paddingBottom
            )
            chatViewHolder.actionLayout.layoutParams.width = DeviceConfig.dpToPx(50f)
            val isActionButtonEnabled = canEnableActionButton()
            if (isActionButtonEnabled) {
                chatViewHolder.actionLayout.setOnClickListener(this)
                LiveChatUtil.applySelectableItemBackground(chatViewHolder.actionLayout)
                chatViewHolder.actionButton.alpha = 1f
            } else {
                chatViewHolder.actionLayout.setOnClickListener(null)
                chatViewHolder.actionLayout.isClickable = false
                chatViewHolder.actionLayout.setBackgroundResource(0)
                chatViewHolder.actionButton.alpha = 0.38f
            }
            if(context.isNotNull()){
                val colorAttr = if (isActionButtonEnabled) R.attr.siq_chat_input_attachment_iconcolor else R.attr.siq_chat_input_attachment_disabled_icon_color
                chatViewHolder.actionButton.drawable.setColorFilter(ResourceUtil.getColorAttribute(context, colorAttr), PorterDuff.Mode.SRC_ATOP)
            }
        } else {
            chatViewHolder.msgEditText.setPadding(
                DeviceConfig.dpToPx(16f),
                chatViewHolder.msgEditText.paddingTop,
                chatViewHolder.msgEditText.paddingEnd,
                chatViewHolder.msgEditText.paddingBottom
            )
            chatViewHolder.actionLayout.layoutParams.width = DeviceConfig.dpToPx(0f)
            chatViewHolder.actionLayout.requestLayout()
            chatViewHolder.actionLayout.setOnClickListener(null)
            chatViewHolder.actionLayout.isClickable = false
            chatViewHolder.actionLayout.setBackgroundResource(0)
        }
    }

    


    /**
     * Both are computed once, on first use, from guest status, theme and settings; a later change
     * in those settings is not seen by this fragment.
     */
    private val isFileSharingEnabledDelegate = lazy { !DeviceConfig.isGuestUser() && DeviceConfig.currentTheme?.isEsc?.equals("false", true) != true && !LiveChatUtil.isShareAudioAttachment() }
    private val isVoiceMessageEnabledDelegate = lazy { !DeviceConfig.isGuestUser() && DeviceConfig.currentTheme?.isEsc?.equals("false", true) != true && LiveChatUtil.isVoiceMessageEnabled() }

    /**
     * The send button is allowed only online, with trimmed text, when the input is not hidden.
     * While a form answer from this visitor is still the newest message, or a typing row is, it
     * waits until that message is more than 30 s old. Status 1 enables on text alone. An edit
     * whose text still equals the original content or comment stays disabled.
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
                        if ((LiveChatUtil.isFormContextStarted() && salesIQChat?.status != 2 && visitorWmsId.isNotNull() && visitorWmsId.equals(latestMessage.sender, ignoreCase = true)) || latestMessage.isTyping == true) {
                            // Only allowed once the visitor's pending form message is older than 30 seconds
                            canEnableSendButton = visitorWmsId.isNotNull() && visitorWmsId.equals(latestMessage.sender, ignoreCase = true) && SalesIQCache.getCurrentSalesIQFormMessage().isNotNull() && (latestMessage.clientTime + 30000 < LDChatConfig.getServerTime())
                        }
                    }
                } else if (salesIQChat?.status == 1) {
                    // A status-1 chat needs only text here, without the hide check above.
                    canEnableSendButton = visitorWmsId.isNotNull() && chatViewHolder.msgEditText.text.toString().trim { it <= ' ' }.isNotEmpty()
                }
                canEnableSendButton
            } else {
                // Before any chat exists, any non-blank text enables sending.
                visitorWmsId.isNotNull() && chatViewHolder.msgEditText.text.toString().trim { it <= ' ' }.isNotEmpty()
            }
            canEnableSendButton && chatViewModel.currentEditMessage.value?.content != chatViewHolder.msgEditText.text.toString() && chatViewModel.currentEditMessage.value?.comment != chatViewHolder.msgEditText.text.toString()
        }
    }
    private fun canEnableMic(): Boolean {
        return canEnableActionButton()
    }

    /**
     * Attachments and the mic need a connection and no edit in progress. Unless file sharing is
     * allowed as a first message, a chat in a status other than 7, 6, 3 or 4 is also needed. A
     * hidden input, a running form without a visitor id, a "temp_chid" chat or a typing row as the
     * newest message all disable it.
     */
    private fun canEnableActionButton(): Boolean {
        return if (!DeviceConfig.isConnectedToInternet()) false
        else {
            if (chatViewModel.currentEditMessage.value != null) false
            else {
                var canEnable: Boolean = if (!SalesIQCache.canAllowFileSharingAsFirstMessage()) salesIQChat.isNotNull() && salesIQChat?.status != 7 && salesIQChat?.status != 6 && salesIQChat?.status != 3 && salesIQChat?.status != 4 else true
                if (canEnable) canEnable = !shouldHideInput()

                if (canEnable) {
                    if (salesIQChat?.visitorid.isNull() && LiveChatUtil.isFormContextStarted()) {
                        canEnable = false
                    } else if (salesIQChat.isNotNull()) {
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

    /**
     * Shown only for an empty input, voice messages enabled, no bot attending, no edit in progress
     * and a status-2 chat.
     */
    private fun canShowMic(): Boolean {
       return if (isMessageInputEmpty() && isVoiceMessageEnabled() && salesIQChat?.isBotAttender != true && chatViewModel.currentEditMessage.value == null) {
            salesIQChat?.status == 2
        } else false
    }

    private fun canShowActionButton(): Boolean {
        return if (isFileSharingEnabled() && salesIQChat?.isBotAttender != true) {
            salesIQChat?.status == 2
        } else false
    }

    /**
     * Trimmed of all characters up to and including the space code, the same trim the send path
     * uses.
     */
    private fun isMessageInputEmpty(): Boolean {
        return chatViewHolder.msgEditText.text.toString().trim { it <= ' ' }.isEmpty()
    }

    /**
     * Sets the flag and starts the on-screen timer first, then records into
     * "Voice_note_<time>.mp3" in the image cache directory. The recorder is prepared and started
     * with its animation on recordAudioAnimView. The file's Uri is kept for the send on ACTION_UP.
     */
    private fun startRecording() {
        recordStarted = true
        startRecordAudioTimer()
        previousRecordedTime = LDChatConfig.getServerTime()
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

    /**
     * Stops the timer and clears the flag before releasing the recorder; a second call finds no
     * recorder and only resets the timer state.
     */
    internal fun stopRecording() {
        stopRecordAudioTimer()
        recordStarted = false
        if (wavAudioRecorder.isNotNull()) {
            wavAudioRecorder?.stop()
            wavAudioRecorder?.release()
            wavAudioRecorder = null
        }
    }

    /**
     * Puts the input back, clears the cancel slide and resets the recording animation's scale,
     * then recomputes the send button for the current text.
     */
    internal fun resetRecordAudioView() {
        setSendInputButtonState(false)
        chatViewHolder.recordCancelLayout.x = 0f
        chatViewHolder.recordCancelLayout.alpha = 1f
        chatViewHolder.recordAudioParentView.visibility = View.GONE
        chatViewHolder.inputParentLayout.visibility = View.VISIBLE
        chatViewHolder.recordAudioAnimView.animate().scaleX(1f).setDuration(0).start()
        chatViewHolder.recordAudioAnimView.animate().scaleY(1f).setDuration(0).start()
    }

    /**
     * Sends the first tick at once; RecordAudioHandler schedules the following ones every 100 ms.
     */
    private fun startRecordAudioTimer() {
        recordAudioStartTime = System.currentTimeMillis()
        recordAudioProgress = 0
        recordAudioTimerStarted = true
        chatViewHolder.recordTimeView.text = ""
        recordAudioHandler?.sendEmptyMessage(0)
    }

    private fun stopRecordAudioTimer() {
        recordAudioStartTime = 0
        recordAudioTimerStarted = false
        recordAudioHandler?.removeMessages(0)
    }

    internal fun resetRecordAudioTimer() {
        recordAudioStartTime = 0
        recordAudioProgress = 0
        chatViewHolder.recordTimeView.text = ""
    }

    /**
     * Example: 25 ticks give 2 whole seconds.
     */
    private fun getRecordAudioTimerCount(): Int {
        return recordAudioProgress / 10
    }

    /**
     * A status-2 chat is closed through CloseChat; any other chat is reported as a missed visitor.
     * A pending screenshot is removed first. Offline, a toast shows and the dialog stays open.
     */
    private fun endChatConfirmation() {
        val msg = getString(R.string.livechat_messages_endchat_confirmation)
        val blackColorSpan = ForegroundColorSpan(ResourceUtil.getColorAttribute(context, android.R.attr.textColorPrimary))
        val spanmsg = SpannableStringBuilder(msg)
        spanmsg.setSpan(blackColorSpan, 0, msg.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        MobilistenAlertDialog.display(context, null, spanmsg, getString(R.string.mobilisten_chat_menu_option_end), { dialog, _ ->
            if (DeviceConfig.isConnectedToInternet()) {
                if(salesIQChat.isNotNull()) {
                    if(SystemUtil.istakescreenshot) {
                        SalesIQApplicationManager.removeAllScreenshotWindows()
                    }
                    if(salesIQChat?.status == 2) {
                        CloseChat().request(salesIQChat?.visitorid)
                    } else {
                        MissedVisitor(salesIQChat?.visitorid, false).request()
                    }
                }
                activity?.invalidateOptionsMenu()
                dialog.dismiss()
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

    /**
     * Drafts are not kept for status-4 chats or while chat consent is required.
     */
    private fun saveMessageDraft() {
        if(salesIQChat.isNotNull() && salesIQChat?.status != 4 && !LiveChatUtil.requireChatGDPRConsent()){
            salesIQChat?.draft = chatViewHolder.msgEditText.text.toString()
            chatViewModel.saveDraft(salesIQChat?.draft)
        }
    }


    /**
     * Loads the chat stored under currentChatId and joins it as proactive after the consent check.
     */
    fun joinProactiveChat() {
        val temporaryChatId = currentChatId
        val chat = LiveChatUtil.getChat(temporaryChatId)
        this.salesIQChat = chat
        val chatConsentConfig = LiveChatUtil.getChatConsentConfig()
        checkChatConsentAndCallJoinProactive(salesIQChat, chatConsentConfig)
    }

    /**
     * Explains that a form is already in progress; OK closes the screen through the activity's
     * back handling.
     */
    private fun showFormAlertDialog() {
        MobilistenAlertDialog.display(
            context, null,
            getString(R.string.livechat_messages_form_alert_message),
            getString(R.string.livechat_common_ok),
            { dialogInterface, _ ->
                dialogInterface.dismiss()
                activity?.onBackPressed()
            }
        )
    }

    /**
     * With consent config 1 and no consent stored, shows the consent dialog. Accepting saves
     * consent and joins. Declining returns the chat to status 7 with no question and stores the
     * chat held in the field. Otherwise it joins directly.
     */
    private fun checkChatConsentAndCallJoinProactive(salesIQChat: SalesIQChat?, chatConsentConfig: Int) {
        val isChatConsentAccepted = DeviceConfig.getPreferences()?.getBoolean("chat_gdpr_consent", false)
        if (chatConsentConfig == 1 && isChatConsentAccepted == false) {
            var chatConsentContent: SpannableString = SpannableString(getString(R.string.livechat_gdpr_chatconsent))
            val learnMoreContent = getString(R.string.livechat_gdpr_learnmore)
            val policyUrl = LiveChatUtil.getChatConsentPolicyUrl()
            if (!TextUtils.isEmpty(policyUrl)) {
                val descriptionContent = "$chatConsentContent $learnMoreContent"
                chatConsentContent = SpannableString(descriptionContent)
                // Opens the consent policy page when "learn more" is tapped
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        widget.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl)))
                    }
                }
                // The link span covers the last learnMoreContent.length characters, which are the
                // appended link text.
                chatConsentContent.setSpan(clickableSpan, chatConsentContent.length - learnMoreContent.length, chatConsentContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                chatConsentContent.setSpan(ForegroundColorSpan(ResourceUtil.fetchAccentColor(activity)), chatConsentContent.length - learnMoreContent.length, chatConsentContent.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
            val positiveButtonContent = getString(R.string.livechat_gdpr_chatconsent_accept)
            val positiveButtonOnclickListener = { _: DialogInterface, _: Int ->
                saveConsentAndJoinProactiveChat(salesIQChat)
            }
            val negativeButtonContent = getString(R.string.livechat_gdpr_chatconsent_decline)
            val negativeButtonTextColor = ResourceUtil.getColorAttribute(context, R.attr.siq_chillie_red)
            val negativeButtonOnClickListener = { dialogInterface: DialogInterface, _: Int ->
                salesIQChat?.status = 7
                salesIQChat?.question = ""
                CursorUtility.syncConversation(this.salesIQChat)
                dialogInterface.dismiss()
            }
            MobilistenAlertDialog.display(context, getString(R.string.livechat_gdpr_chatconsent_title), chatConsentContent, positiveButtonContent, positiveButtonOnclickListener, null, negativeButtonContent, negativeButtonOnClickListener, negativeButtonTextColor)
        } else {
            saveConsentAndJoinProactiveChat(salesIQChat)
        }
    }

    fun clearConversationId() {
        currentConversationId = null
    }

    /**
     * Adds the visitor's question to the chat held in the field, with a consent dialog when config
     * 1 applies and no consent is stored. The dialog's text and buttons use the configured
     * content, falling back to default strings. After that, an unavailable department with a
     * waiting time leaves an offline request, and anything else starts the conversation.
     */
    private fun checkChatConsentAndCallAddVisitor(chat: SalesIQChat?, message: String?, chatConsentConfig: Int, isAvailable: Boolean, respondedMessage: Message.RespondedMessage?) {
        val isChatConsentAccepted = DeviceConfig.getPreferences()?.getBoolean("chat_gdpr_consent", false)
        val serverTime = LDChatConfig.getServerTime()
        salesIQChat?.let {
            val question = Message.newInstance(it.convID, it.visitorid, it.chid, Message.Type.Question, Message.Status.Sending, serverTime, "", message, serverTime, serverTime, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName(), respondedMessage = respondedMessage)
            if (chatConsentConfig == 1 && isChatConsentAccepted == false) {
                var chatConsentContent: SpannableString = SpannableString(LiveChatUtil.getChatConsentContent())
                if (chatConsentContent.isEmpty()) {
                    chatConsentContent = SpannableString(getString(R.string.livechat_gdpr_chatconsent))
                }
                val learnMoreContent = getString(R.string.livechat_gdpr_learnmore)
                val policyUrl = LiveChatUtil.getChatConsentPolicyUrl()
                if (!TextUtils.isEmpty(policyUrl)) {
                    val descriptionContent = "$chatConsentContent $learnMoreContent"
                    chatConsentContent = SpannableString(descriptionContent)
                    // Opens the consent policy page when "learn more" is tapped
                    val clickableSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl)))
                        }
                    }
                    chatConsentContent.setSpan(clickableSpan, chatConsentContent.length - learnMoreContent.length, chatConsentContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    chatConsentContent.setSpan(ForegroundColorSpan(ResourceUtil.fetchAccentColor(activity)), chatConsentContent.length - learnMoreContent.length, chatConsentContent.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
                var chatConsentPositiveButtonContent = LiveChatUtil.getChatConsentPositiveButtonContent()
                var chatConsentNegativeButtonContent = LiveChatUtil.getChatConsentNegativeButtonContent()
                if (chatConsentPositiveButtonContent.isNullOrEmpty()) {
                    chatConsentPositiveButtonContent = activity?.getString(R.string.livechat_gdpr_chatconsent_accept)
                }
                if (chatConsentNegativeButtonContent.isNullOrEmpty()) {
                    chatConsentNegativeButtonContent = activity?.getString(R.string.livechat_gdpr_chatconsent_decline)
                }
                val positiveButtonContent = chatConsentPositiveButtonContent
                val negativeButtonContent = chatConsentNegativeButtonContent
                val positiveButtonOnclickListener = { _: DialogInterface, _: Int ->
                    setChatConsentAcceptedAndSyncConversation()
                    chatViewModel.addMessageAsync(question, firstCompletelyVisibleItemPosition == 0)
                    CursorUtility.syncConversation(it)
                    chat?.let {
                        if (!isAvailable && LiveChatUtil.getChatWaitingTime() > 0) {
                            makeOfflineRequest(chat.chid)
                        } else {
                            checkGdprAndStartNewConversation(chat, question, false)
                        }
                    }
                    refreshChatList()
                }
                val negativeButtonTextColor = ResourceUtil.getColorAttribute(context, R.attr.siq_chillie_red)
                val negativeButtonOnClickListener = { dialogInterface: DialogInterface, _: Int ->
                    val bundles = arguments
                    bundles?.remove("is_from_start_chat")
                    dialogInterface.dismiss()
                    currentSuggestionsLayout?.let {
                        // Declining leaves the input empty when a suggestion was used, and puts
                        // the typed text back otherwise.
                        setSendInputButtonState(false)
                    } ?: run {
                        setMessageInputFieldText(chatViewHolder.msgEditText, message)
                    }
                }
                val cancelListener = { _: DialogInterface ->
                    currentSuggestionsLayout?.let {
                    } ?: run {
                        setMessageInputFieldText(chatViewHolder.msgEditText, message)
                    }
                }
                MobilistenAlertDialog.display(context, getString(R.string.livechat_gdpr_chatconsent_title), chatConsentContent, positiveButtonContent, positiveButtonOnclickListener, null, negativeButtonContent, negativeButtonOnClickListener, negativeButtonTextColor, cancelListener)
            } else {
                // No dialog needed: the question is added at once and the chat starts.
                chatViewModel.addMessageBlocking(question)
                refreshChatList()
                chat?.let {
                    if (!isAvailable && LiveChatUtil.getChatWaitingTime() > 0) {
                        makeOfflineRequest(chat.chid)
                    } else {
                        checkGdprAndStartNewConversation(chat, question, false)
                    }
                }
            }
        }
    }

    /**
     * Single-button dialog with no title; the dismiss listener runs however the dialog closes.
     */
    fun showAlertDialog(content: String?, positiveButtonContent: String?, positiveButtonOnclickListener: DialogInterface.OnClickListener?, onDismissListener: DialogInterface.OnDismissListener?) {
        MobilistenAlertDialog.display(context, null, content, positiveButtonContent, positiveButtonOnclickListener, null, null, null, null, null, onDismissListener)
    }

    private fun saveConsentAndJoinProactiveChat(salesIQChat: SalesIQChat?) {
        setChatConsentAcceptedAndSyncConversation()
        makeJoinProactiveRequest(salesIQChat)
    }

    /**
     * Falls back to the first partly visible row when no row is completely visible, for example
     * when one tall message fills the list, and to 0 without a layout manager.
     */
    internal val firstCompletelyVisibleItemPosition: Int
        get() = chatLinearLayoutManager?.findFirstCompletelyVisibleItemPosition().takeIf { it != -1 }
            ?: chatLinearLayoutManager?.findFirstVisibleItemPosition().orZero()

    /**
     * Only for a first row taller than the list. It scrolls the extra height so the row's bottom
     * edge lines up with the list's bottom. Example with the keyboard up: a 2000-px row, a 1500-px
     * list, a 2400-px root and a visible frame ending at 1600 give 2000 - 1500 + 800 = 1300 px. A
     * list with one item scrolls on the next frame.
     */
    private fun scrollFirstItemToFullBottom(recyclerView: RecyclerView) {
        if (recyclerView.childCount > 0) {
            val firstItem = recyclerView.getChildAt(0)
            val firstItemHeight = firstItem.height
            val recyclerViewHeight = recyclerView.height

            if (firstItemHeight > recyclerViewHeight) {
                val rect = Rect()
                val rootView = activity?.window?.decorView?.rootView
                rootView?.getWindowVisibleDisplayFrame(rect)
                val rootViewHeight = rootView?.height.orZero()
                val extraSpace = if (isKeyboardVisible) {
                    val keyboardHeight = rootViewHeight - rect.bottom
                    firstItemHeight - recyclerViewHeight + keyboardHeight
                } else {
                    firstItemHeight - recyclerViewHeight + rect.bottom
                }
                if (recyclerView.layoutManager?.itemCount == 1) {
                    recyclerView.post {
                        recyclerView.scrollBy(0, extraSpace)
                    }
                } else {
                    recyclerView.scrollBy(0, extraSpace)
                }
            }
        }
    }

    /**
     * The chat width is measured again after layout and every row is rebound, so bubble sizes
     * follow the new width and locale.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyLocale()
        chatViewHolder.chatRecyclerView.post {
            MessagesAdapter.setChatWindowWidth(chatViewHolder.chatRecyclerView.measuredWidth)
            messagesAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Removes the layout listener and marks the chat UI as not live. When the host allows no
     * conversations, a closed chat (status 4 or 3) stored under currentChatId is deleted in the
     * application scope.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (hasRetainFirstMessageItemGlobalLayoutListener) {
            chatViewHolder.chatRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(retainFirstMessageItemGlobalLayoutListener)
            hasRetainFirstMessageItemGlobalLayoutListener = false
        }
        DeviceConfig.setChatUILive(false, "temp_chid")
        // A chat started from code that the visitor leaves before it exists ends here: its pending key is
        // cleared and its callback hears a failure.
        val startAcknowledgementKey = arguments?.getString("acknowledgement_key")
        // Applies only when the screen came from the start-chat call, the activity is finishing,
        // no opening request is running, and the pending start key is still this screen's.
        if (isFromStartChatAPI() && activity?.isFinishing == true && chatViewModel.isChatOpeningApiInProgress != true && ConversationsHelper.startChatAcknowledgementId == startAcknowledgementKey) {
            ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(startAcknowledgementKey)
            MobilistenCoroutine.applicationScope.launch {
                ConversationsHelper.invokeStartChatCallback(startAcknowledgementKey, CallbackResult.failure(
                    SalesIQError.DynamicError(SalesIQConstants.Error.Codes.UNKNOWN_ERROR.code, "The chat was left before it started")))
            }
        }
        MobilistenCoroutine.applicationScope.launch {
            if (!LiveChatUtil.isConversationAllowedFromSalesIQ()) {
                val temporaryChatId = currentChatId
                val chat = LiveChatUtil.getChat(temporaryChatId)
                if (chat?.status == 4 || chat?.status == 3) {
                    CursorUtility.deleteConversation(MobilistenInitProvider.application()?.contentResolver, chat?.visitorid, chat?.chid, true, false)
                }
            }
        }
    }

    /**
     * Stops the bot-trigger timeout and unregisters the receiver added in onCreateView, so no
     * broadcast reaches a screen without a view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        botTriggerWaitingJob?.cancel()
        if (activity != null) {
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mobilistenBroadcastReceiver)
        }
    }


    /**
     * The separator returns once neither a reply nor an edit is active; each collector checks the
     * other state's current value.
     */
    private fun collectEditOrReplyStates() {
		lifecycleScope.launch {
            chatViewModel.replyMessageUId.collectLatest { replyMessageUId ->
				if (replyMessageUId == null && chatViewModel.currentEditMessage.value == null) {
					chatViewHolder.separatorView.visibility = View.VISIBLE
				}
			}
        }
		lifecycleScope.launch {
            chatViewModel.currentEditMessage.collectLatest { editMessage ->
				if (editMessage == null && chatViewModel.replyMessageUId.value == null) {
					chatViewHolder.separatorView.visibility = View.VISIBLE
				}
			}
        }
	}

	/**
	 * The value is a percentage; for example, 50 gives 0.5 of the parent. At 0 the height is also
	 * forced to 0 so the bar collapses fully.
	 */
	internal fun changeEditReplyLayoutHeight(percentage : Float){
		val layoutParams = chatViewHolder.editOrReplyLayout.layoutParams as ConstraintLayout.LayoutParams
		layoutParams.matchConstraintPercentHeight = percentage / 100f
		chatViewHolder.editOrReplyLayout.layoutParams = layoutParams
		if(percentage == 0f) {
			chatViewHolder.editOrReplyLayout.layoutParams.height = 0
			chatViewHolder.editOrReplyLayout.requestLayout()
		}
	}

	private fun getEditReplyLayoutHeightPercentage(): Float {
		return (chatViewHolder.editOrReplyLayout.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentHeight
    }

	/**
	 * Opens the edit or reply bar above the input. The input's text is saved before an edit so
	 * closing the bar restores it. An edit fills the input with the message text; a reply shows
	 * "you" or the sender's name and an icon for the attachment type. A collapsed bar is measured
	 * and animated open.
	 */
	internal fun showEditReplyLayout(messageOperationData: MessageActionsBottomSheet.MessageOperationData) {
		// Saved only when no edit is active, so switching from one edit to another keeps the text
		// that was there before the first edit.
		if(chatViewModel.currentEditMessage.value == null) chatViewModel.originalMessageContent.value = chatViewHolder.msgEditText.text.toString()
		val message = messageOperationData.message
		if (!isEditOrReplyLayoutInitialised) {
			chatViewHolder.editOrReplyCloseIcon.setOnClickListener {
				chatViewHolder.editOrReplyLayout.elevation = 0f
				handleAdvertiseBadge()
				changeEditReplyLayoutHeight(0f)
				chatViewHolder.separatorView.visibility = View.VISIBLE
				if(chatViewModel.currentEditMessage.value != null){
						val editText = chatViewHolder.msgEditText
						editText.setText(chatViewModel.originalMessageContent.value.toString())
						editText.setSelection(editText.length())
				}
				chatViewModel.resetMessageActionState()
			}
			isEditOrReplyLayoutInitialised = true
		}
		val replyEditLayout = chatViewHolder.editOrReplyLayout
		if (message.isNotNull()) {
			if (activity != null) {
				if (messageOperationData.messageAction == MessageAction.Edit) {
					chatViewHolder.editOrReplyAttachmentTypeImageView.hide()
					chatViewHolder.editOrReplyAttachmentPreviewImageView.hide()
					chatViewModel.replyMessageUId.value = null
					chatViewModel.currentEditMessage.value = message
					chatViewHolder.textEditOrReplyTitle.text =
						getString(R.string.mobilisten_message_status_edit)
					chatViewHolder.textEditOrReplySubText.text =
						message.getTextForEditRepliedMessageView(chatViewHolder.textEditOrReplySubText.textSize)
					chatViewHolder.msgEditText.setText(message.content)
					chatViewHolder.msgEditText.setSelection(chatViewHolder.msgEditText.length())
				} else if (messageOperationData.messageAction == MessageAction.Reply) {
					chatViewModel.currentEditMessage.value = null
					chatViewModel.replyMessageUId.value = message.uniqueID
					chatViewHolder.textEditOrReplyTitle.text = if (!LiveChatUtil.showVisitorName()) {
						val sender = message.sender
						// Senders starting with "$", or with no id, are shown as "you" when
						// visitor names are hidden.
						if (sender == null || sender.startsWith("$")) {
							requireActivity().getString(R.string.livechat_messages_you)
						} else SmileyParser.getInstance().addSmileySpans(message.displayName, chatViewHolder.textEditOrReplyTitle.textSize - DeviceConfig.dpToPx(4f))
					} else SmileyParser.getInstance().addSmileySpans(message.displayName, chatViewHolder.textEditOrReplyTitle.textSize - DeviceConfig.dpToPx(4f))
					chatViewHolder.textEditOrReplySubText.text =
						message.getTextForEditRepliedMessageView(chatViewHolder.textEditOrReplySubText.textSize)
					val imageResourceId = when (message.messageType) {
						Message.Type.Image -> R.drawable.salesiq_vector_image
						Message.Type.Video -> R.drawable.salesiq_ic_video
						Message.Type.Article -> R.drawable.ic_salesiq_article_filled
						Message.Type.File -> R.drawable.ic_salesiq_file_filled
						Message.Type.Audio -> {
							if (message.attachment?.attachmentType == Message.Attachment.AttachmentType.VoiceNote) {
								R.drawable.ic_microphone
							} else {
								R.drawable.salesiq_ic_audio
							}
						}
						else -> null
					}
					if (imageResourceId != null) {
						chatViewHolder.editOrReplyAttachmentTypeImageView.setImageDrawable(
							context?.let {
								LiveChatUtil.changeDrawableColor(
									it,
									imageResourceId,
									ResourceUtil.getColorAttribute(context, R.attr.siq_text_tertiary_color)
								)
							}
						)
						chatViewHolder.editOrReplyAttachmentTypeImageView.show()
					} else chatViewHolder.editOrReplyAttachmentTypeImageView.hide()
				}
			}
		} else{
			chatViewHolder.separatorView.visibility = View.VISIBLE
		}
		chatViewHolder.editOrReplyLayout.elevation = DeviceConfig.dpToPx(1f).toFloat()
		// A zero percentage means the bar is collapsed, so it is animated open; otherwise only the
		// preview image is refreshed.
		if(getEditReplyLayoutHeightPercentage() == 0.0f) {
			chatViewHolder.advertiseBadgeParent.hide()
			var layoutHeight: Int
			val parent = replyEditLayout.parent as ViewGroup

			// Measure the full height of the layout so it can be animated open from a collapsed state
			replyEditLayout.measure(
				MeasureSpec.makeMeasureSpec(parent.width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
			)
			// Measured with an unbounded height to get the bar's natural height, then set back to
			// 0 for the start of the animation.
			val layoutParams = replyEditLayout.layoutParams
			layoutParams.height = 0
			replyEditLayout.layoutParams = layoutParams
			layoutHeight = replyEditLayout.measuredHeight

			val parentToUse = replyEditLayout.parent as ViewGroup
			replyEditLayout.measure(
				MeasureSpec.makeMeasureSpec(parentToUse.width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
			)

			val finalLayoutParams = replyEditLayout.layoutParams
			finalLayoutParams.height = 0
			replyEditLayout.layoutParams = finalLayoutParams

			if (messageOperationData.messageAction == MessageAction.Reply || messageOperationData.messageAction == MessageAction.Edit) {
                chatViewHolder.msgEditText.requestFocus()
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(chatViewHolder.msgEditText, 0)
            }

			val position = firstCompletelyVisibleItemPosition
			scrollToBottomIfLastMessageIsCompletelyVisible()
			// Animates the height from 1 dp to the measured height over 120 ms and loads the
			// preview image when done. For example, a 96-px natural height grows from about 3 px
			// on a 3x screen to 96 px.
			val heightValuesHolder = PropertyValuesHolder.ofInt("height", DeviceConfig.dpToPx(1f), layoutHeight)
			ValueAnimator.ofPropertyValuesHolder(heightValuesHolder).apply {
				duration = 120
				addUpdateListener {
					val animatedLayoutParams = replyEditLayout.layoutParams
					animatedLayoutParams.height = it.getAnimatedValue("height") as Int
					replyEditLayout.layoutParams = animatedLayoutParams
				}
				doOnEnd {
					loadImageIfAvailable(message, chatViewHolder)
				}
			}.start()
		} else{
			loadImageIfAvailable(message, chatViewHolder)
		}
    }

    private val messageScrollDataHelper: MessageScrollDataHelper by lazy { MessageScrollDataHelper() }


    /**
     * A message the user jumped away from and its distance in pixels from the list's bottom edge,
     * so the scroll-to-end button can return to the same spot.
     */
    class MessageScrollData(
        val message: Message,
        val offset: Int
    )

    /**
     * Stack of the last reply jumps, capped at three. Adding a fourth drops the oldest; pop
     * returns the newest or null.
     */
    internal class MessageScrollDataHelper {
        private val lastScrolledReplyMessages: Lazy<MutableList<MessageScrollData>> =
            lazy {
                mutableListOf()
            }

        private fun getLastScrolledReplyMessages(): MutableList<MessageScrollData> = lastScrolledReplyMessages.value

        fun add(messageScrollData: MessageScrollData) {
            if (getLastScrolledReplyMessages().size >= getMaximumThresholdLimit()) {
                getLastScrolledReplyMessages().removeAt(0)
            }
            getLastScrolledReplyMessages().add(messageScrollData)
        }

        fun pop(): MessageScrollData? =
            if (getLastScrolledReplyMessages().isNotEmpty()) {
                getLastScrolledReplyMessages().removeAt(getLastScrolledReplyMessages().size - 1)
            } else {
                null
            }

        fun clear() {
            getLastScrolledReplyMessages().clear()
        }

        private fun getMaximumThresholdLimit() = 3
    }

    private val rootView: View?
        get() = activity?.window?.decorView?.rootView

    /**
     * False when there is no window or no insets yet.
     */
    private val isKeyboardVisible: Boolean
        get() {
            val view = rootView
            val rootWindowInsets = view?.let { ViewCompat.getRootWindowInsets(it) }
            return rootWindowInsets?.isVisible(WindowInsetsCompat.Type.ime()).orFalse()
        }

    /**
     * Before jumping to the quoted message, records the tapped message and its distance from the
     * bottom so the scroll-to-end button can return. Example: a 1500-px list with no padding and a
     * row ending at 1200 gives an offset of 300.
     */
    override fun onRepliedBackgroundClick(message: Message) {
        if (message.replyTo?.uniqueID != null) {
            val chatRecyclerViewBottom =
                chatViewHolder.chatRecyclerView.height - chatViewHolder.chatRecyclerView.paddingBottom
            val messageViewY =
                chatLinearLayoutManager?.findViewByPosition(chatViewModel.getMessagePositionUID(message.uniqueID))?.bottom.orZero()
            val lastScrollOffsetFromTheBottom = chatRecyclerViewBottom - messageViewY
            messageScrollDataHelper.add(MessageScrollData(message, lastScrollOffsetFromTheBottom))
            scrollToMessage(message.replyTo!!)
        } else {
            LiveChatUtil.log("Replied message UID must be non-null")
        }
    }

    override fun onFileNotFound(message: Message) {
        // Resets the stored local size to 0 once, so later binds treat the file as missing without
        // calling this again.
        if ((message.extras?.localFileSize).toIntOrZero() > 0) {
            chatViewModel.updateMessageExtras(message.id, message.extras?.copy(localFileSize = 0L))
        }
    }

    override fun onMessageInputCardFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            scrollToBottomIfLastMessageIsCompletelyVisible()
        }
    }

    internal val loadMessagesDialogView: ConstraintLayout by lazy {
        chatViewHolder.loadMessagesDialogView
    }

    /**
     * Scroll to message if the message is in the loaded messages list
     * If the message is not in the loaded messages list
     * - Fetch older messages containing the message and scroll to message
     *
     * @param message The message to scroll to
     * @param fetchFromRemoteIfNotExists Whether to fetch the older messages containing the message or not
     * @param chatWidgetScrollOffset Offset in pixels to scroll the message to the bottom of the chat view
     */
    private fun scrollToMessage(
        message: Message,
        fetchFromRemoteIfNotExists: Boolean = true,
        chatWidgetScrollOffset: Int? = null
    ) {
        val firstVisibleItemPosition =
            chatLinearLayoutManager?.findFirstCompletelyVisibleItemPosition().orZero()
        val lastVisibleItemPosition =
            chatLinearLayoutManager?.findLastCompletelyVisibleItemPosition().orZero()
        val messagePosition =
            if (message.uniqueID.isNotNullAndEmpty()) {
                chatViewModel.getMessagePositionUID(message.uniqueID)
            } else {
                chatViewModel.getMessagePositionById(message.id)
            }
        // A loaded message that is already fully visible is highlighted at once; otherwise the
        // list scrolls to it and highlights it when the scroll ends. A message not loaded is
        // synced from the server, and the retry passes false so a failed lookup does not loop.
        if (messagePosition != RecyclerView.NO_POSITION) {
            if (messageToBeReachedByScroll?.id == message.id) {
                messageToBeReachedByScroll = null
            }
            if (firstVisibleItemPosition <= messagePosition && messagePosition <= lastVisibleItemPosition) {
                highlightMessage(messagePosition)
            } else {
                messagePositionToBeReachedByScroll = messagePosition
                chatViewHolder.chatRecyclerView.doSmoothLandingScroll(
                    targetPosition = messagePosition,
                    scrollOffsetFromTheBottom = chatWidgetScrollOffset,
                    isScrollTowardsUp = chatWidgetScrollOffset == null,
                    onScrollFinish = ScrollToMessageHighlight(messagePosition, this)
                )
            }
        } else {
            if (fetchFromRemoteIfNotExists) {
                loadMessagesDialogView.show()
                salesIQChat?.let {
                    if (it.chid != null) {
                        chatViewModel.syncMessagesTranscript(
                            acknowledgementKey = it.convID,
                            conversationId = it.visitorid,
                            chatId = it.chid!!,
                            rChatId = it.rchatid,
                            messageUId = message.uniqueID,
                            syncType = SyncMessagesTranscriptUseCase.MessageSyncType.ScrollToMessage,
                            onComplete = { isSuccess ->
                                if (isSuccess) {
                                    messageToBeReachedByScroll = message
                                    scrollToMessage(message, false)
                                } else {
                                    loadMessagesDialogView.hide()
                                    MobilistenUtil.showToast(R.string.mobilisten_general_failure_error, Toast.LENGTH_SHORT)
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Highlight the message if it is loaded in the view
     *
     * @param messagePosition The position of the message in the list of messages(Primary index)
     * @see highlightBackground
     */
    internal fun highlightMessage(messagePosition: Int) {
        // Only rows currently bound and based on MessagesBaseViewHolder can be highlighted; others
        // are skipped.
        val viewHolder = chatViewHolder.chatRecyclerView.findViewHolderForAdapterPosition(messagePosition)
        if (viewHolder is MessagesBaseViewHolder) {
            viewHolder.highlightBackground(messagePosition)
        }
    }

    /**
     * Helper function to perform smooth landing scroll to any position
     *
     * @param targetPosition The target position to scroll to
     * @param onScrollFinish Callback to be called when scrolling is finished
     */
    private fun RecyclerView.doSmoothLandingScroll(
        targetPosition: Int,
        scrollOffsetFromTheBottom: Int? = null,
        isScrollTowardsUp: Boolean = true,
        onScrollFinish: (() -> Unit)? = null
    ) {
        lifecycleScope.launch {
            val linearLayoutManager = layoutManager as? LinearLayoutManager
            // With an offset, the list jumps to the position without animation, placing the row
            // that many pixels from the edge; without one, it scrolls smoothly.
            if (scrollOffsetFromTheBottom != null && linearLayoutManager != null) {
                linearLayoutManager.scrollToPositionWithOffset(targetPosition, scrollOffsetFromTheBottom)
            } else {
                smoothScrollToPosition(targetPosition)
            }
            // The callback waits until the scroll has ended and the list is laid out, so the target's row is there.
            while (isLayoutRequested || layoutManager?.isSmoothScrolling == true || scrollState != RecyclerView.SCROLL_STATE_IDLE) delay(16)
            onScrollFinish?.invoke()
        }
    }

    /**
     * Only onTextChanged does work for this fragment.
     */
    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    /**
     * Network changes need no action in this fragment.
     */
    override fun onNetworkChange(isinternetconnected: Boolean) {
    }

    override fun onWaitingTimerTick(time: Long) {
    }

    companion object {
        private const val MENU_EMAIL_TRANSCRIPT = 1
        private const val MENU_END_CHAT = 2
        private var unreadCount: Int? = null
        /**
         * Byte limit for each file sent through a bot file-upload card, compared with the size
         * from Uri.size().
         */
        private const val MAX_FILE_ALLOWED = 10485760
        /**
         * Preference key under which the first proactive reply's time is saved for
         * JoinProActiveChat.
         */
        private const val PROACTIVE_QUESTION_TIME_KEY = "proactive_question_time"

        /**
         * Load image from file if exists, else from the url, else the blur image of the attachment
         */
        internal fun loadImageIfAvailable(
            message: Message?,
            chatViewHolder: ChatViewHolder
        ) {
            val imageData =
                message?.extras?.localFilePath?.let {
                    val imageFile = File(it)
                    // An empty local file counts as missing, so the remote image is tried next.
                    if (imageFile.length() > 0) {
                        imageFile
                    } else {
                        null
                    }
                } ?: message?.meta?.displayCard?.image ?: message?.meta?.cardData?.value?.image
            if (imageData != null) {
                MobilistenImageUtil.loadImage(
                    chatViewHolder.editOrReplyAttachmentPreviewImageView,
                    imageData,
                    listener =
                        object : RequestListener<Drawable> {
                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                chatViewHolder.editOrReplyAttachmentPreviewImageView.show()
                                return false
                            }

                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning true tells Glide the failure was handled, so no error
                                // drawable is set on the hidden view.
                                chatViewHolder.editOrReplyAttachmentPreviewImageView.hide()
                                return true
                            }
                        }
                )
            } else {
                message?.attachment?.blurImage
                    ?.takeIf {
                        it.isNotNullAndEmpty()
                    }?.let { blurImage ->
                        val bitmap = blurImage.asBase64String().toBitmap()
                        // get() is called straight away while the bitmap is still held, so the
                        // image view receives it.
                        val weakReference = WeakReference(bitmap)
                        chatViewHolder.editOrReplyAttachmentPreviewImageView.setImageBitmap(weakReference.get())
                        chatViewHolder.editOrReplyAttachmentPreviewImageView.show()
                    } ?: chatViewHolder.editOrReplyAttachmentPreviewImageView.hide()
            }
        }

        /**
         * Applies the animated height to the edit/reply layout.
         *
         * @param layout The ConstraintLayout whose height is animated.
         * @param animationType When 0, the chat is scrolled to the bottom on every update.
         * @param heightBeforeAnimation The measured height of the layout before the animation started.
         * @param animation The animator supplying the current height.
         */
        private fun animateEditReplyLayoutHeight(
            layout: ConstraintLayout,
            animationType: Int,
            fragment: ChatFragment,
            heightBeforeAnimation: Int,
            chatViewHolder: ChatViewHolder,
            animation: ValueAnimator
        ) {
            val animatedValue = animation.animatedValue as Int
            val layoutParams = layout.layoutParams
            layoutParams.height = animatedValue
            layout.layoutParams = layoutParams
            // animationType 0 keeps the newest message in view while the bar changes height.
            if (animationType == 0) {
                fragment.scrollToBottom()
            }
            // When the percentage is still 0 but the layout's height differs from its height
            // before the animation, it is set to 0.1 % and the separator is hidden.
            if (fragment.getEditReplyLayoutHeightPercentage() == 0f && heightBeforeAnimation != layout.measuredHeight) {
                fragment.changeEditReplyLayoutHeight(0.1f)
                chatViewHolder.separatorView.hide()
            }
        }
    }

    /**
     * Reacts to every scroll of the message list. Dragging closes the fab menu. Reaching the
     * bottom clears the reply-jump stack and finishes alignment. It also removes the keyboard
     * layout listener, hides the loading dialog once a target is in view, toggles the
     * scroll-to-end button and loads older messages near the top.
     */
    inner class MessagesScrollListener :
        RecyclerView.OnScrollListener() {
        private var lastVisibleItem = 0
        private var totalItemCount = 0
        private var visibleItemCount = 0

        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int
        ) {
            if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                chatViewHolder.animateFabClose()
            }

            super.onScrolled(recyclerView, dx, dy)

            val firstCompletelyVisibleItemPosition = firstCompletelyVisibleItemPosition
            if (firstCompletelyVisibleItemPosition == 0) {
                messageScrollDataHelper.clear()

                if (shouldScrollToBottom) {
                    scrollFirstItemToFullBottom(recyclerView)
                    shouldScrollToBottom = false
                }
            }

            if (shouldRemoveRetainFirstMessageItemGlobalLayoutListener && hasRetainFirstMessageItemGlobalLayoutListener) {
                chatViewHolder.msgEditText.viewTreeObserver.removeOnGlobalLayoutListener(
                    retainFirstMessageItemGlobalLayoutListener
                )
                hasRetainFirstMessageItemGlobalLayoutListener = false
                shouldRemoveRetainFirstMessageItemGlobalLayoutListener = false
            }

            messagePositionToBeReachedByScroll?.let {
                val finalPosition =
                    chatLinearLayoutManager?.findLastCompletelyVisibleItemPosition()?.takeIf { position -> position != -1 }
                        ?: chatLinearLayoutManager?.findLastVisibleItemPosition()?.takeIf { position -> position != -1 }.orZero()

                LiveChatUtil.log(
                    "${messagePositionToBeReachedByScroll} ${chatLinearLayoutManager?.findLastCompletelyVisibleItemPosition()} ${chatLinearLayoutManager?.findFirstCompletelyVisibleItemPosition()} ${chatLinearLayoutManager?.findLastVisibleItemPosition()} ${chatLinearLayoutManager?.findFirstVisibleItemPosition()} final: $finalPosition $firstCompletelyVisibleItemPosition"
                )

                // The target counts as reached when it lies between the first and last visible
                // rows, or when it equals the last completely visible row.
                if ((chatLinearLayoutManager?.findFirstVisibleItemPosition().orZero()..chatLinearLayoutManager?.findLastVisibleItemPosition().orZero()).contains(
                        messagePositionToBeReachedByScroll
                    )
                ) {
                    loadMessagesDialogView.hide()
                    messagePositionToBeReachedByScroll = null
                } else if (it.equals(finalPosition)) {
                    loadMessagesDialogView.hide()
                    messagePositionToBeReachedByScroll = null
                }
            }

            // The button shows once any row other than the newest is the first completely visible
            // one.
            if (messagesAdapter?.itemCount.isGreaterThan(0) && firstCompletelyVisibleItemPosition.orZero()  > 0) {
                if (isScrollToBottomFabHidden) {
                    isScrollToBottomFabHidden = false
                    chatViewHolder.scrollToEndFabButton.show()
                }
            } else {
                isScrollToBottomFabHidden = true
                chatViewHolder.scrollToEndFabButton.hide()
            }

            // After the first API response, older messages are requested when the last visible row
            // is the last row or the tenth from last. Example: with 50 rows, that is position 49
            // or 40. The request also needs the top not fully loaded and a visitor id or status 7,
            // plus either an oldest message past sequence 1 with a server time or no sync made
            // yet.
            if (chatViewModel.isMessagesReceivedAfterFirstApi) {
                totalItemCount = chatLinearLayoutManager?.itemCount.orZero()
                visibleItemCount = chatLinearLayoutManager?.childCount.orZero()
                lastVisibleItem = chatLinearLayoutManager?.findLastVisibleItemPosition().orZero()
                val lastSyncedMessage = chatViewModel.messagesStateFlow.value?.sortedByDescending {
                    it.serverTime
                }?.lastOrNull()
                // Syncs older messages once the end of the loaded list comes into view
                val listener = chatViewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop.let { isLastMessageAtTop ->
                    if (!isLastMessageAtTop && (salesIQChat?.visitorid
                            .isNotNull() || salesIQChat?.status == 7) && (lastVisibleItem == (totalItemCount - 1) || lastVisibleItem == (totalItemCount - 10)) && ((lastSyncedMessage?.serverTime.isNotNull() && (lastSyncedMessage?.sequenceId ?: -1L)
                            .let { sequenceId -> sequenceId == -1L || sequenceId > 1L }) || !isInitialMessageSyncCallMade)
                    ) this
                    else null
                }
                // The request continues from the oldest message's server time; the first such
                // request is marked as the initial call.
                if (listener != null) {
                    chatViewModel.syncMessagesTranscript(
                        acknowledgementKey = salesIQChat?.convID,
                        conversationId = salesIQChat?.visitorid,
                        chatId = salesIQChat!!.chid!!,
                        rChatId = salesIQChat?.rchatid,
                        fromTime = lastSyncedMessage?.serverTime,
                        isProactiveChat = salesIQChat?.status == 7,
                        isInitialCall = !isInitialMessageSyncCallMade,
                        syncType = SyncMessagesTranscriptUseCase.MessageSyncType.Top
                    )
                    isInitialMessageSyncCallMade = true
                }
            }
        }

        override fun onScrollStateChanged(
            recyclerView: RecyclerView,
            newState: Int
        ) {
            val chatRecyclerView = chatViewHolder.chatRecyclerView
            // Only when isZuidWidget() is true, the view holder is told newer messages may need
            // loading while the list can still scroll down.
            if (isZuidWidget()) {
                if (chatRecyclerView.canScrollVertically(1)) {
                    chatViewHolder.setNeedLoadLatestMessages(true)
                } else {
                    chatViewHolder.setNeedLoadLatestMessages(false)
                }
            }
        }
    }

    /**
     * Recording limit in 100 ms ticks: 150 (about 15 s) below API 26, and 50 (about 5 s) from API
     * 26 on.
     */
    private val recordAudioCount = if (VERSION.SDK_INT < VERSION_CODES.O) 150 else 50


    // Every 3 seconds, sends the typed text as a predicted message when it has changed
    private inner class PredictHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: android.os.Message) {
            // Without a chat it keeps checking every three seconds.
            if (salesIQChat == null) {
                sendEmptyMessageDelayed(0, 3000)
                return
            }
            val editMessage = chatViewHolder.msgEditText.text.toString().trim()
            // Reports only text that differs from the last report (ignoring case), outside an
            // edit, and not equal to the saved draft.
            if (!predictedMessage.equals(editMessage, true) && chatViewModel.currentEditMessage.value == null && editMessage != salesIQChat?.draft?.trim()) {
                PredictMessageStatus(salesIQChat?.visitorid, editMessage, LiveChatUtil.getSID(), salesIQChat?.chid).request()
                predictedMessage = editMessage
            }

            sendEmptyMessageDelayed(0, 3000)

        }
    }


    // Updates the recording time every 100 ms and releases the send button once the limit is reached
    private inner class RecordAudioHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {

            // The elapsed time is formatted in UTC so the device's time zone offset does not shift
            // it; the next tick follows in 100 ms.
            if (recordAudioProgress <= recordAudioCount && recordAudioTimerStarted) {
                val timeZone: TimeZone = TimeZone.getTimeZone("UTC")
                val formatter = SimpleDateFormat("m:ss.SS", Locale.getDefault())
                formatter.timeZone = timeZone


                val now = System.currentTimeMillis()
                val elapsedTime = formatter.format(Date(now - recordAudioStartTime))
                chatViewHolder.recordTimeView.text = elapsedTime
                recordAudioProgress += 1
                recordAudioHandler?.sendEmptyMessageDelayed(0, 100)
            }

            // At the limit a synthetic ACTION_UP goes to the send button. For example, on API 26
            // and later this happens after 50 ticks, and onTouch then stops the recording and
            // sends it.
            if (recordAudioProgress >= recordAudioCount) {
                try {
                    val downTime = SystemClock.uptimeMillis()
                    var eventTime = SystemClock.uptimeMillis() + 100
                    var x = 0.0f
                    var y = 0.0f
                    val metaState = 0
                    val motionEvent = MotionEvent.obtain(
                        downTime,
                        eventTime,
                        MotionEvent.ACTION_UP,
                        x,
                        y,
                        metaState
                    )
                    chatViewHolder.sendLayout.dispatchTouchEvent(motionEvent)
                } catch (e: Exception) {
                    LiveChatUtil.log(e)
                }

            }
        }
    }
}
