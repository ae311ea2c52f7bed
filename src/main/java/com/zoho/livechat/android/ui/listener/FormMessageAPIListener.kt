package com.zoho.livechat.android.ui.listener

/**
 * Set on a form message request (`SendFormMessageAPI`) by the screen that sent it; told on the
 * main thread, once the answer reached the chat service, what the in-chat form does next.
 */
interface FormMessageAPIListener {
    /** The form has a next question for the chat [chatId] to ask. */
    fun onNextFormMessage(chatId: String)

    /** The form of the chat [chatId] has nothing more to ask: the chat starts with its answers. */
    fun onFormComplete(chatId: String)
}
