/*
 * Routes local broadcast intents to ChatFragment according to their "message" extra. A
 * "refreshchat" intent reloads the fragment's chat from storage by chat id or conversation id,
 * pushes it to the view model and adapter, and then applies one follow-up: ending the chat,
 * showing a mail result toast, starting or stopping the waiting timer, or showing the connected
 * banner. It can also raise a translation consent dialog. The other actions (triggers, deletion
 * checks, list refreshes, timers, typing and connectivity) adjust fragment state directly. The
 * fields salesIQChat, currentChatId and currentConversationId are rewritten as a branch runs, so
 * later checks see the chat reloaded by earlier steps; most storage reads run on Dispatchers.IO.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.api.GDPRTranslationConsent
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.setSubTitleWithTypeface
import com.zoho.salesiqembed.ktx.toIntOrZero
import com.zoho.salesiqembed.ktx.toLongOrZero
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ChatFragment Mobilisten Receiver Integration.
 *
 * Processes internal LiveChat SDK broadcasts (e.g. "refreshchat", "triggered_chat",
 * "endchattimer", "wmsconnect") to keep the chat UI synchronized with conversation
 * state changes.
 */
internal suspend fun ChatFragment.handleMobilistenReceive(intent: Intent) {

    // An intent without a "message" extra matches none of the branches below, so nothing happens.
    val action = intent.getStringExtra("message")
    if (action != null && action.equals("refreshchat", true)) {
        val chid: String? = intent.getStringExtra("chid")
        val convID: String? = intent.getStringExtra("conversation_id")

        // The status is captured before any reload so that the check further down can tell whether
        // the reloaded chat changed status and needs a full adapter redraw.
        val currentChatStatus: Int? = salesIQChat?.status
        // At least one of the two ids must be present; otherwise the refresh is ignored entirely.
        if (isNotNull(chid) || isNotNull(convID)) {
            // The intent's chid is adopted in two cases: it equals the current chat id, or no chat
            // id is set yet and the fragment holds either the "temp_chid" placeholder chat or a
            // triggered chat while no form context has started.
            if ((isNotNull(currentChatId) && currentChatId == chid) ||
                (currentChatId == null &&
                        ((isNotNull(salesIQChat) && salesIQChat?.chid.equals(
                            "temp_chid", true
                        )) || (isNotNull(salesIQChat) && salesIQChat?.isTriggeredChat == true)) &&
                        !LiveChatUtil.isFormContextStarted())
            ) {
                // A "sentmail" intent does not switch the fragment to another chat; it only
                // reports the mail result further down.
                if (!intent.hasExtra("sentmail")) {
                    withContext(Dispatchers.IO) {
                        LiveChatUtil.getChat(chid)
                    }?.let { salesIQChat = it }
                    // The global current chat id is set even if the lookup returned null, but
                    // currentChatId follows only a loaded chat that has a chid.
                    LiveChatUtil.setCurrentChatID(chid)
                    if (isNotNull(salesIQChat) && isNotNull(salesIQChat?.chid)) {
                        currentChatId = salesIQChat?.chid
                    }
                }
            }
            // Conversation id matching is exact against currentConversationId but case-insensitive
            // against the chat's own convID; a match reloads by conversation id, which also
            // refreshes currentChatId from the loaded chat.
            if (!convID.isNullOrEmpty() && ((isNotNull(currentConversationId) && currentConversationId == convID) || (isNotNull(
                    salesIQChat
                ) && salesIQChat?.convID.equals(convID, true)))
            ) {
                withContext(Dispatchers.IO) {
                    LiveChatUtil.getChatFromConvID(convID)
                }?.let { salesIQChat = it }
                if (isNotNull(salesIQChat) && isNotNull(salesIQChat?.chid)) {
                    currentChatId = salesIQChat?.chid
                }
            }
            // The comparison ignores case, so chid "AB12" matches a stored "ab12". The chat is
            // read once more so that setTitle uses its latest state.
            if (isNotNull(salesIQChat) && chid.equals(salesIQChat?.chid, true)) {
                withContext(Dispatchers.IO) {
                    LiveChatUtil.getChat(chid)
                }?.let { salesIQChat = it }
                setTitle()
            }
            if (isNotNull(salesIQChat)) {
                // The double-bang reads are covered by the null check just above. The adapter is
                // fully redrawn only when the status differs from the one captured at the start;
                // for example, a change from 2 to 4 redraws, while equal values skip the redraw.
                chatViewModel.setAndRefreshCurrentConversationData(salesIQChat!!.convID, salesIQChat!!.chid)
                messagesAdapter?.setSalesIQChat(salesIQChat)
                if (currentChatStatus != salesIQChat?.status) {
                    messagesAdapter?.notifyDataSetChanged()
                }
            }
            // Follow-ups apply only to the chat the intent names. Checks run in this order:
            // endchat, sentmail, StartWaitingTimer, EndWaitingTimer or banner, then a plain
            // handleChat.
            if (isNotNull(salesIQChat) && chid.equals(salesIQChat?.chid, true)) {
                if (intent.hasExtra("endchat")) {
                    // Message actions, the timer view, audio recording and all three timers are
                    // torn down, and the keyboard is hidden, before handleChat redraws the ended
                    // chat.
                    chatViewModel.resetMessageActionState()
                    chatViewHolder.timerLayout.visibility = View.GONE

                    stopRecording()
                    resetRecordAudioView()
                    resetRecordAudioTimer()

                    waitingTimer?.cancel()
                    endChatTimer?.cancel()
                    queueTimer?.cancel()
                    LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
                    handleChat()
                    messagesAdapter?.notifyDataSetChanged()
                    scrollToBottom()
                } else if (intent.hasExtra("sentmail")) {
                    // The hasExtra check above guarantees the extra exists, so its boolean value
                    // alone picks the success or failure toast.
                    if (intent.getBooleanExtra("sentmail", false))
                        Toast.makeText(
                            context,
                            R.string.livechat_messages_email_success,
                            Toast.LENGTH_SHORT
                        ).show()
                    else
                        Toast.makeText(
                            context,
                            R.string.livechat_messages_email_failure,
                            Toast.LENGTH_SHORT
                        ).show()
                    // After the toast, the chat list is refreshed.
                    refreshChatList()
                } else if (intent.hasExtra("StartWaitingTimer")) {
                    // The waiting timer starts only when both the chat's start time and the
                    // configured waiting time are above zero. Otherwise the queue view is hidden
                    // and its timer cancelled only if the chat cannot show the queue.
                    salesIQChat?.let { chat ->
                        if (chat.getWaitingTimerStartTime() > 0 && LiveChatUtil.getChatWaitingTime() > 0) {
                            handleWaitingTimer(
                                chat.getWaitingTimerStartTime(),
                                LiveChatUtil.getChatWaitingTime()
                            )
                        } else {
                            if (!chat.canShowQueue()) {
                                chatViewHolder.queueParent.visibility = View.GONE
                                queueTimer?.cancel()
                            }
                        }
                    }
                    handleChat()
                } else if (intent.hasExtra("EndWaitingTimer") || intent.hasExtra(
                        "show_connected_to_banner"
                    )
                ) {
                    // EndWaitingTimer only cancels the waiting timer. The banner needs both its
                    // flag and a non-null attender_name.
                    if (intent.hasExtra("EndWaitingTimer")) {
                        waitingTimer?.cancel()
                    }
                    handleChat()
                    if (intent.hasExtra("show_connected_to_banner") && isNotNull(
                            intent.getStringExtra(
                                "attender_name"
                            )
                        )
                    ) {
                        handleConnectedToBannerVisibility(
                            true,
                            intent.getStringExtra("attender_name")
                        )
                    }
                } else
                    handleChat()

                // This check runs after whichever follow-up ran above, independent of which one it
                // was.
                if (intent.getBooleanExtra("istranslated", false)) {
                    val lang = intent.getStringExtra("lang")
                    var messageStr = SpannableString(getString(R.string.livechat_gdpr_googletranslate_concent))
                    val learnmoreSequence = getString(R.string.livechat_gdpr_learnmore)
                    val consentPolicyUrl = LiveChatUtil.getGoogleTranslateConsentPolicyUrl()

                    // "Learn more" is appended after a single space only when a policy URL exists.
                    // Both spans cover exactly the appended words; for a 40-character message and
                    // a 10-character label they span offsets 41 to 51.
                    if (!TextUtils.isEmpty(consentPolicyUrl)) {
                        val consentWithLearnMore =
                            SpannableString(messageStr.toString() + " " + learnmoreSequence)
                        consentWithLearnMore.setSpan(
                            ConsentPolicySpan(consentPolicyUrl, this),
                            messageStr.length + 1,
                            consentWithLearnMore.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        consentWithLearnMore.setSpan(ForegroundColorSpan(ResourceUtil.fetchAccentColor(activity)),
                            messageStr.length + 1,
                            consentWithLearnMore.length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        messageStr = consentWithLearnMore
                    }

                    val title = getString(R.string.livechat_gdpr_googletranslate_concent_title)
                    val positiveButtonTitle = getString(R.string.livechat_gdpr_chatconsent_accept)
                    // Accepting sends a consent request only when the consent config returns 2,
                    // while declining always sends a false request. Both use the lang from the
                    // intent and read the visitor id when the button is tapped.
                    val onPositiveButtonClickListener = DialogInterface.OnClickListener { _, _ ->
                        if (LiveChatUtil.getGoogleTranslateConsentConfig() == 2) {
                            GDPRTranslationConsent(salesIQChat?.visitorid, lang, true).request()
                        }
                    }
                    val negativeButtonTitle = getString(R.string.livechat_gdpr_chatconsent_decline)
                    val onNegativeButtonClickListener =
                        DialogInterface.OnClickListener { _, _ ->
                            GDPRTranslationConsent(salesIQChat?.visitorid, lang, false).request()
                        }

                    // The dialog cannot be cancelled, so the user has to choose one of the two
                    // buttons.
                    MobilistenAlertDialog.display(
                        activity,
                        title,
                        messageStr,
                        positiveButtonTitle,
                        onPositiveButtonClickListener,
                        null,
                        negativeButtonTitle,
                        onNegativeButtonClickListener,
                        ResourceUtil.getColorAttribute(activity, R.attr.siq_chillie_red),
                        null,
                        null,
                        isCancelable = false
                    )
                }
            } else {
                // When the intent's chid does not match the loaded chat, only an "offlinecase"
                // intent reloads that chid and redraws.
                if (intent.hasExtra("offlinecase")) {
                    salesIQChat = LiveChatUtil.getChat(chid)
                    handleChat()
                }
            }
        }
    } else if (isNotNull(action) && action.equals("refreshchatlist", true)) {
        // The list is refreshed first, and then the bottom view is recomputed against it.
        refreshChatList()
        handleBottomView()
    } else if (action.equals("appstatus", true)) {
        handleAppStatus()
    } else if (action != null && action.equals("triggered_chat")) {
        val botId: String? = intent.getStringExtra("bot_id")
        val botName: String? = intent.getStringExtra("bot_name")
        val isIntelligentTrigger = intent.getBooleanExtra("is_intelligent_trigger", false)
        LiveChatUtil.log(
            "AnnonId 1 ChatFragment received $botId ${UtsHelper.getWaitingChatDetails(
                currentConversationId
            )} ${intent.getBooleanExtra("has_to_wait", false)}"
        )
        // With has_to_wait set, the bot details are recorded under the current conversation and
        // loading is deferred.
        if (intent.getBooleanExtra("has_to_wait", false)) {
            UtsHelper.addWaitingChatDetails(
                currentConversationId,
                WaitingChatDetails(botId, botName, isIntelligentTrigger)
            )
            waitForTriggerIfNeeded()
        } else if (intent.getBooleanExtra("must_force_load_triggered_chat", false) ||
            !intent.getStringExtra("acknowledgement_key").isNullOrEmpty()
        ) {
            loadTriggeredChat(intent.getStringExtra("acknowledgement_key"))
        } else {
            // If nothing is recorded and bot_id is absent, null equals null and the chat still
            // loads. Loading clears the waiting entry, cancels the wait job and re-enables the
            // input.
            if (UtsHelper.getWaitingChatDetails(currentConversationId)?.botId == botId || isIntelligentTrigger) {
                UtsHelper.removeWaitingChatDetails(currentConversationId)
                loadTriggeredChat(currentConversationId)
                botTriggerWaitingJob?.cancel()
                chatViewHolder.msgEditText?.isEnabled = true
                chatViewHolder.inputParentLayout.setAlpha(1f)
            }
        }
    } else if (action.equals("validate_conversation_for_deletion", true)) {
        // The check runs in a new coroutine tied to the fragment's lifecycle, so this handler
        // returns without waiting for it.
        lifecycleScope.launch {
            validateConversationForDeletion(this@handleMobilistenReceive)
        }
    } else {
        // Status 4: the chat is closed, so no further UI updates are applied
        if ((salesIQChat == null || salesIQChat?.status != 4)) {
            if (action.equals("closeui", true)) {
                try {
                    // Any failure while finishing the activity is only logged.
                    activity?.finish()
                } catch (e: Throwable) {
                    LiveChatUtil.log(e)
                }
            } else if (action.equals("checkandshareScreenshot", true)) {
                shareScreenshot()
            } else if (action.equals("setTitle", true)) {
                setTitle()
            } else if (action.equals("chattimerstart", true)) {
                val endtimerstart = toLongOrZero(intent.getStringExtra("endtimerstart"))
                val endtimertime = toIntOrZero(intent.getStringExtra("endtimertime"))
                val chatId = intent.getStringExtra("chid")
                handleEndChatStartTimer(endtimerstart, endtimertime)
                // A "refreshchat" intent is re-broadcast for the same chid so that the first
                // branch of this handler reloads the chat. It is sent only when the application
                // can be obtained.
                val refreshIntent = Intent("receivelivechat")
                refreshIntent.putExtra("message", "refreshchat")
                refreshIntent.putExtra("chid", chatId)
                ZohoLiveChat.getApplicationManager()?.getApplication()?.let { application ->
                    LocalBroadcastManager.getInstance(application).sendBroadcast(refreshIntent)
                }
            } else if (action.equals("endchattimer", true)) {
                // The intent matches either by chat_id or by acknowledgement_key against the
                // current conversation.
                if ((isNotNull(currentChatId) && currentChatId == intent.getStringExtra("chat_id")) || (isNotNull(
                        currentConversationId
                    ) && currentConversationId == intent.getStringExtra("acknowledgement_key"))
                ) {
                    chatViewHolder.timerLayout.visibility = View.GONE
                    endChatTimer?.cancel()
                    // The chat is loaded by chat id when that id matched, and by conversation id
                    // otherwise.
                    if (!currentChatId.isNullOrEmpty() && currentChatId == intent.getStringExtra("chat_id")) {
                        salesIQChat = withContext(Dispatchers.IO) {
                            LiveChatUtil.getChat(currentChatId)
                        }
                    } else {
                        salesIQChat =
                            LiveChatUtil.getChatFromConvID(intent.getStringExtra("acknowledgement_key"))
                    }
                    // The chat is then re-read by its chid, falling back to currentChatId when the
                    // earlier lookup found nothing, before the end-chat timer is handled for it.
                    salesIQChat = withContext(Dispatchers.IO) {
                        LiveChatUtil.getChat(salesIQChat?.chid ?: currentChatId)
                    }
                    salesIQChat?.let {
                        CursorUtility.endChatTimerAsync(it.chid)
                    }
                    refreshChatList()
                }
            } else if (action.equals("ontyping", true)) {
                val chatId: String? = intent.getStringExtra("chid")
                val typing: Boolean = intent.getBooleanExtra("typing", false)

                // The typing indicator compares against the chat's rchatid, not its chid. It shows
                // only while typing is true and the status is neither 4 nor 3; any other event
                // clears the subtitle.
                if (isNotNull(salesIQChat) && (chatId != null) && chatId.equals(
                        salesIQChat?.rchatid,
                        ignoreCase = true
                    ) && (typing &&
                            salesIQChat?.status != 4 && salesIQChat?.status != 3)
                ) {
                    toolbar?.setSubTitleWithTypeface(R.string.livechat_messages_operator_typing)
                } else {
                    toolbar?.subtitle = null
                }
            } else if (action.equals("wmsconnect", true)) {
                // On reconnect, the input buttons and subtitle are reset and the list refreshed
                // before connectivity is checked.
                setSendInputButtonState(false)
                setActionButtonState()
                actionBar?.subtitle = null
                refreshChatList()
                if (DeviceConfig.isConnectedToInternet()) {
                    chatViewHolder.getnoInternetLayout().visibility = View.GONE
                    // A sync needs either a visitor id or status 7. Here it is always marked as a
                    // non-initial reconnection sync.
                    if (isNotNull(salesIQChat?.visitorid) || salesIQChat?.status == 7) {
                        chatViewModel.syncMessagesTranscript(
                            acknowledgementKey = salesIQChat!!.convID,
                            conversationId = salesIQChat!!.visitorid,
                            chatId = salesIQChat!!.chid,
                            rChatId = salesIQChat!!.rchatid,
                            isProactiveChat = salesIQChat?.status == 7,
                            isInitialCall = false,
                            syncType = SyncMessagesTranscriptUseCase.MessageSyncType.Reconnection
                        )
                    }
                    // This reads the current snapshot of the messages flow; a null value means
                    // nothing is loaded yet, so the banner is left untouched.
                    val currentChatMessages = chatViewModel.messagesStateFlow.value
                    if (currentChatMessages != null) {
                        handleHandOffToOperatorBanner(currentChatMessages)
                    }
                } else {
                    chatViewHolder.getnoInternetLayout().visibility = View.VISIBLE
                }

            } else if (action.equals("networkstatus", true)) {
                handleBottomView()
                if (DeviceConfig.isConnectedToInternet()) {
                    chatViewHolder.getnoInternetLayout().visibility = View.GONE
                    // This differs from the wmsconnect case in two ways: the sync counts as
                    // initial until the view model has completed its first transcript call, and
                    // the bottom view is recomputed first.
                    if (isNotNull(salesIQChat?.visitorid) || salesIQChat?.status == 7) {
                        chatViewModel.syncMessagesTranscript(
                            acknowledgementKey = salesIQChat?.convID,
                            conversationId = salesIQChat?.visitorid,
                            chatId = salesIQChat!!.chid,
                            rChatId = salesIQChat?.rchatid,
                            isProactiveChat = salesIQChat?.status == 7,
                            isInitialCall = !chatViewModel.isInitialTranscriptCallCompleted,
                            syncType = SyncMessagesTranscriptUseCase.MessageSyncType.Reconnection
                        )
                    }
                    val currentChatMessages = chatViewModel.messagesStateFlow.value
                    if (currentChatMessages != null) {
                        handleHandOffToOperatorBanner(currentChatMessages)
                    }
                } else {
                    chatViewHolder.getnoInternetLayout().visibility = View.VISIBLE
                }
            }
        }
    }
}
