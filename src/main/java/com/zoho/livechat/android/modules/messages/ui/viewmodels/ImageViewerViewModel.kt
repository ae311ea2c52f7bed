package com.zoho.livechat.android.modules.messages.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.ChatImageItem
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.File

/** The images of a chat for the image viewer: its image messages whose file is on the device, oldest first. */
class ImageViewerViewModel : ViewModel() {
    private val messagesRepository = MessagesRepository()

    private val _messagesFlow = MutableStateFlow<List<ChatImageItem>>(emptyList())
    val messagesFlow: StateFlow<List<ChatImageItem>> = _messagesFlow.asStateFlow()

    private var loadJob: Job? = null

    /** Follows the chat's image messages (from the messages table) into [messagesFlow]. */
    fun loadMessages(chatId: String) {
        loadJob?.cancel()
        val messages = messagesRepository.getMessages(null, chatId, Message.Type.Image).data ?: return
        loadJob = viewModelScope.launch {
            messages.collect { list ->
                _messagesFlow.value = list.reversed().mapNotNull { it.toChatImageItem() }
            }
        }
    }

    private fun Message.toChatImageItem(): ChatImageItem? {
        val file = listOfNotNull(extras?.localFilePath, attachment?.attachmentLocalPath)
            .map { File(it) }
            .firstOrNull { it.exists() && it.length() > 0 } ?: return null
        return ChatImageItem(
            file = file,
            imageid = id,
            fname = attachment?.fileName ?: extras?.localFileName ?: file.name,
            time = serverTime,
            // the visitor's own image (a sender id starting with "$") is titled "You", as the chat screen titles it
            name = if (sender?.startsWith("$") == true) MobilistenInitProvider.application()?.getString(R.string.livechat_messages_you) else displayName?.name ?: senderName
        )
    }
}
