package com.zoho.livechat.android.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.ExampleHostActivity
import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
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
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** More bot cards: a bot's date and time, media and product and file-upload cards, and its hand-off to an operator. */
@RunWith(RobolectricTestRunner::class)
class BotCardsMoreJobsTest {
    private val application = RuntimeEnvironment.getApplication()
    private lateinit var screen: ActivityController<ChatActivity>
    /**
     * Set by botChat and read by every helper, so each test must call botChat before using them.
     */
    private lateinit var chatId: String
    /**
     * nanoTime gives each test instance its own acknowledgement key, so getChat(key) finds the
     * chat that this test's trigger started.
     */
    private val key = "bot-cards-" + System.nanoTime()

    @Before
    fun startHost() {
        LibraryHost.start(application)
    }

    @After
    fun closeChatScreen() {
        // A screen exists only if the test reached botChat; the isInitialized check keeps teardown
        // from throwing on an unset lateinit.
        if (::screen.isInitialized) screen.pause().stop().destroy()
    }

    /**
     * GETs the path, or POSTs body as raw bytes, and returns the response text. For codes of 400
     * and up it reads the error stream, because inputStream would throw an IOException there.
     */
    private fun standIn(path: String, body: String? = null): String {
        val connection = URL(LibraryHost.standIn.baseUrl() + path).openConnection() as HttpURLConnection
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return (if (connection.responseCode < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
    }

    /** The chat screen is open when a page trigger starts a bot chat for the visitor. */
    private fun botChat(): ChatActivity {
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        ZohoSalesIQ.Chat.show()
        screen = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(host.get()).nextStartedActivity).setup()
        val activity = screen.get()
        LibraryHost.waitForChatScreen(activity)
        // The trigger carries the acknowledgement key, which is how the new chat is looked up
        // again through getChat(key).
        standIn("visitor/v2/${LiveChatUtil.getScreenName()}/visitors/${LiveChatUtil.getAnnonID()}/trigger", """{"acknowledgement_key":"$key"}""")
        LibraryHost.waitFor { LiveChatUtil.getChat(key)?.status == 2 }
        // The screen learns the new status from a broadcast; a card that comes before it only shows.
        LibraryHost.waitFor { (activity.findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview).adapter as? MessagesAdapter)?.salesIQChat?.status == 2 }
        // Read only after the waits, so the chat is known to exist; the !! fails the test
        // otherwise.
        chatId = LiveChatUtil.getChat(key)!!.rchatid
        return activity
    }

    /** The bot sends [card] with [text]; the screen shows the text. */
    private fun ChatActivity.botSends(text: String, card: String) {
        // Waiting until the text shows ensures the card's row is bound before a test touches its
        // views.
        standIn("operator/conversations/$chatId/messages", """{"text":"$text","card":$card}""")
        LibraryHost.waitFor { visible(text) != null }
    }

    /** The visitor's answer reached the stand-in. */
    private fun answered(text: String) = LibraryHost.waitFor { standIn("operator/conversations/$chatId").contains("\"text\":\"$text\"") }

    /** The view of the message list (laid out first) whose text is [text], or with [id]. */
    private fun ChatActivity.visible(text: String? = null, id: Int = View.NO_ID): View? {
        val list = findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // A null text or NO_ID switches that filter off, so visible(id = ...) matches by id alone
        // and visible(text) matches by text alone; the first match in depth-first order wins.
        return list.find { (text == null || (it as? TextView)?.text?.toString() == text) && (id == View.NO_ID || it.id == id) }
    }

    /**
     * Tests the view before its children and returns the first depth-first match. Unlike a typed
     * search, it accepts any View.
     */
    private fun View.find(predicate: (View) -> Boolean): View? {
        if (predicate(this)) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(predicate)?.let { return it }
        return null
    }

