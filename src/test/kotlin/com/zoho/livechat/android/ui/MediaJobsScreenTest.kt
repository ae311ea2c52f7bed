package com.zoho.livechat.android.ui

import android.Manifest
import android.app.Activity
import android.app.Instrumentation
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.provider.MediaStore
import android.content.pm.PackageManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.ExampleHostActivity
import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.modules.messages.ui.fragments.ImageViewerFragment
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.WavAudioRecorder
import com.zoho.salesiqembed.ZohoSalesIQ
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.net.URL
import java.time.Duration
import java.util.Base64

/** Files, camera, voice notes, screenshots and media, through the chat screen against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MediaJobsScreenTest {
    private val application = RuntimeEnvironment.getApplication()
    private val fileAuthority = "com.zoho.livechat.android.siqfileprovider"

    @Before
    fun startHost() {
        LibraryHost.start(application)
        // The file provider of the manifest, and the file types a device knows
        val providerInfo = application.packageManager.resolveContentProvider(fileAuthority, android.content.pm.PackageManager.GET_META_DATA)!!
        Robolectric.buildContentProvider(FileProvider::class.java).create(providerInfo)
        shadowOf(MimeTypeMap.getSingleton()).apply {
            addExtensionMimeTypeMapping("pdf", "application/pdf")
            addExtensionMimeTypeMapping("jpg", "image/jpeg")
            addExtensionMimeTypeMapping("png", "image/png")
        }
    }

    /** The chat screens a test opened: they go when it ends, as a device keeps no screen of an earlier run. */
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<ChatActivity>>()

    @After
    fun closeChatScreens() = screens.forEach { it.pause().stop().destroy() }

    private fun chatScreen(intent: Intent) = Robolectric.buildActivity(ChatActivity::class.java, intent).also { screens += it }

    private fun openChatScreen(): ChatActivity {
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        ZohoSalesIQ.Chat.show()
        val intent: Intent = shadowOf(host.get()).nextStartedActivity
        val activity = chatScreen(intent).setup().get()
        LibraryHost.waitForChatScreen(activity)
        return activity
    }

    /** The visitor starts a chat (first message, first department) and an operator joins it: files can be shared from then on. */
    private fun startChat(activity: ChatActivity): String {
        activity.findViewById<EditText>(R.id.siq_msg_input).setText("I have a document for you")
        val send = activity.findViewById<View>(R.id.siq_send_layout)
        LibraryHost.waitFor { send.hasOnClickListeners() }
        send.performClick()
        LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val list = (ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup).find<android.widget.ListView>()!!
        list.performItemClick(list.adapter.getView(0, null, list), 0, list.adapter.getItemId(0))
        LibraryHost.waitFor { CursorUtility.getConversations().firstOrNull()?.rchatid != null }
        val chatId = CursorUtility.getConversations().first().rchatid
        post("operator/conversations/$chatId/join", """{"name": "Agent Ann"}""")
        LibraryHost.waitFor { activity.supportActionBar?.title?.contains("Agent Ann") == true }   // the visitor sees who joined
        return chatId
    }

    private fun post(path: String, json: String): String {
        val connection = URL(LibraryHost.standIn.baseUrl() + path).openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(json.toByteArray()) }
        return connection.inputStream.readBytes().decodeToString()
    }

    private inline fun <reified T : View> View.find(): T? = findOf(T::class.java)

    private fun <T : View> View.findOf(type: Class<T>): T? {
        if (type.isInstance(this)) return type.cast(this)
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findOf(type)?.let { return it }
        return null
    }

    /** Taps the option with this label in the attachment dialog of the chat screen. */
    private fun chooseAttachmentOption(activity: ChatActivity, label: Int) {
        val action = activity.findViewById<View>(R.id.siq_action_layout)
        LibraryHost.waitFor { action.hasOnClickListeners() && action.isEnabled }
        action.performClick()
        LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().window!!.decorView.find<RecyclerView>() != null }
        val options = ShadowDialog.getLatestDialog().window!!.decorView.find<RecyclerView>()!!
        options.measure(0, 0)
        options.layout(0, 0, 1000, 1000)
        val text = activity.getString(label)
        LibraryHost.waitFor { (0 until options.childCount).any { options.getChildAt(it).find<android.widget.TextView>()?.text == text } }
        (0 until options.childCount).map { options.getChildAt(it) }.first { it.find<android.widget.TextView>()?.text == text }.performClick()
    }

    /** The next activity the screen started for a result with this action (others it started are passed over). */
    private fun startedForResult(activity: Activity, action: String): org.robolectric.shadows.ShadowActivity.IntentForResult {
        var found: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        LibraryHost.waitFor {
            while (found == null) {
                val next = shadowOf(activity).nextStartedActivityForResult ?: break
                if (next.intent.action == action) found = next
            }
            found != null
        }
        return found!!
    }

    /** The views the library put straight on the window manager (the share preview). */
    @Suppress("UNCHECKED_CAST")
    private fun windowViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        return (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>).toList()
    }

    private fun standInMessages(chatId: String): List<JsonObject> {
        val conversation = JsonParser.parseString(URL(LibraryHost.standIn.baseUrl() + "operator/conversations/" + chatId).readText())
            .asJsonObject.getAsJsonObject("data")
        return conversation.getAsJsonArray("messages").map { it.asJsonObject }
    }

    private fun standInFile(chatId: String): JsonObject? = standInMessages(chatId).firstOrNull { it.has("file") }?.let { message ->
        JsonParser.parseString(URL(LibraryHost.standIn.baseUrl() + "operator/files/" + message["message_id"].asString).readText())
            .asJsonObject.getAsJsonObject("data")
    }

    /** Picks the file in the attachment dialog's file picker and confirms it in the preview. */
    private fun sendPickedFile(activity: ChatActivity, picked: File) =
        previewPickedFile(activity, picked).findViewById<View>(R.id.siq_imagepreview_send_layout).performClick()

    /** Picks the file in the attachment dialog's file picker: the preview of the file shows. */
    private fun previewPickedFile(activity: ChatActivity, picked: File): View {
        chooseAttachmentOption(activity, R.string.livechat_messages_option_sharefile)
        val picker = startedForResult(activity, Intent.ACTION_GET_CONTENT)
        val uri: Uri = FileProvider.getUriForFile(application, fileAuthority, picked)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))

        LibraryHost.waitFor { windowViews().any { it.findViewById<View>(R.id.siq_imagepreview_send_layout) != null } }
        val preview = windowViews().first { it.findViewById<View>(R.id.siq_imagepreview_send_layout) != null }
        val title = if (picked.name.endsWith(".png")) R.string.livechat_messages_shareimage else R.string.livechat_messages_option_sharefile
        assertEquals(activity.getString(title),
            preview.findViewById<android.widget.TextView>(R.id.siq_imgpreview_title).text.toString())
        return preview
    }

    /** Attachment dialog → file picker → preview → send: the file reaches the chat service with its name, type and bytes. */
    @Test
    fun aPickedFileIsPreviewedAndUploadedToTheChat() {
        val activity = openChatScreen()
        val chatId = startChat(activity)
        val bytes = ByteArray(20_000) { (it % 251).toByte() }
        sendPickedFile(activity, File(application.cacheDir, "report.pdf").apply { writeBytes(bytes) })

        LibraryHost.waitFor { standInFile(chatId) != null }
        val file = standInFile(chatId)!!
        assertEquals("report.pdf", file["name"].asString)
        assertEquals("application/pdf", file["type"].asString)
        assertEquals(bytes.size, file["size"].asInt)
        assertEquals(bytes.toList(), Base64.getDecoder().decode(file["content"].asString).toList())
    }

    /** Going back from the preview sends nothing and closes the preview. */
    @Test
    fun goingBackFromThePreviewSendsNothing() {
        val activity = openChatScreen()
        val chatId = startChat(activity)
        val preview = previewPickedFile(activity, File(application.cacheDir, "draft.pdf").apply { writeBytes(ByteArray(500) { 2 }) })
        preview.findViewById<View>(R.id.siq_imgpreview_back).performClick()
        assertTrue(windowViews().none { it === preview })
        passTime(1_000)
        assertEquals(null, standInFile(chatId))
    }

    /** A sent file's row in the chat opens the file with ACTION_VIEW through the library's file provider. */
    @Test
    fun tappingAFileMessageOpensTheFile() {
        val activity = openChatScreen()
        val chatId = startChat(activity)
        sendPickedFile(activity, File(application.cacheDir, "manual.pdf").apply { writeBytes(ByteArray(1_000) { 1 }) })
        LibraryHost.waitFor { standInFile(chatId) != null }

        val list = activity.findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview)
        LibraryHost.waitFor { list.findViewWithText("manual.pdf") != null }
        list.findViewWithText("manual.pdf")!!.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(fileAuthority, opened.data?.authority)
        assertEquals("application/pdf", opened.type)
        assertTrue(opened.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    /** A file row whose file is gone from the device opens nothing; the message is marked as having no local file. */
    @Test
    fun tappingAFileThatIsGoneOpensNothing() {
        val activity = openChatScreen()
        val chatId = startChat(activity)
        sendPickedFile(activity, File(application.cacheDir, "gone.pdf").apply { writeBytes(ByteArray(700) { 4 }) })
        LibraryHost.waitFor { standInFile(chatId) != null }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.siq_articles_framelayout) as ChatFragment
        fun sent() = fragment.chatViewModel.messagesStateFlow.value?.first { it.attachment?.fileName == "gone.pdf" }
        File(sent()!!.extras!!.localFilePath!!).delete()

        val list = activity.findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview)
        LibraryHost.waitFor { list.findViewWithText("gone.pdf") != null }
        list.findViewWithText("gone.pdf")!!.performClick()
        LibraryHost.waitFor { sent()?.extras?.localFileSize == 0L }
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.none { it.action == Intent.ACTION_VIEW })
    }

    private fun View.findViewWithText(text: String): View? {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull()
    }

    /**
     * The device's microphone: a tone at the pace a real one delivers it. (The shadow's own source answers every
     * read at once, so the recorder's loop would spin, writing without end and posting a pulse per chunk.)
     */
    private fun microphone() = ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            Thread.sleep(sizeInBytes * 1000L / (WavAudioRecorder.SAMPLE_RATE * 2))
            for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = (i * 37).toByte()
            return sizeInBytes
        }
    })

    private fun touch(view: View, action: Int, x: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))

    /** Empties the input; with the operator in the chat, the send button turns into the mic. */
    private fun showMic(activity: ChatActivity): View {
        activity.findViewById<EditText>(R.id.siq_msg_input).setText("")
        val mic = activity.findViewById<View>(R.id.siq_send_layout)
        val icon = activity.findViewById<ImageView>(R.id.siq_send_button)
        LibraryHost.waitFor { mic.hasOnClickListeners() && shadowOf(icon.drawable).createdFromResId == R.drawable.ic_microphone }
        return mic
    }

    /** Holds the mic (the send button while the input is empty) for a second and a half. */
    private fun holdMic(activity: ChatActivity): View {
        val mic = showMic(activity)
        touch(mic, MotionEvent.ACTION_DOWN, 500f)
        passTime(1_500)
        return mic
    }

    /** Lets this much time pass on the screen (its clock) and for the library's threads. */
    private fun passTime(millis: Long) = repeat((millis / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    /** With the microphone permission, holding the mic records a voice note; releasing sends it; its row plays it. */
    @Test
    fun aVoiceNoteIsRecordedSentAndPlayedBack() {
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        microphone()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }
        val activity = openChatScreen()
        val chatId = startChat(activity)
        val mic = holdMic(activity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.siq_audio_input).visibility)
        touch(mic, MotionEvent.ACTION_UP, 500f)

        LibraryHost.waitFor { standInFile(chatId) != null }
        val note = standInFile(chatId)!!
        assertTrue(note["name"].asString.endsWith(".mp3"))
        assertEquals("RIFF", String(Base64.getDecoder().decode(note["content"].asString), 0, 4))
        val list = activity.findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview)
        LibraryHost.waitFor { list.findViewById<View>(R.id.siq_audio_action_icon) != null }
        val play = list.findViewById<ImageView>(R.id.siq_audio_action_icon)
        play.performClick()
        assertEquals(R.drawable.siq_adapter_pause, shadowOf(play.drawable).createdFromResId)
        LibraryHost.waitFor { shadowOf(play.drawable).createdFromResId == R.drawable.siq_adapter_play }
    }

    /** Sliding the held mic a quarter of the screen to the side cancels the note: nothing is sent. */
    @Test
    fun slidingTheHeldMicAwayCancelsTheVoiceNote() {
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        microphone()
        val activity = openChatScreen()
        val chatId = startChat(activity)
        val mic = holdMic(activity)
        touch(mic, MotionEvent.ACTION_MOVE, 0f)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.siq_audio_input).visibility)
        touch(mic, MotionEvent.ACTION_UP, 0f)
        passTime(1_000)
        assertEquals(null, standInFile(chatId))
    }

    /** The visitor answers the system's permission prompt; the system hands the answer to the activity. */
    private fun answerPermissionRequest(activity: Activity, request: org.robolectric.shadows.ShadowActivity.PermissionsRequest, granted: Boolean) {
        if (granted) shadowOf(application).grantPermissions(*request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { result })
        Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(activity, request.requestCode, answer)
    }

    /** Without the microphone permission a press asks for it; denied, the screen says so and records nothing. */
    @Test
    fun aDeniedMicrophoneRecordsNothing() {
        val activity = openChatScreen()
        val chatId = startChat(activity)
        touch(showMic(activity), MotionEvent.ACTION_DOWN, 500f)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.siq_audio_input).visibility)
        answerPermissionRequest(activity, request, granted = false)
        LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(null, standInFile(chatId))
    }

    private fun View.allWithId(id: Int): List<View> =
        (if (this.id == id) listOf(this) else emptyList()) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).allWithId(id) } } ?: emptyList())

    /**
     * A tap on a chat image opens the image viewer on it; a swipe shows the chat's other image; share offers
     * that image's file to other apps, and download saves it in the device's pictures.
     */
    @Test
    fun aChatImageOpensInTheViewerToSwipeShareAndDownload() {
        val activity = openChatScreen()
        val chatId = startChat(activity)
        val bytes = mapOf("first.png" to ByteArray(300) { 1 }, "second.png" to ByteArray(400) { 2 })
        for ((name, content) in bytes) {
            sendPickedFile(activity, File(application.cacheDir, name).apply { writeBytes(content) })
            LibraryHost.waitFor { standInMessages(chatId).count { it.has("file") } == bytes.keys.indexOf(name) + 1 }
        }
        val list = activity.findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview)
        LibraryHost.waitFor { list.allWithId(R.id.siq_msg_att_img).size == 2 }
        list.allWithId(R.id.siq_msg_att_img).first().performClick()

        LibraryHost.waitFor { (activity.supportFragmentManager.findFragmentByTag(ImageViewerFragment::class.java.name) as ImageViewerFragment?)?.view != null }
        val viewer = activity.supportFragmentManager.findFragmentByTag(ImageViewerFragment::class.java.name) as ImageViewerFragment
        LibraryHost.waitFor { viewer.toolbar.title?.toString() == activity.getString(R.string.livechat_messages_you) }   // the visitor's own image
        LibraryHost.waitFor { viewer.imagePager.adapter?.count == 2 }
        val shown = viewer.currentFileName
        val other = bytes.keys.first { it != shown }
        // Swipe to the other image
        viewer.imagePager.layout(0, 0, 600, 800)
        viewer.imagePager.beginFakeDrag()
        viewer.imagePager.fakeDragBy(if (viewer.imagePager.currentItem == 0) -500f else 500f)
        viewer.imagePager.endFakeDrag()
        LibraryHost.waitFor { viewer.currentFileName == other }

        viewer.toolbar.menu.performIdentifierAction(R.id.share_image, 0)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/png", share.type)
        @Suppress("DEPRECATION")
        val shared = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(bytes[other]!!.toList(), application.contentResolver.openInputStream(shared)!!.readBytes().toList())

        // The device's pictures (the shadow's rows are numbered in turn): the next image goes into the row after this one
        val pictures = shadowOf(activity.contentResolver)
        val row = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, android.content.ContentValues())!!
        val saved = java.io.ByteArrayOutputStream()
        pictures.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(row) + 1), saved)
        viewer.toolbar.menu.performIdentifierAction(R.id.download_image, 0)
        val values = pictures.insertStatements.last().contentValues
        assertEquals(other, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        assertEquals(android.os.Environment.DIRECTORY_PICTURES, values.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals(bytes[other]!!.toList(), saved.toByteArray().toList())
    }

    /** A bot card's image opens full screen in ViewBotCardImageActivity, under the bot's name. */
    @Test
    fun aBotCardImageOpensFullScreen() {
        val activity = openChatScreen()
        val chatId = startChat(activity)
        val image = File(application.cacheDir, "card.png")
        image.outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        post("operator/conversations/$chatId/messages", """{"text": "Our offer", "card": {"display_card": {"image": "${image.absolutePath}"}}}""")
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.siq_articles_framelayout) as ChatFragment
        var card: com.zoho.livechat.android.modules.messages.domain.entities.Message? = null
        LibraryHost.waitFor {
            card = fragment.chatViewModel.messagesStateFlow.value?.firstOrNull { it.meta?.displayCard?.image != null }
            card != null
        }
        // The card's image tap (its view holder belongs to the bot cards' area) reaches the chat screen's listener
        fragment.onBotCardImageClick(card!!)
        val opened = shadowOf(activity).nextStartedActivity
        val viewer = Robolectric.buildActivity(ViewBotCardImageActivity::class.java, opened).setup().get()
        val toolbar = viewer.findViewById<androidx.appcompat.widget.Toolbar>(R.id.botcardimageviewtoolbar)
        assertEquals("Agent Ann", toolbar.title)
        val zoom = viewer.findViewById<ImageView>(R.id.botcardimageviewzoom)
        LibraryHost.waitFor { zoom.drawable != null }
    }

    /**
     * "Take a screenshot" in the attachment dialog closes the chat; the host's screen shows the capture button;
     * a tap on it draws the host's screen and opens the chat again, which sends the screenshot.
     */
    @Test
    fun aScreenshotOfTheHostScreenIsSentToTheChat() {
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        ZohoSalesIQ.Chat.show()
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(host.get()).nextStartedActivity)
        host.pause()
        val activity = chat.setup().get()
        LibraryHost.waitForChatScreen(activity)
        val chatId = startChat(activity)

        chooseAttachmentOption(activity, R.string.livechat_messages_option_takescreenshot)
        assertTrue(activity.isFinishing)
        chat.pause().stop().destroy()
        host.resume()
        shadowOf(Looper.getMainLooper()).idle()
        val capture = windowViews().last { it.contentDescription == application.getString(R.string.siq_media_take_screenshot) }
        capture.performClick()
        host.pause()
        chatScreen(shadowOf(host.get()).nextStartedActivity).setup()

        LibraryHost.waitFor { standInFile(chatId) != null }
        val screenshot = Base64.getDecoder().decode(standInFile(chatId)!!["content"].asString)
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), screenshot.take(2))
        assertTrue(windowViews().none { it === capture })
    }

    /** With the camera permission granted, "take a photo" opens the camera on a file of the library's provider; the picture is sent. */
    @Test
    fun aPictureTakenWithTheCameraIsSent() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        val activity = openChatScreen()
        val chatId = startChat(activity)

        chooseAttachmentOption(activity, R.string.livechat_messages_option_takephoto)
        val camera = startedForResult(activity, MediaStore.ACTION_IMAGE_CAPTURE)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        @Suppress("DEPRECATION")
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals(fileAuthority, output.authority)
        // The camera app writes the picture into the file behind the uri (the library's files folder)
        val picture = ByteArray(5_000) { (it * 7).toByte() }
        val target = ImageUtils.getFileFromDisk(output.lastPathSegment!!)
        assertTrue(target.exists())
        target.writeBytes(picture)
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)

        LibraryHost.waitFor { standInFile(chatId) != null }
        val file = standInFile(chatId)!!
        assertEquals("image/jpeg", file["type"].asString)
        assertEquals(picture.toList(), Base64.getDecoder().decode(file["content"].asString).toList())
        assertTrue(file["name"].asString.endsWith(".jpg"))
    }

    /** While a photo goes up (the stand-in holds it), its row shows the upload's ring filling and a cancel; cancelled, it never arrives. */
    @Test
    fun aPictureBeingSentShowsItsProgressAndCanBeCancelled() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        val activity = openChatScreen()
        val chatId = startChat(activity)
        post("operator/conversations/$chatId/hold_next_visitor_file", """{"hold_ms": 3000}""")
        chooseAttachmentOption(activity, R.string.livechat_messages_option_takephoto)
        val camera = startedForResult(activity, MediaStore.ACTION_IMAGE_CAPTURE)
        @Suppress("DEPRECATION")
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        ImageUtils.getFileFromDisk(output.lastPathSegment!!).writeBytes(ByteArray(20_000_000))
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)

        val list = activity.findViewById<RecyclerView>(R.id.siq_chatmessagesrecylerview)
        fun shown(id: Int): View? {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return list.allWithId(id).firstOrNull { it.isShown && it.width > 0 }
        }
        LibraryHost.waitFor { ((shown(R.id.siq_img_progressbar) as? com.zoho.livechat.android.ui.customviews.CircularProgressView)?.progress ?: 0) > 0 }
        shown(R.id.siq_imgactionimage)!!.performClick()
        LibraryHost.waitFor { shown(R.id.siq_img_progressbar) == null }
        Thread.sleep(4000)
        assertEquals(null, standInFile(chatId))
    }

    /** The device: an app that declares the camera permission without holding it may not open the camera. */
    private fun refuseTheCameraWithoutItsPermission(activity: Activity) {
        val field = Activity::class.java.getDeclaredField("mInstrumentation").apply { isAccessible = true }
        val device = field.get(activity) as Instrumentation
        field.set(activity, object : Instrumentation() {
            override fun execStartActivity(
                who: Context, thread: IBinder?, token: IBinder?, target: Activity?, intent: Intent, requestCode: Int, options: Bundle?
            ): ActivityResult? {
                if (intent.action == MediaStore.ACTION_IMAGE_CAPTURE && who.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    throw SecurityException("Permission Denial: the camera needs ${Manifest.permission.CAMERA}")
                }
                return device.execStartActivity(who, thread, token, target, intent, requestCode, options)
            }
        })
    }

    /** Without the camera permission, "take a photo" asks for it: denied, the screen says so; granted, the camera opens. */
    @Test
    fun takingAPhotoAsksForTheCameraPermission() {
        val activity = openChatScreen()
        startChat(activity)
        refuseTheCameraWithoutItsPermission(activity)
        for (granted in listOf(false, true)) {
            val earlier = shadowOf(activity).lastRequestedPermission
            chooseAttachmentOption(activity, R.string.livechat_messages_option_takephoto)
            LibraryHost.waitFor { shadowOf(activity).lastRequestedPermission.let { it != null && it !== earlier } }
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
            answerPermissionRequest(activity, request, granted)
            if (!granted) {
                LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
                assertEquals(activity.getString(R.string.livechat_permission_camera),
                    ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(android.R.id.message).text.toString())
                ShadowDialog.getLatestDialog().dismiss()
            }
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, startedForResult(activity, MediaStore.ACTION_IMAGE_CAPTURE).intent.action)
    }
}
