package com.zoho.livechat.android.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.ExampleHostActivity
import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.fragments.PrechatFormFragment
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** How a chat starts: departments, form, consent, offline, proactive chats and timers, through the chat screen. */
@RunWith(RobolectricTestRunner::class)
class ChatStartJobsTest {
    private val application = RuntimeEnvironment.getApplication()
    private val originalSettings: JsonObject = JsonParser.parseString(File("stubs/app-settings.json").readText()).asJsonObject
    private val changedSettings = mutableSetOf<String>()

    /** Changes one of the stand-in's settings for this test; the library loads it when it starts. */
    private fun setting(key: String, value: Any) {
        changedSettings += key
        LibraryHost.standIn.setSetting(key, value)
    }

    private fun settingWith(key: String, vararg changes: Pair<String, Any>): JsonObject =
        originalSettings.getAsJsonObject(key).deepCopy().apply {
            changes.forEach { (name, value) -> add(name, com.google.gson.Gson().toJsonTree(value)) }
        }

    @After
    fun restoreSettings() {
        changedSettings.forEach { LibraryHost.standIn.setSetting(it, originalSettings.get(it)) }
        forgetTheVisitor()
    }

    /** As on a new install: no form running and no details of the visitor (the form's answers) yet. */
    private fun forgetTheVisitor() {
        LiveChatUtil.setFormContextCompleted()
        MobilistenUtil.SharedPreferences.saveDataUseCase.putString(PreferenceKey.VisitorName, null, true)
        ZohoLiveChat.Visitor.setEmail(null)
        ZohoLiveChat.Visitor.setContactNumber(null)
    }

    private fun openChatScreen(): ChatActivity {
        LibraryHost.start(application)
        forgetTheVisitor()
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        ZohoSalesIQ.Chat.show()
        val intent: Intent = shadowOf(host.get()).nextStartedActivity
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        LibraryHost.waitForChatScreen(activity)
        return activity
    }

    private fun ChatActivity.type(text: String) {
        findViewById<EditText>(R.id.siq_msg_input).setText(text)
        val send = findViewById<View>(R.id.siq_send_layout)
        LibraryHost.waitFor { send.hasOnClickListeners() }
        send.performClick()
    }

    private fun get(path: String): JsonObject = JsonParser.parseString(URL(LibraryHost.standIn.baseUrl() + path).readText()).asJsonObject

    private fun post(path: String, body: String): JsonObject {
        val connection = URL(LibraryHost.standIn.baseUrl() + path).openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
    }

    /** The conversation the stand-in holds for this visitor's latest chat, or null before it has one. */
    private fun standInConversation(): JsonObject? {
        val chat = CursorUtility.getConversations().firstOrNull()?.rchatid ?: return null
        return get("operator/conversations/$chat").getAsJsonObject("data")
    }

