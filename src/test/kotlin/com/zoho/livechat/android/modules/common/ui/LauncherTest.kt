/*
 * Drives the floating launcher on a Robolectric host activity through the library's public
 * launcher calls, and checks what ends up attached to the window. Each test starts the library and
 * builds a fresh ExampleHostActivity; afterwards it tears the host down and disconnects the push
 * channel. The launcher's work crosses the main looper and IO threads, so every check goes through
 * idle() or LibraryHost.waitFor before it reads the view. Touches go straight to the launcher
 * layout's touch listener. Some tests play the operator by POSTing to LibraryHost.standIn, so the
 * launcher reacts to chats that arrive over the push connection.
 */
package com.zoho.livechat.android.modules.common.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.ExampleHostActivity
import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.R
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ZohoSalesIQ.Launcher.VisibilityMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The floating launcher on a host activity. */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private val application = RuntimeEnvironment.getApplication()
    private lateinit var host: ActivityController<ExampleHostActivity>

    @Before
    fun startHost() {
        LibraryHost.start(application)
        host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
    }

    @After
    fun closeHost() {
        // Destroying the host removes its window and launcher before the next test. Disconnecting
        // WMS keeps a connection opened by one test from carrying over into the next.
        host.pause().stop().destroy()
        WmsUtil.disconnect()
    }

    /** Acts as the operator at the stand-in. */
    private fun operator(path: String, body: String = "{}"): JsonObject {
        // Each call POSTs, with an empty JSON object as the default body, and parses the whole
        // reply as one JSON object. A reply code of 400 or more makes inputStream throw, which
        // fails the test.
        val connection = URL(LibraryHost.standIn.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
    }

    private fun showWith(mode: VisibilityMode) {
        ZohoSalesIQ.Launcher.show(mode)
        idle()
    }

    /** Lets the launcher's work run: its coroutines hop between the main looper and IO threads. */
    private fun idle() {
        // Fifteen rounds advance the main looper's clock by 1.5 s in total. The 20 ms real sleeps
        // give IO threads about 0.3 s to finish and post their results back.
        repeat(15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Null both when no launcher view exists for the host and when one exists but is not attached,
     * so null reads as "not on screen".
     */
    private val launcher: View?
        get() = LDChatConfig.getView(host.get())?.takeIf { it.isAttachedToWindow }

    /** The launcher's work hops between the main looper and IO threads: wait until it shows. */
    private fun waitForLauncher(): View {
        LibraryHost.waitFor { launcher != null }
        // After the view appears, one more idle lets work posted behind the attach run before the
        // caller reads the view or its layout params.
        idle()
        return launcher!!
    }

    /**
     * Ids are derived from the status, so openChat(status = 2) saves chat "chat-2" in conversation
     * "conv-2", stamped with the current time.
     */
    private fun openChat(status: Int) = CursorUtility.syncConversation(
        SalesIQChat("conv-$status", "chat-$status", null, System.currentTimeMillis(), status)
    )

    private fun touch(action: Int, x: Float, y: Float): Boolean {
        val layout = LDChatConfig.getView(host.get())!!
        // Down time and event time are the same instant and meta state is 0. The event skips view
        // dispatch and goes straight to the listener registered on the launcher layout; the
        // listener's boolean is returned.
        val event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)
        return shadowOf(layout).onTouchListener.onTouch(layout, event)
    }

    /**
     * Each read waits for the launcher again, so every read reflects the window's current x and y.
     */
    private val launcherPosition: WindowManager.LayoutParams
        get() = waitForLauncher().layoutParams as WindowManager.LayoutParams

    @Test
    fun modesDecideWhetherTheLauncherShows() {
        showWith(VisibilityMode.NEVER)
        assertEquals(null, launcher)
        // Even a direct request from the host to show the bubble is ignored in NEVER mode.
        LauncherUtil.showChatBubble(host.get())
        idle()
        assertEquals(null, launcher)
        showWith(VisibilityMode.ALWAYS)
        waitForLauncher()
        showWith(VisibilityMode.WHEN_ACTIVE_CHAT)
        // With no chat open, switching to WHEN_ACTIVE_CHAT takes the launcher down. A chat with
        // status 2 plus a refresh then brings it back.
        LibraryHost.waitFor { launcher == null }
        openChat(status = 2)
        LauncherUtil.refreshLauncher()
        waitForLauncher()
    }

    @Test
    fun tapOpensTheChat() {
        showWith(VisibilityMode.ALWAYS)
        val params = launcherPosition
        // The touch point is 60 px right of and below the window's origin, a point inside the
        // launcher.
        val (x, y) = params.x + 60f to params.y + 60f
        touch(MotionEvent.ACTION_DOWN, x, y)
        // Up comes right after down, with no idle between, so the touch counts as a tap rather
        // than a long press.
        touch(MotionEvent.ACTION_UP, x, y)
        val started = shadowOf(host.get()).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component?.className)
    }

    @Test
    fun longPressDragsAndSnapsToAnEdge() {
        showWith(VisibilityMode.ALWAYS)
        val params = launcherPosition
        val startX = params.x
        val (x, y) = params.x + 60f to params.y + 60f
        touch(MotionEvent.ACTION_DOWN, x, y)
        // Holding through the 1.5 s that idle() advances turns the touch into a long press, and
        // the move that follows drags.
        idle()
        touch(MotionEvent.ACTION_MOVE, x - 200, y - 300)
        // The window follows the finger. The move ends 200 px left of the down point, so x drops
        // by exactly 200; a window at 300 would move to 100.
        assertEquals(startX - 200, launcherPosition.x)
        touch(MotionEvent.ACTION_UP, x - 200, y - 300)
        idle()
        // After release the launcher settles at x 0, the left screen edge.
        assertEquals(0, launcherPosition.x)
        // The next host screen shows it at the height it was left at.
        val leftAt = launcherPosition.y
        host.pause().stop().destroy()
        host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        assertEquals(leftAt, launcherPosition.y)
    }

    @Test
    fun droppingOnTheDismissViewRemovesItUntilShownAgain() {
        ZohoSalesIQ.Launcher.enableDragToDismiss(true)
        showWith(VisibilityMode.ALWAYS)
        val params = launcherPosition
        val (x, y) = params.x + 60f to params.y + 60f
        val screen = application.resources.displayMetrics
        touch(MotionEvent.ACTION_DOWN, x, y)
        idle()
        // The drop point is the bottom centre of the display: half its width, its full height.
        touch(MotionEvent.ACTION_MOVE, screen.widthPixels / 2f, screen.heightPixels.toFloat())
        idle()
        touch(MotionEvent.ACTION_UP, screen.widthPixels / 2f, screen.heightPixels.toFloat())
        idle()
        LauncherUtil.refreshLauncher()
        LibraryHost.waitFor { launcher == null }
        // A refresh alone left the dismissed launcher off screen; showing it again is what brings
        // it back.
        showWith(VisibilityMode.ALWAYS)
        waitForLauncher()
    }

    /**
     * While the host's screen stays in front, an operator's chat brings the WHEN_ACTIVE_CHAT launcher with its unread
     * count; the count goes once the visitor has the chat on screen, and the launcher goes when the operator ends the chat.
     */
    @Test
    fun pushChannelKeepsTheBadgeAndTheActiveChatLauncherUpToDate() {
        LDChatConfig.connectToWMS()
        // The test waits for the push connection to be live before the operator sends anything to
        // it.
        LibraryHost.waitFor { LiveChatAdapter.isWmsConnectionLive() }
        showWith(VisibilityMode.WHEN_ACTIVE_CHAT)
        assertEquals(null, launcher)
        // The proactive request carries the visitor's anonymous id in its path. Its answer gives
        // the new chat's id under data.chat_id.
        val chatId = operator("operator/visitors/${LiveChatUtil.getAnnonID()}/proactive", """{"name": "Olivia", "text": "Can I help you?", "department_id": "dep-1"}""")
            .getAsJsonObject("data").get("chat_id").asString
        operator("operator/conversations/$chatId/messages", """{"text": "Are you still there?"}""")
        // The badge reads "2" because the proactive greeting and the follow-up message are both
        // unread.
        LibraryHost.waitFor { launcher?.findViewById<TextView>(R.id.siq_launcher_badge)?.text?.toString() == "2" }

        val (x, y) = launcherPosition.let { it.x + 60f to it.y + 60f }
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
        // The chat screen is built from the intent that the tap started, then closed. Pausing and
        // resuming the host lets it redraw the launcher now that the chat has been seen.
        val chatScreen = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(host.get()).nextStartedActivity).setup()
        chatScreen.pause().stop().destroy()
        host.pause().resume()
        LibraryHost.waitFor { launcher?.findViewById<View>(R.id.siq_launcher_badge)?.visibility == View.GONE }

        operator("operator/conversations/$chatId/end")
        LibraryHost.waitFor { launcher == null }
    }

    @Test
    fun badgeCountsUnreadOperatorMessages() {
        openChat(status = 2)
        // The unread count goes on "chat-2", the chat id that openChat derived from status 2.
        CursorUtility.setUnreadCount("chat-2", 3)
        showWith(VisibilityMode.ALWAYS)
        val badge = waitForLauncher().findViewById<TextView>(R.id.siq_launcher_badge)
        assertEquals("3", badge.text.toString())
        assertEquals(View.VISIBLE, badge.visibility)
        // The launcher's icon stays visible alongside the badge.
        assertFalse(launcher!!.findViewById<View>(R.id.siq_launcher_image).visibility != View.VISIBLE)
    }
}
