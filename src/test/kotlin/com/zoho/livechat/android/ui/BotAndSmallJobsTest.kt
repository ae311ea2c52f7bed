package com.zoho.livechat.android.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.zoho.livechat.android.ExampleHostActivity
import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The chat screen's bot trigger and smaller jobs (rating, request log, translation consent, network state), against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class BotAndSmallJobsTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * Set only by openChatScreen; tests that never call it leave it uninitialized.
     */
    private lateinit var screen: org.robolectric.android.controller.ActivityController<ChatActivity>

    @Before
    fun startHost() {
        LibraryHost.start(application)
    }

    /** The chat screen goes away after each test, so the library no longer counts as open for the tests after it. */
    @org.junit.After
    fun closeChatScreen() {
        // The isInitialized check skips teardown when no screen was opened, since reading screen
        // then would throw.
        if (::screen.isInitialized) screen.pause().stop().destroy()
    }

    private fun openChatScreen(): ChatActivity {
        // A host activity must exist for show() to start the chat from. The intent it starts is
        // taken from the shadow and used to build the real ChatActivity.
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        ZohoSalesIQ.Chat.show()
        val intent: Intent = shadowOf(host.get()).nextStartedActivity
        screen = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        val activity = screen.get()
        // The method returns only after LibraryHost.waitForChatScreen has let the screen finish
        // its setup.
        LibraryHost.waitForChatScreen(activity)
        return activity
    }

    private fun ChatActivity.type(text: String) {
        findViewById<EditText>(R.id.siq_msg_input).setText(text)
        val send = findViewById<View>(R.id.siq_send_layout)
        // The send button's click listener is attached after the screen loads, and a click before
        // that would do nothing, so the method waits for the listener.
        LibraryHost.waitFor { send.hasOnClickListeners() }
        send.performClick()
    }

    private fun chooseFirstDepartment() {
        LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The department picker's list is the first ListView found under the dialog's decor view.
        val list = (ShadowDialog.getLatestDialog().window!!.decorView as android.view.ViewGroup).find<android.widget.ListView>()!!
        // Clicks row 0 the way a user would, passing the row's view and id from the adapter.
        list.performItemClick(list.adapter.getView(0, null, list), 0, list.adapter.getItemId(0))
    }

    /**
     * A typed front end to findOf; with the default predicate, any view of type T matches.
     */
    private inline fun <reified T : View> View.find(noinline predicate: (T) -> Boolean = { true }): T? =
        findOf(T::class.java) { predicate(it as T) } as T?

    private fun View.findOf(type: Class<*>, predicate: (View) -> Boolean): View? {
        // The search is depth-first, parent before children. The view itself is tested first, then
        // each child subtree in order, and the first match anywhere wins. It returns null when
        // nothing matches.
        if (type.isInstance(this) && predicate(this)) return this
        if (this is android.view.ViewGroup) for (i in 0 until childCount) getChildAt(i).findOf(type, predicate)?.let { return it }
        return null
    }

    /**
     * Gives the service chat id of the first stored conversation, or null until the service has
     * assigned one.
     */
    private fun serviceChatId(): String? = CursorUtility.getConversations().firstOrNull()?.rchatid

    private fun standIn(path: String, body: String? = null): String {
        val connection = URL(LibraryHost.standIn.baseUrl() + path).openConnection() as HttpURLConnection
        // With no body the request stays a GET; with a body it becomes a JSON POST.
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // Replies of 400 and above are read from errorStream, so a failing route returns its text
        // instead of throwing.
        return (if (connection.responseCode < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
    }

    /** A chat the visitor started and an operator took. */
    private fun chatWithOperator(question: String): Pair<ChatActivity, String> {
        val activity = openChatScreen()
        activity.type(question)
        chooseFirstDepartment()
        // serviceChatId is re-read on each round. The condition holds once the id exists and the
        // service transcript already contains the question.
        LibraryHost.waitFor { serviceChatId() != null && standIn("operator/conversations/${serviceChatId()}").contains(question) }
        val chatId = serviceChatId()!!
        // The operator joins with a name and an email. The wait below ends when that name reaches
        // the action bar title.
        standIn("operator/conversations/$chatId/join", """{"name":"Olivia","email":"olivia@example.com"}""")
        LibraryHost.waitFor { activity.supportActionBar?.title?.contains("Olivia") == true }   // the visitor sees who joined
        return activity to chatId
    }

    private fun ChatActivity.messageList(): RecyclerView = findViewById(R.id.siq_chatmessagesrecylerview)

    private fun ChatActivity.findInList(id: Int): View? {
        val list = messageList()
        // The list is measured and laid out at 1080 by 1920 on every call, so rows for messages
        // that arrived since the last call are bound before the search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Returns the first view in the list's tree whose id matches, or null.
        return list.find<View> { it.id == id }
    }

    private fun ChatActivity.listText(): String {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view is android.widget.TextView) texts += view.text.toString()
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        // Called for the layout it performs; the result is ignored.
        findInList(View.NO_ID)
        collect(messageList())
        // Collects every TextView under the list, parent before children, one per line, so a
        // contains check finds a message whatever row type holds it.
        return texts.joinToString("\n")
    }

    /** The chat ends, the visitor taps the rating card, rates and comments; the stand-in has it and the card goes. */
    @Test
    fun ratingCardSendsTheRatingAndGoes() {
        val (activity, chatId) = chatWithOperator("Rate me later")
        // The operator ends the chat with an empty JSON body.
        standIn("operator/conversations/$chatId/end", "{}")
        LibraryHost.waitFor { activity.findInList(R.id.siq_feedback_button_text) != null }
        activity.findInList(R.id.siq_feedback_button_text)!!.performClick()
        LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        // Laid out at phone size, the sheet reads as a person sees it: heading, three choices with their labels, submit.
        val content = sheet.findViewById<View>(R.id.siq_chat_feedback_parent)
        // AT_MOST lets the sheet take its own natural height, up to 1920. The layout then uses
        // exactly that measured height.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        content.layout(0, 0, 1080, content.measuredHeight)
        fun text(id: Int) = sheet.findViewById<android.widget.TextView>(id).text.toString()
        assertEquals(activity.getString(R.string.siq_feedback_heading), text(R.id.siq_chat_feedback_heading))
        assertEquals(activity.getString(R.string.siq_feedback_happy), text(R.id.siq_rating_happy_text))
        assertEquals(activity.getString(R.string.siq_feedback_submit), text(R.id.siq_chat_feedback_submit_text))
        val happy = sheet.findViewById<View>(R.id.siq_rating_happy_parent)
        // Nonzero sizes show that the happy choice and its icon take up room once laid out.
        assertTrue(happy.width > 0 && sheet.findViewById<View>(R.id.siq_rating_happy).height > 0)
        happy.performClick()
        assertTrue(happy.isSelected)
        sheet.findViewById<EditText>(R.id.siq_chat_feedback_edittext).setText("Quick and kind")
        sheet.findViewById<View>(R.id.siq_chat_feedback_submit_text).performClick()
        LibraryHost.waitFor { standIn("operator/conversations/$chatId").contains("Quick and kind") }
        // The transcript also names the chosen rating, "happy".
        assertTrue(standIn("operator/conversations/$chatId").contains("happy"))
        // Once the rating is in, the card leaves the list.
        LibraryHost.waitFor { activity.findInList(R.id.siq_feedback_button_text) == null }
    }

    /** The visitor ends the chat from the menu: the rating card comes, as after the operator's end. */
    @Test
    fun endingFromTheMenuBringsTheRatingCard() {
        val (activity, chatId) = chatWithOperator("That is all, thanks")
        // Rebuilding the options menu makes item id 2 appear. That is the item this test uses to
        // end the chat.
        activity.invalidateOptionsMenu()
        LibraryHost.waitFor { activity.toolbar.menu.findItem(2) != null }
        activity.toolbar.menu.performIdentifierAction(2, 0)
        LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The service transcript must show the chat's status as ended.
        LibraryHost.waitFor { standIn("operator/conversations/$chatId").contains("\"status\":\"ended\"") }
        LibraryHost.waitFor { activity.findInList(R.id.siq_feedback_button_text) != null }
    }

    /** A trigger for this visitor starts a bot chat; the open chat screen shows the bot's first message. */
    @Test
    fun triggeredBotChatOpensWithTheBotsFirstMessage() {
        val activity = openChatScreen()
        val uvid = LiveChatUtil.getAnnonID()
        val screenName = LiveChatUtil.getScreenName()
        // The trigger call carries its own acknowledgement key, so the local chat can be looked up
        // by that key below. The answer must mention a chat id that starts with "chat-".
        val answer = standIn("visitor/v2/$screenName/visitors/$uvid/trigger", """{"acknowledgement_key":"trigger-ack-1"}""")
        assertTrue(answer, answer.contains("chat-"))
        LibraryHost.waitFor { LiveChatUtil.getChat("trigger-ack-1") != null }
        val bot = standIn("operator/conversations/" + LiveChatUtil.getChat("trigger-ack-1")!!.rchatid)
        // Takes the first "text" value in the transcript JSON as the bot's first message. The
        // pattern stops at the first double quote, so it only captures a text that contains no
        // quotes.
        val firstMessage = Regex("\"text\":\"([^\"]+)\"").find(bot)!!.groupValues[1]
        LibraryHost.waitFor { activity.listText().contains(firstMessage) }
    }

    /** With a widget-interaction bot in the app's settings, Chat.show() triggers that bot's chat and shows its first message. */
    @Test
    fun openingTheChatStartsTheWidgetInteractionBotsChat() {
        // The original bots and departments are read from the stub settings file first, so the
        // finally block can put them back for later tests.
        val settings = JsonParser.parseString(File("stubs/app-settings.json").readText()).asJsonObject
        LibraryHost.standIn.setSetting("bots", JsonParser.parseString("""[{"id": "bot-2", "name": "Welcome Bot", "trigger": "widget_interaction", "first_message": "Welcome! Ask me anything."}]"""))
        LibraryHost.standIn.setSetting("departments", JsonParser.parseString("""[{"id": "dep-1", "name": "Sales"}]"""))
        try {
            // The library is started again so it loads the settings that were just changed.
            LibraryHost.start(application)
            val activity = openChatScreen()
            LibraryHost.waitFor { activity.listText().contains("Welcome! Ask me anything.") }
        } finally {
            LibraryHost.standIn.setSetting("bots", settings.get("bots"))
            LibraryHost.standIn.setSetting("departments", settings.get("departments"))
        }
    }

    /** The operator asks for the app's log; the visitor agrees on the card; the stand-in receives the log. */
    @Test
    fun requestedLogReachesTheOperator() {
        val (activity, chatId) = chatWithOperator("My app crashes")
        // The line is written to the library's log before the request, so it must appear in the
        // uploaded file.
        LiveChatUtil.log("host app: checkout screen failed to load")
        standIn("operator/conversations/$chatId/request_log", "{}")
        LibraryHost.waitFor { activity.findInList(R.id.siq_log_button) != null }
        activity.findInList(R.id.siq_log_button)!!.performClick()
        LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The log goes up as a file message; its content is the log.
        val fileMessage = Regex("\"message_id\":\"(msg-[0-9]+)\"[^}]*\"file\":\\{")
        LibraryHost.waitFor { fileMessage.containsMatchIn(standIn("operator/conversations/$chatId")) }
        val messageId = fileMessage.find(standIn("operator/conversations/$chatId"))!!.groupValues[1]
        // The file route returns the log as Base64 under data.content, which is decoded to a
        // string for the check.
        val content = String(java.util.Base64.getDecoder().decode(com.google.gson.JsonParser.parseString(standIn("operator/files/$messageId")).asJsonObject.getAsJsonObject("data").get("content").asString))
        assertTrue(content, content.contains("checkout screen failed to load"))
    }

    /** A translated operator message asks for consent; the visitor's answer reaches the stand-in. */
    @Test
    fun translatedMessageAsksForTranslationConsent() {
        val (_, chatId) = chatWithOperator("Hola")
        standIn("operator/conversations/$chatId/messages", """{"text":"Hello, how can I help?","translated":true}""")
        // Waits for an AlertDialog in particular, since the latest dialog could be of another
        // kind.
        LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The negative button declines, and the transcript then records consent as false.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        LibraryHost.waitFor { standIn("operator/conversations/$chatId").contains("\"consent\":false") }
    }

    private fun setOnline(online: Boolean) {
        val connectivity = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val state = if (online) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        // Wi-Fi network info in the CONNECTED or DISCONNECTED state becomes the active network.
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, if (online) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED)
        )
        // The connectivity broadcast tells the library's receivers to read the state set above.
        @Suppress("DEPRECATION")
        application.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /** Offline shows the banner; back online it goes and the messages sent meanwhile show. */
    @Test
    fun noInternetBannerAndResyncOnReconnection() {
        val (activity, chatId) = chatWithOperator("Are you there?")
        val banner = activity.findViewById<View>(R.id.siq_noInternet_layout)
        setOnline(false)
        LibraryHost.waitFor { banner.visibility == View.VISIBLE }
        standIn("operator/conversations/$chatId/messages", """{"text":"Sent while you were offline"}""")
        // A short real pause between the operator's message and reconnecting.
        Thread.sleep(300)
        setOnline(true)
        LibraryHost.waitFor { banner.visibility == View.GONE }
        LibraryHost.waitFor { activity.listText().contains("Sent while you were offline") }
        // After the resync the banner is still gone.
        assertEquals(View.GONE, banner.visibility)
    }

    /** The rating card of a chat ended more than a day ago has expired: opening the chat removes it. */
    @Test
    fun expiredRatingCardIsRemovedWhenTheEndedChatOpens() {
        // Started again, although @Before has already done so.
        LibraryHost.start(application)
        // A stored chat with status 4; its messages live under chat-old.
        val chat = com.zoho.livechat.android.models.SalesIQChat("conv-old", "chat-old", "visit-old", 1L, 4)
        CursorUtility.syncConversation(chat)
        // Two days is 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms before the server's time, well past
        // one day.
        val twoDaysAgo = com.zoho.livechat.android.config.LDChatConfig.getServerTime() - 2 * 24 * 60 * 60 * 1000L
        val card = com.zoho.livechat.android.modules.messages.domain.entities.Message.newInstance(
            "conv-old", "visit-old", "chat-old", com.zoho.livechat.android.modules.messages.domain.entities.Message.Type.Feedback,
            com.zoho.livechat.android.modules.messages.domain.entities.Message.Status.Sent, twoDaysAgo, "", null, twoDaysAgo, twoDaysAgo, "operator", "Ann"
        )
        com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository().syncMessage(card, false)
        // Each call builds a new repository and asks again, so the wait below sees the current
        // stored state.
        val stored = { com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository().isFeedbackExpired(false, "chat-old") }
        assertTrue(stored())
        // The chat screen opens directly on chat-old through its chid and convID extras, without a
        // host activity.
        Robolectric.buildActivity(ChatActivity::class.java, Intent(application, ChatActivity::class.java).putExtra("chid", "chat-old").putExtra("convID", "conv-old")).setup()
        LibraryHost.waitFor { !stored() }
    }
}
