/*
 * Clears focus from the message input, then scrolls to the bottom.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

internal suspend fun ChatFragment.shareFileScrollToBottom() {
    chatViewHolder.msgEditText.clearFocus()
    scrollToBottom()
}