    /** Date and time: a calendar card answered with a date in a chosen time zone, then a timeslots card with a slot. */
    @Test
    fun dateAndTimeCardsAreAnswered() {
        val activity = botChat()
        activity.botSends("When shall we call?", """{"input_card":{"type":"calendar","time_zone":true}}""")
        // Tapping the time text opens the time zone picker dialog that is read next.
        activity.visible(id = R.id.siq_calendar_timetextview)!!.performClick()
        val picker = ShadowDialog.getLatestDialog()
        // The dialog's list gets its own layout pass, because its rows are bound only once it is
        // measured.
        val zones = picker.findViewById<RecyclerView>(R.id.siq_timezone_list).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        // The title of row 1 is read before the click, so the expected answer uses whatever zone
        // the list shows in that row.
        val zone = zones.getChildAt(1).findViewById<TextView>(R.id.siq_tz_title).text.toString()
        zones.getChildAt(1).performClick()
        // Tapping the choose-date text opens a DatePickerDialog.
        activity.visible(activity.getString(R.string.siq_widget_choose_date))!!.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2026, 11, 24) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // DatePicker months count from zero, so the 11 set above becomes month 12 in the answer,
        // followed by the chosen zone in parentheses.
        answered("2026-12-24 ($zone)")

        // One slot date with two times; the test taps the row holding 10:30.
        activity.botSends("Pick a slot", """{"input_card":{"type":"timeslots","slots":[{"date":"Mon 21 Dec","times":["09:00","10:30"]}]}}""")
        (activity.visible("10:30")!!.parent as View).performClick()
        // The answer joins the slot's date and time with a space.
        answered("Mon 21 Dec 10:30")
    }

    /** Media and product: an image card opens full screen, and the image, product and location cards are answered. */
    @Test
    fun mediaAndProductCardsAreAnswered() {
        val activity = botChat()
        val image = LibraryHost.standIn.baseUrl() + "shop.png"
        activity.botSends("Our new shop", """{"display_card":{"type":"image","image":"$image","title":"Shop","actions":["Looks good"]}}""")
        // A tap on the card image starts ViewBotCardImageActivity; nextStartedActivity takes that
        // intent off Robolectric's queue.
        activity.visible(id = R.id.siq_chat_card_image)!!.performClick()
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(ViewBotCardImageActivity::class.java.name, viewer.component?.className)
        // The full-screen viewer receives the image URL unchanged in the IMAGEURI extra.
        assertEquals(image, viewer.getStringExtra("IMAGEURI"))
        activity.visible("Looks good")!!.performClick()
        answered("Looks good")

        // Three elements, of which only p1 and p2 have an image.
        activity.botSends("Our lamp", """{"display_card":{"type":"single-product","title":"Desk lamp","elements":[{"id":"p0"},{"id":"p1","image":"$image"},{"id":"p2","image":"$image"}],"actions":["Add to cart"]}}""")
        // The test expects two dots, which matches the two elements that have an image.
        assertEquals(2, (activity.visible(id = R.id.scrollingIndicator) as com.zoho.commons.PagerScrollingIndicator).dotCount)
        (activity.visible(id = R.id.siq_chat_card_images_list) as RecyclerView).getChildAt(0).performClick()
        // The first image row belongs to p1, the first element with an image, not to p0.
        assertEquals("p1", shadowOf(activity).nextStartedActivity.getStringExtra("id"))
        activity.visible("Add to cart")!!.performClick()
        answered("Add to cart")

        // Only the green mug has a subtitle, so both the title and the subtitle are checked on
        // that one.
        activity.botSends("Our mugs", """{"display_card":{"type":"multiple-product","products":[{"title":"Blue mug","actions":["Buy"]},{"title":"Green mug","subtitle":"12 USD","actions":["Buy"]}]}}""")
        assertTrue(activity.visible("Green mug") != null && activity.visible("12 USD") != null)
        // Both products have a Buy button, so the search is limited to the parent of the Blue mug
        // title, which taps that product's own button.
        activity.visible("Blue mug")!!.let { (it.parent as View).find { label -> (label as? TextView)?.text == "Buy" } }!!.performClick()
        // The answer names the action and then the product title, joined by a colon.
        answered("Buy: Blue mug")

        activity.botSends("Where are you?", """{"input_card":{"type":"location","places":[{"title":"Main Street 1","address":"Springfield"}]}}""")
        // Tapping the choose-place text opens the list of places.
        activity.visible(activity.getString(R.string.siq_widget_choose_place))!!.performClick()
        activity.visible("Main Street 1")!!.performClick()
        // The answer is the place title and its address, joined by a comma.
        answered("Main Street 1, Springfield")
    }

    /** The file-upload card: too few and too many files are refused with their dialogs; two files reach the stand-in. */
    @Test
    fun fileUploadCardKeepsItsFileCountLimits() {
        // The documents picker gives file uris.
        val files = (1..4).map { i -> android.net.Uri.fromFile(File(application.filesDir, "doc$i.pdf").apply { writeBytes(ByteArray(100 * i) { 7 }) }) }
        val activity = botChat()
        // The limits are 2 to 3 files and only pdf is allowed; all four files made above are pdf,
        // so only the count decides.
        activity.botSends("Upload your documents", """{"input_card":{"type":"file","minimum_limit":2,"maximum_limit":3,"allowed_file_extensions":["pdf"]}}""")

        // Answers the next GET_CONTENT request with count files. For example, pick(4) returns
        // files 1 through 4 and pick(2) returns files 1 and 2.
        fun pick(count: Int) {
            var picker: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
            LibraryHost.waitFor {
                // Pops started-for-result intents until one is a GET_CONTENT; picker ?: keeps the
                // first hit, so later polls do not pop further intents.
                picker = picker ?: generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.intent.action == Intent.ACTION_GET_CONTENT }
                picker != null
            }
            // The empty string is the clip's label; files[0] is the first item, and the next count
            // - 1 files are added after it.
            val result = Intent().apply { clipData = ClipData.newRawUri("", files[0]).also { clip -> files.drop(1).take(count - 1).forEach { clip.addItem(ClipData.Item(it)) } } }
            // A single file comes back through setData, so the one-file case takes the data path
            // and not clipData.
            shadowOf(activity).receiveResult(picker!!.intent, Activity.RESULT_OK, if (count == 1) Intent().setData(files[0]) else result)
        }
        fun limitDialogSays(text: String) {
            LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            assertEquals(text, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            // Confirming the limit dialog opens the picker again, which gives the next pick a
            // request to answer.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()   // picks again
        }
        // The upload button sends the first GET_CONTENT request.
        activity.visible(id = R.id.siq_bot_file_upload_button_view)!!.performClick()
        // One file, below the minimum of 2.
        pick(1)
        limitDialogSays(String.format(activity.getString(R.string.mobilisten_minimum_file_selection_limit_error), 2))
        // Four files, above the maximum of 3.
        pick(4)
        limitDialogSays(String.format(activity.getString(R.string.mobilisten_maximum_file_selection_limit_error), 3))
        // Two files, within the limits.
        pick(2)
        // Counts the file objects in the conversation JSON; exactly two shows that both files
        // arrived and that the refused picks sent none.
        LibraryHost.waitFor { Regex("\"file\":\\{").findAll(standIn("operator/conversations/$chatId")).count() == 2 }
    }

    /** Hand-off: the bot offers an operator; the visitor accepts on the banner, the chat waits, and an operator takes it. */
    @Test
    fun botHandsTheChatToAnOperator() {
        val activity = botChat()
        // can_handoff together with a handoff configuration makes the screen show a banner with
        // the configured text.
        activity.botSends("I can't answer that", """{"can_handoff":true,"handoff_configuration":{"text":"Talk to a person?","acknowledgement":"Yes, please"}}""")
        val banner = activity.findViewById<View>(R.id.siq_transfer_operator_layout)
        // The banner appears asynchronously, so its visibility is polled.
        LibraryHost.waitFor { banner.visibility == View.VISIBLE }
        assertEquals("Talk to a person?", activity.findViewById<TextView>(R.id.siq_transfer_content).text.toString())
        // Accepting on the banner is what moves the conversation to waiting on the server.
        activity.findViewById<View>(R.id.siq_transfer_yes).performClick()
        LibraryHost.waitFor { standIn("operator/conversations/$chatId").contains("\"status\":\"waiting\"") }
        // The screen shows the chat waiting for an operator once the library has stored the hand-off.
        LibraryHost.waitFor { (activity.findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview).adapter as? MessagesAdapter)?.salesIQChat?.status == 1 }
        // The banner is hidden once the visitor has accepted.
        assertEquals(View.GONE, banner.visibility)
        standIn("operator/conversations/$chatId/join", """{"name":"Olivia"}""")
        // isBotAttender being false shows that a person now attends the chat, which the status
        // alone would not show.
        LibraryHost.waitFor { LiveChatUtil.getChat(key)?.let { it.status == 2 && !it.isBotAttender } == true }
        standIn("operator/conversations/$chatId/messages", """{"text":"Hi, Olivia here"}""")
        // The operator's message reaching the screen confirms that the handed-off chat still
        // delivers messages.
        LibraryHost.waitFor { activity.visible("Hi, Olivia here") != null }
        // The banner stays hidden after the operator joins.
        assertEquals(View.GONE, banner.visibility)
    }
}
