/*
 * Two lists count as the same when their sizes match and each old entry has a new entry with the
 * same messageId and progress, in any order.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress

private val MessageProgressListsSame: (List<MessageProgress>, List<MessageProgress>) -> Boolean = { old, new -> old.size == new.size && old.all { oldItem -> new.any { it.messageId == oldItem.messageId && it.progress == oldItem.progress } } }
