/*
 * Drives the chat screen end to end under Robolectric. Each test opens ChatActivity from the host
 * activity and sends a visitor question. It picks the first department, then uses standIn HTTP
 * calls to make an operator join and answer, so the conversation has one message from each side.
 * The tests act through views such as the long-press sheet, swipes, the menu, dialogs and the
 * attachment picker. Each result is checked both on screen, by searching the RecyclerView's rows,
 * and on the server, by reading the conversation JSON back through standIn. Most checks poll with
 * waitFor because the library finishes its work asynchronously.
 */
package com.zoho.livechat.android.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.ExampleHostActivity
import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.salesiqembed.ZohoSalesIQ
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The transcript by email, the actions on a message, and the older messages, as the visitor uses them. */
@RunWith(RobolectricTestRunner::class)
class MessageActionsJobsTest {
    private val application = RuntimeEnvironment.getApplication()

    /**
     * Starts LibraryHost with the Robolectric application before each test; standIn() and waitFor
     * below both go through LibraryHost.
     */
    @Before
    fun startHost() {
        LibraryHost.start(application)
    }

    /**
     * Polling wrapper used for nearly every check in this class, because messages, rows, dialogs
     * and toasts appear only after asynchronous work.
     */
    private fun waitFor(condition: () -> Boolean) = LibraryHost.waitFor(condition)

    // ---- the screen, as in ChatScreenTest

    private fun openChatScreen(): ChatActivity {
        // Chat.show() only records a start request on the host activity's shadow; the intent is
        // taken from there and ChatActivity is built by hand from it.
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        ZohoSalesIQ.Chat.show()
        val intent: Intent = shadowOf(host.get()).nextStartedActivity
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        // Blocks until LibraryHost reports the chat screen ready, so callers can look up its views
        // at once.
        LibraryHost.waitForChatScreen(activity)
        return activity
    }

    /**
     * Fills the input and presses send; the wait matters because the send view gets its click
     * listener later, and performClick on a view without one does nothing.
     */
    private fun ChatActivity.type(text: String) {
        findViewById<EditText>(R.id.siq_msg_input).setText(text)
        val send = findViewById<View>(R.id.siq_send_layout)
        waitFor { send.hasOnClickListeners() }
        send.performClick()
    }

    /**
     * Waits for the department chooser dialog, walks its decor view to the first ListView and
     * clicks the row at position; performItemClick needs a row view, so one is built from the
     * adapter.
     */
    private fun chooseDepartment(position: Int) {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val list = (ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup).find { it is android.widget.ListView } as android.widget.ListView
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    /**
     * Remote chat id of the first stored conversation, or null before the library has stored one;
     * it is the key in every standIn path below.
     */
    private fun chatId(): String? = CursorUtility.getConversations().firstOrNull()?.rchatid

    /**
     * Sends one HTTP request to the standIn base URL and parses the reply as a JSON object; output
     * is enabled only when a body is given, and reading inputStream throws for an error status,
     * failing the test.
     */
    private fun standIn(method: String, path: String, body: String? = null): JsonObject {
        val connection = URL(LibraryHost.standIn.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
    }

    /**
     * Current server-side state of the chat, found under "data"; with no chat id yet the path ends
     * in the text "null".
     */
    private fun conversation(): JsonObject = standIn("GET", "operator/conversations/" + chatId())["data"].asJsonObject

    /**
     * Texts of the server's messages, skipping messages without a text field or with a JSON null
     * text, so callers can test membership by text.
     */
    private fun messageTexts(): List<String> = conversation().getAsJsonArray("messages").mapNotNull { m ->
        m.asJsonObject["text"]?.takeIf { !it.isJsonNull }?.asString
    }

    /**
     * Depth-first, pre-order search below the receiver, not including it; returns the first match
     * or null. A test that always answers false visits every descendant, which longPress uses to
     * collect labels.
     */
    private fun ViewGroup.find(test: (View) -> Boolean): View? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (test(child)) return child
            if (child is ViewGroup) child.find(test)?.let { return it }
        }
        return null
    }

    private fun ChatActivity.list(): RecyclerView = findViewById(R.id.siq_chatmessagesrecylerview)

