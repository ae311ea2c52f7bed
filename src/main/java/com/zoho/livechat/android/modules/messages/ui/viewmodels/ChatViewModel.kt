/*
 * Holds the state and actions behind one open chat: it keeps the bound chat's message list, a
 * top-sync completion flag and file-transfer progress in state flows that the UI observes, and
 * forwards sends, retries, deletions, reads, drafts and conversation starts to use cases built
 * lazily over four repositories. setAndRefreshCurrentConversationData binds the view model to a
 * chat and starts the refresh, loading and progress collectors, and several later calls read the
 * chatId and acknowledgementKey it stores. Reply and edit state, held in replyMessageUId and
 * currentEditMessage, is shared by the add and send methods: adds are skipped while an edit is
 * active, and a pending reply becomes the replyTo of the next added message. Sending, syncing and
 * conversation starts run on the application scope, while screen-bound work such as loading and
 * local deletes runs on viewModelScope.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.api.GetAppStatus
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import com.zoho.livechat.android.modules.common.domain.repositories.entities.DebugInfoData
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.LogDebugInfoUseCase
import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.domain.usecases.GetFlowMessageUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.JoinConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.LeaveAsMissedConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.LoadDraftMessageIntoConversationFromFormsUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.SaveDraftMessageUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.StartNewConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.UpdateConversationUseCase
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.messages.domain.usecases.AddMessagesUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.CancelMessageTransferProgressUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.DeleteFeedbackCardsIfThresholdTimeExceededUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.DeleteMessagesUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetIsFeedbackExpiredUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetLastMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetMessageDataTransferProgressUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetMessagesUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetTopAndBottomSyncCompletionDataUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.MessageActionUseCases
import com.zoho.livechat.android.modules.messages.domain.usecases.ReadMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.RefreshMessagesUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.RetrySendingMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SendAllMessageAsSingleMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SendMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.UpdateMessageExtrasUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.UpdateMessageStatusUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.UpdateMessageTypingStatusUseCase
import com.zoho.livechat.android.modules.uts.data.UTSRepository
import com.zoho.livechat.android.modules.uts.domain.usecases.InitiateTriggerUseCase
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.isNotNullAndEmpty
import com.zoho.salesiqembed.ktx.isNull
import com.zoho.salesiqembed.ktx.orFalse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.concurrent.CancellationException

internal class ChatViewModel : ViewModel() {
    /**
     * Every repository and use case below is created on first use, and all message use cases share
     * this one messagesRepository, so constructing the view model does no repository work.
     */
    private val messagesRepository by lazy {
        MessagesRepository()
    }

    private val conversationsRepository by lazy {
        ConversationsRepository()
    }

    private val utsRepository by lazy {
        UTSRepository()
    }

    private val commonRepository by lazy {
        CommonRepository()
    }

    private val startNewConversation by lazy {
        StartNewConversationUseCase(conversationsRepository)
    }

    private val getFlowMessage by lazy {
        GetFlowMessageUseCase(conversationsRepository)
    }

    private val leaveAsMissedConversation by lazy {
        LeaveAsMissedConversationUseCase(conversationsRepository)
    }

    private val joinConversation by lazy {
        JoinConversationUseCase(conversationsRepository)
    }

    private val saveDraftMessage by lazy {
        SaveDraftMessageUseCase(conversationsRepository)
    }

    private val getMessagesUseCase by lazy {
        GetMessagesUseCase(messagesRepository)
    }

    private val getMessageDataTransferProgressUseCase by lazy {
        GetMessageDataTransferProgressUseCase(messagesRepository)
    }

    private val loadDraftMessageIntoConversationFromForms by lazy {
        LoadDraftMessageIntoConversationFromFormsUseCase(conversationsRepository)
    }

    private val updateMessageExtras by lazy {
        UpdateMessageExtrasUseCase(messagesRepository)
    }

    private val getTopAndBottomSyncCompletionData by lazy {
        GetTopAndBottomSyncCompletionDataUseCase(messagesRepository)
    }

    private val getMessageUseCase by lazy {
        GetMessageUseCase(messagesRepository)
    }

    private val getLastMessage by lazy {
        GetLastMessageUseCase(messagesRepository)
    }

    /**
     * Kept internal, like addMessages, refreshMessages, updateMessageTypingStatus and
     * initiateTrigger, so code in the same module can call the use case directly.
     */
    internal val syncMessage by lazy {
        SyncMessageUseCase(messagesRepository)
    }

    private val sendMessage by lazy {
        SendMessageUseCase(messagesRepository)
    }

    private val sendAllMessageAsSingleMessage by lazy {
        SendAllMessageAsSingleMessageUseCase(messagesRepository)
    }

    private val retrySendingMessageUseCase by lazy {
        RetrySendingMessageUseCase(messagesRepository)
    }

    private val deleteMessage by lazy {
        DeleteMessagesUseCase(messagesRepository)
    }

    private val updateMessageStatus by lazy {
        UpdateMessageStatusUseCase(messagesRepository)
    }

    private val cancelMessageTransfer by lazy {
        CancelMessageTransferProgressUseCase(messagesRepository)
    }

    private val syncMessagesTranscript by lazy {
        SyncMessagesTranscriptUseCase(messagesRepository)
    }

    private val readMessage by lazy {
        ReadMessageUseCase(messagesRepository)
    }

    internal val addMessages by lazy {
        AddMessagesUseCase(messagesRepository)
    }

    private val isFeedbackExpired by lazy {
        GetIsFeedbackExpiredUseCase(messagesRepository)
    }

    /**
     * Shares its name with the private refreshMessages function; inside that function the name
     * resolves to this property, so the call there does not recurse.
     */
    internal val refreshMessages by lazy {
        RefreshMessagesUseCase(messagesRepository)
    }

    internal val updateMessageTypingStatus by lazy {
        UpdateMessageTypingStatusUseCase(messagesRepository)
    }

    private val messageActionUseCases by lazy {
        MessageActionUseCases(messagesRepository)
    }

    private val logDebugInfo by lazy {
        LogDebugInfoUseCase(commonRepository)
    }

    private val updateConversation by lazy {
        UpdateConversationUseCase(conversationsRepository)
    }

    internal val initiateTrigger by lazy {
        InitiateTriggerUseCase(utsRepository)
    }

    private val deleteFeedbackCardsIfExpiredUseCase by lazy {
        DeleteFeedbackCardsIfThresholdTimeExceededUseCase(messagesRepository)
    }

    /**
     * Replaced wholesale by the loader in loadMessages; getMessage and the position lookups search
     * this snapshot, so they return null or -1 until the first list arrives.
     */
    private val messagesMutableStateFlow: MutableStateFlow<List<Message>> = MutableStateFlow(listOf())
    val messagesStateFlow by lazy {
        messagesMutableStateFlow.asStateFlow()
    }

    /**
     * Starts from MessageSyncData(true) before anything is read; syncTopSyncCompletionData and
     * syncMessagesTranscript then replace only its isAllMessagesReceivedFromTop field through
     * copy.
     */
    private val messagesSyncDataMutableStateFlow = MutableStateFlow(
        MessageSyncData(true)
    )
    val messagesSyncDataStateFlow by lazy {
        messagesSyncDataMutableStateFlow.asStateFlow()
    }

    /**
     * Latest per-message transfer progress for the bound chat, written only by
     * collectMessageDataTransferProgress.
     */
    private val messageDataTransferProgressMutableStateFlow: MutableStateFlow<List<MessageProgress>> =
        MutableStateFlow(listOf())
    val messageDataTransferProgressStateFlow by lazy {
        messageDataTransferProgressMutableStateFlow.asStateFlow()
    }


    /**
     * Non-null while a message is being edited; addMessage, addMessageBlocking, addMessageAsync
     * and syncMessagesAsync all do nothing in that state, and sendMessage sends its uniqueID as
     * the target id when no reply is pending.
     */
    var currentEditMessage: MutableStateFlow<Message?> = MutableStateFlow(null)
    /**
     * uniqueID of the message being replied to; the add methods resolve it against
     * messagesStateFlow into replyTo, and sendMessage prefers it over the edit target.
     */
    var replyMessageUId: MutableStateFlow<String?> = MutableStateFlow(null)
    var originalMessageContent: MutableStateFlow<String?> = MutableStateFlow(null)
    // Guards against duplicate read requests for the same message
    private var currentOnGoingReadMessageIds: MutableSet<String> = mutableSetOf()
    /**
     * The collector launched by loadMessages, kept so a rebind to another chat can cancel it
     * first.
     */
    private var messageLoadingJob: Job? = null
    var acknowledgementKey: String? = null
    var chatId: String? = null
    /**
     * syncMessagesTranscript sets this and the next flag at the end of an initial call: the second
     * is raised one second after the first and, if already true when an initial call ends, causes
     * the local list to be reloaded.
     */
    var isInitialTranscriptCallCompleted = false
    var isMessagesReceivedAfterFirstApi = false
    /**
     * Allows one transcript sync at a time: syncMessagesTranscript ignores calls while this is
     * true and clears it once the use case has returned a result, on success or failure.
     */
    private var isMessagesApiInProgress = false
    /**
     * Progress collector for the bound chat, cancelled before each replacement so only one chat's
     * progress writes to the state flow.
     */
    private var messageDataTransferProgressJob: Job? = null
    /**
     * Null until startNewConversation first runs; then true while its request is in flight and
     * false once it has finished.
     */
    var isChatOpeningApiInProgress : Boolean? = null
    /**
     * When true, sendMessage keeps the reply target instead of clearing it; addMessageAsync sets
     * it from its argument whenever a reply is pending.
     */
    var dismissEditReplyLayoutInNextUpdate = false
    /**
     * Launches on this scope are not children of viewModelScope, so clearing this view model does
     * not cancel them.
     */
    private val appScope get() = MobilistenCoroutine.applicationScope

    /**
     * Clears only the edit and reply targets; originalMessageContent and
     * dismissEditReplyLayoutInNextUpdate keep their values.
     */
    fun resetMessageActionState() {
        currentEditMessage.value = null
        replyMessageUId.value = null
    }

    /**
     * Binds the view model to a chat and restarts its data feeds, returning early when neither
     * value changed so repeated calls do not relaunch loaders. The key counts as changed whenever
     * it differs from the stored one, including null to non-empty; the chat id counts as changed
     * when none is stored or it differs. Example: stored (k1, c1) and a call with (k1, c1) returns
     * at once, while (k2, c1) stores k2 and refreshes c1.
     */
    fun setAndRefreshCurrentConversationData(
        acknowledgementKey: String?,
        chatId: String
    ) {
        var isUpdated = false
        if (this.acknowledgementKey == null && acknowledgementKey.isNotNullAndEmpty() || (acknowledgementKey != this.acknowledgementKey)) {
            this.acknowledgementKey = acknowledgementKey
            isUpdated = true
        }
        if (this.chatId == null || chatId != this.chatId) {
            this.chatId = chatId
        } else {
            if (!isUpdated) return
        }

        // syncTopSyncCompletionData reads this.chatId, so it must run after the assignment above;
        // the remote refresh then runs concurrently with the restarted local loader and progress
        // collector.
        syncTopSyncCompletionData()
        refreshMessages(acknowledgementKey, chatId)
        loadMessages(acknowledgementKey, chatId)
        collectMessageDataTransferProgress(chatId)
    }

    /**
     * Does nothing without a bound chat; the id is read inside the coroutine, so it is whichever
     * chat is bound when the coroutine runs.
     */
    fun saveDraft(message: String?) {
        viewModelScope.launch {
            chatId?.let {
                saveDraftMessage(it, message)
            }
        }
    }

    private fun refreshMessages(
        acknowledgementKey: String?,
        chatId: String
    ) {
        appScope.launch {
            refreshMessages.invoke(acknowledgementKey, chatId)
        }
    }

    /**
     * Fetches transcript pages from the server in the direction given by syncType and reports the
     * outcome through onComplete on the main thread. The call is dropped, without calling
     * onComplete, when the device is offline or another sync is still running.
     */
    fun syncMessagesTranscript(
        acknowledgementKey: String?,
        conversationId: String?,
        chatId: String,
        rChatId: String?,
        fromTime: Long? = null,
        toTime: Long? = null,
        messageUId: String? = null,
        isProactiveChat: Boolean = false,
        isInitialCall: Boolean = false,
        syncType: SyncMessagesTranscriptUseCase.MessageSyncType = SyncMessagesTranscriptUseCase.MessageSyncType.Top,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        if (DeviceConfig.isConnectedToInternet() && !isMessagesApiInProgress) {
            isMessagesApiInProgress = true
            appScope.launch {
                val result = syncMessagesTranscript.invoke(
                    acknowledgementKey,
                    conversationId,
                    chatId,
                    rChatId,
                    messageUId,
                    fromTime,
                    toTime,
                    isProactiveChat, syncType
                )
                // On success onComplete gets true before the top-completion flag is updated, both
                // on the main thread; a missing flag in the result counts as false.
                if (result.isSuccess()) {
                    val syncData = result.getData()
                    withContext(Dispatchers.Main) {
                        onComplete?.invoke(true)
                        messagesSyncDataMutableStateFlow.value = messagesSyncDataMutableStateFlow.value
                            .copy(isAllMessagesReceivedFromTop = syncData?.isAllMessagesReceivedFromTop.orFalse())
                    }
                } else {
                    // On failure the flag is re-read from storage instead, onComplete gets false,
                    // and a toast is shown for every error code except the no-conversation-details
                    // one; a failed result without an error does none of this.
                    result.getError()?.let { error ->
                        syncTopSyncCompletionData()
                        withContext(Dispatchers.Main) {
                            onComplete?.invoke(false)
                        }
                        if (error.getCode() != SalesIQError.Messages.NoConversationDetailsFoundForGivenId.getCode()) {
                            MobilistenUtil.showToast(
                                SalesIQError.getErrorData(
                                    error,
                                    SalesIQError.Module.Messages
                                ).getStringResourceId()
                            )
                        }
                    }
                }
                isMessagesApiInProgress = false
                // For the initial call: marks the transcript as loaded, reloads the local list
                // when messages were already flagged as received, then after one second raises
                // that flag so a later initial call will reload.
                if (isInitialCall) {
                    isInitialTranscriptCallCompleted = true
                    if (isMessagesReceivedAfterFirstApi) {
                        loadMessages(acknowledgementKey, chatId)
                    }
                    delay(1000)
                    isMessagesReceivedAfterFirstApi = true
                }
            }
        }
    }

    /**
     * Copies only isAllMessagesReceivedFromTop from the stored completion data into the sync flow,
     * with null data or a null flag giving false; nothing is written when no chat is bound.
     */
    private fun syncTopSyncCompletionData() {
        appScope.launch {
            chatId?.let { chatId ->
                val syncData = getTopAndBottomSyncCompletionData(chatId).getData()
                messagesSyncDataMutableStateFlow.value = messagesSyncDataMutableStateFlow.value
                    .copy(isAllMessagesReceivedFromTop = syncData?.isAllMessagesReceivedFromTop.orFalse())
            }
        }
    }

    private fun loadMessages(conversationId: String?, chatId: String?) {
        // Cancelling before relaunching stops an older collector from overwriting the list with
        // another chat's messages; a read it had under way when cancelled is dropped.
        messageLoadingJob?.cancel()
        // Runs on Dispatchers.IO and replaces the whole state value with each list the use case's
        // flow emits; a failed result leaves messagesStateFlow unchanged. Callers pass the
        // acknowledgement key as conversationId.
        messageLoadingJob = viewModelScope.launch(Dispatchers.IO) {
            val result = getMessagesUseCase(conversationId, chatId)
            if (result.isSuccess()) {
                result.getData()?.collect { messages -> if (isActive) messagesMutableStateFlow.value = messages }
            }
        }
    }

    /**
     * distinctUntilChanged skips a progress list equal to the previous one and collectLatest
     * writes each new list, so observers see only real changes for this chat.
     */
    private fun collectMessageDataTransferProgress(chatId: String) {
        messageDataTransferProgressJob?.cancel()
        messageDataTransferProgressJob = appScope.launch {
            val result = getMessageDataTransferProgressUseCase(chatId)
            if (result.isSuccess()) {
                result.getData()?.distinctUntilChanged { oldProgress, newProgress -> oldProgress == newProgress }
                    ?.collectLatest { progress ->
                        messageDataTransferProgressMutableStateFlow.value = progress
                    }
            }
        }
    }

    /**
     * This lookup and getLastMessage below ask the use case for the message at one end of the
     * conversation, Top or Bottom, and turn a failed result into null.
     */
    suspend fun getFirstMessage(conversationId: String?, chatId: String?): Message? {
        return getMessageUseCase(
            conversationId,
            chatId,
            Message.Position.Top
        ).getData()
    }

    suspend fun getLastMessage(conversationId: String?, chatId: String?): Message? {
        return getMessageUseCase(
            conversationId,
            chatId,
            Message.Position.Bottom
        ).getData()
    }

    /**
     * Stores a message locally through syncMessage, attaching the replied-to message when a reply
     * is pending; skipped entirely while an edit is active. The reply is looked up in the
     * in-memory list, so a target not yet loaded gives replyTo null.
     */
    suspend fun addMessage(message: Message,
                           addPreviousMessageTime: Boolean = true) {
        if (currentEditMessage.value.isNull()) {
            val respondedMessage =
                if (replyMessageUId.value.isNotNull()) message.copy(replyTo = getMessage(
                    replyMessageUId.value
                )) else message
            syncMessage(respondedMessage, addPreviousMessageTime)
        }
    }

    /**
     * Linear search of the current snapshot by uniqueID; null when nothing matches.
     */
    fun getMessage(messageUId: String?): Message? {
        return messagesStateFlow.value.firstOrNull { it.uniqueID == messageUId }
    }

    /**
     * Index in the current snapshot, by uniqueID here and by id in the next method; -1 when
     * absent, as indexOfFirst returns.
     */
    fun getMessagePositionUID(id : String): Int {
        return messagesStateFlow.value.indexOfFirst { it.uniqueID == id }
    }

    fun getMessagePositionById(id : String): Int {
        return messagesStateFlow.value.indexOfFirst { it.id == id }
    }

    /**
     * Same steps as addMessage, but runBlocking holds the calling thread until the store finishes,
     * for callers that cannot suspend.
     */
    fun addMessageBlocking(message: Message,
                           addPreviousMessageTime: Boolean = true) {
        if (currentEditMessage.value.isNull()) {
            runBlocking {
                val respondedMessage =
                    if (replyMessageUId.value.isNotNull()) message.copy(replyTo = getMessage(
                        replyMessageUId.value
                    )) else message
                syncMessage(respondedMessage, addPreviousMessageTime)
            }
        }
    }

    @JvmOverloads
    fun addMessageAsync(
        message: Message,
        dismissEditReplyLayoutInNextUpdate: Boolean = false,
        onComplete: () -> Unit = {}
    ) {
        val replyMessageUId = replyMessageUId.value
        // For a pending reply without the keep flag, the dismiss flag is cleared at once; the
        // coroutine below then sets it to the argument for any reply.
        if (replyMessageUId.isNotNull() && !dismissEditReplyLayoutInNextUpdate) {
            this.dismissEditReplyLayoutInNextUpdate = false
        }
        if (currentEditMessage.value.isNull()) {
            viewModelScope.launch(Dispatchers.IO) {
                var messageToSync = message
                if (replyMessageUId.isNotNull()) {
                    messageToSync = messageToSync.copy(replyTo = getMessage(replyMessageUId))
                    this@ChatViewModel.dismissEditReplyLayoutInNextUpdate = dismissEditReplyLayoutInNextUpdate
                }
                val result = syncMessage(messageToSync, true)
                if (result.isSuccess()) {
                    sendRefreshBroadCast(message.chatId, null, false)
                }
                withContext(Dispatchers.Main) {
                    onComplete()
                }
            }
        }
    }

    /**
     * With a typing delay, waits that many seconds on the application scope, then updates typing
     * status before adding the messages; without one it runs at once on viewModelScope. Example:
     * typingDelayInSeconds = 2 gives delay(2000). Nothing runs while an edit is active.
     */
    fun syncMessagesAsync(messages: List<Message>, typingDelayInSeconds: Long? = null) {
        if (currentEditMessage.value.isNull()) {
            val scope = if (typingDelayInSeconds.isNull()) viewModelScope else appScope
            scope.launch {
                typingDelayInSeconds?.let { delay(it * 1000) }
                updateMessageTypingStatus(messages)
                addMessages(messages)
            }
        }
    }

    /**
     * Sends a local broadcast with action receivelivechat and message refreshchat, adding chid,
     * conversation_id and StartWaitingTimer extras only for the values supplied; with both ids
     * null nothing is sent.
     */
    private fun sendRefreshBroadCast(
        chatId: String? = null,
        acknowledgementKey: String? = null,
        shouldAddTimerToConversation: Boolean = false
    ) {
        if (chatId.isNotNull() || acknowledgementKey.isNotNull()) {
            val intent =
                Intent("receivelivechat")
                    .apply {
                        putExtra("message", "refreshchat")
                        chatId?.let {
                            putExtra("chid", it)
                        }
                        acknowledgementKey?.let {
                            putExtra(
                                "conversation_id",
                                it
                            )
                        }
                        if(shouldAddTimerToConversation) {
                            putExtra("StartWaitingTimer", true)
                        }
                    }

            LocalBroadcastManager.getInstance(MobilistenInitProvider.application()!!)
                .sendBroadcast(intent)
        }
    }

    /**
     * Starts a conversation on the application scope, passing the current activity's page title
     * and, as a flag, whether chatStatus is 5 or 6. On success it broadcasts a refresh for the
     * chat found by the key, asks for the waiting timer when that chat cannot show a queue, and
     * fires the start-chat callback; on failure it fires the failure callback and shows a toast.
     * Either way the pending start key is cleared if it matches, and isChatOpeningApiInProgress
     * drops to false.
     */
    fun startNewConversation(
        acknowledgementKey: String,
        departmentId: String,
        chatStatus: Int,
        attenderEmail: String?,
        attenderId: String?,
        isBotAttender: Boolean
    ) {
        isChatOpeningApiInProgress = true
        appScope.launch {
            val name = ZohoSalesIQ.Tracking.getPageTitle(
                SalesIQApplicationManager.getCurrentActivity()
            )
            val result = startNewConversation.invoke(
                acknowledgementKey,
                null,
                departmentId,
                chatStatus == 5 || chatStatus == 6,
                isBotAttender,
                attenderEmail,
                attenderId,
                name
            )
            if (result.isSuccess()) {
                val intent =
                    Intent("receivelivechat")
                        .apply {
                            putExtra("message", "refreshchat")
                            val chat = LiveChatUtil.getChatFromConvID(acknowledgementKey)
                            if (chat != null) {
                                if (!chat.canShowQueue()) {
                                    putExtra("StartWaitingTimer", true)
                                }
                            }
                            // When no chat matches the key, chid is still put, with a null value.
                            putExtra("chid", chat?.chid)
                            putExtra(
                                "conversation_id",
                                acknowledgementKey
                            )
                        }

                LocalBroadcastManager.getInstance(MobilistenInitProvider.application()!!)
                    .sendBroadcast(intent)
                invokeStartChatCallback(acknowledgementKey)
            } else {
                result.getError()?.let { error ->
                    invokeStartChatCallbackFailure(acknowledgementKey, error)
                    MobilistenUtil.showToast(
                        SalesIQError.getErrorData(
                            error,
                            SalesIQError.Module.Conversations
                        ).getStringResourceId()
                    )
                }
            }
            ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
            isChatOpeningApiInProgress = false
        }
    }

    /**
     * Maps a data-layer error into the UI result type for the start-chat callback, using -1 as the
     * code when the error has none.
     */
    internal suspend fun invokeStartChatCallbackFailure(acknowledgementKey: String?, error: SalesIQResult.Error) {
        ConversationsHelper.invokeStartChatCallback(
            acknowledgementKey,
            com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult.failure(
                com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError.DynamicError(
                    error.getCode() ?: -1, error.getMessage()
                )
            )
        )
    }

    /**
     * Blocks on Dispatchers.IO for the first Question-type message of the chat: first() waits for
     * the flow's first list and firstOrNull takes its top item, so an empty list or a failed
     * result gives null.
     */
    fun getQuestionBlocking(chatId: String): Message? {
        return runBlocking(context = Dispatchers.IO) {
            getMessagesUseCase(
                null,
                chatId,
                Message.Type.Question
            ).getData()?.first()?.firstOrNull()
        }
    }

    /**
     * Passes true as the use case's third argument; onComplete runs on the main thread only on
     * success, so on failure it is never called.
     */
    fun getLastOperatorMessage(onComplete: (Message?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = getLastMessage.invoke(acknowledgementKey, chatId, true)
            if (result.isSuccess()) {
                withContext(Dispatchers.Main) {
                    onComplete(result.getData())
                }
            }
        }
    }

    /**
     * Suspending form of getQuestionBlocking; firstOrNull on the flow also gives null when the
     * flow ends without emitting.
     */
    suspend fun getQuestion(chatId: String): Message? {
        return getMessagesUseCase(
            null,
            chatId,
            Message.Type.Question
        ).getData()?.firstOrNull()?.firstOrNull()
    }

    /**
     * Status updates run on the application scope, while transfer cancellation below runs on
     * viewModelScope.
     */
    fun updateMessageStatus(chatId: String, messageId: String, status: Message.Status) {
        appScope.launch {
            updateMessageStatus.invoke(chatId, messageId, status)
        }
    }

    fun cancelMessageTransfer(chatId: String, messageId: String) {
        viewModelScope.launch {
            cancelMessageTransfer.invoke(chatId, messageId)
        }
    }

    /**
     * Retries a failed message on the application scope; on success the callback gets the result's
     * boolean, false when absent, and on failure it gets false. Failures caused by cancellation or
     * reporting the message as already delivered show nothing; any other error is shown as a
     * toast, falling back to the generic sending-failed message when the mapped code is -1.
     */
    fun retrySendingMessage(
        message: Message,
        fileUploadSizeLimitExceeded: ((Boolean) -> Unit)? = null
    ) {
        val job = appScope.launch {
            val result = retrySendingMessageUseCase(message.chatId, message.id)
            if (result.isSuccess()) {
                fileUploadSizeLimitExceeded?.invoke(result.getData().orFalse())
            }
            if (!result.isSuccess()) {
                result.getError()?.let { error ->
                    fileUploadSizeLimitExceeded?.invoke(false)
                    if (error.getCause() !is CancellationException && error.getCode() != SalesIQError.Messages.MessageAlreadyDelivered.getCode()) {
                        var responseError = SalesIQError.getErrorData(
                            error,
                            SalesIQError.Module.Messages
                        )
                        if (responseError.getCode() == -1) {
                            responseError = SalesIQError.Messages.MessageSendingFailed
                        }
                        MobilistenUtil.showToast(
                            responseError.getStringResourceId()
                        )
                    }
                }
            }
        }
        // Registers the job in SalesIQCache.uploadJobs under chatId_messageId, once per chained id
        // for a chained message, so every part maps to the one shared job. Example: chat c1 with
        // chained ids a and b gives keys c1_a and c1_b.
        if (message.isChainedMessage()) {
            message.extras?.getChainedMessageIds()?.forEach {
                SalesIQCache.uploadJobs[message.chatId + "_" + it] = job
            }
        } else {
            SalesIQCache.uploadJobs[message.chatId + "_" + message.id] = job
        }
    }

    /**
     * Sends text or a file on the application scope, capturing reply and edit targets before
     * launching so later UI changes cannot alter this send. The target id is the reply id when
     * present, otherwise the edit message's uniqueID. With forceStopSending true nothing is sent,
     * but the reply and edit state below is still reset.
     */
    fun sendMessage(
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String,
        message: String?,
        messageType: Message.Type = Message.Type.Text,
        clientMessageId: String,
        attachment: Message.Attachment? = null,
        extras: Message.Extras? = null,
        respondedMessage: Message.RespondedMessage? = null,
        file: File? = null,
        forceStopSending: Boolean = false
    ) {
        if (!forceStopSending) {
            val replyMessageUId = replyMessageUId.value
            val editMessage = currentEditMessage.value
            val job = appScope.launch {
                val id = replyMessageUId ?: editMessage?.uniqueID
                val filesToUpload = file?.let { listOf(it) }
                val isEditMessage = editMessage.isNotNull()
                val isReplyToMessage = replyMessageUId.isNotNull()
                val result = sendMessage.invoke(
                    acknowledgementKey,
                    chatId,
                    visitorId,
                    clientMessageId,
                    id,
                    message,
                    messageType,
                    attachment,
                    extras,
                    respondedMessage,
                    filesToUpload,
                    isEditMessage,
                    isReplyToMessage
                )
                // Same error filtering as retrySendingMessage: cancellations and already-delivered
                // errors stay silent, and a -1 code falls back to the generic sending-failed
                // message.
                if (!result.isSuccess()) {
                    result.getError()?.let { error ->
                        if (error.getCause() !is CancellationException && error.getCode() != SalesIQError.Messages.MessageAlreadyDelivered.getCode()) {
                            var responseError = SalesIQError.getErrorData(
                                error,
                                SalesIQError.Module.Messages
                            )
                            if (responseError.getCode() == -1) {
                                responseError = SalesIQError.Messages.MessageSendingFailed
                            }
                            MobilistenUtil.showToast(
                                responseError.getStringResourceId()
                            )
                        }
                    }
                }
            }
            // Only sends carrying a file or an attachment register their job, keyed
            // chatId_clientMessageId.
            if ((file ?: attachment).isNotNull()) {
                SalesIQCache.uploadJobs[chatId + "_" + clientMessageId] = job
            }
        }
        // The reply target survives only when dismissEditReplyLayoutInNextUpdate is set, while the
        // edit target is always cleared.
        if (replyMessageUId.value != null && !dismissEditReplyLayoutInNextUpdate) {
            replyMessageUId.value = null
        }
        currentEditMessage.value = null
    }

    /**
     * Sends several pending messages in one request; the single job is registered under every
     * message's id, and errors are filtered and shown the same way as in sendMessage.
     */
    fun sendAllAsSingleMessage(
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String,
        messages: List<Message>
    ) {
        val job = appScope.launch {
            val result =
                sendAllMessageAsSingleMessage(acknowledgementKey, chatId, visitorId, messages)
            if (!result.isSuccess()) {
                result.getError()?.let { error ->
                    if (error.getCause() !is CancellationException && error.getCode() != SalesIQError.Messages.MessageAlreadyDelivered.getCode()) {
                        var responseError = SalesIQError.getErrorData(
                            error,
                            SalesIQError.Module.Messages
                        )
                        if (responseError.getCode() == -1) {
                            responseError = SalesIQError.Messages.MessageSendingFailed
                        }
                        MobilistenUtil.showToast(
                            responseError.getStringResourceId()
                        )
                    }
                }
            }
        }
        messages.forEach {
            SalesIQCache.uploadJobs[chatId + "_" + it.id] = job
        }
    }

    /**
     * Joins the log lines, each followed by a newline, and on Dispatchers.IO appends the text to a
     * file named encryptedConversationId plus .txt.
     */
    fun sendLog(encryptedConversationId: String,
                acknowledgementKey: String?,
                chatId: String,
                logs : ArrayList<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            val stringBuilder = StringBuilder()
            logs.forEach { stringBuilder.append(it).append("\n") }
            writeStringToFile(stringBuilder, "$encryptedConversationId.txt")
        }
    }

    /**
     * FileWriter opens in append mode, so repeated calls grow the same file, each write ending
     * with one extra newline. Any error is logged and not rethrown, and the file is returned
     * either way, so the returned file may not hold the text.
     */
    internal fun writeStringToFile(stringBuilder: StringBuilder, filename: String): File {
        val file = ImageUtils.getFileFromDisk(filename)
        try {
            file.createNewFile() //if file already exists will do nothing
            BufferedWriter(
                FileWriter(file, true)
            ).use { writer ->
                writer.append(stringBuilder)

                writer.newLine()
            }
        } catch (t: Throwable) {
            LiveChatUtil.log(t)
        }
        return file
    }

    /**
     * Local deletion by id on viewModelScope; includeChainedMessages is passed through to the use
     * case.
     */
    fun deleteMessage(chatId: String, messageId: String, includeChainedMessages: Boolean = false) {
        viewModelScope.launch {
            deleteMessage.byId(chatId, messageId, includeChainedMessages)
        }
    }

    /**
     * After a successful remote delete, clears reply and edit state when the deleted message was
     * the reply target or the message being edited, so neither keeps pointing at a removed
     * message; other deletions leave that state alone.
     */
    fun deleteMessageFromRemote(conversationId: String, messageUId: String) {
        appScope.launch {
            val result = deleteMessage.fromRemote(conversationId, messageUId)
            if (result.isSuccess()) {
                if (replyMessageUId.value != messageUId) {
                    if (currentEditMessage.value?.uniqueID == messageUId){
                        resetMessageActionState()
                    }
                } else {
                    resetMessageActionState()
                }
            }
        }
    }


    /**
     * Deletes the chat's messages by type instead of by id.
     */
    fun deleteMessage(chatId: String, messageType: Message.Type) {
        viewModelScope.launch {
            deleteMessage.invoke(chatId, messageType)
        }
    }

    /**
     * On success with data: when the response says a conversation started, it runs GetAppStatus
     * and asks for the waiting timer if the chat cannot show a queue; then it fires the start-chat
     * callback, broadcasts a refresh for the returned chat id and notifies chat listeners with
     * CHAT_MISSED. The pending start key is cleared on any success, but on failure only when an
     * error is present; the embed-online error fires the failure callback without a toast.
     */
    fun leaveAsMissedConversation(chatId: String, acknowledgementKey: String, departmentId: String, message: String, pageTitle: String?) {
        appScope.launch {
            val result = leaveAsMissedConversation.invoke(chatId, acknowledgementKey, departmentId, message, pageTitle)
            if (result.isSuccess()) {
                result.getData()?.let { response ->
                    val chat = LiveChatUtil.getChatFromConvID(acknowledgementKey)
                    var shouldStartWaitingTimer = false
                    if (response.isConversationStarted()) {
                        GetAppStatus(LiveChatUtil.getAppID()).start()
                        shouldStartWaitingTimer = chat?.canShowQueue() == false
                    }
                    invokeStartChatCallback(acknowledgementKey)
                    sendRefreshBroadCast(response.getChatId(), acknowledgementKey, shouldStartWaitingTimer)
                    LiveChatUtil.triggerChatListener("CHAT_MISSED", chat)
                }
                ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
            } else {
                result.getError()?.let { error ->
                    invokeStartChatCallbackFailure(acknowledgementKey, error)
                    if (error.getCode() != SalesIQError.Conversations.LeaveAsMissedConversationEmbedOnline.getCode()) {
                        MobilistenUtil.showToast(
                            SalesIQError.getErrorData(
                                error,
                                SalesIQError.Module.Conversations
                            ).getStringResourceId()
                        )
                    }
                    ConversationsHelper.clearStartChatAcknowledgementIdIfMatches(acknowledgementKey)
                }
            }
        }
    }

    /**
     * Sends a read unless one for the same id is already in progress; the id is removed once the
     * use case returns, so a later call can read the message again.
     */
    suspend fun readMessage(conversationId: String?, messageId: String) {
        if (currentOnGoingReadMessageIds.contains(messageId).not()) {
            currentOnGoingReadMessageIds.add(messageId)
            readMessage.invoke(conversationId, messageId)
            currentOnGoingReadMessageIds.remove(messageId)
        }
    }

    suspend fun updateUnreadCount(chatId: String, unreadCount: Int?) {
        updateConversation(chatId, unreadCount)
    }

    fun join(chatId: String, conversationId: String) {
        appScope.launch {
            joinConversation(chatId, conversationId)
        }
    }

    fun logDebugInfo(debugInfoData: DebugInfoData) {
        appScope.launch {
            logDebugInfo.invoke(debugInfoData)
        }
    }

    /**
     * Loads a form draft into the bound chat, then broadcasts a refresh unless an edit with a
     * non-empty uniqueID is active; does nothing without a bound chat.
     */
    fun loadDraftIntoConversation() {
        appScope.launch {
            val chatId = chatId ?: return@launch
            loadDraftMessageIntoConversationFromForms(chatId)
            if (this@ChatViewModel.currentEditMessage.value?.uniqueID
                    .isNullOrEmpty()
            ) {
                sendRefreshBroadCast(this@ChatViewModel.chatId, null, false)
            }
        }
    }

    /**
     * The use case returns a checker, which is called with true and the bound chat id; the answer
     * is false when no chat is bound, no checker comes back, or the checker gives null.
     */
    suspend fun isFeedbackExpired(): Boolean {
        val conversationId = chatId ?: return false
        return isFeedbackExpired.invoke().getData()?.invoke(true, conversationId).orFalse()
    }

    fun deleteFeedbackCardsIfExpired(chatId: String) {
        appScope.launch {
            deleteFeedbackCardsIfExpiredUseCase(chatId, true)
        }
    }

    /**
     * Runs the trigger request on Dispatchers.IO and hands its result back to the suspended
     * caller.
     */
    suspend fun initiateTriggerApi(
        acknowledgementKey: String?,
        customActionName: String? = null,
        ignoreDepartmentValidation: Boolean = false
    ): SalesIQResult<String> {
        return withContext(Dispatchers.IO) {
            initiateTriggerForBot(customActionName, acknowledgementKey, ignoreDepartmentValidation)
        }
    }

    /**
     * Reports the chat found for the key as a success carrying its visitor chat object, or as
     * UnknownError when no chat matches.
     */
    internal suspend fun invokeStartChatCallback(acknowledgementKey: String?) {
        ConversationsHelper.invokeStartChatCallback(
            acknowledgementKey,
            LiveChatUtil.getChatWithAnyId(acknowledgementKey)?.let { chat ->
                com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult.success(
                    LiveChatUtil.getVisitorChatObject(chat)
                )
            } ?: com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult.failure(
                com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError.UnknownError
            )
        )
    }

    fun invokeStartChatCallbackAsync(acknowledgementKey: String) {
        appScope.launch {
            invokeStartChatCallback(acknowledgementKey)
        }
    }

    /**
     * Uses the given chat id, then the bound one, then an empty string; returns an empty string
     * when the use case has no data. The use case is called directly, without a coroutine.
     */
    fun getStatusMessage(chatId: String?, type: GetFlowMessageUseCase.Type): String {
        return getFlowMessage(
            chatId ?: this.chatId.orEmpty(),
            type
        ).getData() ?: ""
    }

    /**
     * Does nothing without a bound chat; the id is read when the coroutine runs.
     */
    fun updateMessageExtras(messageId: String, extras: Message.Extras?) {
        viewModelScope.launch {
            chatId?.let { updateMessageExtras.invoke(it, messageId, extras) }
        }
    }

    /**
     * Synchronous check; a failed result or missing data counts as disabled.
     */
    fun isActionEnabled(messageAction: MessageAction): Boolean {
        return messageActionUseCases.isEnabled(messageAction).getData().orFalse()
    }

    /**
     * viewModelScope dispatches on the main thread by default, so onComplete runs there, and it is
     * never called if the view model is cleared first.
     */
    fun isMultipleChatRestrictedAsync(onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            onComplete(ZohoSalesIQ.Chats.isMultipleChatRestricted())
        }
    }
}
