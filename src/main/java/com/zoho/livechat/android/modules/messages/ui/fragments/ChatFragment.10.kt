package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.FragmentActivity
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.domain.usecases.GetFlowMessageUseCase
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.parser.SmileyParser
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
import com.zoho.livechat.android.utils.AudioPlayer
import com.zoho.livechat.android.utils.CustomTypefaceSpan
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ktx.unEscapeHtml
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {
    var queueTimer: QueueTimer? = null
    var waitingTimer: ChatWaitingTimer? = null
    var endChatTimer: EndChatTimer? = null
    var currentChatId: String? = null
    var currentConversationId: String? = null
    var salesIQChat: SalesIQChat? = null

    var messagesAdapter: MessagesAdapter? = null

    lateinit var chatViewModel: ChatViewModel

    private var actionBar: ActionBar? = null

    private lateinit var chatViewHolder: ChatViewHolder

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps repeated menu rebuilds from adding End Chat or Email Transcript a
        // second time.
        menu.clear()
        try {
            val typeface = DeviceConfig.getRegularFont()
            val font = CustomTypefaceSpan(typeface)

            // Show End Chat menu option for a chat that has not ended and has a visitor id
            if (ConversationsHelper.canShowEndChat() && (salesIQChat?.status != 7 && salesIQChat?.status != 6 && salesIQChat?.status != 4 && salesIQChat?.status != 3) && salesIQChat?.visitorid != null) {
                // Queue state is checked before bot attender, and bot before lobby, so a queued
                // bot chat follows the queue setting. A lobby chat (status 1) always gets End
                // Chat.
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
                    // Item id 2 must match the End Chat branch in onOptionsItemSelected.
                    menu.add(0, 2, 0, sb)
                }
            } else if (salesIQChat != null && (salesIQChat?.status == 4 || salesIQChat?.status == 3)) {// Show Email Transcript for an ended chat
                if (!TextUtils.isEmpty(salesIQChat?.visitorid)) {
                    if (LiveChatUtil.isEmailTranscriptOptionEnabled() && LiveChatUtil.showEmailTranscript()) {
                        val sb = SpannableString(context?.getString(R.string.livechat_messages_email_title))
                        sb.setSpan(font, 0, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // Item id 1 must match the Email Transcript branch in
                        // onOptionsItemSelected.
                        menu.add(0, 1, 0, sb)
                    }
                }
            }
            // Render the ActionBar
            if (activity != null) {
                activity?.window?.statusBarColor = ResourceUtil.getColorAttribute(activity as Context, R.attr.siq_statusbar_color)
            }
            // Reading context once into a local lets the null check smart-cast for the colour
            // lookup.
            val context = context
            if (context != null) {
                val toolbarColor: Int = ResourceUtil.getColorAttribute(context, R.attr.siq_toolbar_backgroundcolor)
                actionBar?.setBackgroundDrawable(ColorDrawable(toolbarColor))
            }
            setTitle()
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
        // This sits outside the try, so the superclass is still called when building the menu
        // throws.
        super.onCreateOptionsMenu(menu, inflater)
    }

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
            2 -> {
                // The chat can be null here, so it is reloaded from the fragment arguments. The
                // conversation id wins over the chat id when both are present.
                if (salesIQChat == null) {
                        val chId: String? = arguments?.getString("chid",null)
                        val convId: String? = arguments?.getString("convID",null)

                        salesIQChat = if (convId != null) LiveChatUtil.getChatFromConvID(convId) else LiveChatUtil.getChat(chId)
                }
                // If neither id resolves to a chat, the item is consumed without showing a
                // confirmation.
                salesIQChat?.let { endChatConfirmation() }
                return true
            }
            1 -> {
                onEmailTranscriptClick()
                return true
            }
            else -> return false
        }
    }

    /**
     * The checks run in priority order and each one returns early, so only the first matching rule
     * sets the title.
     */
    fun setTitle() {
        // 1. PreChat Mode Title
        if (chatViewHolder.reopenGroup.visibility == View.VISIBLE && (salesIQChat?.status == 3 || salesIQChat?.status == 4)) {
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
            // The proactive chat id is compared ignoring case. A missing preference falls back to
            // an empty string.
            if (salesIQChat?.visitorid == null || salesIQChat?.isTriggeredChat == true || (salesIQChat?.chid.equals(DeviceConfig.getPreferences()?.getString("proactive_chid", ""), true) && LiveChatUtil.isProActiveFormContextStarted())) {
                actionBar?.setTitle(R.string.livechat_conversation_subtitle_waiting_details)
                return
            }
        }
        // 3. Lobby Mode Title
        if (salesIQChat != null && (salesIQChat?.status == 1 || salesIQChat?.status == 5) && (salesIQChat?.attenderEmail.isNullOrEmpty() && salesIQChat?.chid != "temp_chid") && salesIQChat?.isTriggeredChat != true) {
            actionBar?.title = chatViewModel.getStatusMessage(salesIQChat?.chid, GetFlowMessageUseCase.Type.WaitingMessage)
            return
        }

        // A title set through ZohoSalesIQ.Chat overrides the attender name, and the default title
        // is used instead.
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

    override fun onPause() {
        super.onPause()

        LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
        chatViewHolder.msgEditText.clearFocus()

        // This marks the chat UI as no longer live while the fragment is paused.
        DeviceConfig.setChatUILive(false, "temp_chid")

        // Only a chat with status 2 records its id as the connected chat while the window is in
        // the background.
        if (salesIQChat?.status == 2) {
            DeviceConfig.setConnectedChatIdIfChatWindowInBackground(salesIQChat?.chid)
        }

        // The timers are cancelled here so they do not keep firing while the fragment is paused.
        waitingTimer?.cancel()
        endChatTimer?.cancel()
        queueTimer?.cancel()

        saveMessageDraft()

        AudioPlayer.closeMediaPlayer()
    }

    private fun loadEmptyChatWindow() {
        arguments?.remove("question")

        salesIQChat = null
        // "temp_chid" stands in for a chat that has not been created yet. Other checks compare
        // against this exact value.
        currentChatId = "temp_chid"
        currentConversationId = null
        loadMessagesToAdapter(emptyList())
    }

    suspend fun loadTriggeredChat(acknowledgementKey: String? = null) {
        // A null key falls back to the fixed "trigger_temp_chid" lookup.
        val triggeredChatId = acknowledgementKey ?: "trigger_temp_chid"
        withContext(Dispatchers.IO) {
            // Only the lookup runs on the IO dispatcher. The UI updates below run on the caller's
            // context.
            salesIQChat = LiveChatUtil.getChat(triggeredChatId)
        }
        // When no stored chat matches, the adapter, ids and view model are left unchanged and
        // doOnResume is skipped.
        salesIQChat?.let {
            messagesAdapter?.setSalesIQChat(it)
            currentConversationId = salesIQChat?.convID
            currentChatId = salesIQChat?.chid
            // Both values are passed: the original key, which may be null, and the id actually
            // used for the lookup.
            chatViewModel.setAndRefreshCurrentConversationData(acknowledgementKey, triggeredChatId)
            doOnResume()
        }
    }
}
