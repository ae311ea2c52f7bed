package com.zoho.livechat.android.modules.messages.ui.fragments

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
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
import com.zoho.salesiqembed.ktx.orZero
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Suppress("PLATFORM_EXTENSION_METHOD_SHADOWING_MEMBER_FUNCTION")
class ChatFragment : BaseFragment(), View.OnClickListener, MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener,
    MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener, TextWatcher {

    lateinit var chatViewHolder: ChatViewHolder
    var messagesAdapter: MessagesAdapter? = null
    var botTriggerWaitingJob: Job? = null
    var salesIQChat: SalesIQChat? = null
    var currentChatId: String? = null
    var currentConversationId: String? = null
    private var currentSuggestionsLayout: View? = null
    private var chatLinearLayoutManager: LinearLayoutManager? = null
    private lateinit var mobilistenBroadcastReceiver: BroadcastReceiver
    private var hasRetainFirstMessageItemGlobalLayoutListener = false
    private lateinit var retainFirstMessageItemGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * The chat is reloaded from currentChatId so the consent check sees its stored state.
     */
    fun joinProactiveChat() {
        val temporaryChatId = currentChatId
        val chat = LiveChatUtil.getChat(temporaryChatId)
        this.salesIQChat = chat
        val chatConsentConfig = LiveChatUtil.getChatConsentConfig()
        checkChatConsentAndCallJoinProactive(salesIQChat, chatConsentConfig)
    }

    private fun showFormAlertDialog() {
        MobilistenAlertDialog.display(
            context, null,
            getString(R.string.livechat_messages_form_alert_message),
            getString(R.string.livechat_common_ok),
            { dialogInterface, _ ->
                dialogInterface.dismiss()
                // Confirming the form alert also leaves the screen.
                activity?.onBackPressed()
            }
        )
    }

    private fun checkChatConsentAndCallJoinProactive(salesIQChat: SalesIQChat?, chatConsentConfig: Int) {
        val isChatConsentAccepted = DeviceConfig.getPreferences()?.getBoolean("chat_gdpr_consent", false)
        // A null preferences store gives a null flag, and null == false is false, so the dialog is
        // skipped and the chat is joined at once. The dialog shows only when consent is required
        // (config 1) and the stored flag is explicitly false.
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
                // The link covers the last learnMoreContent.length characters. For example,
                // "Agree" + " " + "Learn more" is 16 characters, so the span covers 6..16.
                chatConsentContent.setSpan(clickableSpan, chatConsentContent.length - learnMoreContent.length, chatConsentContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                chatConsentContent.setSpan(ForegroundColorSpan(ResourceUtil.fetchAccentColor(activity)), chatConsentContent.length - learnMoreContent.length, chatConsentContent.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
            val positiveButtonContent = getString(R.string.livechat_gdpr_chatconsent_accept)
            val positiveButtonOnclickListener = { _: DialogInterface, _: Int ->
                saveConsentAndJoinProactiveChat(salesIQChat)
            }
            val negativeButtonContent = getString(R.string.livechat_gdpr_chatconsent_decline)
            val negativeButtonTextColor = ResourceUtil.getColorAttribute(context, R.attr.siq_chillie_red)
            // Declining sets the chat to status 7, clears its question and syncs it instead of
            // joining.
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

    private fun checkChatConsentAndCallAddVisitor(chat: SalesIQChat?, message: String, chatConsentConfig: Int, isAvailable: Boolean, respondedMessage: Message.RespondedMessage?) {
        val isChatConsentAccepted = DeviceConfig.getPreferences()?.getBoolean("chat_gdpr_consent", false)
        val serverTime = LDChatConfig.getServerTime()
        // The question is built from the salesIQChat field, while the chat parameter only drives
        // the request that follows. If the field is null, no message is added and no dialog
        // appears.
        salesIQChat?.let {
            val question = Message.newInstance(it.convID, it.visitorid, it.chid, Message.Type.Question, Message.Status.Sending, serverTime, "", message, serverTime, serverTime, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName(), respondedMessage = respondedMessage)
            if (chatConsentConfig == 1 && isChatConsentAccepted == false) {
                var chatConsentContent: SpannableString = SpannableString(LiveChatUtil.getChatConsentContent())
                // Falls back to the bundled consent text when no custom content is configured.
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
                var chatConsentNegativeButttonContent = LiveChatUtil.getChatConsentNegativeButttonContent()
                // Custom button labels fall back to the bundled strings. The label stays null if
                // the fragment has no activity.
                if (chatConsentPositiveButtonContent.isNullOrEmpty()) {
                    chatConsentPositiveButtonContent = activity?.getString(R.string.livechat_gdpr_chatconsent_accept)
                }
                if (chatConsentNegativeButttonContent.isNullOrEmpty()) {
                    chatConsentNegativeButttonContent = activity?.getString(R.string.livechat_gdpr_chatconsent_decline)
                }
                val positiveButtonContent = chatConsentPositiveButtonContent
                val negativeButtonContent = chatConsentNegativeButttonContent
                // Consent is stored and the question added before the conversation request is
                // made. An offline request is made only when no one is available and a waiting
                // time is configured.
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
                // Declining drops the start-chat flag, so reopening does not resend automatically.
                // The typed text goes back into the input unless a suggestions layout is showing,
                // in which case only the send button is disabled.
                val negativeButtonOnClickListener = { dialogInterface: DialogInterface, _: Int ->
                    val bundles = arguments
                    bundles?.remove("is_from_start_chat")
                    dialogInterface.dismiss()
                    currentSuggestionsLayout?.let {
                        setSendInputButtonState(false)
                    } ?: run {
                        setMessageInputFieldText(chatViewHolder.msgEditText, message)
                    }
                }
                // Cancelling also restores the typed text, but leaves the suggestions layout case
                // untouched.
                val cancelListener = { _: DialogInterface ->
                    currentSuggestionsLayout?.let {
                    } ?: run {
                        setMessageInputFieldText(chatViewHolder.msgEditText, message)
                    }
                }
                MobilistenAlertDialog.display(context, getString(R.string.livechat_gdpr_chatconsent_title), chatConsentContent, positiveButtonContent, positiveButtonOnclickListener, null, negativeButtonContent, negativeButtonOnClickListener, negativeButtonTextColor, cancelListener)
            } else {
                // With no dialog, the message is added blocking, so it is stored before the list
                // is refreshed.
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

    fun showAlertDialog(content: String?, positiveButtonContent: String?, positiveButtonOnclickListener: DialogInterface.OnClickListener?, onDismissListener: DialogInterface.OnDismissListener?) {
        MobilistenAlertDialog.display(context, null, content, positiveButtonContent, positiveButtonOnclickListener, null, null, null, null, null, onDismissListener)
    }

    private fun saveConsentAndJoinProactiveChat(salesIQChat: SalesIQChat?) {
        setChatConsentAcceptedAndSyncConversation()
        makeJoinProactiveRequest(salesIQChat)
    }

    /**
     * Falls back to the first partly visible item when no item is fully visible (-1). It gives 0
     * when there is no layout manager, but it can still be -1 when the list is empty.
     */
    internal val firstCompletelyVisibleItemPosition: Int
        get() = chatLinearLayoutManager?.findFirstCompletelyVisibleItemPosition().takeIf { it != -1 }
            ?: chatLinearLayoutManager?.findFirstVisibleItemPosition().orZero()

    /**
     * This acts only when the first child is taller than the list. It scrolls by the overflow plus
     * either the keyboard height or the visible frame bottom. For example, with an item of 1200, a
     * list of 800, a root of 2000 and a frame bottom of 1400 while the keyboard is open, the
     * keyboard is 600 and the scroll is 1000.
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
                val extraSpace = if (isKeyboardVisible()) {
                    val keyboardHeight = rootViewHeight - rect.bottom
                    firstItemHeight - recyclerViewHeight + keyboardHeight
                } else {
                    firstItemHeight - recyclerViewHeight + rect.bottom
                }
                // With a single item, the scroll is posted so it runs after the current layout
                // pass.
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

    @SuppressLint("NotifyDataSetChanged")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyLocale()
        // Posted so the width is read after the list has been laid out for the new configuration.
        // Every row is then rebound with that width.
        chatViewHolder.chatRecyclerView.post {
            MessagesAdapter.setChatWindowWidth(chatViewHolder.chatRecyclerView.measuredWidth)
            messagesAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag guards the lateinit listener. Removing it without the flag would throw if it
        // was never assigned.
        if (hasRetainFirstMessageItemGlobalLayoutListener) {
            chatViewHolder.chatRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(retainFirstMessageItemGlobalLayoutListener)
            hasRetainFirstMessageItemGlobalLayoutListener = false
        }
        DeviceConfig.setChatUILive(false, "temp_chid")
        // This runs in the application scope, so it outlives the fragment. When conversations are
        // not allowed, a chat left in status 3 or 4 is deleted.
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

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops pending bot-trigger work from touching a destroyed view.
        botTriggerWaitingJob?.cancel()
        // requireActivity would throw once the fragment is detached, so unregistering is skipped
        // then.
        if (activity != null) {
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mobilistenBroadcastReceiver)
        }
    }

    companion object
}
