package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.BroadcastReceiver
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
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
import com.zoho.livechat.android.utils.WavAudioRecorder
import kotlinx.coroutines.Job

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {

    companion object {
        private const val MENU_EMAIL_TRANSCRIPT = 1
        private const val MENU_END_CHAT = 2
        /**
         * Held in the companion object, so the value is shared by every ChatFragment instance and
         * outlives any one fragment's view or lifecycle.
         */
        private var unreadCount: Int? = null
    }

    private var previousLineCount: Int? = null
    internal var toolbar: Toolbar? = null
    internal var actionBar: ActionBar? = null
    internal var chatViewHolder: ChatViewHolder? = null
    internal var salesIQChat: SalesIQChat? = null
    internal var lastMessage: Message? = null
    private var bannerText: String? = null
    private var recordAudioProgress = 0
    private var departmentId: String? = null
    private var departmentName: String? = null
    lateinit var chatViewModel: ChatViewModel
    private var recordStarted: Boolean = false
    private var chatLinearLayoutManager: LinearLayoutManager? = null
    internal var currentConversationId: String? = null
    private var previousRecordedTime: Long? = null
    /**
     * Both direction masks are zero, so no drag or swipe is enabled. onMove returning false means
     * rows are never reordered, and onSwiped never removes anything.
     */
    private val messageItemTouchHelper: ItemTouchHelper by lazy {
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, 0) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        })
    }
    private var isTriggeredChat = false
    private var previousFirstVisiblePosition: Int? = null
    private var isConnectedToBannerAnimating = false
    internal var messageToBeReachedByScroll: Message? = null
    private var showConnectWithOperator: Boolean = false
    private var messagePositionToBeReachedByScroll: Int? = null
    internal lateinit var messagesAdapter: MessagesAdapter
    internal var botTriggerWaitingJob: Job? = null

    internal var queueTimer: QueueTimer? = null
    internal var waitingTimer: ChatWaitingTimer? = null
    internal var endChatTimer: EndChatTimer? = null
    internal var currentChatId: String? = null
    /**
     * Kept as a nullable Boolean so null means "not yet applied", which differs from an explicit
     * false.
     */
    private var isSendButtonEnabled: Boolean? = null
    private var currentSuggestionsLayout: View? = null
    private var predictedMessage: String = ""
    private var recordAudioTimerStarted: Boolean = false
    private val recordAudioCount = 0
    private var wavAudioRecorder: WavAudioRecorder? = null
    private var recordAudioUri: Uri? = null
    private var isInitialMessageSyncCallMade: Boolean = false
    private var predictHandler: Handler? = null
    /**
     * Kept as a nullable Boolean so null means "not yet applied", which differs from an explicit
     * false.
     */
    private var isMicButtonEnabled: Boolean? = null
    private var recordAudioHandler: RecordAudioHandler? = null
    private var canShowReOpenLayout: Boolean = false
    private var messagesScrollListener: MessagesScrollListener? = null
    private var pendingActionHandler: Handler? = null
    private var shouldScrollToBottom: Boolean = false
    private var fileShareAlertDialog: AlertDialog? = null
    private var isEditOrReplyLayoutInitialised: Boolean = false
    private var recordAudioTouchStartX: Int = 0
    private var audioRecordThresholdX: Int  = 0
    private var recordAudioStartTime: Long  = 0
    /**
     * Declared without an initializer, so it must be assigned during construction.
     */
    private val retainFirstMessageItemGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    private var hasRetainFirstMessageItemGlobalLayoutListener: Boolean = false
    /**
     * Defaults to true, so the retain listener is removed unless something clears this flag first.
     */
    private var shouldRemoveRetainFirstMessageItemGlobalLayoutListener: Boolean = true
    private var acknowledgementText: String = ""
    /**
     * The launchers have no initializer, so each must be assigned during construction. The
     * activity result API expects registration before the fragment is created.
     */
    private val cameraPermissionRequest: ActivityResultLauncher<String>
    private val microphonePermissionRequest: ActivityResultLauncher<String>
    private val messageScrollDataHelper: MessagesScrollDataHelper by lazy { MessagesScrollDataHelper() }
    /**
     * Lazy and built with requireContext(), so the first access must come while the fragment is
     * attached, otherwise it throws IllegalStateException.
     */
    private val loadMessagesDialogView: LoadMessagesDialogView by lazy { LoadMessagesDialogView(requireContext()) }
    private val gson: Gson by lazy { Gson() }
    private val messageActionsBottomSheetView: MessageActionsBottomSheetView by lazy { MessageActionsBottomSheetView(requireContext()) }
    private var botFileSelectionResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Stored as a Lazy object rather than a delegate, so callers read .value and can check
     * isInitialized() without inflating the animation.
     */
    private val slideUpAnimation: Lazy<Animation>
    private val slideDownAnimation: Lazy<Animation>
    private val mobilistenBroadcastReceiver: BroadcastReceiver

    private val filePickerResultLauncher: ActivityResultLauncher<Intent>
    private val takePictureResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Read from arguments once on first access and then cached. A missing bundle or key gives null
     * here and false for the two flags below.
     */
    private val visitorWmsId: String? by lazy { arguments?.getString("visitor_wms_id") }
    private val isFileSharingEnabled: Boolean by lazy { arguments?.getBoolean("is_file_sharing_enabled") ?: false }
    private val isVoiceMessageEnabled: Boolean by lazy { arguments?.getBoolean("is_voice_message_enabled") ?: false }
    private var isScrollToBottomFabHidden: Boolean = false
}
