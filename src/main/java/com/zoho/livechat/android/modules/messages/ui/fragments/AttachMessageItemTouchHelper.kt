package com.zoho.livechat.android.modules.messages.ui.fragments

/**
 * Attaches the message item touch helper to the chat's RecyclerView.
 *
 * The touch helper is attached to the main chat RecyclerView in the chat view holder.
 */
internal fun ChatFragment.attachMessageItemTouchHelper() {
    // Uses the fragment's own touch helper on the main chat list; the explicit label avoids
    // resolving chatViewHolder on the helper.
    messageItemTouchHelper.run { attachToRecyclerView(this@attachMessageItemTouchHelper.chatViewHolder.chatRecyclerView) }
}
