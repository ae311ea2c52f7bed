/*
 * Returns the stored chat for currentChatId, falling back to the fragment's salesIQChat.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun ChatFragment.fetchCurrentChatOrSaved() = LiveChatUtil.getChat(currentChatId) ?: salesIQChat
