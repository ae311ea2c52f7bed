/*
 * Drives the chat screen under Robolectric against the local HTTP server behind
 * LibraryHost.standIn, and checks that bot cards sent from the operator side are answered on the
 * screen. Setup opens ChatActivity from the intent the host activity started, sends a first
 * message and picks the first department. It then joins a bot operator and waits until both the
 * stored conversation and the messages adapter report status 2. Each test posts a card with
 * sendCard, finds the card's views with inList, acts on them, and polls visitorTexts until the
 * answer reaches the server. chatId is set during setup and read by every helper.
 */
package com.zoho.livechat.android.ui

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.zoho.livechat.android.ExampleHostActivity
import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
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
import java.net.HttpURLConnection
import java.net.URL

/** Bot cards: the stand-in's operator sends a card, the visitor answers on the card, the answer reaches the stand-in. */
@RunWith(RobolectricTestRunner::class)
class BotCardsJobsTest {
    /**
     * Kept as a controller so that teardown can take the activity through pause, stop and destroy.
     */
    private lateinit var screen: ActivityController<ChatActivity>
    /**
     * Server-side id (rchatid) of the conversation that setup started; every card path and answer
     * path is built from it.
     */
    private lateinit var chatId: String

    /**
     * Each step waits on the one before it: the send view gets its listener only once the screen
     * is ready, the department dialog appears only after sending, and the conversation id exists
     * only once the server holds the first message.
     */
    @Before
    fun startChatWithOperator() {
        LibraryHost.start(RuntimeEnvironment.getApplication())
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        ZohoSalesIQ.Chat.show()
        screen = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(host.get()).nextStartedActivity).setup()
        LibraryHost.waitForChatScreen(screen.get())
        screen.get().findViewById<EditText>(R.id.siq_msg_input).setText("Hello bot")
        // Polls for the click listener before clicking, because a click on a view without a
        // listener sends nothing.
        screen.get().findViewById<View>(R.id.siq_send_layout).let { send -> LibraryHost.waitFor { send.hasOnClickListeners() }; send.performClick() }
        LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The predicate accepts every view, so this takes the first ListView anywhere in the
        // dialog's window; the !! fails setup if there is none.
        val departments = (ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup).find<ListView> { true }!!
        // performItemClick needs a row view, so one is built from the adapter for position 0; this
        // picks the first department.
        departments.performItemClick(departments.adapter.getView(0, null, departments), 0, departments.adapter.getItemId(0))
        // firstOrNull and the safe calls make the poll yield false instead of throwing while no
        // conversation or server id exists yet.
        LibraryHost.waitFor { CursorUtility.getConversations().firstOrNull()?.rchatid?.let { visitorTexts(it).contains("Hello bot") } == true }
        chatId = CursorUtility.getConversations().first().rchatid!!
        // Joins an operator named Bot on the server; the next waits last until the library's
        // stored chat reflects the join.
        standIn("operator/conversations/$chatId/join", """{"name":"Bot"}""")
        LibraryHost.waitFor { CursorUtility.getConversations().firstOrNull()?.status == 2 }
        // The screen learns the new status from a broadcast; a card that comes before it only shows.
        LibraryHost.waitFor { (screen.get().findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview).adapter as? MessagesAdapter)?.salesIQChat?.status == 2 }
    }

    @After
    fun closeChatScreen() {
        // Ends the activity's lifecycle after each test.
        screen.pause().stop().destroy()
    }

    /**
     * Sends a GET to the path, or a JSON POST when body is given, and returns the response text.
     * For codes of 400 and up it reads the error stream, because inputStream throws an IOException
     * for those codes; failures therefore come back as text.
     */
    private fun standIn(path: String, body: String? = null): String {
        val connection = URL(LibraryHost.standIn.baseUrl() + path).openConnection() as HttpURLConnection
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return (if (connection.responseCode < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
    }

    /** The texts of the visitor's messages that the stand-in holds. */
    private fun visitorTexts(chatId: String): List<String> =
        JsonParser.parseString(standIn("operator/conversations/$chatId")).asJsonObject.getAsJsonObject("data").getAsJsonArray("messages")
            .map { it.asJsonObject }.filter { it.get("sender").asString == "visitor" }.mapNotNull { it.get("text")?.takeIf { t -> !t.isJsonNull }?.asString }

    /**
     * Yields the view itself and then each child's subtree in order, so the walk is a lazy
     * depth-first pre-order; find stops at the first match.
     */
    private fun View.tree(): Sequence<View> =
        sequenceOf(this) + (if (this is ViewGroup) (0 until childCount).asSequence().flatMap { getChildAt(it).tree() } else emptySequence())

    /**
     * filterIsInstance drops views that are not T before the predicate runs, so the predicate only
     * ever sees T; returns null when nothing matches.
     */
    private inline fun <reified T : View> View.find(crossinline predicate: (T) -> Boolean): T? = tree().filterIsInstance<T>().firstOrNull { predicate(it) }

    /** The view of the message list that [predicate] picks, once the list is laid out. */
    private inline fun <reified T : View> inList(crossinline predicate: (T) -> Boolean): T? {
        val list = screen.get().findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview)
        // A RecyclerView binds and attaches rows only when it is measured and laid out, so this
        // fixed phone-size pass is what makes the card rows exist for the search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.find(predicate)
    }

    /**
     * card goes in as raw JSON, while text sits inside quotes without escaping, so text must hold
     * no quote or backslash.
     */
    private fun sendCard(text: String, card: String) = standIn("operator/conversations/$chatId/messages", """{"text":"$text","card":$card}""")

    /**
     * contains on the list compares whole texts, so the answer must equal a visitor message
     * exactly.
     */
    private fun answerShowsAt(answer: String) = LibraryHost.waitFor { visitorTexts(chatId).contains(answer) }

    /** Choice cards: a selection card shows its options; the tapped option is the visitor's answer. */
    @Test
    fun selectionCardAnswersWithTheTappedOption() {
        // Pro is the second option, so an answer of Pro shows that the tapped option is sent and
        // not the first one.
        sendCard("Which plan?", """{"input_card":{"type":"select","options":["Basic","Pro"]}}""")
        // The card arrives asynchronously, so this polls until the Pro option is bound before
        // clicking it.
        LibraryHost.waitFor { inList<TextView> { it.text.toString() == "Pro" } != null }
        inList<TextView> { it.text.toString() == "Pro" }!!.performClick()
        answerShowsAt("Pro")
    }

    /** Input cards: a value the card's validation refuses shows its error and is not sent; a valid one is sent. */
    @Test
    fun emailCardRefusesAnInvalidValueAndSendsAValidOne() {
        // The validation block supplies the error text that the screen is expected to show.
        sendCard("Your email?", """{"input_card":{"type":"email"},"display_card":{"validation":{"type":"email","error":"That is no email"}}}""")
        LibraryHost.waitFor { inList<EditText> { it.id == R.id.siq_chat_card_input_email_edittext } != null }
        // Looks both views up afresh on each call, so each attempt acts on the row as it is
        // currently laid out.
        val send = { value: String ->
            inList<EditText> { it.id == R.id.siq_chat_card_input_email_edittext }!!.setText(value)
            inList<View> { it.id == R.id.siq_chat_card_input_send_button }!!.performClick()
        }
        // A value with no @, which the test expects the card to refuse.
        send("ann-at-example")
        val error = inList<TextView> { it.id == R.id.siq_chat_card_input_errorview }!!
        // Comparing a pair checks visibility and text in one assertion, and a failure message
        // shows both.
        assertEquals(View.VISIBLE to "That is no email", error.visibility to error.text.toString())
        send("ann@example.com")
        answerShowsAt("ann@example.com")
        // Checked only after the valid answer arrived, so the refused value had all that time to
        // reach the server.
        assertTrue(visitorTexts(chatId).none { it == "ann-at-example" })
    }

    /** Rating cards: a star card shows its stars; the tapped star's count is the visitor's answer. */
    @Test
    fun starRatingCardAnswersWithTheTappedStar() {
        // maximum_limit 5 asks for five stars; the wait also requires isShown, because the star
        // view can exist before it is visible.
        sendCard("Rate us", """{"input_card":{"type":"star-rating","maximum_limit":5}}""")
        LibraryHost.waitFor { inList<View> { it.id == R.id.siq_star_4 && it.isShown } != null }
        inList<View> { it.id == R.id.siq_star_4 }!!.performClick()
        // The expected answer is the tapped count, 4, followed by a star sign.
        answerShowsAt("4 ★")
    }
}
