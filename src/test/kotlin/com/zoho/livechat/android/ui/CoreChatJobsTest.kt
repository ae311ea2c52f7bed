package com.zoho.livechat.android.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.ExampleHostActivity
import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.R
import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.salesiqembed.ZohoSalesIQ
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** Sending, receiving, ending and reopening a conversation on the chat screen, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CoreChatJobsTest {
    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() {
        LibraryHost.start(application)
    }

    /**
     * openChatWithOperator waits for this push connection to be live; it is closed after each
     * test.
     */
    @After
    fun stopThePushChannel() = WmsUtil.disconnect()

    private fun openChatScreen(): ChatActivity = chatScreen().get().also { activity -> LibraryHost.waitForChatScreen(activity) }

    /**
     * Returns the controller rather than the activity, so a test can recreate the screen.
     * visible() attaches the window, which the isShown checks need.
     */
    private fun chatScreen(): ActivityController<ChatActivity> {
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        ZohoSalesIQ.Chat.show()
        // ZohoSalesIQ.Chat.show() does not open the chat screen itself here: the intent it started
        // from the host is taken from the host's shadow and built into the chat activity.
        val intent: Intent = shadowOf(host.get()).nextStartedActivity
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().visible()
    }

    /**
     * The safe cast gives null when the container holds some other fragment.
     */
    private fun ChatActivity.fragment() = supportFragmentManager.findFragmentById(R.id.siq_articles_framelayout) as? ChatFragment

    private fun ChatActivity.type(text: String) {
        val input = findViewById<android.widget.EditText>(R.id.siq_msg_input)
        val send = findViewById<View>(R.id.siq_send_layout)
        // Typed again until the screen listens to its input, as a person types once the screen is ready
        LibraryHost.waitFor { input.setText(text); send.hasOnClickListeners() }
        send.performClick()
    }

    private fun chooseDepartment(position: Int) {
        LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Takes the first ListView in the dialog's views; every test here picks position 0, the
        // first department.
        val list = (ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup).first<android.widget.ListView>()!!
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    /**
     * all() lists each view before its children, so this is the first match in a depth-first walk;
     * with no filter, any view of type T matches.
     */
    private inline fun <reified T : View> View.first(crossinline where: (T) -> Boolean = { true }): T? =
        all().firstOrNull { it is T && where(it) } as T?

    private fun View.all(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    /**
     * Any TextView subclass, such as a button or an input, counts as text; views that are neither
     * a TextView nor a group add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** What the message list shows, row by row. */
    private fun ChatActivity.rows(): List<String> {
        // RecyclerView makes its child rows only during layout, so the list is measured and laid
        // out at a fixed 1080 by 4000 before its children are read. Rows below that height are not
        // returned.
        val list = findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).texts().joinToString(" | ") }
    }

    private fun ChatActivity.shows(text: String) = rows().any { it.contains(text) }

    private fun ChatActivity.dump(): String = "rows=" + rows() + " messages=" + fragment()!!.chatViewModel.messagesStateFlow.value.map { "${it.chatId}/${it.content}/${it.status}/${it.messageType}" } + " chat=" + fragment()!!.salesIQChat?.let { "${it.chid}/${it.status}" }

    /** The screen's copy of the visitor's message with this text. */
    private fun ChatActivity.message(text: String): Message? =
        fragment()!!.chatViewModel.messagesStateFlow.value.lastOrNull { it.content == text }

    /**
     * Sends a POST when a body is given and a GET otherwise. The status is not checked, so an
     * error body comes back as text like any other.
     */
    private fun http(path: String, body: String? = null): String = HttpClient.newHttpClient().send(
        HttpRequest.newBuilder(URI(LibraryHost.standIn.baseUrl() + path))
            .let { if (body == null) it.GET() else it.POST(HttpRequest.BodyPublishers.ofString(body)) }.build(),
        HttpResponse.BodyHandlers.ofString()
    ).body()

    /** The chat on the screen opened last; the library's storage outlives a test, so the newest chat is not always first. */
    private var screen: ChatActivity? = null

    /**
     * Throws unless screen is set and its chat already has a server id. JUnit makes a new test
     * object for each test, so screen starts null in each one.
     */
    private fun chatId(): String = screen!!.fragment()!!.salesIQChat!!.rchatid!!

    private fun standInConversation(): String = http("operator/conversations/${chatId()}")

    /** Opens the screen, starts a chat with the first message and lets an operator join it. */
    private fun openChatWithOperator(question: String): ChatActivity {
        val activity = openChatScreen()
        // Set before chatId is first read, in the wait below.
        screen = activity
        activity.type(question)
        chooseDepartment(0)
        LibraryHost.waitFor { activity.fragment()!!.salesIQChat?.rchatid != null && standInConversation().contains(question) }
        // The join is sent only once the push channel is live, since the device learns of the join
        // through it.
        LibraryHost.waitFor { WmsUtil.isWmsConnectionLive() }
        http("operator/conversations/${chatId()}/join", """{"name": "Ann", "email": "ann@example.com"}""")
        // Status 2 is the value the tests here treat as an operator having joined.
        LibraryHost.waitFor { activity.fragment()!!.salesIQChat?.status == 2 }
        return activity
    }

    @Test
    fun messagesGoFromSendingToSentAndAFailedOneIsSentAgainOnRetry() {
        val activity = openChatWithOperator("Can I change my order?")

        http("operator/conversations/${chatId()}/next_visitor_message", """{"delay_ms": 1500}""")
        activity.type("It is order 42")
        LibraryHost.waitFor { activity.message("It is order 42")?.status == Message.Status.Sending && activity.shows("It is order 42") }
        LibraryHost.waitFor { activity.message("It is order 42")?.status == Message.Status.Sent }
        assertTrue(standInConversation().contains("It is order 42"))

        http("operator/conversations/${chatId()}/next_visitor_message", """{"fail_status": 500}""")
        activity.type("Please add a second one")
        LibraryHost.waitFor { activity.message("Please add a second one")?.status == Message.Status.Failure }
        assertTrue(!standInConversation().contains("Please add a second one"))
        // A failed message's bubble sends it again.
        val list = activity.findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview)
        lateinit var row: View
        // Each pass lays the list out again. If no row holds the text yet, the search falls back
        // to the whole list, and the loop waits until the status icon reads as failed.
        LibraryHost.waitFor {
            activity.rows()
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.texts().any { t -> t.contains("Please add a second one") } } ?: list
            row.first<android.widget.ImageView> { it.id == R.id.siq_message_status_icon }?.contentDescription == activity.getString(R.string.siq_adapter_status_failed)
        }
        (row.first<TextView> { it.text.contains("Please add a second one") }!!.parent as View).performClick()
        LibraryHost.waitFor { activity.message("Please add a second one")?.status == Message.Status.Sent }
        assertTrue(standInConversation().contains("Please add a second one"))
    }

    @Test
    fun operatorJoinTypingAndReplyShowOnTheScreen() {
        val activity = openChatWithOperator("Is anyone there?")
        LibraryHost.waitFor { activity.findViewById<View>(R.id.siq_connected_to_banner)?.visibility == View.VISIBLE }
        // Formatting the connected-to string with an empty name leaves the text around the name.
        // The check expects that text to be a prefix, so the name must come last in the string.
        assertTrue(activity.findViewById<View>(R.id.siq_connected_to_banner).texts().any { it.startsWith(activity.getString(R.string.siq_chat_connected_to, "")) && it.contains("Ann") })
        LibraryHost.waitFor { activity.supportActionBar?.title?.contains("Ann") == true }

        http("operator/conversations/${chatId()}/typing", """{"typing": true}""")
        LibraryHost.waitFor { activity.supportActionBar?.subtitle?.toString() == activity.getString(R.string.livechat_messages_operator_typing) }
        http("operator/conversations/${chatId()}/messages", """{"text": "Yes, I am here"}""")
        LibraryHost.waitFor { activity.shows("Yes, I am here") }
        // The operator's message clears the typing subtitle.
        LibraryHost.waitFor { activity.supportActionBar?.subtitle == null }
    }

    /**
     * The end-chat item has id 2; the menu action below uses the same id.
     */
    private fun ChatActivity.endChatMenuItem() = toolbar.menu.findItem(2)

    /**
     * rows() lays the list out first so its children exist before their view holders are checked.
     */
    private fun ChatActivity.showsInfoLine() = findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview).let { list ->
        rows()
        (0 until list.childCount).any { list.getChildViewHolder(list.getChildAt(it)) is com.zoho.livechat.android.ui.adapters.viewholder.MessageInfoViewHolder }
    }

    /**
     * False when the reopen view is missing or not shown.
     */
    private fun ChatActivity.offersReopen() = findViewById<View>(R.id.siq_reopen_button_text)?.let { it.isShown } == true

    @Test
    fun endingFromTheMenuAsksFirstThenEndsTheChat() {
        val activity = openChatWithOperator("Thanks, that is all")
        // The menu is rebuilt so that it reflects the joined chat before the end item is looked
        // for.
        activity.invalidateOptionsMenu()
        LibraryHost.waitFor { activity.endChatMenuItem() != null }
        assertEquals(activity.getString(R.string.mobilisten_chat_menu_option_end), activity.endChatMenuItem().title.toString())
        activity.toolbar.menu.performIdentifierAction(2, 0)
        LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.window!!.decorView.texts().contains(activity.getString(R.string.livechat_messages_endchat_confirmation)))
        assertTrue(standInConversation().contains("\"status\":\"open\""))
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        LibraryHost.waitFor { standInConversation().contains("\"status\":\"ended\"") }
        // Status 4 is the value the tests here treat as an ended chat.
        LibraryHost.waitFor { activity.fragment()!!.salesIQChat?.status == 4 }
        LibraryHost.waitFor { activity.showsInfoLine() }
        LibraryHost.waitFor { activity.offersReopen() }
        // Rebuilt again: an ended chat must offer no end item.
        activity.invalidateOptionsMenu()
        LibraryHost.waitFor { activity.endChatMenuItem() == null }
    }

    @Test
    fun operatorEndingShowsAnInfoLineAndOffersReopen() {
        val activity = openChatWithOperator("Where is my parcel?")
        http("operator/conversations/${chatId()}/end", "{}")
        LibraryHost.waitFor { activity.fragment()!!.salesIQChat?.status == 4 }
        LibraryHost.waitFor { activity.showsInfoLine() }
        LibraryHost.waitFor { activity.offersReopen() }
        assertEquals(activity.getString(R.string.siq_adapter_reopen), activity.findViewById<android.widget.TextView>(R.id.siq_reopen_button_text).text.toString())
        // isShown is mapped to a visibility constant only so that a failure prints it; while
        // reopen is offered, the input must be hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.siq_msg_input).let { if (it.isShown) View.VISIBLE else View.GONE })
    }

    @Test
    fun theReopenButtonReopensTheChatAndNewMessagesReachIt() {
        val activity = openChatWithOperator("My parcel is late")
        http("operator/conversations/${chatId()}/end", "{}")
        LibraryHost.waitFor { activity.offersReopen() }
        activity.findViewById<View>(R.id.siq_reopen_button_text).performClick()
        LibraryHost.waitFor { activity.findViewById<View>(R.id.siq_msg_input).isShown }
        activity.type("It is still late")
        LibraryHost.waitFor { standInConversation().contains("It is still late") && standInConversation().contains("\"status\":\"waiting\"") }
        http("operator/conversations/${chatId()}/join", """{"name": "Ben"}""")
        LibraryHost.waitFor { activity.fragment()!!.salesIQChat?.status == 2 }
        // After the second join, a new message must reach the same chat id.
        activity.type("Any news?")
        LibraryHost.waitFor { standInConversation().contains("Any news?") }
    }

    @Test
    fun sendingOnAnEndedChatReopensIt() {
        openChatWithOperator("My parcel is lost").finish()
        // A second screen opens on the chat, which is still open at this point.
        val screenOnTheOpenChat = chatScreen()
        http("operator/conversations/${chatId()}/end", "{}")
        LibraryHost.waitFor { screenOnTheOpenChat.get().offersReopen() }
        // The screen is made anew on the ended chat (the device turns): it shows the input, and sending reopens the chat.
        val activity = screenOnTheOpenChat.recreate().get().also { screen = it }
        // The recreated screen must load the chat as ended before anything is sent.
        LibraryHost.waitFor { activity.fragment()?.salesIQChat?.status == 4 }
        activity.type("Any news on it?")
        // Done once the screen shows the message sent, as the visitor sees the chat reopened: the device stores the reopened chat after the stand-in has it
        LibraryHost.waitFor { activity.message("Any news on it?")?.status == Message.Status.Sent }
        // The reopened chat holds the new message and is waiting for an operator again.
        assertTrue(standInConversation().contains("Any news on it?") && standInConversation().contains("\"status\":\"waiting\""))
    }
}
