/*
 * Function object that, when invoked, has the chat fragment highlight the message at the position
 * captured at construction.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

internal class ScrollToMessageHighlight(private val targetMessagePosition: Int, private val chatFragment: ChatFragment) : (() -> Unit) {
    override fun invoke() {
        chatFragment.highlightMessage(targetMessagePosition)
    }
}
