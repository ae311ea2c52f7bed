/*
 * Tests the public chat API as host code uses it, under Robolectric. ZohoSalesIQ.Chat.start only
 * records a start request on the host activity, so each test takes that intent, builds
 * ChatActivity itself, then waits on the callback. One test completes the start by choosing a
 * department and looks the new chat up by its id. Another leaves the chooser twice to show that a
 * failed start does not block the next. The last looks up an unknown id.
 */
package com.zoho.livechat.android.ui

import com.zoho.livechat.android.ExampleHostActivity
import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.chooseDepartment
import com.zoho.livechat.android.constants.SalesIQConstants
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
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

/** The host starts a chat from code and hears about it, and looks a chat up by id. */
@RunWith(RobolectricTestRunner::class)
class StartChatFromCodeTest {
    private val application = RuntimeEnvironment.getApplication()

    /**
     * Starts LibraryHost with the application before each test.
     */
    @Before
    fun startHost() {
        LibraryHost.start(application)
    }

    @Test
    fun startedChatCallsBackWithTheChat() {
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        var result: SalesIQResult<VisitorChat>? = null
        ZohoSalesIQ.Chat.start("Started from code") { result = it }
        // The screen is requested asynchronously; peek waits without consuming the intent taken on
        // the next line.
        LibraryHost.waitFor { shadowOf(host.get()).peekNextStartedActivity() != null }
        val intent = shadowOf(host.get()).nextStartedActivity
        Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        // Picking the first department lets the chat start, after which the callback fires.
        chooseDepartment(0)
        LibraryHost.waitFor { result != null }
        // The error message is the assertion message, so a failure shows why the start failed.
        assertTrue(result!!.error?.message, result!!.isSuccess)
        assertEquals("Started from code", result!!.data!!.question)

        var lookedUp: SalesIQResult<VisitorChat>? = null
        // The id from the start result must find the same chat.
        ZohoSalesIQ.Chat.get(result!!.data!!.chatId!!) { lookedUp = it }
        LibraryHost.waitFor { lookedUp != null }
        assertEquals(result!!.data!!.chatId, lookedUp!!.data!!.chatId)
    }

    @Test
    fun leavingAtTheDepartmentChooserFailsTheStartAndTheNextStartOpensTheChatAgain() {
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        // Two rounds: the second checks that the first failed start leaves nothing that stops a
        // new start from opening the screen.
        repeat(2) {
            var result: SalesIQResult<VisitorChat>? = null
            ZohoSalesIQ.Chat.start("Left unasked") { result = it }
            LibraryHost.waitFor { shadowOf(host.get()).peekNextStartedActivity() != null }
            val screen = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(host.get()).nextStartedActivity).setup()
            LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            ShadowDialog.getLatestDialog().cancel()   // back closes the chooser, and back again the screen
            screen.get().onBackPressedDispatcher.onBackPressed()
            // Takes the screen through pause, stop and destroy; after that the start callback must
            // report failure.
            screen.pause().stop().destroy()
            LibraryHost.waitFor { result != null }
            assertFalse(result!!.isSuccess)
        }
        // Destroys the host too, after both rounds.
        host.pause().stop().destroy()
    }

    @Test
    fun lookingUpAnUnknownIdFails() {
        var result: SalesIQResult<VisitorChat>? = null
        ZohoSalesIQ.Chat.get("no-such-chat") { result = it }
        LibraryHost.waitFor { result != null }
        // An unknown id reports the INVALID_CONVERSATION_ID error code.
        assertEquals(SalesIQConstants.Error.Codes.INVALID_CONVERSATION_ID.code, result!!.error!!.code)
    }
}