    /** The text view of the row that shows [text], once the list shows it. */
    private fun ChatActivity.row(text: String): TextView {
        // The view that matched, kept across polls so it can be returned after waitFor ends.
        var found: View? = null
        waitFor {
            // Measures and lays out the list at a fixed 1080x1920 on every poll, so the
            // RecyclerView binds rows for newly arrived data; find only sees rows that exist as
            // children.
            list().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list().layout(0, 0, 1080, 1920)
            found = list().find { it is TextView && it.text.toString() == text }
            found != null
        }
        // Returns the matching TextView itself, which is nested inside its row; callers climb
        // parents when they need the row.
        return found as TextView
    }

    /** The visitor asks a question and an operator answers: an open chat with one message from each side. */
    private fun openChatWithOperator(): ChatActivity {
        val activity = openChatScreen()
        // The first message creates the chat, and the department chooser follows it.
        activity.type("Where is my order?")
        chooseDepartment(0)
        // The standIn paths below need a chat id, and the operator may join only once the server
        // holds the question.
        waitFor { chatId() != null && messageTexts().contains("Where is my order?") }
        // Control calls on the standIn endpoint: an operator joins the chat, then posts a reply.
        standIn("POST", "operator/conversations/${chatId()}/join", """{"name": "Ann", "email": "ann@example.com"}""")
        standIn("POST", "operator/conversations/${chatId()}/messages", """{"text": "It ships today."}""")
        // Waits until the operator's reply is laid out in the list.
        activity.row("It ships today.")
        waitFor { activity.supportActionBar?.title?.contains("Ann") == true }   // the visitor sees who joined
        return activity
    }

    /**
     * The message actions sheet currently added, or null; pick() waits for null to know the sheet
     * has closed.
     */
    private fun ChatActivity.sheet(): MessageActionsBottomSheet? =
        supportFragmentManager.fragments.filterIsInstance<MessageActionsBottomSheet>().firstOrNull { it.isAdded }

    /** The actions the sheet offers, after a long press on the row. */
    private fun ChatActivity.longPress(text: String): List<String> {
        row(text).performLongClick()
        // The sheet's view exists only once its fragment transaction has run, so labels are read
        // after that.
        waitFor { sheet()?.view != null }
        val actions = mutableListOf<String>()
        val sheetView = sheet()!!.requireView() as ViewGroup
        // The test always answers false, so find walks the whole sheet and appends each TextView's
        // text in tree order, giving the offered actions in display order.
        sheetView.find { if (it is TextView) actions += it.text.toString(); false }
        return actions
    }

    private fun ChatActivity.pick(action: String) {
        val sheetView = sheet()!!.requireView() as ViewGroup
        // The label is found by its text, but it may not be the clickable view itself.
        var label: View = sheetView.find { it is TextView && it.text.toString() == action }!!
        // Climbs to the nearest ancestor with a click listener; if none exists below the root, the
        // cast of a non-View parent throws.
        while (!label.hasOnClickListeners()) label = label.parent as View
        label.performClick()
        // Every action picked here is expected to close the sheet.
        waitFor { sheet() == null }
    }

    private fun ChatActivity.ownMessageSent(text: String) {
        type(text)
        // First the server must hold the text; the status icon is checked after that.
        waitFor { messageTexts().contains(text) }
        // Shown as sent (the sheet offers reply and edit only then)
        waitFor {
            // row(text) is called only to force a layout so shownRow sees current rows; the icon's
            // drawable must have been created from the sent-status resource, which Robolectric's
            // drawable shadow records.
            row(text)
            shownRow(text)?.findViewById<ImageView>(R.id.siq_message_status_icon)?.drawable?.let { shadowOf(it).createdFromResId } == R.drawable.siq_adapter_status_sent
        }
    }

