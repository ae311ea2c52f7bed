/*
 * Exercises ChatViewModel against LibraryHost.standIn. One test starts a conversation and sends a
 * message through the view model, then reads the transcript on the service side. Another writes
 * messages through MessagesRepository and expects the view model's messagesStateFlow to pick them
 * up. A third checks the stored status after a send outcome is written and a stale copy is saved
 * again. Results arrive asynchronously, so the first two tests poll through waitFor.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.data.local.MessagesLocalDataSource
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.LiveChatUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** The chat screen's view model against the chat service stand-in: starting a conversation and sending messages. */
@RunWith(RobolectricTestRunner::class)
class ChatViewModelTest {
    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun startLibraryAgainstTheStandIn() = LibraryHost.start(application)

    private fun waitFor(condition: () -> Boolean) = LibraryHost.waitFor(condition)

    @Test
    fun messageSentThroughTheViewModelReachesTheStandIn() {
        // This is a local conversation with the temporary chat id "temp_chid", status 1, a
        // department and the visitor's question, set up before the service has answered.
        CursorUtility.syncConversation(SalesIQChat("ack-1", "temp_chid", null, 1L, 1).apply { deptid = "dep-1"; question = "Is anyone there?" })
        val viewModel = ChatViewModel()
        viewModel.setAndRefreshCurrentConversationData("ack-1", "temp_chid")
        viewModel.startNewConversation("ack-1", "dep-1", 1, null, null, false)
        // startNewConversation works in the background. The chat is ready once the service's chat
        // id, rchatid, has been stored.
        waitFor { LiveChatUtil.getChatFromConvID("ack-1")?.rchatid != null }
        val chat = LiveChatUtil.getChatFromConvID("ack-1")!!
        assertEquals(1, chat.status)
        // Once the chat has started, the local chid is replaced by the service id.
        assertEquals(chat.rchatid, chat.chid)

        // The view model is pointed at the new chid, because messages are looked up under it.
        viewModel.setAndRefreshCurrentConversationData("ack-1", chat.chid)
        viewModel.sendMessage("ack-1", chat.chid, chat.visitorid, "Hello from the visitor", clientMessageId = "client-1")
        waitFor { viewModel.messagesStateFlow.value.any { it.id == "client-1" && it.status == Message.Status.Sent } }

        // The transcript is fetched by the service chat id. If the check fails, the assertion
        // prints the whole transcript.
        val transcript = HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI(LibraryHost.standIn.baseUrl() + "operator/conversations/" + chat.rchatid)).build(),
            HttpResponse.BodyHandlers.ofString()
        ).body()
        assertTrue(transcript, transcript.contains("Hello from the visitor") && transcript.contains("client-1"))
    }

    @Test
    fun messagesWrittenThroughTheRepositoryComeOutOfTheViewModel() {
        val viewModel = ChatViewModel()
        viewModel.setAndRefreshCurrentConversationData("ack-2", "chat-2")
        val repository = MessagesRepository()
        repository.syncMessage(
            Message.newInstance("ack-2", null, "chat-2", Message.Type.Text, Message.Status.Sent, 10L, "msg-a", "first", 10L, 10L, "operator", "Ann"),
            false
        )
        waitFor { viewModel.messagesStateFlow.value.map { it.content } == listOf("first") }
        repository.syncMessage(
            Message.newInstance("ack-2", null, "chat-2", Message.Type.Text, Message.Status.Sent, 20L, "msg-b", "second", 20L, 20L, "operator", "Ann"),
            false
        )
        // The flow lists newest first: msg-b at time 20 comes ahead of msg-a at time 10.
        waitFor { viewModel.messagesStateFlow.value.map { it.content } == listOf("second", "first") }
    }

    /** The screen saves its own copy of a message it sends, and that save may come after the send ended: the outcome stays. */
    @Test
    fun aCopySavedWhileSendingKeepsTheOutcomeOfTheSend() {
        val repository = MessagesRepository()
        // The list index doubles as the message time. Round 0 expects Sent and round 1 expects
        // Failure, each on its own message.
        listOf(Message.Status.Sent, Message.Status.Failure).forEachIndexed { time, outcome ->
            val copy = Message.newInstance("ack-3", null, "chat-3", Message.Type.Text, Message.Status.Sending, time.toLong(), "", "hi", 30L, 30L, "visitor", null)
            repository.syncMessage(copy, false)
            repository.updateMessageStatus("chat-3", copy.id, outcome)
            // Saving the still-Sending copy again, with the flag true, must not overwrite the
            // outcome written on the line before.
            repository.syncMessage(copy, true)
            assertEquals(outcome, MessagesLocalDataSource().getMessage("chat-3", copy.id)?.status)
        }
    }
}
