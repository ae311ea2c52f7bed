/*
 * Builds a bottom sheet that lists the actions one chat message allows and reports the one the
 * user taps. The caller sets the chat and the message first. It then calls the five-argument show,
 * which works out the list from the message's status, its sender, whether the chat is open and the
 * app-level flags. onCreateView hands that list to a small inner adapter. A tap dismisses the
 * sheet and passes the message and the action to the callback. All of this state lives in plain
 * fields rather than fragment arguments, so a sheet the system recreates comes back empty and
 * closes itself.
 */
package com.zoho.livechat.android.modules.messages.ui.bottomsheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.livechat.android.R
import com.zoho.livechat.android.databinding.ItemMessageOperationBinding
import com.zoho.livechat.android.databinding.MessageOperationBottomSheetBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * The sheet of actions on one message (reply, edit, delete, copy, retry), opened by a long press or
 * by the failed icon. Only the actions the message allows are listed; the picked one goes to
 * [onMessageActionClick] as a [MessageOperationData].
 */
internal class MessageActionsBottomSheet @JvmOverloads constructor(
    private val onMessageActionClick: ((MessageOperationData) -> Unit)? = null
) : BottomSheetDialogFragment() {

    /** The action picked for [message]. */
    data class MessageOperationData(val message: Message?, val messageAction: MessageAction)

    /**
     * This is read only for its status. While it is null the chat counts as not open, so Reply and
     * Edit are left out.
     */
    private var chat: SalesIQChat? = null
    private var message: Message? = null
    /**
     * show fills this in before the sheet appears, and onCreateView reads it once.
     */
    private var actions: List<MessageAction> = emptyList()

    fun setChat(chat: SalesIQChat?) {
        this.chat = chat
    }

    fun setMessage(message: Message) {
        this.message = message
    }

    /**
     * Shows the sheet for the message given to [setMessage]; [edit], [delete] and [reply] tell
     * whether the app allows those actions at all. Nothing is shown when no action applies.
     */
    fun show(manager: FragmentManager, tag: String?, edit: Boolean, delete: Boolean, reply: Boolean) {
        // Without a message nothing happens, so setMessage has to be called before this.
        val current = message ?: return
        actions = allowedActions(current, edit, delete, reply)
        // The sheet is not shown when there is nothing to list, when it is already added, or when
        // the manager has saved its state, because a commit at that point would throw.
        if (actions.isEmpty() || isAdded || manager.isStateSaved) return
        show(manager, tag)
    }

    private fun allowedActions(message: Message, edit: Boolean, delete: Boolean, reply: Boolean): List<MessageAction> {
        // A null sender is never the visitor's own, and neither is a bot's message.
        val isOwnMessage = message.sender != null && message.sender == LiveChatUtil.getAnnonID() && !message.isBot
        // Only status 2 counts as open here.
        val isChatOpen = chat?.status == 2
        // content is used when it is not null, and comment only otherwise. For example, an empty
        // content with a non-empty comment gives no text, because the elvis falls back only on
        // null.
        val hasText = !(message.content ?: message.comment).isNullOrEmpty()
        return buildList {
            // The rows appear in the order the actions are added. A failed message with text lists
            // Retry, Copy, Delete. A sent text message of the visitor's own, with a service id in
            // an open chat and all flags true, lists Reply, Edit, Copy, Delete.
            when (message.status) {
                Message.Status.Failure -> {
                    add(MessageAction.Retry)
                    if (hasText) add(MessageAction.Copy)
                    add(MessageAction.Delete)
                }
                // A message that is still sending offers only Copy. Without text it offers
                // nothing, and show then returns without showing the sheet.
                Message.Status.Sending -> if (hasText) add(MessageAction.Copy)
                Message.Status.Sent -> {
                    // The list uses canReplyTo to report whether replies are available, so reusing
                    // it here keeps the sheet and the list in agreement.
                    if (reply && isChatOpen && MessagesAdapter.canReplyTo(message)) add(MessageAction.Reply)
                    if (edit && isChatOpen && isOwnMessage && message.messageType == Message.Type.Text && hasText) add(MessageAction.Edit)
                    if (hasText) add(MessageAction.Copy)
                    // Delete on a sent message needs the id from the chat service, but Edit does
                    // not check for that id.
                    if (delete && isOwnMessage && message.uniqueID.isNotEmpty()) add(MessageAction.Delete)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = MessageOperationBottomSheetBinding.inflate(inflater, container, false)
        binding.recyclerViewMessageOperations.layoutManager = LinearLayoutManager(binding.root.context)
        // The adapter holds the list that actions points to right now. A later show assigns a new
        // list that does not reach this adapter.
        binding.recyclerViewMessageOperations.adapter = ActionsAdapter(actions) { action ->
            dismissAllowingStateLoss()
            // The sheet is dismissed before the callback runs, with state loss allowed so that a
            // tap after the state is saved does not throw.
            onMessageActionClick?.invoke(MessageOperationData(message, action))
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A sheet restored without its message or callback has nothing to act on.
        if (message == null || onMessageActionClick == null) dismissAllowingStateLoss()
    }

    /**
     * Shows the actions in the order given, one row each with an icon and a label.
     */
    private class ActionsAdapter(
        private val actions: List<MessageAction>,
        private val onClick: (MessageAction) -> Unit
    ) : RecyclerView.Adapter<ActionsAdapter.ActionViewHolder>() {

        class ActionViewHolder(val binding: ItemMessageOperationBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
            val binding = ItemMessageOperationBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ActionViewHolder(binding)
        }

        override fun getItemCount(): Int = actions.size

        override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
            val action = actions[position]
            // The when has no else branch, so adding a value to MessageAction stops this from
            // compiling until a matching branch is added.
            val (icon, label) = when (action) {
                MessageAction.Reply -> R.drawable.siq_adapter_reply to R.string.siq_adapter_action_reply
                MessageAction.Edit -> R.drawable.siq_adapter_edit to R.string.siq_adapter_action_edit
                MessageAction.Delete -> R.drawable.siq_adapter_delete to R.string.siq_adapter_action_delete
                MessageAction.Copy -> R.drawable.siq_adapter_copy to R.string.siq_adapter_action_copy
                MessageAction.Retry -> R.drawable.siq_adapter_retry to R.string.siq_adapter_action_retry
            }
            holder.binding.imageOperation.setImageResource(icon)
            holder.binding.textOperation.setText(label)
            // Each bind sets a new listener, which replaces the one left from the row's previous
            // action when a row is reused.
            holder.binding.root.setOnClickListener { onClick(action) }
        }
    }
}
