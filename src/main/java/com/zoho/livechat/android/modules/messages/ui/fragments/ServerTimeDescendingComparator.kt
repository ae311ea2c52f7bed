package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Comparator for sorting messages by server time in descending order.
 *
 * Used to sort messages from newest to oldest based on their server timestamps.
 * Handles null values safely by placing them at the end of the sorted list.
 */
internal class ServerTimeDescendingComparator : Comparator<Message?> {
    override fun compare(o1: Message?, o2: Message?): Int {
        // Arguments are swapped to get descending order; compareValues ranks null lowest, so
        // messages without a server time sort last.
        return compareValues(o2?.serverTime, o1?.serverTime)
    }
}
