/*
 * Starts three countdown timers on the main looper, advances Robolectric's clock for the looper,
 * and checks what each listener heard. The chat-waiting timer is cancelled after 1.5 seconds, so
 * it reports ticks but never its finish. The end-chat and queue timers are left to run out within
 * the ten seconds idled next.
 */
package com.zoho.livechat.android.ui

import android.os.Looper
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The queue, waiting and end-chat timers count down to their listeners. */
@RunWith(RobolectricTestRunner::class)
class ChatViewLayerTest {

    @Test
    fun timersCountDownToTheirListeners() {
        val endTicks = mutableListOf<Int>()
        var endFinished = false
        // The assertions expect ticks of 3, 2 and 1 from these arguments, then a finish.
        EndChatTimer(3000, 1000).apply {
            addListener(object : EndChatTimerListener {
                override fun onTick(counts: Int) { endTicks.add(counts) }
                override fun onFinish() { endFinished = true }
            })
            start()
        }
        val queueTicks = mutableListOf<Long>()
        var queueFinished = false
        QueueTimer(2000L, 1000L).apply {
            addListener(object : QueueTimerListener {
                override fun onQueueTick(leftTime: Long) { queueTicks.add(leftTime) }
                override fun onQueueFinish() { queueFinished = true }
            })
            start()
        }
        var waitingTicks = 0
        var waitingFinished = false
        // The chat id passed in is read back through chid below.
        val waitingTimer = ChatWaitingTimer("chat-1", 5000, 1000).apply {
            addListener(object : ChatWaitingTimerListener {
                override fun onWaitingTimerTick(time: Long) { waitingTicks++ }
                override fun onWaitingTimerFinish() { waitingFinished = true }
            })
            start()
        }
        assertEquals("chat-1", waitingTimer.chid)

        // Posted timer work runs only as this moves the main looper's clock forward. The waiting
        // timer must tick twice in these 1.5 seconds, as the count checked at the end expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        waitingTimer.cancel()
        // Ten more seconds covers every length passed above (3000, 2000 and 5000 ms). Only the
        // timers not cancelled can still finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

        assertEquals(listOf(3, 2, 1), endTicks)
        assertTrue(endFinished)
        // The first queue tick reports the full 2000 ms that was passed in.
        assertEquals(2000L, queueTicks.first())
        assertTrue(queueFinished)
        assertEquals(2, waitingTicks)
        assertTrue("a cancelled timer does not finish", !waitingFinished)
    }
}
