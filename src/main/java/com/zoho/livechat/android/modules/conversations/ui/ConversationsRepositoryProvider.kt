package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * Internal provider that exposes a [ConversationsRepository] instance to internal entities.
 */
internal object ConversationsRepositoryProvider : () -> ConversationsRepository {
    override fun invoke(): ConversationsRepository {
        // The `!!` throws if no application has been set yet, so this must not run before init.
        return ConversationsRepository.getInstance(MobilistenInitProvider.application()!!)
    }
}
