package com.zoho.livechat.android.modules.messages.ui.fragments

import android.animation.ValueAnimator
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zoho.livechat.android.R
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MessagesBaseViewHolder
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.ktx.hide
import com.zoho.salesiqembed.ktx.isNotNullAndEmpty
import com.zoho.salesiqembed.ktx.orFalse
import com.zoho.salesiqembed.ktx.orZero
import com.zoho.salesiqembed.ktx.show
import com.zoho.salesiqembed.ktx.toIntOrZero
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class ChatFragment :
    BaseFragment(),
    View.OnClickListener,
    TextWatcher,
    MessagesItemClickListener,
    EndChatTimerListener,
    View.OnTouchListener,
    MessagesWidgetListener,
    FormMessageAPIListener,
    QueueTimerListener,
    ChatWaitingTimerListener {
    internal lateinit var chatViewHolder: ChatViewHolder
    private var chatLinearLayoutManager: LinearLayoutManager? = null
    lateinit var chatViewModel: ChatViewModel

    private val messageScrollDataHelper: MessageScrollDataHelper by lazy { MessageScrollDataHelper() }

    private var messagePositionToBeReachedByScroll: Int? = null

    internal var messageToBeReachedByScroll: Message? = null
    internal var salesIQChat: SalesIQChat? = null

    class MessageScrollData(
        val message: Message,
        val offset: Int
    )

    internal class MessageScrollDataHelper {
        private val lastScrolledReplyMessages: Lazy<MutableList<MessageScrollData>> =
            lazy {
                mutableListOf()
            }

        private fun getLastScrolledReplyMessages(): MutableList<MessageScrollData> = lastScrolledReplyMessages.value

        fun add(messageScrollData: MessageScrollData) {
            // Keeps at most three entries. Adding a fourth drops the oldest, so only the last
            // three reply jumps can be returned to.
            if (getLastScrolledReplyMessages().size >= getMaximumThresholdLimit()) {
                getLastScrolledReplyMessages().removeAt(0)
            }
            getLastScrolledReplyMessages().add(messageScrollData)
        }

        /**
         * Returns the most recent entry first, like a stack. Null when empty.
         */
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

    private val isKeyboardVisible: Boolean
        get() {
            val view = rootView
            val rootWindowInsets = view?.let { ViewCompat.getRootWindowInsets(it) }
            // Reports false when there is no activity, decor view or root insets.
            return rootWindowInsets?.isVisible(WindowInsetsCompat.Type.ime()).orFalse()
        }

    override fun onRepliedBackgroundClick(message: Message) {
        if (message.replyTo?.uniqueID != null) {
            val chatRecyclerViewBottom =
                chatViewHolder.chatRecyclerView.height - chatViewHolder.chatRecyclerView.paddingBottom
            val messageViewY =
                chatLinearLayoutManager?.findViewByPosition(chatViewModel.getMessagePositionUID(message.uniqueID))?.bottom.orZero()
            // Distance from the list's visible bottom edge to the tapped message's bottom. With
            // height 1000, bottom padding 40 and message bottom 700, the offset is 260. If the
            // message view is not laid out, its bottom counts as 0.
            val lastScrollOffsetFromTheBottom = chatRecyclerViewBottom - messageViewY
            // Saved before scrolling away, so a later pop can bring the tapped message back to the
            // same offset.
            messageScrollDataHelper.add(MessageScrollData(message, lastScrollOffsetFromTheBottom))
            scrollToMessage(message.replyTo!!)
        } else {
            LiveChatUtil.log("Replied message UID must be non-null")
        }
    }

    override fun onFileNotFound(message: Message) {
        // Resets the size only when it was positive, which avoids a redundant update for messages
        // already marked as having no local file.
        if ((message.extras?.localFileSize).toIntOrZero() > 0) {
            chatViewModel.updateMessageExtras(message.id, message.extras?.copy(localFileSize = 0L))
        }
    }

    override fun onMessageInputCardFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            // Scrolls only when the last message is already fully visible. A user reading older
            // messages keeps their position when the input gains focus.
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
        // Without a layout manager, both bounds fall back to 0.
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
        if (messagePosition != RecyclerView.NO_POSITION) {
            // The pending target is cleared once its position is found, so it stays set only while
            // the message is still missing from the list.
            if (messageToBeReachedByScroll?.id == message.id) {
                messageToBeReachedByScroll = null
            }
            // The bounds are inclusive and only count completely visible items. A message that is
            // only partly visible still gets scrolled to.
            if (firstVisibleItemPosition <= messagePosition && messagePosition <= lastVisibleItemPosition) {
                highlightMessage(messagePosition)
            } else {
                messagePositionToBeReachedByScroll = messagePosition
                chatViewHolder.chatRecyclerView.doSmoothLandingScroll(
                    targetPosition = messagePosition,
                    scrollOffsetFromTheBottom = chatWidgetScrollOffset,
                    isScrollTowardsUp = chatWidgetScrollOffset == null,
                    onScrollFinish = {
                        highlightMessage(messagePosition)
                    }
                )
            }
        } else {
            // With fetching off, a missing message is silently ignored.
            if (fetchFromRemoteIfNotExists) {
                loadMessagesDialogView.show()
                salesIQChat?.let {
                    if (it.chid != null) {
                        chatViewModel.syncMessagesTranscript(
                            convid = it.convID,
                            visitorId = it.visitorid,
                            chid = it.chid!!,
                            chatId = it.rchatid,
                            uniqueIdStart = message.uniqueID,
                            messageSyncType = SyncMessagesTranscriptUseCase.MessageSyncType.ScrollToMessage,
                            callback = { isSuccess ->
                                if (isSuccess) {
                                    messageToBeReachedByScroll = message
                                    // The retry passes false, so a message that is still missing
                                    // after one sync is not fetched again.
                                    scrollToMessage(message, false)
                                } else {
                                    loadMessagesDialogView.hide()
                                    MobilistenUtil.showToast(R.string.mobilisten_general_failure_error, 0)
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
    private fun highlightMessage(messagePosition: Int) {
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
            // An offset needs a LinearLayoutManager. Without either one, this falls back to a
            // smooth scroll that ignores the offset.
            if (scrollOffsetFromTheBottom != null && linearLayoutManager != null) {
                linearLayoutManager.scrollToPositionWithOffset(targetPosition, scrollOffsetFromTheBottom)
            } else {
                smoothScrollToPosition(targetPosition)
            }
            onScrollFinish?.invoke()
        }
    }

    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onNetworkChange(isinternetconnected: Boolean) {
    }

    override fun onWaitingTimerTick(time: Long) {
    }

    companion object {
        /**
         * Load image from file if exists, else from the url, else the blur image of the attachment
         */
        private fun loadImageIfAvailable(
            message: Message?,
            it: ChatViewHolder
        ) {
            val imageData =
                message?.extras?.localFilePath?.let {
                    val imageFile = File(it)
                    // File.length() is 0 for a missing or empty file, so either case falls through
                    // to the display card image and then the card data image.
                    if (imageFile.length() > 0) {
                        imageFile
                    } else {
                        null
                    }
                } ?: message?.meta?.displayCard?.image ?: message?.meta?.cardData?.value?.image
            if (imageData != null) {
                MobilistenImageUtil.loadImage(
                    it.editOrReplyAttachmentPreviewImageView,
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
                                it.editOrReplyAttachmentPreviewImageView.show()
                                // Returning false lets Glide set the loaded drawable on the view
                                // as usual.
                                return false
                            }

                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                it.editOrReplyAttachmentPreviewImageView.hide()
                                // Returning true marks the failure as handled, so Glide does not
                                // apply its own error handling to the target. The preview is
                                // hidden instead.
                                return true
                            }
                        }
                )
            } else {
                message?.attachment?.blurImage
                    ?.takeIf {
                        it.isNotNullAndEmpty()
                    }?.let { blurImage ->
                        val byteCode = Base64.decode(blurImage, 0)
                        val bitmap = BitmapFactory.decodeByteArray(byteCode, 0, byteCode.size)
                        val weakReference = WeakReference(bitmap)
                        it.editOrReplyAttachmentPreviewImageView.setImageBitmap(weakReference.get())
                        it.editOrReplyAttachmentPreviewImageView.show()
                    } ?: it.editOrReplyAttachmentPreviewImageView.hide()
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
            obj: ChatFragment,
            heightBeforeAnimation: Int,
            chatViewHolder: ChatViewHolder,
            animation: ValueAnimator
        ) {
            val animatedValue = animation.animatedValue as Int
            val layoutParams = layout.layoutParams
            layoutParams.height = animatedValue
            // The params must be reassigned for the new height to trigger a layout pass.
            layout.layoutParams = layoutParams
            if (animationType == 0) {
                // Runs on every animation frame, so the newest message stays in view while the
                // layout grows.
                obj.scrollToBottom()
            }
            // When the stored percentage is still 0 but the measured height differs from the
            // starting height, a 0.1 percentage is applied once and the separator is hidden.
            if (obj.getEditReplyLayoutHeightPercentage() == 0f && heightBeforeAnimation != layout.measuredHeight) {
                obj.chaneEditReplyLayoutHeight(0.1f)
                chatViewHolder.separatorView.hide()
            }
        }
    }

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
            // Only user drags close the FAB. Programmatic and settling scrolls leave it open.
            if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                chatViewHolder.animateFabClose()
            }
        }

        override fun onScrollStateChanged(
            recyclerView: RecyclerView,
            newState: Int
        ) {
            val chatRecyclerView = chatViewHolder.chatRecyclerView
            // The load-latest flag is only tracked for this widget type.
            if (isZuidWidget()) {
                // canScrollVertically(1) is true while content remains below, meaning newer
                // messages are not yet at the bottom.
                if (chatRecyclerView.canScrollVertically(1)) {
                    chatViewHolder.setNeedLoadLatestMessages(true)
                } else {
                    chatViewHolder.setNeedLoadLatestMessages(false)
                }
            }
        }
    }
}