    private fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun ViewGroup.findListView(): ListView? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is ListView) return child
            if (child is ViewGroup) child.findListView()?.let { return it }
        }
        return null
    }

    /** Picks a department in the dialog the chat screen shows. */
    private fun chooseDepartment(position: Int) {
        LibraryHost.waitFor { latestDialog()?.window?.decorView?.let { (it as ViewGroup).findListView() } != null }
        val list = (latestDialog()!!.window!!.decorView as ViewGroup).findListView()!!
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    private fun clickDialogButton(which: Int) {
        LibraryHost.waitFor { (latestDialog() as? AlertDialog)?.getButton(which) != null }
        (latestDialog() as AlertDialog).getButton(which).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** With two departments, the visitor picks the second and the conversation starts there. */
    @Test
    fun chosenDepartmentStartsTheConversation() {
        val activity = openChatScreen()
        activity.type("Do you ship abroad?")
        chooseDepartment(1)
        LibraryHost.waitFor { standInConversation()?.get("question")?.asString == "Do you ship abroad?" }
        assertEquals("dep-2", standInConversation()!!.get("department_id").asString)
        assertEquals("Support", CursorUtility.getConversations().first().departmentName)
    }

    /**
     * Consent is asked first; declining starts nothing and gives the text back, sending it
     * again (in the department already chosen) asks again, and accepting starts the chat and is
     * remembered.
     */
    @Test
    fun consentDialogComesBeforeTheChat() {
        setting("consent", settingWith("consent", "chat_consent_required" to true))
        val activity = openChatScreen()
        activity.type("Hello")
        chooseDepartment(0)
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        Thread.sleep(500)
        assertNull(standInConversation())
        assertEquals("Hello", activity.findViewById<EditText>(R.id.siq_msg_input).text.toString())

        activity.type("Hello")
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        LibraryHost.waitFor { standInConversation()?.get("question")?.asString == "Hello" }
        assertFalse(com.zoho.livechat.android.utils.LiveChatUtil.requireChatGDPRConsent())
    }

    /** With no operator online the banner tells so, and the message is left as a missed conversation. */
    @Test
    fun offlineMessageIsLeftAsMissedConversation() {
        setting("online", false)
        setting("chat_waiting_time", 60)
        val activity = openChatScreen()
        val banner = activity.findViewById<View>(R.id.siq_offline_message)
        LibraryHost.waitFor { banner.visibility == View.VISIBLE }
        activity.type("Please call me back")
        chooseDepartment(0)
        LibraryHost.waitFor { standInConversation()?.get("question")?.asString == "Please call me back" }
        assertEquals("missed", standInConversation()!!.get("status").asString)
        LibraryHost.waitFor { CursorUtility.getConversations().first().status == 3 }
    }

    /**
     * An operator starts a chat while the visitor is connected; the visitor opens the chat
     * screen, sees the operator's message, and the reply joins that chat.
     */
    @Test
    fun replyJoinsTheChatAnOperatorStarted() {
        LibraryHost.start(application)
        // The visitor's push channel, which a proactive chat comes by (nothing in the library opens it before a chat exists)
        com.zoho.livechat.android.config.LDChatConfig.connectToWMS()
        LibraryHost.waitFor { com.zoho.livechat.android.comm.LiveChatAdapter.isWmsConnectionLive() }
        val uvid = com.zoho.livechat.android.utils.LiveChatUtil.getAnnonID()
        val chatId = post("operator/visitors/$uvid/proactive", """{"name": "Olivia", "text": "Can I help you?", "department_id": "dep-1"}""")
            .getAsJsonObject("data").get("chat_id").asString
        LibraryHost.waitFor { CursorUtility.getConversations().firstOrNull()?.status == 7 }
        val activity = openChatScreen()
        val list = activity.findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview)
        LibraryHost.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        activity.type("Yes, about my invoice")
        LibraryHost.waitFor { get("operator/conversations/$chatId").getAsJsonObject("data").get("joined")?.asBoolean == true }
        val messages = get("operator/conversations/$chatId").getAsJsonObject("data").getAsJsonArray("messages")
        assertEquals("Yes, about my invoice", messages.last().asJsonObject.get("text").asString)
        LibraryHost.waitFor { CursorUtility.getConversations().first().status == 2 }
    }

    private fun ChatActivity.chatFragment() = supportFragmentManager.fragments.filterIsInstance<ChatFragment>().first()

    /** Waits until the chat's newest message is the form question of this text. */
    private fun ChatActivity.asked(question: Int) =
        LibraryHost.waitFor { chatFragment().chatViewModel.messagesStateFlow.value.firstOrNull()?.stringResourceId == question }

    /** Taps [choice] in the chat's newest row once that row asks [question]. */
    private fun ChatActivity.tap(question: Int, choice: String) {
        val list = findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview)
        val found = ArrayList<View>()
        LibraryHost.waitFor {
            val row = list.findViewHolderForAdapterPosition(0)?.itemView
            found.clear()
            row?.findViewsWithText(found, getString(question), View.FIND_VIEWS_WITH_TEXT)
            val asks = found.isNotEmpty()
            found.clear()
            if (asks) row?.findViewsWithText(found, choice, View.FIND_VIEWS_WITH_TEXT)
            found.any { it.isEnabled }
        }
        found.first { it.isEnabled }.performClick()
    }

    /**
     * The in-chat form asks name, email (a wrong one is refused with the form's error), phone
     * (skipped), the offers choice and the department, one by one (skip and choices tapped in the
     * question's row); each answer reaches the stand-in, then the chat starts there with the answers.
     */
    @Test
    fun inChatFormAsksEachDetailThenStartsTheChat() {
        setting("form", settingWith("form", "enabled" to true, "conversational" to true,
            "fields" to listOf("name", "email", "phone", "campaign", "department")))
        val activity = openChatScreen()
        activity.type("I need help")
        activity.asked(R.string.siq_form_question_name)
        activity.type("Ann")
        activity.asked(R.string.siq_form_question_email)
        activity.type("ann.example.com")
        LibraryHost.waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.siq_form_error_email) }
        activity.type("ann@example.com")
        activity.tap(R.string.siq_form_question_phone, activity.getString(R.string.siq_form_skip))
        activity.tap(R.string.siq_form_question_campaign, activity.getString(R.string.siq_form_campaign_yes))
        activity.tap(R.string.siq_form_question_department, "Support")
        LibraryHost.waitFor { standInConversation()?.get("question")?.asString == "I need help" }
        val conversation = standInConversation()!!
        assertEquals(listOf("Ann", "ann@example.com", "dep-2"), listOf("name", "email", "department_id").map { conversation.get(it).asString })
        val answers = get("operator/visitors/${LiveChatUtil.getAnnonID()}").getAsJsonObject("data").getAsJsonArray("form_answers")
        assertEquals(listOf("Ann", "ann@example.com", "-", "true", "Support"), answers.map { it.asJsonObject.get("text").asString })
    }

    private fun View.allEditTexts(): List<EditText> =
        if (this is EditText) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allEditTexts() } }.orEmpty()

    /**
     * The pre-chat form screen: a form shown as one form opens from the chat's inline form message; a wrong
     * email is refused on the screen; once sent, the chat asks the department and starts with the details.
     */
    @Test
    fun preChatFormScreenStartsTheChatWithItsDetails() {
        setting("form", settingWith("form", "enabled" to true))
        val activity = openChatScreen()
        activity.type("Where is my parcel?")
        val list = activity.findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview)
        val inlineForm = activity.getString(R.string.livechat_messages_prechatform_inline_message)
        val found = ArrayList<View>()
        LibraryHost.waitFor { list.findViewsWithText(found, inlineForm, View.FIND_VIEWS_WITH_TEXT); found.isNotEmpty() }
        (found.first().parent as View).performClick()
        LibraryHost.waitFor { activity.supportFragmentManager.findFragmentByTag(PrechatFormFragment::class.java.name)?.view != null }
        val form = activity.supportFragmentManager.findFragmentByTag(PrechatFormFragment::class.java.name)!!.requireView()
        val (name, email) = form.allEditTexts()
        name.setText("Bo")
        email.setText("bo@")
        form.findViewById<View>(R.id.siq_submit_button).performClick()
        assertEquals(activity.getString(R.string.siq_media_prechat_invalid_email), (email.parent as View).findViewById<android.widget.TextView>(R.id.siq_name_input_error).text.toString())
        email.setText("bo@example.com")
        form.findViewById<View>(R.id.siq_submit_button).performClick()
        activity.tap(R.string.siq_form_question_department, "Sales")
        LibraryHost.waitFor { standInConversation()?.get("question")?.asString == "Where is my parcel?" }
        assertEquals(listOf("Bo", "bo@example.com", "dep-1"), listOf("name", "email", "department_id").map { standInConversation()!!.get(it).asString })
    }

    /** A chat no operator answers within the waiting time is left as missed when its waiting timer runs out. */
    @Test
    fun waitingTimerLeavesAnUnansweredChatMissed() {
        setting("chat_waiting_time", 2)
        val activity = openChatScreen()
        activity.type("Is anyone there?")
        chooseDepartment(0)
        LibraryHost.waitFor { standInConversation()?.get("status")?.asString == "waiting" }
        LibraryHost.waitFor { standInConversation()?.get("status")?.asString == "missed" }
    }

    /**
     * The operators' side puts the waiting chat third in the queue, a minute for each place: the
     * banner shows the place and the time left; once an operator has the chat, an end-chat timer counts
     * down on the screen until the operator stops it.
     */
    @Test
    fun queueBannerAndEndChatTimerFollowTheOperator() {
        val activity = openChatScreen()
        activity.type("Can someone help?")
        chooseDepartment(0)
        LibraryHost.waitFor { standInConversation()?.get("status")?.asString == "waiting" }
        val chatId = CursorUtility.getConversations().first().rchatid
        post("operator/conversations/$chatId/queue", """{"position": 3, "wait_per_position": 60}""")
        val queueLeft = activity.findViewById<TextView>(R.id.siq_queue_subtitle)
        LibraryHost.waitFor { activity.findViewById<TextView>(R.id.siq_queue_position).isShown && queueLeft.text.startsWith("Estimated waiting time: 02:5") }
        assertEquals("03", activity.findViewById<TextView>(R.id.siq_queue_position).text.toString())
        assertEquals(activity.getString(R.string.siq_chat_queue_title), activity.findViewById<TextView>(R.id.siq_queue_title).text.toString())

        post("operator/conversations/$chatId/join", "{}")
        post("operator/conversations/$chatId/end_timer", """{"seconds": 30}""")
        val timer = activity.findViewById<View>(R.id.siq_timer_layout)
        LibraryHost.waitFor { timer.isShown && activity.findViewById<TextView>(R.id.siq_timerclocktext).text.startsWith("This chat will end in 2") }
        assertFalse(activity.findViewById<View>(R.id.siq_queue_parent).isShown)
        val stop = URL(LibraryHost.standIn.baseUrl() + "operator/conversations/$chatId/end_timer").openConnection() as java.net.HttpURLConnection
        stop.requestMethod = "DELETE"
        assertEquals(200, stop.responseCode)
        LibraryHost.waitFor { timer.visibility == View.GONE }
    }

    // Which path the first message takes for the other combinations of settings (the jobs above cover
    // several departments, consent, offline, and the form with several departments)
    private val oneDepartment = "departments" to listOf(mapOf("id" to "dep-1", "name" to "Sales"))

    private fun conversationalForm(vararg fields: String) = "form" to settingWith("form", "enabled" to true, "conversational" to true, "fields" to fields.toList())

    private fun startWith(vararg changes: Pair<String, Any>, firstMessage: String): ChatActivity {
        changes.forEach { (key, value) -> setting(key, value) }
        return openChatScreen().apply { type(firstMessage) }
    }

    /** One department: the chat starts in it at once. */
    @Test
    fun oneDepartmentStartsAtOnce() {
        startWith(oneDepartment, firstMessage = "One")
        LibraryHost.waitFor { standInConversation()?.get("department_id")?.asString == "dep-1" }
    }

    /** A form that only asks for the department asks nothing when there is one department. */
    @Test
    fun departmentOnlyFormAsksNothingWithOneDepartment() {
        val activity = startWith(oneDepartment, conversationalForm("department"), firstMessage = "Two")
        LibraryHost.waitFor { standInConversation()?.get("question")?.asString == "Two" }
        assertNull(activity.chatFragment().chatViewModel.messagesStateFlow.value.firstOrNull { it.stringResourceId == R.string.siq_form_question_department })
    }

    /** With the form and consent, consent comes before the form's first question. */
    @Test
    fun consentComesBeforeTheForm() {
        val activity = startWith("consent" to settingWith("consent", "chat_consent_required" to true), conversationalForm("name"), firstMessage = "Three")
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        activity.asked(R.string.siq_form_question_name)
    }

    /** With the form and no operator online, the chat is left missed once the form is answered. */
    @Test
    fun formAnsweredOfflineLeavesTheChatMissed() {
        val activity = startWith("online" to false, "chat_waiting_time" to 60, conversationalForm("department"), firstMessage = "Four")
        activity.tap(R.string.siq_form_question_department, "Sales")
        LibraryHost.waitFor { standInConversation()?.get("question")?.asString == "Four" }
        assertEquals("missed", standInConversation()!!.get("status").asString)
    }
}
