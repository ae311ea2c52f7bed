package com.zoho.livechat.android.modules.messages.ui.fragments

import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.api.PredictMessageStatus
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.hide
import com.zoho.salesiqembed.ktx.isGreaterThan
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.orZero
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener,
    FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {

    /**
     * The audio handler ticks every 100 ms, so the limit is 150 ticks (about 15 s) below Android O
     * and 50 ticks (about 5 s) from O on.
     */
    private val recordAudioCount = if (VERSION.SDK_INT < VERSION_CODES.O) 150 else 50

    /**
     * If the field holds more than the last predicted text, the whole text becomes the new
     * prediction and only the remainder stays in the field. For example, prediction "Hi" and field
     * "Hi there" give prediction "Hi there", field " there" and the cursor at 0.
     */
    private val retainFirstMessageItemGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        chatViewHolder.let {
            it.msgEditText.text?.let { editText ->
                try {
                    val exist = it.msgEditText.text.toString()
                    // When the text equals the prediction, -1 sends it to the branch that restores
                    // the prediction with the cursor at the end.
                    val difference = if (exist != predictedMessage) {
                        exist.indexOf(predictedMessage)
                    } else -1
                    if (difference >= 0) {
                        val predictText = exist.substring(predictedMessage.length)
                        predictedMessage = exist
                        it.msgEditText.setText(predictText)
                        it.msgEditText.setSelection(0)
                    } else {
                        it.msgEditText.setText(predictedMessage)
                        it.msgEditText.setSelection(predictedMessage.length)
                    }
                    it.msgEditText.invalidate()
                } catch (e: Exception) {
                    LiveChatUtil.log(e)
                }
            }
        }
    }

    private var isInitialMessageSyncCallMade: Boolean = false

    // Every 3 seconds, sends the typed text as a predicted message when it has changed
    private inner class PredictHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: android.os.Message) {
            // Until a chat is bound, nothing is sent, but polling keeps going every 3 s.
            if (salesIQChat == null) {
                sendEmptyMessageDelayed(0, 3000)
                return
            }
            val editMessage = chatViewHolder.msgEditText.text.toString().trim()
            // Nothing is sent when the text matches the last prediction ignoring case, while a
            // message is being edited, or when the text equals the saved draft.
            if (!predictedMessage.equals(editMessage, true) && chatViewModel.currentEditMessage.value == null && editMessage != salesIQChat?.draft?.trim()) {
                PredictMessageStatus(salesIQChat?.visitorid, editMessage, LiveChatUtil.getSID(), salesIQChat?.chid).request()
                predictedMessage = editMessage
            }

            sendEmptyMessageDelayed(0, 3000)

        }
    }

    private inner class PendingActionHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: android.os.Message) {
            handleBottomView()
        }
    }

    // Updates the recording time every 100 ms and releases the send button once the limit is reached
    private inner class RecordAudioHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {

            if (recordAudioProgress <= recordAudioCount && recordAudioTimerStarted) {
                // The elapsed milliseconds are formatted as a Date, so UTC keeps the local offset
                // out of the shown duration. For example, 5200 ms shows as "0:05.200".
                val timeZone: TimeZone = TimeZone.getTimeZone("UTC")
                val formatter = SimpleDateFormat("m:ss.SS", Locale.getDefault())
                formatter.timeZone = timeZone


                val now = System.currentTimeMillis()
                val string = formatter.format(Date(now - recordAudioStartTime))
                chatViewHolder.recordTimeView.text = string
                recordAudioProgress += 1
                // The handler reschedules itself only while under the limit and while the timer is
                // marked as started.
                recordAudioHandler?.sendEmptyMessageDelayed(0, 100)
            }

            // At the limit, a synthetic ACTION_UP on the send layout acts like releasing the
            // button.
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

    private var recordAudioHandler: RecordAudioHandler? = null
    private var chatLinearLayoutManager: LinearLayoutManager? = null
    private var recordAudioStartTime: Long = 0
    private var shouldScrollToBottom = false
    lateinit var chatViewHolder: ChatViewHolder
    lateinit var chatViewModel: ChatViewModel
    private var predictedMessage = ""
    var salesIQChat: SalesIQChat? = null
    var messagesAdapter: MessagesAdapter? = null
    private var messagePositionToBeReachedByScroll: Int? = null

    /**
     * The listener is removed only when both flags are set. Clearing them afterwards stops a
     * second removal on later scrolls.
     */
    private var shouldRemoveRetainFirstMessageItemGlobalLayoutListener: Boolean = false
    private var hasRetainFirstMessageItemGlobalLayoutListener: Boolean = false

    private var recordAudioProgress = 0
    private var recordAudioTimerStarted = false

    private var isScrollToBottomFabHidden: Boolean = false

    inner class MessagesScrollListener : RecyclerView.OnScrollListener() {

        private var visibleItemCount: Int = 0
        private var lastVisibleItem: Int = 0
        private var totalItemCount: Int = 0

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)


            // -1 means no item is fully visible, which counts as "not at item 0" for the FAB
            // below.
            val firstCompletelyVisibleItemPosition = getFirstCompletelyVisibleItemPosition()
            if (firstCompletelyVisibleItemPosition == 0) {
                getMessageScrollDataHelper().clear()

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
                // The fallback order is the last fully visible position, then the last visible
                // position, then 0.
                val finalPosition =
                    chatLinearLayoutManager?.findLastCompletelyVisibleItemPosition()?.takeIf { position -> position != -1 }
                        ?: chatLinearLayoutManager?.findLastVisibleItemPosition()?.takeIf { position -> position != -1 }.orZero()

                LiveChatUtil.log(
                    "${messagePositionToBeReachedByScroll} ${chatLinearLayoutManager?.findLastCompletelyVisibleItemPosition()} ${chatLinearLayoutManager?.findFirstCompletelyVisibleItemPosition()} ${chatLinearLayoutManager?.findLastVisibleItemPosition()} ${chatLinearLayoutManager?.findFirstVisibleItemPosition()} final: $finalPosition $firstCompletelyVisibleItemPosition"
                )

                // The pending target counts as reached when it lies in the visible range or equals
                // the fallback position. In either case the loader is hidden and the target
                // cleared.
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

            // The FAB is shown only when the list has items and item 0 is not fully visible. The
            // hidden flag prevents repeated show() calls.
            if (messagesAdapter?.itemCount.isGreaterThan(0) && firstCompletelyVisibleItemPosition.orZero()  > 0) {
                if (isScrollToBottomFabHidden) {
                    isScrollToBottomFabHidden = false
                    chatViewHolder.scrollToEndFabButton.show()
                }
            } else {
                isScrollToBottomFabHidden = true
                chatViewHolder.scrollToEndFabButton.hide()
            }

            if (chatViewModel.isMessagesReceivedAfterFirstApi) {
                totalItemCount = chatLinearLayoutManager?.itemCount.orZero()
                visibleItemCount = chatLinearLayoutManager?.childCount.orZero()
                lastVisibleItem = chatLinearLayoutManager?.findLastVisibleItemPosition().orZero()
                // Sorting newest first and taking the last item yields the smallest serverTime.
                // Messages with a null serverTime sort after all others, so one of them is picked
                // if present.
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
                // A sync is triggered when not all top messages are received and the chat has a
                // visitor id or status 7. The last visible item must be the final one or ten
                // before it. The picked message must also have a serverTime with a sequenceId that
                // is unknown (-1) or above 1, unless no sync has been made yet.
                if (listener != null) {
                    // salesIQChat and its chid must be non-null here, or this call throws.
                    chatViewModel.syncMessagesTranscript(
                        chatConversationID = salesIQChat?.convID,
                        visitorId = salesIQChat?.visitorid,
                        chid = salesIQChat!!.chid!!,
                        rchatId = salesIQChat?.rchatid,
                        startServerTime = lastSyncedMessage?.serverTime,
                        isEndedChat = salesIQChat?.status == 7,
                        showLoader = !isInitialMessageSyncCallMade,
                        messageSyncType = SyncMessagesTranscriptUseCase.MessageSyncType.Top
                    )
                    // Only the first sync shows the loader. Later ones also need the picked
                    // message's serverTime.
                    isInitialMessageSyncCallMade = true
                }
            }
        }
    }
}
