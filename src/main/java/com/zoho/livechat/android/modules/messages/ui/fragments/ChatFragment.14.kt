package com.zoho.livechat.android.modules.messages.ui.fragments

import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.EditText
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.adapters.DepartmentAdapterNoForm
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.FormMessageAPIListener
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.isNotNull

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, MessagesItemClickListener, EndChatTimerListener, View.OnTouchListener, MessagesWidgetListener, FormMessageAPIListener, QueueTimerListener, ChatWaitingTimerListener {

    private var currentSuggestionsLayout: View? = null

    var salesIQChat: SalesIQChat? = null
    var currentChatId: String? = null

    private lateinit var chatViewHolder: ChatViewHolder

    /**
     * This method set the text message in messagingEditText.
     *
     * @param text the text message to set in messagingEditText.
     */
    fun setMessageInputFieldText(messageEditText: EditText, text: String?) {
        messageEditText.setText(text)
        // The caret is placed after the last character of the new text.
        messageEditText.setSelection(messageEditText.length())
        setSendInputButtonState(false)
    }

    private fun showDepartmentListDialog(chat: SalesIQChat?, message: String?, respondedMessage: Message.RespondedMessage?) {
        // The chat is looked up in a fixed order: the passed chat, then the one stored under
        // "temp_chid", then the one under currentChatId or "trigger_temp_chid". If none is found,
        // nothing below runs.
        salesIQChat = chat ?: LiveChatUtil.getChat("temp_chid")
        salesIQChat = salesIQChat ?: LiveChatUtil.getChat(currentChatId ?: "trigger_temp_chid")
        if (salesIQChat.isNotNull()) {
            salesIQChat?.question = message
            val requireChatGDPRConsent = LiveChatUtil.requireChatGDPRConsent()
            if (!requireChatGDPRConsent) {
                CursorUtility.syncConversation(salesIQChat)
            }
            // Status 6 or 5 makes getValidDepartments include offline departments.
            val showOffline = salesIQChat?.status == 6 || salesIQChat?.status == 5
            val departments = DepartmentsUtil.getValidDepartments(showOffline, null, salesIQChat?.convID)
            // A chat that already has a non-empty department skips the picker and goes straight to
            // the consent check.
            if (salesIQChat?.deptid.isNotNull() && salesIQChat?.deptid?.isNotEmpty() == true) {
                if (salesIQChat?.status == 6) {
                    salesIQChat?.status = 5
                    CursorUtility.syncConversation(salesIQChat)
                }
                val department = DepartmentsUtil.getDepartmentEntity(salesIQChat?.deptid)
                checkChatConsentAndCallAddVisitor(salesIQChat, salesIQChat?.question, LiveChatUtil.getChatConsentConfig(), department.isAvailable, respondedMessage)
            } else {
                // When exactly one department is valid, it is assigned without showing the dialog.
                if (departments.size == 1) {
                    salesIQChat?.deptid = departments.first().id
                    salesIQChat?.departmentName = departments.first().name
                    // A status 6 chat is synced even when GDPR consent is required, so that its
                    // change to status 5 is stored.
                    if (!requireChatGDPRConsent || salesIQChat?.status == 6) {
                        if (salesIQChat?.status == 6)
                            salesIQChat?.status = 5
                        CursorUtility.syncConversation(salesIQChat)
                    }
                    val department = DepartmentsUtil.getDepartmentEntity(departments.first().id)
                    checkChatConsentAndCallAddVisitor(salesIQChat, salesIQChat?.question, LiveChatUtil.getChatConsentConfig(), department.isAvailable, respondedMessage)
                } else if (departments.isNotEmpty()) {
                    val adapter = DepartmentAdapterNoForm(activity, departments)
                    // The builder is null without an attached activity, so no dialog is created or
                    // shown.
                    val alertDialogBuilder = activity?.let { it1 -> MobilistenAlertDialog.getAlertDialogBuilder(it1) }
                    val relative = RelativeLayout(activity)
                    relative.setPadding(0, 0, 0, DeviceConfig.dpToPx(10f))
                    val rp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val dListView = ListView(activity)
                    dListView.layoutParams = rp
                    dListView.adapter = adapter
                    dListView.divider = null
                    relative.addView(dListView)
                    val title = TextView(activity).apply {
                        setText(R.string.livechat_messages_department)
                        setPadding(DeviceConfig.dpToPx(10f), DeviceConfig.dpToPx(20f), DeviceConfig.dpToPx(10f), 0)
                        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
                        textSize = 20f
                    }
                    alertDialogBuilder?.setCustomTitle(title)
                    alertDialogBuilder?.setView(relative)
                    val alertdialog = alertDialogBuilder?.create()
                    // Availability here comes from the tapped list item, not from a
                    // getDepartmentEntity lookup.
                    dListView.onItemClickListener = OnItemClickListener { _: AdapterView<*>?, _: View, position: Int, _: Long ->
                        val department = dListView.getItemAtPosition(position) as Department
                        salesIQChat?.deptid = department.id
                        salesIQChat?.departmentName = department.name
                        if (!requireChatGDPRConsent || salesIQChat?.status == 6) {
                            if (salesIQChat?.status == 6)
                                salesIQChat?.status = 5
                            CursorUtility.syncConversation(salesIQChat)
                        }
                        checkChatConsentAndCallAddVisitor(salesIQChat, salesIQChat?.question, LiveChatUtil.getChatConsentConfig(), department.isAvailable, respondedMessage)
                        alertdialog?.dismiss()
                    }
                    // On cancel, the question goes back into the input only when no suggestions
                    // layout is showing. A status 5 or 6 chat is kept with its question cleared.
                    // Any other chat has its stored conversation row deleted and the field is
                    // cleared.
                    alertdialog?.setOnCancelListener {
                        if (currentSuggestionsLayout == null) {
                            setMessageInputFieldText(chatViewHolder.msgEditText, salesIQChat?.question)
                        }
                        if (salesIQChat?.status == 6 || salesIQChat?.status == 5) {
                            salesIQChat?.question = ""
                        } else {
                            setSendInputButtonState(false)
                            activity?.contentResolver?.let {
                                CursorUtility.delete(
                                    it,
                                    ZohoLDContract.ChatConversation.contenturi,
                                    "CHATID=?",
                                    salesIQChat?.chid
                                )
                            }
                            salesIQChat = null
                        }
                    }
                    alertdialog?.show()
                } else {
                    // With no valid departments, a status 5 or 6 chat is kept, moved to status 6,
                    // and its question message removed. Any other chat is deleted and the active
                    // chat PKID is cleared. handleChat runs in both cases.
                    if (salesIQChat?.status == 5 || salesIQChat?.status == 6) {
                        salesIQChat?.question = ""
                        salesIQChat?.status = 6
                        CursorUtility.syncConversation(salesIQChat)
                        salesIQChat?.chid?.let { chatViewModel.deleteMessage(it, Message.Type.Question) }
                    } else {
                        CursorUtility.delete(
                            activity?.contentResolver,
                            ZohoLDContract.ChatConversation.contenturi,
                            "CHATID=?",
                            salesIQChat?.chid
                        )
                        salesIQChat = null
                        LiveChatUtil.removeActiveChatPKID()
                    }
                    handleChat()
                }
            }
        }
    }
}
