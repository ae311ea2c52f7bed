/*
 * Holds typed references to the chat screen's views, most resolved once when the holder is made,
 * so the screen's code reads fields instead of looking views up. The edit/reply bubble is bound or
 * inserted during construction. The loading dialog waits for its first access. Both end up in the
 * root ConstraintLayout. The private views are reached only through the methods at the end, which
 * set the banner text and show or hide the scroll-to-end button.
 */
package com.zoho.livechat.android.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.livechat.android.R
import com.zoho.livechat.android.databinding.ItemEditReplyBubbleBinding
import com.zoho.livechat.android.databinding.ItemMessageLoadingDialogBinding
import com.zoho.livechat.android.databinding.SiqFragmentChatBinding
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView

/**
 * The views of the chat screen, bound from the root [view] of the siq_fragment_chat layout.
 *
 * The edit/reply bubble (item_edit_reply_bubble) and the "loading messages" dialog
 * (item_message_loading_dialog) are taken from the layout when it includes them; otherwise they
 * are inflated and added to the root ConstraintLayout: the bubble at once, collapsed (a
 * match-constraint height of 0 percent) just above the bottom input bar, and the dialog on its
 * first use, hidden, over the whole screen.
 */
class ChatViewHolder(view: View) {
    /**
     * bind throws when the root lacks a view the binding requires, so the holder works only on a
     * siq_fragment_chat view.
     */
    private val binding: SiqFragmentChatBinding = SiqFragmentChatBinding.bind(view)

    /**
     * Has to stay above the editOrReply fields below, since Kotlin runs property initializers in
     * declaration order; placed after them, those fields would read an unset binding.
     */
    private val editOrReplyBinding: ItemEditReplyBubbleBinding =
        view.findViewById<View>(R.id.layout_edit_reply)?.let { ItemEditReplyBubbleBinding.bind(it) }
            ?: ItemEditReplyBubbleBinding.inflate(LayoutInflater.from(view.context), binding.chatParentLayout, false).also {
                // Width 0 with both sides tied to the parent stretches the bubble across the whole
                // layout.
                val layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToTop = R.id.siq_bottom_layout
                    matchConstraintDefaultHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT
                    // With a percentage of 0 the bubble takes no height until this value is
                    // raised.
                    matchConstraintPercentHeight = 0f
                }
                // Added as the last child, so it is drawn above the views added before it.
                binding.chatParentLayout.addView(it.root, layoutParams)
            }

    val parentLayout: ConstraintLayout = binding.chatParentLayout
    val chatRecyclerView: RecyclerView = binding.siqChatmessagesrecylerview
    val msgEditText: AppCompatEditText = binding.siqMsgInput
    val bottomLayout: LinearLayout = binding.siqBottomLayout
    val separatorView: View = binding.siqBottomLayoutSeparator
    val inputParentLayout: RelativeLayout = binding.siqTextFileInput
    val sendLayout: RelativeLayout = binding.siqSendLayout
    val sendButton: ImageView = binding.siqSendButton
    val actionLayout: RelativeLayout = binding.siqActionLayout
    val actionButton: ImageView = binding.siqActionButton
    val scrollToEndFabButton: FloatingActionButton = binding.fabScrollToEnd
    val messageLoadingView: View = binding.siqMessagesProgress

    val recordAudioParentView: FrameLayout = binding.siqAudioInput
    val recordAudioAnimView: RelativeLayout = binding.siqRecordAudioAnimView
    val recordButtonIcon: ImageView = binding.siqRecordButton
    val recordCancelLayout: LinearLayout = binding.siqSlidecancelView
    val recordTimeView: TextView = binding.siqRecordingTime

    val queueParent: ConstraintLayout = binding.siqQueueParent
    val queueTitle: TextView = binding.siqQueueTitle
    val queueTimerTextView: TextView = binding.siqQueueSubtitle
    val queuePositionParent: ConstraintLayout = binding.siqQueuePositionParent
    val queuePositionText: TextView = binding.siqQueuePosition

    val timerLayout: LinearLayout = binding.siqTimerLayout
    val timerTextView: TextView = binding.siqTimerclocktext

    val reopenGroup: Group = binding.siqReopenGroup
    val reopenChatButtonText: TextView = binding.siqReopenButtonText
    val offlineMessageView: TextView = binding.siqOfflineMessage

    val advertiseBadgeParent: LinearLayout = binding.siqAdvertiseBadgeParent
    val advertiseBadgeLayout: LinearLayout = binding.siqAdvertiseBadgeLayout

    val connectedToBanner: ConstraintLayout = binding.siqConnectedToBanner
    private val connectedToBannerText: MobilistenTextView = binding.siqConnectedToBannerText

    val botChatTransferLayout: LinearLayout = binding.siqTransferOperatorLayout
    val botChatTransferTextView: TextView = binding.siqTransferContent
    val botChatTransferAcceptLayout: LinearLayout = binding.siqTransferYes
    val botChatTransferAcceptTextView: TextView = binding.siqTransferYesText

    val editOrReplyLayout: ConstraintLayout = editOrReplyBinding.layoutEditReply
    val editOrReplyCloseIcon: ImageView = editOrReplyBinding.editOrReplyClose
    val editOrReplyAttachmentTypeImageView: ImageView = editOrReplyBinding.editOrReplyAttachmentTypeImage
    val editOrReplyAttachmentPreviewImageView: ImageView = editOrReplyBinding.editOrReplyImagePreview
    val textEditOrReplyTitle: MobilistenTextView = editOrReplyBinding.editOrReplyTitleText
    val textEditOrReplySubText: MobilistenTextView = editOrReplyBinding.editOrReplyMessageSubText

    /**
     * Resolved on first access: a dialog already in the layout is found by its id, otherwise one
     * is inflated and added once, then kept.
     */
    val loadMessagesDialogView: ConstraintLayout by lazy {
        (binding.chatParentLayout.findViewById<View>(R.id.layout_message_loading_dialog)?.let { ItemMessageLoadingDialogBinding.bind(it) }
            ?: ItemMessageLoadingDialogBinding.inflate(LayoutInflater.from(binding.chatParentLayout.context), binding.chatParentLayout, false).also {
                // Starts GONE, so adding it does not cover the chat until it is shown.
                it.root.visibility = View.GONE
                // MATCH_PARENT in the ConstraintLayout makes it fill the whole chat screen.
                binding.chatParentLayout.addView(
                    it.root,
                    ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
                )
            }).root
    }

    private val noInternetLayout: LinearLayout = binding.siqNoInternetLayout

    fun getnoInternetLayout(): LinearLayout = noInternetLayout

    /**
     * Puts the name of the operator who picked the chat up into the "connected to" banner.
     */
    fun setConnectedToBannerTextWithPickedUpUserName(pickedUpUserName: String?) {
        // A null name is formatted into siq_chat_connected_to as an empty string.
        connectedToBannerText.text = connectedToBannerText.context.getString(R.string.siq_chat_connected_to, pickedUpUserName.orEmpty())
    }

    /**
     * Shows the scroll-to-end button while newer messages lie below the visible ones ([need] true)
     * and hides it once the list is at its end.
     */
    fun setNeedLoadLatestMessages(need: Boolean) {
        // FloatingActionButton.show and hide animate the change instead of switching visibility at
        // once.
        if (need) scrollToEndFabButton.show() else scrollToEndFabButton.hide()
    }

    /**
     * Hides the scroll-to-end button with its shrink animation.
     */
    fun animateFabClose() {
        // The same call as setNeedLoadLatestMessages(false).
        scrollToEndFabButton.hide()
    }
}
