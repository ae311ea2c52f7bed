/*
 * Checks that the fragment's chat still exists and, when it does not, tells the user and closes
 * the screen. The lookup runs on the IO dispatcher, trying the conversation ID first and the chat
 * ID second. A found chat is not returned, so only the null case has any effect.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.isNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatFragment.ensureChatLoaded() {
    val currentChat = withContext(Dispatchers.IO) { LiveChatUtil.getChatFromConvID(currentConversationId) ?: LiveChatUtil.getChat(currentChatId) }
    if (isNull(currentChat)) {
        val sourceChatNotFoundAlert: String = getString(R.string.mobilisten_conversation_unavailable)
        val sourceChatNotFoundAlertOkText: String = getString(R.string.mobilisten_common_okay)
        // The keyboard is hidden only when the fragment currently has a view.
        if (isNotNull(view)) {
            LiveChatUtil.hideKeyboard(view)
        }
        // Both callbacks passed here finish the host activity.
        showAlertDialog(
            sourceChatNotFoundAlert,
            sourceChatNotFoundAlertOkText,
            { _, _ ->
                activity?.finish()
            },
            {
                activity?.finish()
            }
        )
    }
}
