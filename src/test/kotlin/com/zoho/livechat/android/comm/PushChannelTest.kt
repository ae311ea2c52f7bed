package com.zoho.livechat.android.comm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.api.ApiResponseCallback
import com.zoho.livechat.android.api.ChatTranscriptEmailExport
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.LiveChatUtil
import org.junit.After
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

/** Operator actions reach the chat through the push channel; the transcript goes out by email. */
@RunWith(RobolectricTestRunner::class)
class PushChannelTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * Filled on the main looper while waitFor runs, and read by the assertions afterwards.
     */
    private val broadcasts = mutableListOf<Intent>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            broadcasts += intent
        }
    }

    @Before
    fun startLibraryAgainstTheStandIn() {
        LibraryHost.start(application)
        // Registered after start, because start drops LocalBroadcastManager's instance: a receiver
        // registered earlier would sit on an instance the library no longer sends through.
        LocalBroadcastManager.getInstance(application).registerReceiver(receiver, IntentFilter("receivelivechat"))
    }

    /**
     * Ends this test's push channel so it does not outlive the test.
     */
    @After
    fun stopThePushChannel() = WmsUtil.disconnect()

    private fun operator(path: String, body: String = "{}"): String = HttpClient.newHttpClient().send(
        HttpRequest.newBuilder(URI(LibraryHost.standIn.baseUrl() + path)).let {
            // A path with exactly two slashes reads a conversation: "operator/conversations/abc"
            // is a GET, while "operator/conversations/abc/join" has three and is a POST with the
            // body.
            if (path.startsWith("operator/conversations/") && path.count { c -> c == '/' } == 2) it.GET() else it.POST(HttpRequest.BodyPublishers.ofString(body))
        }.build(),
        HttpResponse.BodyHandlers.ofString()
    ).body()

    /** A conversation started as the chat screen starts one. */
    private fun startConversation(key: String, viewModel: ChatViewModel): SalesIQChat {
        // The chat is stored first under a temporary chid with department dep-1 and the visitor's
        // question, as the screen stores it before the server answers.
        CursorUtility.syncConversation(SalesIQChat(key, "temp_chid", null, 1L, 1).apply { deptid = "dep-1"; question = "Is anyone there?" })
        // The view model must point at the stored chat before it starts it.
        viewModel.setAndRefreshCurrentConversationData(key, "temp_chid")
        viewModel.startNewConversation(key, "dep-1", 1, null, null, false)
        LibraryHost.waitFor { LiveChatUtil.getChatFromConvID(key)?.rchatid != null }
        // Re-points the view model at the chid the stored chat now has, which the later pushes are
        // matched against.
        return LiveChatUtil.getChatFromConvID(key)!!.also { viewModel.setAndRefreshCurrentConversationData(key, it.chid) }
    }

    @Test
    fun operatorJoinAndMessageArriveThroughThePushChannel() {
        val viewModel = ChatViewModel()
        val chat = startConversation("push-1", viewModel)
        LDChatConfig.connectToWMS()
        // The operator actions below are sent only once the channel is up, so their pushes are not
        // missed.
        LibraryHost.waitFor { LiveChatAdapter.getStatus() == LiveChatAdapter.Status.CONNECTED }

        operator("operator/conversations/${chat.rchatid}/join", """{"name": "Ann"}""")
        operator("operator/conversations/${chat.rchatid}/messages", """{"text": "Hello, how can I help?"}""")

        // The pushed message must reach the view model with the operator's name as sender.
        LibraryHost.waitFor { viewModel.messagesStateFlow.value.any { it.content == "Hello, how can I help?" && it.senderName == "Ann" } }
        // The message also causes a plain refreshchat broadcast for this chat, one without the
        // banner extra.
        LibraryHost.waitFor { broadcasts.any { it.getStringExtra("message") == "refreshchat" && it.getStringExtra("chid") == chat.chid && !it.hasExtra("show_connected_to_banner") } }
        // The join announces itself with the banner extra and the operator's name.
        val joined = broadcasts.first { it.hasExtra("show_connected_to_banner") }
        assertEquals("Ann", joined.getStringExtra("attender_name"))
        assertEquals(chat.chid, joined.getStringExtra("chid"))
        assertEquals(2, LiveChatUtil.getChat(chat.chid)!!.status)
        assertEquals("Ann", LiveChatUtil.getChat(chat.chid)!!.attenderName)
    }

    @Test
    fun transcriptEmailReachesTheStandInAndCallsBack() {
        val chat = startConversation("mail-1", ChatViewModel())
        val outcome = mutableListOf<String>()
        // The callback records each call in order, errors with their code and message.
        ChatTranscriptEmailExport(chat.chid, chat.visitorid, arrayListOf("visitor@example.com"), object : ApiResponseCallback {
            override fun onSuccess() { outcome += "success" }
            override fun onError(chatId: String?, errorCode: Int, errorMessage: String?) { outcome += "error $errorCode $errorMessage" }
            override fun onComplete() { outcome += "complete" }
        }).start()

        LibraryHost.waitFor { "complete" in outcome }
        // Exactly success then complete, with no error between them.
        assertEquals(listOf("success", "complete"), outcome)
        assertTrue(broadcasts.any { it.getStringExtra("chid") == chat.chid && it.getBooleanExtra("sentmail", false) })
        val stored = operator("operator/conversations/${chat.rchatid}")
        assertTrue(stored, stored.contains("visitor@example.com") && stored.contains("Is anyone there?"))
    }
}
