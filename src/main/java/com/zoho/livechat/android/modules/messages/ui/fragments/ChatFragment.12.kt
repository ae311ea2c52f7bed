package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.constants.SystemUtil
import com.zoho.livechat.android.models.SalesIQAttachmentDialog
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.adapters.AttachmentDialogAdapter
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ktx.hide
import com.zoho.salesiqembed.ktx.isNotNull

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher,
	MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener,MessagesWidgetListener,FormMessageAPIListener,QueueTimerListener,ChatWaitingTimerListener{

	private lateinit var chatViewHolder: ChatViewHolder
	internal var salesIQChat: SalesIQChat? = null
	private var fileShareAlertDialog: AlertDialog? = null
	private var currentConversationId: String? = null
	private var currentSuggestionsLayout: View? = null

	/**
	 * Registered as a property initializer because AndroidX only accepts result registration
	 * before the fragment reaches STARTED; registering inside onClick would throw.
	 */
	private val filePickerResultLauncher: ActivityResultLauncher<Intent> =
		registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
			if (result.resultCode == AppCompatActivity.RESULT_OK) {
				// A cancelled pick or a result without a URI shares nothing.
				val selectedFileUri: Uri? = result.data?.data
				if (selectedFileUri != null) {
					SystemUtil.shareSecondaryFile(requireActivity(), selectedFileUri)
				}
			}
		}

	override fun onClick(v: View) {
		when (v) {
			chatViewHolder.actionLayout -> {
				if (LiveChatUtil.isFileSharingEnabled()) {
					val fileDialogBuilder =
						activity?.let { MobilistenAlertDialog.getAlertDialogBuilder(it) }
					val attachmentDialogAdapter = AttachmentDialogAdapter()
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
						val dialog = attachmentDialogAdapter[position]
						// Options are told apart by icon resource id, not by position, because the
						// screenshot and file entries are optional and shift positions. Each
						// option therefore needs a distinct icon.
						when (dialog.iconResID) {
							R.drawable.ic_salesiq_file_filled -> {
								openFilePicker()
							}

							R.drawable.salesiq_vector_screenshot -> {
								if (SystemUtil.istakescreenshot) {
									SalesIQApplicationManager.removeAllScreenshotWindows()
								} else {
									// Setting the flag hides the screenshot option the next time
									// this dialog is built.
									SystemUtil.istakescreenshot = true
									MessagesUtil.setScreenShotRequestedChatId(salesIQChat?.chid)
									// requireActivity throws once the fragment is detached, so the
									// screenshot steps run only while an activity is attached.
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
					// With no activity the builder is null, so no dialog is created or shown.
					fileShareAlertDialog = fileDialogBuilder?.create()
					fileShareAlertDialog?.show()
				}
			}

			chatViewHolder.sendLayout -> {
				// This runs before the empty check, so waiting-chat details are cleared even when
				// nothing is sent.
				UtsHelper.removeWaitingChatDetails(currentConversationId)
				// Trimming every char up to ' ' drops control characters as well as spaces, so a
				// whitespace-only message sends nothing.
				val enteredTextMessage = chatViewHolder.msgEditText.text.toString().trim { it <= ' ' }
				if (enteredTextMessage.isEmpty()) {
					return
				}
				//If a form is expected to be shown, we need to handle the message input field text in a different way
				val salesIQForm = SalesIQCache.salesIQForm
				val currentFormMessage = SalesIQCache.currentSalesIQFormMessage
				// The form flow is skipped when there is neither a form nor a form message, or
				// when either one resolves to a single department.
				val isSingleDeptFlow = (currentFormMessage == null && salesIQForm == null) ||
						LiveChatUtil.hasOnlySingleDepartment(salesIQChat?.convID, currentFormMessage) ||
						LiveChatUtil.hasOnlySingleDepartment(salesIQChat?.convID, salesIQForm)
				if (LiveChatUtil.isFormEnabled() && !isSingleDeptFlow) {
					if (LiveChatUtil.requireChatGDPRConsent()) {
						// The send is deferred until consent is accepted; the return stops the
						// message from also being sent right away.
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

	private fun openFilePicker() {
		val intent = Intent(Intent.ACTION_GET_CONTENT)
		// Any MIME type is allowed, but CATEGORY_OPENABLE limits results to URIs that can be
		// opened as a stream.
		intent.type = "*/*"
		intent.addCategory(Intent.CATEGORY_OPENABLE)
		filePickerResultLauncher.launch(intent)
	}

	private fun askGdprConsentPopUp(
		enteredMessage: String,
		positiveButtonClickListener: DialogInterface.OnClickListener
	) {
		var consentMessage =
			SpannableString(getString(R.string.livechat_gdpr_chatconsent))
		val learnMore = getString(R.string.livechat_gdpr_learnmore)
		val chatConsentPolicyUrl = LiveChatUtil.getChatConsentPolicyUrl()
		// "Learn more" is appended only when a policy URL exists, so the span offsets below always
		// have text to cover.
		if (!TextUtils.isEmpty(chatConsentPolicyUrl)) {
			val spannableString = SpannableString("$consentMessage $learnMore")
			// Opens the chat consent policy when "learn more" is tapped
			val clickableSpan = object : ClickableSpan() {
				override fun onClick(widget: View) {
					widget.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(chatConsentPolicyUrl)))
				}
			}
			// The span starts one past the consent text to skip the joining space. For a
			// 40-character consent text it covers index 41 to the end, so only the "learn more"
			// words are clickable.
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
				// On decline, the typed text goes back into the input field; with suggestions
				// showing, the send button is disabled instead.
				if (currentSuggestionsLayout == null) {
					setMessageInputFieldText(chatViewHolder.msgEditText, enteredMessage);
				} else {
					setSendInputButtonState(false)
				}
				dialog.dismiss()
			}
		// Back or outside-tap restores the text but leaves the send button state unchanged.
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
}