    /**
     * Clicks a button of the latest dialog, which must be an AlertDialog, then drains the main
     * looper so toasts, dismissals and follow-up dialogs happen before the caller checks.
     */
    private fun clickDialogButton(which: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(which).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    // ---- the transcript by email

    @Test
    fun emailTranscriptFromTheMenuRefusesABadAddressThenSendsTheTranscript() {
        val activity = openChatWithOperator()
        // The operator ends the chat; the menu is rebuilt only after the stored conversation's
        // status becomes 3 or 4.
        standIn("POST", "operator/conversations/${chatId()}/end")
        waitFor { CursorUtility.getConversations().firstOrNull()?.status.let { it == 3 || it == 4 } }
        // Rebuilds the options menu so it reflects the ended chat, then waits for the item with id
        // 1 and triggers it as if selected.
        activity.invalidateOptionsMenu()
        waitFor { activity.toolbar.menu.findItem(1) != null }
        activity.toolbar.menu.performIdentifierAction(1, 0)

        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val emailDialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The address field is the first EditText in the dialog's view tree.
        val field = (emailDialog.window!!.decorView as ViewGroup).find { it is EditText } as EditText
        field.setText("not an address")
        // A malformed address shows the wrong-email toast and keeps the same dialog as the latest
        // one: no confirmation appears.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.livechat_messages_email_wrong), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() === emailDialog)

        // Opens the email dialog again; the wait demands a new dialog instance, not the one from
        // the rejected attempt.
        activity.invalidateOptionsMenu()
        activity.toolbar.menu.performIdentifierAction(1, 0)
        waitFor { ShadowDialog.getLatestDialog() !== emailDialog && ShadowDialog.getLatestDialog()?.isShowing == true }
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        ((second.window!!.decorView as ViewGroup).find { it is EditText } as EditText).setText("visitor@example.com ")   // the space a keyboard adds
        // A valid address leads to a second, confirming dialog rather than sending at once.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        waitFor { ShadowDialog.getLatestDialog() !== second && ShadowDialog.getLatestDialog()?.isShowing == true }
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)   // the confirmation: send to this address

        // The server records the request under transcript_emails; the first entry must carry the
        // address without its trailing space and a transcript that includes the operator's reply.
        waitFor { conversation().has("transcript_emails") }
        val sent = conversation().getAsJsonArray("transcript_emails")[0].asJsonObject
        assertEquals("visitor@example.com", sent.getAsJsonArray("emails")[0].asString)
        assertTrue(sent["transcript"].asString.contains("It ships today."))
        // The success toast comes after the server has the request.
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.livechat_messages_email_success) }
    }

    // ---- the actions on a message

    @Test
    fun replyFromTheLongPressSheetQuotesTheMessageAndSendsItAsAReply() {
        val activity = openChatWithOperator()
        // For an operator message in an open chat the sheet offers exactly Reply and Copy, in that
        // order.
        assertEquals(listOf("Reply", "Copy"), activity.longPress("It ships today."))
        activity.pick("Reply")
        // Choosing Reply shows the quoted text in the bar above the input.
        assertEquals("It ships today.", activity.findViewById<TextView>(R.id.edit_or_reply_message_sub_text).text.toString())
        activity.ownMessageSent("Which carrier?")
        // The reply link is checked on the server: the reply's reply_to must equal the operator
        // message's message_id.
        val operatorMessage = conversation().getAsJsonArray("messages").map { it.asJsonObject }.first { it["text"].asString == "It ships today." }
        val reply = conversation().getAsJsonArray("messages").map { it.asJsonObject }.first { it["text"].asString == "Which carrier?" }
        assertEquals(operatorMessage["message_id"].asString, reply["reply_to"].asString)
        // A second reply, this time quoting the visitor's own message.
        activity.longPress("Which carrier?")
        activity.pick("Reply")   // a reply to the visitor's own message is titled "You"
        assertEquals(activity.getString(R.string.livechat_messages_you), activity.findViewById<TextView>(R.id.edit_or_reply_title_text).text.toString())
    }

    /** A finger drags the row sideways past a fifth of its width and lets go; the list draws as the row moves and springs back. */
    private fun ChatActivity.swipe(text: String) {
        // Climbs from the text view to the list's direct child, whose bounds place the touch.
        var rowView: View = row(text)
        while (rowView.parent !== list()) rowView = rowView.parent as View
        // Touch starts 20px inside the row's left edge, halfway down the row.
        val x = rowView.left + 20f
        val y = (rowView.top + rowView.bottom) / 2f
        // Offscreen full-screen canvas; the list is drawn after each event, as frames would be
        // drawn between touches on a device.
        val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
        val start = SystemClock.uptimeMillis()
        // Down at 0, a 40px move to begin the drag, a move to 500px, past 216px, a fifth of the
        // row if it spans the 1080px list, then up at 500px; each event is recycled after
        // dispatch.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 500f, MotionEvent.ACTION_UP to 500f).forEach { (action, dx) ->
            MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x + dx, y, 0).also { list().dispatchTouchEvent(it) }.recycle()
            list().draw(canvas)
        }
    }

    /** The row (a child of the list) whose own text, not a quote, is [text], as the list is laid out now. */
    private fun ChatActivity.shownRow(text: String): View? =
        list().find { it is TextView && it.id == R.id.siq_message_text && it.text.toString() == text }?.let { var v: View = it; while (v.parent !== list()) v = v.parent as View; v }

    @Test
    fun swipeToReplyQuotesTheMessageAndATapOnTheQuoteScrollsBackToItHighlighted() {
        // The quote bar is looked up again on each read because it may not exist yet.
        val activity = openChatWithOperator()
        val quote = { activity.findViewById<TextView>(R.id.edit_or_reply_message_sub_text) }
        // The swipe is repeated on each poll until the reply bar shows, since a single gesture may
        // not be taken as a swipe.
        waitFor { activity.swipe("It ships today."); quote().isShown }
        assertEquals("It ships today.", quote().text.toString())
        // The operator writes on while the visitor types: the reply goes far below the message it quotes.
        (1..8).forEach { standIn("POST", "operator/conversations/${chatId()}/messages", """{"text": "Update $it"}""") }
        // Eight more operator messages push the quoted one up; the wait ends once the last of them
        // is laid out.
        waitFor { activity.shownRow("Update 8") != null }
        // Sending while the quote bar is shown sends a reply.
        activity.type("Which carrier?")
        waitFor { messageTexts().contains("Which carrier?") }
        val messages = conversation().getAsJsonArray("messages").map { it.asJsonObject }
        // The reply's reply_to must equal the quoted message's message_id, compared as JSON
        // elements.
        assertEquals(messages.first { it["text"].asString == "It ships today." }["message_id"], messages.first { it["text"].asString == "Which carrier?" }["reply_to"])

        var quoteInTheList: View? = null
        // Finds the quote inside the reply's row by its view id and text.
        waitFor { quoteInTheList = activity.list().find { it.id == R.id.text_view_replied_message && (it as TextView).text.toString() == "It ships today." }; quoteInTheList != null }
        // The quoted message itself must be off screen, so the tap below has to scroll back to it.
        assertEquals(null, activity.shownRow("It ships today."))
        // Climbs from the quote text to its clickable container, then taps it.
        while (!quoteInTheList!!.hasOnClickListeners()) quoteInTheList = quoteInTheList!!.parent as View
        quoteInTheList!!.performClick()
        // The row flashes the highlight colour (its only background), fading out.
        waitFor { activity.shownRow("It ships today.")?.background is ColorDrawable }
    }

    @Test
    fun editAndDeleteOfTheVisitorsOwnMessageReachTheStandIn() {
        val activity = openChatWithOperator()
        // Sends a visitor message and waits until it shows as sent, since edit is offered only
        // then.
        activity.ownMessageSent("Order 1234")
        waitFor { CursorUtility.getConversations().isNotEmpty() }
        // For the visitor's own sent message in an open chat, the sheet offers four actions in
        // this order.
        assertEquals(listOf("Reply", "Edit", "Copy", "Delete"), activity.longPress("Order 1234"))
        // Edit loads the message text into the input.
        activity.pick("Edit")
        assertEquals("Order 1234", activity.findViewById<EditText>(R.id.siq_msg_input).text.toString())
        // Sending in edit mode replaces the old text on the server instead of adding a message.
        activity.type("Order 1235")
        waitFor { messageTexts().contains("Order 1235") }
        assertFalse(messageTexts().contains("Order 1234"))
        activity.row("Order 1235")

        activity.longPress("Order 1235")
        // Delete asks first; the positive button confirms.
        activity.pick("Delete")
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        // The message must be gone from the server and then from every TextView in the list.
        waitFor { !messageTexts().contains("Order 1235") }
        waitFor { activity.list().find { it is TextView && it.text.toString() == "Order 1235" } == null }
    }

    /** The rules of the sheet beyond a sent message in an open chat: a failed one is retried from it, an ended chat takes no reply or edit. */
    @Test
    fun theSheetOffersRetryForAFailedMessageAndNeitherReplyNorEditOnceTheChatHasEnded() {
        val activity = openChatWithOperator()
        // Tells the standIn endpoint to answer the next visitor message with HTTP 500.
        standIn("POST", "operator/conversations/${chatId()}/next_visitor_message", """{"fail_status": 500}""")
        activity.type("Order 77")
        // The failed state is read from the status icon's content description in the message's
        // row.
        waitFor { activity.shownRow("Order 77")?.findViewById<View>(R.id.siq_message_status_icon)?.contentDescription == activity.getString(R.string.siq_adapter_status_failed) }
        // A failed message offers Retry in place of Reply and Edit.
        assertEquals(listOf("Retry", "Copy", "Delete"), activity.longPress("Order 77"))
        activity.pick("Retry")
        // Retry sends the message again, and this time the server keeps it.
        waitFor { messageTexts().contains("Order 77") }

        // After the operator ends the chat, the test waits until the ChatFragment's chat has
        // status 4 before opening the sheet.
        standIn("POST", "operator/conversations/${chatId()}/end")
        waitFor { (activity.supportFragmentManager.findFragmentById(R.id.siq_articles_framelayout) as ChatFragment).salesIQChat?.status == 4 }
        // In the ended chat only Copy and Delete remain.
        assertEquals(listOf("Copy", "Delete"), activity.longPress("Order 77"))
    }

    @Test
    fun copyPutsTheMessageTextOnTheClipboard() {
        val activity = openChatWithOperator()
        activity.longPress("It ships today.")
        activity.pick("Copy")
        // Copy puts the message text as the first item of the primary clip.
        val clipboard = application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("It ships today.", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    /** The views the library puts straight on the window manager (the share preview). */
    @Suppress("UNCHECKED_CAST")
    private fun windowViews(): List<View> = Class.forName("android.view.WindowManagerGlobal").let { type ->
        (type.getDeclaredField("mViews").apply { isAccessible = true }.get(type.getMethod("getInstance").invoke(null)) as List<View>).toList()
    }

    @Test
    fun cancellingAnUploadInProgressStopsItAndTheFileNeverReachesTheStandIn() {
        val activity = openChatWithOperator()
        // Creates the FileProvider for this authority from its manifest entry, so getUriForFile
        // below can give a content URI for a cache file.
        val authority = "com.zoho.livechat.android.siqfileprovider"
        Robolectric.buildContentProvider(FileProvider::class.java).create(application.packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)!!)
        // Maps the pdf extension to its mime type, so the picked file resolves to application/pdf.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        // A file of 20,000,000 zero bytes named for the row to show.
        val file = File(application.cacheDir, "catalogue.pdf").apply { writeBytes(ByteArray(20_000_000)) }
        // Asks the standIn endpoint to hold the next visitor file for 3000 ms, so the upload is
        // still in progress when cancel is tapped.
        standIn("POST", "operator/conversations/${chatId()}/hold_next_visitor_file", """{"hold_ms": 3000}""")

        // Attachment → share file → the picker gives the file → the preview sends it.
        val action = activity.findViewById<View>(R.id.siq_action_layout)
        // The attachment button gets its listener asynchronously.
        waitFor { action.hasOnClickListeners() }
        action.performClick()
        var option: View? = null
        // The options are a RecyclerView in a dialog; measure(0, 0) is an unspecified spec, and
        // laying it out at 1000x1000 makes it bind its rows so the share-file label can be found.
        waitFor {
            val options = ShadowDialog.getLatestDialog()?.window?.decorView?.let { (it as ViewGroup).find { v -> v is RecyclerView } }?.apply { measure(0, 0); layout(0, 0, 1000, 1000) }
            option = (options as? ViewGroup)?.find { it is TextView && it.text == activity.getString(R.string.livechat_messages_option_sharefile) }
            option != null
        }
        // Climbs from the label to its clickable container.
        while (!option!!.hasOnClickListeners()) option = option!!.parent as View
        option!!.performClick()
        var picker: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Keeps the first ACTION_GET_CONTENT request once seen; the `picker ?:` guard stops later
        // polls from taking further started activities.
        waitFor { picker = picker ?: shadowOf(activity).nextStartedActivityForResult?.takeIf { it.intent.action == Intent.ACTION_GET_CONTENT }; picker != null }
        // Returns the file's content URI as the picker's result.
        shadowOf(activity).receiveResult(picker!!.intent, Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(application, authority, file)))
        // The preview lives on the window manager, so it is found through windowViews(); its send
        // button is then clicked.
        waitFor { windowViews().any { it.findViewById<View>(R.id.siq_imagepreview_send_layout) != null } }
        windowViews().first { it.findViewById<View>(R.id.siq_imagepreview_send_layout) != null }.findViewById<View>(R.id.siq_imagepreview_send_layout).performClick()

        // While the file goes up, its row's ring fills and it offers to cancel; cancelled, it is not sent, now or later.
        var row: View = activity.row("catalogue.pdf")
        // Waits until the file's row shows the progress ring with progress above 0, meaning the
        // upload has begun.
        waitFor {
            row = activity.row("catalogue.pdf")
            while (row.parent !== activity.list()) row = row.parent as View
            row.findViewById<com.zoho.livechat.android.ui.customviews.CircularProgressView>(R.id.siq_att_progressbar).let { it.isShown && it.progress > 0 }
        }
        // While uploading, the action icon offers cancel, and it must be visible.
        val cancel = row.findViewById<View>(R.id.siq_att_action_icon)
        assertTrue(cancel.isShown)
        cancel.performClick()
        // A cancelled upload ends with the failed status icon in the file's row.
        waitFor {
            row = activity.row("catalogue.pdf")
            while (row.parent !== activity.list()) row = row.parent as View
            row.findViewById<View>(R.id.siq_att_status_icon).contentDescription == activity.getString(R.string.siq_adapter_status_failed)
        }
        // Sleeps 4000 ms, beyond the 3000 ms hold, so an upload that was not truly stopped would
        // have reached the server before the check.
        Thread.sleep(4000)
        assertTrue(conversation().getAsJsonArray("messages").none { it.asJsonObject.has("file") })
    }

    // ---- older messages

    @Test
    fun loadMoreBringsBackTheOlderMessagesFromTheStandIn() {
        val first = openChatWithOperator()
        // A newer operator message, the one the device will keep.
        standIn("POST", "operator/conversations/${chatId()}/messages", """{"text": "Tracking follows."}""")
        first.row("Tracking follows.")
        // The first screen closes before local storage is changed.
        first.finish()
        // The device keeps only the newest message, as after a reinstall: the older ones live at the stand-in only.
        val chat = CursorUtility.getConversations().first()
        // Deletes every stored message of this chat except the newest text, clears the top-sync
        // flag and writes the chat back, so the reopened screen must fetch older history.
        application.contentResolver.delete(ZohoLDContract.ChatMessage.contenturi, "CHATID=? AND CONTENT!=?", arrayOf(chat.chid, "Tracking follows."))
        chat.setTopSyncCompleted(false)
        CursorUtility.syncConversation(chat)

        val activity = openChatScreen()
        activity.row("Tracking follows.")
        var loadMore: View? = null
        // Each poll calls row() to force layout, then looks for the load-more label.
        waitFor {
            activity.row("Tracking follows.")
            loadMore = activity.list().find { it is TextView && it.text.toString() == activity.getString(R.string.siq_adapter_load_more) }
            loadMore != null
        }
        (loadMore!!.parent as View).performClick()
        // Both older messages come back from the server and are laid out.
        activity.row("It ships today.")
        activity.row("Where is my order?")
    }

    @Test
    fun scrollingUpSyncsTheOlderMessagesWithTheirQuotesAndTheButtonGoesBackToTheNewest() {
        val first = openChatWithOperator()
        // Builds a reply to the operator message so the older history includes a quote.
        first.longPress("It ships today.")
        first.pick("Reply")
        first.ownMessageSent("Which carrier?")
        (1..8).forEach { standIn("POST", "operator/conversations/${chatId()}/messages", """{"text": "Update $it"}""") }
        // Waits until the last update is shown before closing the screen.
        first.row("Update 8")
        first.finish()
        // The device keeps only the updates, as after a reinstall: the older messages live at the stand-in only.
        val chat = CursorUtility.getConversations().first()
        // LIKE "Update %" keeps only the eight updates; the question, the answer and the reply are
        // removed locally.
        application.contentResolver.delete(ZohoLDContract.ChatMessage.contenturi, "CHATID=? AND CONTENT NOT LIKE ?", arrayOf(chat.chid, "Update %"))
        chat.setTopSyncCompleted(false)
        CursorUtility.syncConversation(chat)

        val activity = openChatScreen()
        waitFor { activity.shownRow("Update 8") != null }
        // The visitor scrolls up (and down, and up again) until the older messages are there, the reply with its quote.
        waitFor {
            activity.list().scrollBy(0, 5000)
            activity.list().scrollBy(0, -5000)
            activity.shownRow("Which carrier?")?.let { row -> (row as ViewGroup).find { it.id == R.id.text_view_replied_message && (it as TextView).text.toString() == "It ships today." } } != null
        }
        // The scroll-to-end button shows while the list is away from the newest messages.
        val toTheNewest = activity.findViewById<View>(R.id.fab_scroll_to_end)
        waitFor { toTheNewest.isShown }
        toTheNewest.performClick()
        // After the click the first completely visible adapter position must be 0, which this test
        // treats as the newest.
        waitFor { (activity.list().layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0 }
    }
}
