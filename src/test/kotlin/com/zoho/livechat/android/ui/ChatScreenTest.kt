package com.zoho.livechat.android.ui

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.ExampleHostActivity
import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.R
import com.zoho.livechat.android.chooseDepartment
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.salesiqembed.ZohoSalesIQ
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

/** The chat screen as its user sees it, against the chat service stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() {
        LibraryHost.start(application)
    }

    /** The host calls Chat.show(); the chat screen starts from the intent it sent. */
    private fun openChatScreen(): ActivityController<ChatActivity> {
        // The intent is taken from the host's shadow, so the screen starts from exactly what
        // show() launched.
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        ZohoSalesIQ.Chat.show()
        val intent: Intent = shadowOf(host.get()).nextStartedActivity
        // Fails early if show() launched anything other than ChatActivity.
        assertEquals(ChatActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
    }

    @Test
    fun showOpensAnEmptyChatReadyForTheFirstMessage() {
        val screen = openChatScreen()
        val activity = screen.get()
        LibraryHost.waitForChatScreen(activity)
        val input = activity.findViewById<View>(R.id.siq_msg_input)
        assertEquals(View.VISIBLE, input.visibility)
        assertTrue(input.isEnabled)
        // A missing adapter counts as zero items.
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview).adapter?.itemCount ?: 0)
        // Laid out at phone size, each control a person can tap has a size, and each shown word or picture is there.
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // Skips views that are not shown, along with their subtrees. A clickable view must have a
        // size, a sized ImageView must hold a drawable, and a sized TextView needs text or a hint,
        // so the empty input passes on its hint.
        fun View.check() {
            if (!isShown) return
            if (hasOnClickListeners()) assertTrue("$this has no size", width > 0 && height > 0)
            if (width > 0 && height > 0 && this is android.widget.ImageView) assertTrue("$this shows no picture", drawable != null)
            if (width > 0 && height > 0 && this is android.widget.TextView) assertTrue("$this shows no word", !text.isNullOrBlank() || !hint.isNullOrBlank())
            if (this is android.view.ViewGroup) (0 until childCount).forEach { getChildAt(it).check() }
        }
        root.check()
    }

    /**
     * Waits for the send view's listener before clicking, because a click without one would send
     * nothing.
     */
    private fun ChatActivity.type(text: String) {
        findViewById<android.widget.EditText>(R.id.siq_msg_input).setText(text)
        val send = findViewById<View>(R.id.siq_send_layout)
        LibraryHost.waitFor { send.hasOnClickListeners() }
        send.performClick()
    }

    /** The conversation the stand-in holds for this visitor's latest chat, as JSON text. */
    private fun standInConversation(): String? {
        // Returns null until a conversation with a server id exists, so a poll reads that as not
        // yet done.
        val chat = com.zoho.livechat.android.provider.CursorUtility.getConversations().firstOrNull()?.rchatid ?: return null
        // readText makes a plain GET; an error response throws here and does not return text.
        return java.net.URL(LibraryHost.standIn.baseUrl() + "operator/conversations/" + chat).readText()
    }

    @Test
    fun firstMessageStartsAConversationThatWaitsForAnOperator() {
        val activity = openChatScreen().get()
        LibraryHost.waitForChatScreen(activity)
        activity.type("Where is my order?")
        // Picked after sending, because sending is what opens the department choice.
        chooseDepartment(0)
        LibraryHost.waitFor { standInConversation()?.contains("Where is my order?") == true }
        // Checked only after the message arrived, so the status belongs to the conversation that
        // holds it.
        assertTrue(standInConversation()!!.contains("\"status\":\"waiting\""))
        val list = activity.findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview)
        // The sent text must also appear in a shown row, not only on the server.
        LibraryHost.waitFor { "Where is my order?" in shownTexts(list) }
        // Prints what the visitor would read, as a record in the test output.
        println("The chat screen shows: " + shownTexts(list))
    }

    /** The texts of the message rows on screen, as the visitor reads them. */
    private fun shownTexts(list: RecyclerView): List<String> {
        // Laying the list out binds its rows, which the walk below reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Keeps only the non-blank texts of shown TextViews, in tree order; any other view that is
        // not a group adds nothing.
        fun View.texts(): List<String> = when (this) {
            is android.widget.TextView -> listOfNotNull(text?.toString()?.takeIf { it.isNotBlank() && isShown })
            is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
            else -> emptyList()
        }
        return list.texts()
    }
}
