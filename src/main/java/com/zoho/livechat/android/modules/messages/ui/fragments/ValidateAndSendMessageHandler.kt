/*
 * Finishes message validation for a chat fragment. It reports the status to an optional callback,
 * then either shows the error as a toast or clears the draft and input and sends the entered text.
 * Inputs and outputs are shared with the caller through Ref holders, and enteredTextMessage may be
 * replaced here before sending. For a form message whose suggestions are only departments, and
 * whose chat has a non-empty department name, the typed text is first added as a message, and the
 * department name is sent in its place.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.toLongOr
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ValidateAndSendMessageHandler(
    private val validationCallback: ((Boolean) -> Unit)?,
    private val validationStatus: Ref.BooleanRef,
    private val fragment: ChatFragment,
    private val isFormMessage: Boolean,
    private val enteredTextMessage: Ref.ObjectRef<String>,
    private val errorMessage: Ref.ObjectRef<String>,
) {

    suspend fun handle() {
        // The callback always receives the status, before either branch runs.
        validationCallback?.invoke(validationStatus.element)
        if (!validationStatus.element) {
            // A null error message shows no toast.
            errorMessage.element?.let { MobilistenUtil.showToast(it) }
        } else {
            fragment.salesIQChat?.setDraft("")
            var sendMessageBasedOnAttach: Boolean = true
            val messageIdRef = Ref.ObjectRef<Long>()
            if (isFormMessage) {
                if (LiveChatUtil.hasOnlyDepartmentsSuggestions(SalesIQCache.currentSalesIQFormMessage) && isNotNull(fragment.salesIQChat?.departmentName) && fragment.salesIQChat?.departmentName?.isNotEmpty() == true) {
                    val typedMessage = fragment.getNewMessageInstance(fragment.salesIQChat, enteredTextMessage.element)
                    typedMessage?.let {
                        // The id is kept so that sendFormMessage can refer to the message already
                        // added.
                        messageIdRef.element = it.id.toLongOr(-1)
                        fragment.chatViewModel.addMessageAsync(it, fragment.firstCompletelyVisibleItemPosition == 0)
                    }
                    // The department name replaces the typed text, so it is what sendFormMessage
                    // sends below.
                    enteredTextMessage.element = fragment.salesIQChat?.departmentName
                    // Once the typed message has been added here, sending must not depend on
                    // the attachment.
                    sendMessageBasedOnAttach = false
                }
            }
            // The input field is cleared only after the department suggestions have been updated
            // on IO.
            withContext(Dispatchers.IO) {
                fragment.updateDepartmentSuggestions()
            }
            fragment.chatViewHolder.msgEditText.setText("")
            // A null text sends nothing.
            enteredTextMessage.element?.let {
                if (isFormMessage) {
                    // messageIdRef.element is still null unless the department branch above set
                    // it.
                    fragment.sendFormMessage(it, sendMessageBasedOnAttach, messageIdRef.element)
                } else {
                    fragment.sendMessage(enteredTextMessage.element)
                }
            }
        }

    }

}
