package com.zoho.livechat.android.modules.messages.ui.fragments

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.repositories.entities.DebugInfoData
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.salesiqembed.android.tracking.UTSUtil
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.isNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher,
    MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener,
    FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {

    private val retainFirstMessageItemGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    private var botTriggerWaitingJob: Job? = null
    private var hasRetainFirstMessageItemGlobalLayoutListener: Boolean = false
    private var isTriggeredChat: Boolean = false
    var toolbar: Toolbar? = null
    var actionBar: ActionBar? = null

    lateinit var chatViewHolder: ChatViewHolder
    lateinit var chatViewModel: ChatViewModel

    var salesIQChat: SalesIQChat? = null
    var currentConversationId: String? = null
    var currentChatId: String? = null

    private fun addRetainFirstMessageItemGlobalLayoutListenerIfNotExists() {
        // The flag keeps the same layout listener from being registered twice on the recycler
        // view.
        if (!hasRetainFirstMessageItemGlobalLayoutListener) {
            chatViewHolder.chatRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(
                retainFirstMessageItemGlobalLayoutListener
            )
            hasRetainFirstMessageItemGlobalLayoutListener = true
        }
    }

    internal suspend fun waitForTriggerIfNeeded() {
        // A bot trigger is pending: wait for it, with a timeout
        val waitingChatDetails = UtsHelper.getWaitingChatDetails(currentConversationId)
        if (waitingChatDetails != null) {
            // A running job is reused, so repeated calls never start a second timeout.
            val hasBotJobActive = botTriggerWaitingJob?.isActive ?: false
            if (!hasBotJobActive) {
                botTriggerWaitingJob = lifecycleScope.launch {
                    // 10000 ms is a 10 second wait before input is unlocked.
                    delay(10000L)
                    val attributeData = hashMapOf(
                        "type" to "bot_trigger_waiting_timed_out",
                        "bot_id" to waitingChatDetails.botId,
                        "bot_name" to waitingChatDetails.botName
                    )
                    getChatViewModel().logDebugInfo(DebugInfoData.BotTriggerWaitingTimedOut(attributeData))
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
            // This handler is attached on every call, even when an earlier job is still running.
            // The cause is null only when the job finished on its own. A cancelled job skips the
            // toast.
            botTriggerWaitingJob?.invokeOnCompletion { cause ->
                if (cause == null) {
                    val details = UtsHelper.getWaitingChatDetails(currentConversationId)
                    // The waiting details are read again at completion. They are still present
                    // only if no trigger arrived during the wait.
                    if (details?.botId != null) {
                        MobilistenUtil.showToast(R.string.mobilisten_general_failure_error, Toast.LENGTH_SHORT)
                    }
                }
                // Job completed (either timeout or cancelled/completed normally)
                UtsHelper.removeWaitingChatDetails(currentConversationId)
                // With no chat after the wait, the view resets to the placeholder chat id and no
                // conversation, and it shows an empty list.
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This only catches exceptions thrown while starting the coroutine. Failures inside the
        // launched block never reach it. A caught failure is logged and the screen is closed.
        val status = runCatching {
            initChatView()
        }
        status.exceptionOrNull()?.run {
            LiveChatUtil.log(this)
            onBackPressed()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        activity?.let {
            actionBar = (it as? AppCompatActivity)?.supportActionBar
        }
        toolbar = (activity as? ChatActivity)?.toolbar
        actionBar?.let {
            // The toolbar color attribute needs a context, but the home and up settings are
            // applied without one.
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
            // A missing chat id is only logged and does not stop setup. The chat's chid or
            // "temp_chid" is used in its place below.
            runCatching {
                if (currentChatId == null) {
                    throw Exception("Chat id is empty")
                }
            }.onFailure {
                LiveChatUtil.log(it)
            }
            // The chat is loaded off the main thread when either value is missing. The
            // conversation id is replaced only when a chat was found.
            if (currentConversationId.isNull() || salesIQChat.isNull()) {
                salesIQChat =
                    withContext(Dispatchers.IO)
                    { loadSalesIQChatForInit() }
                if (salesIQChat.isNotNull()) {
                    currentConversationId = salesIQChat?.convID
                }
            }
            getChatViewModel().setAndRefreshCurrentConversationData(
                currentConversationId,
                currentChatId ?: salesIQChat?.chid ?: "temp_chid"
            )
            initializeChatView()
            doOnResume()

        }
    }

    companion object
}
