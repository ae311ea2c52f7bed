package com.zoho.livechat.android.modules.messages.ui.helpers

import androidx.recyclerview.widget.ItemTouchHelper

/** The chat list's touch helper: swipe a message to reply to it (see [MessagesRecyclerItemTouchHelper]). */
internal class MessageItemTouchHelper(callback: MessagesRecyclerItemTouchHelper) : ItemTouchHelper(callback)
