package com.zoho.livechat.android.modules.messages.ui.fragments

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextWatcher
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.doOnEnd
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.domain.entities.getTextForEditRepliedMessageView
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet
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
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.salesiqembed.ktx.hide
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.show
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ChatFragment : BaseFragment(), TextWatcher, View.OnClickListener,
    MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener,
    MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {

	private lateinit var chatViewHolder: ChatViewHolder

	private var isEditOrReplyLayoutInitialised = false

    /**
     * The separator is shown only when both edit and reply are cleared. Each collector checks the
     * other's current value, so either can be cleared last.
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

	internal fun chaneEditReplyLayoutHeight(percentage : Float){
		val layoutParams = chatViewHolder.editOrReplyLayout.layoutParams as ConstraintLayout.LayoutParams
		layoutParams.matchConstraintPercentHeight = percentage / 100f
		chatViewHolder.editOrReplyLayout.layoutParams = layoutParams
		// matchConstraintPercentHeight only applies while height is 0 (match-constraint). After
		// the open animation the height is a fixed pixel value, so it is reset to 0 here for a 0
		// percent to collapse the layout. The percentage is 0–100, so 50 becomes 0.5.
		if(percentage == 0f) {
			chatViewHolder.editOrReplyLayout.layoutParams.height = 0
			chatViewHolder.editOrReplyLayout.requestLayout()
		}
	}

	private fun getEditReplyLayoutHeightPercentage(): Float {
		return (chatViewHolder.editOrReplyLayout.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentHeight
    }

	internal fun showEditReplyLayout(messageOperationData: MessageActionsBottomSheet.MessageOperationData) {
		// The draft is saved only when not already editing. Switching from one edit to another
		// keeps the text typed before the first edit.
		if(chatViewModel.currentEditMessage.value == null) chatViewModel.originalMessageContent.value = chatViewHolder.msgEditText.text.toString()
		val message = messageOperationData.message
		// The close listener is attached once and reused for every later edit or reply.
		if (!isEditOrReplyLayoutInitialised) {
			chatViewHolder.editOrReplyCloseIcon.setOnClickListener {
				chatViewHolder.editOrReplyLayout.elevation = 0f
				handleAdvertiseBadge()
				chaneEditReplyLayoutHeight(0f)
				chatViewHolder.separatorView.visibility = View.VISIBLE
				// The saved draft is restored only when closing an edit. A reply leaves the typed
				// text in place.
				if(chatViewModel.currentEditMessage.value != null){
						val editText = chatViewHolder.msgEditText
						editText.setText(chatViewModel.originalMessageContent.value.toString())
						editText.setSelection(editText.length())
				}
				// The reset runs after the restore, because the restore reads
				// originalMessageContent.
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
					// Edit and reply are mutually exclusive, so starting one clears the other.
					chatViewModel.replyMessageUId.value = null
					chatViewModel.currentEditMessage.value = message
					chatViewHolder.textEditOrReplyTitle.text =
						getString(R.string.mobilisten_message_status_edit)
					chatViewHolder.textEditOrReplySubText.text =
						getTextForEditRepliedMessageView(message,chatViewHolder.textEditOrReplySubText.textSize)
					chatViewHolder.msgEditText.setText(message.content)
					chatViewHolder.msgEditText.setSelection(chatViewHolder.msgEditText.length())
				} else if (messageOperationData.messageAction == MessageAction.Reply) {
					chatViewModel.currentEditMessage.value = null
					chatViewModel.replyMessageUId.value = message.uniqueID
					chatViewHolder.textEditOrReplyTitle.text = if (!LiveChatUtil.showVisitorName()) {
						val sender = message.sender
						// A null sender or one starting with "$" is titled with the "you" string.
						// Others show the display name, with smileys 4dp smaller than the title
						// text.
						if (sender == null || sender.startsWith("$")) {
							requireActivity().getString(R.string.livechat_messages_you)
						} else SmileyParser.getInstance().addSmileySpans(message.displayName, chatViewHolder.textEditOrReplyTitle.textSize - DeviceConfig.dpToPx(4f))
					} else SmileyParser.getInstance().addSmileySpans(message.displayName, chatViewHolder.textEditOrReplyTitle.textSize - DeviceConfig.dpToPx(4f))
					chatViewHolder.textEditOrReplySubText.text =
						getTextForEditRepliedMessageView(message,chatViewHolder.textEditOrReplySubText.textSize)
					// Only attachment-like types get an icon, and a voice note gets a microphone
					// instead of the audio icon. Other types hide the icon.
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
		// The open animation runs only when the layout is collapsed. If it is already open, only
		// the content and image are refreshed.
		if(getEditReplyLayoutHeightPercentage() == 0.0f) {
			chatViewHolder.advertiseBadgeParent.hide()
			var layoutHeight: Int
			val parent = replyEditLayout.parent as ViewGroup

			// Measure the full height of the layout so it can be animated open from a collapsed state
			replyEditLayout.measure(
				MeasureSpec.makeMeasureSpec(parent.width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
			)
			// Changing layoutParams does not re-measure, so measuredHeight below still holds the
			// full height from the unspecified measure above.
			val layoutParams = replyEditLayout.layoutParams
			layoutParams.height = 0
			replyEditLayout.layoutParams = layoutParams
			layoutHeight = replyEditLayout.measuredHeight

			val parentToUse = replyEditLayout.parent as ViewGroup
			// This re-measures at an exact zero height so the view matches its collapsed params
			// before the animation starts.
			replyEditLayout.measure(
				MeasureSpec.makeMeasureSpec(parentToUse.width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
			)

			val finalLayoutParams = replyEditLayout.layoutParams
			finalLayoutParams.height = 0
			replyEditLayout.layoutParams = finalLayoutParams

			// The input is focused and the keyboard is shown so the user can type the reply or
			// edit right away.
			if (messageOperationData.messageAction == MessageAction.Reply || messageOperationData.messageAction == MessageAction.Edit) {
                chatViewHolder.msgEditText.requestFocus()
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(chatViewHolder.msgEditText, 0)
            }

			val position = getFirstCompletelyVisibleItemPosition()
			scrollToBottomIfLastMessageIsCompletelyVisible()
			// The animation starts at 1dp rather than 0, because in ConstraintLayout a height of 0
			// means match-constraint and the percent height would take over. It runs for 120 ms up
			// to the measured full height.
			val replyEditLayoutHolderPropertyHold = PropertyValuesHolder.ofInt("height", DeviceConfig.dpToPx(1f), layoutHeight)
			ValueAnimator.ofPropertyValuesHolder(replyEditLayoutHolderPropertyHold).apply {
				duration = 120
				addUpdateListener {
					val animatedLayoutParams = replyEditLayout.layoutParams
					animatedLayoutParams.height = it.getAnimatedValue("height") as Int
					replyEditLayout.layoutParams = animatedLayoutParams
				}
				// The image loads only after the layout reaches full height. When the layout is
				// already open, it loads at once below.
				doOnEnd {
					loadImageIfAvailable(message, chatViewHolder)
				}
			}.start()
		} else{
			loadImageIfAvailable(message, chatViewHolder)
		}
    }
}
