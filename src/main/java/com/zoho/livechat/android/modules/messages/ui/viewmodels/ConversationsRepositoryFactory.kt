/*
 * Each call fetches the ConversationsRepository instance for the app's application, throwing if
 * MobilistenInitProvider.application() is still null.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider

private val ConversationsRepositoryFactory: () -> ConversationsRepository = { ConversationsRepository.getInstance(MobilistenInitProvider.application()!!) }
