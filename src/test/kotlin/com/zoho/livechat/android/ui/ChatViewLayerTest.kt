package com.zoho.livechat.android.ui

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ui.listener.ChatWaitingTimerListener
import com.zoho.livechat.android.ui.listener.EndChatTimerListener
import com.zoho.livechat.android.ui.listener.QueueTimerListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J29 and the chat screen's views: the holder finds each view, and the timers count down to their listeners. */
@RunWith(RobolectricTestRunner::class)
class ChatViewLayerTest {

    @Test
    fun chatViewHolderBindsTheChatLayoutAndAddsTheEditReplyBubble() {
        val context = ContextThemeWrapper(
            RuntimeEnvironment.getApplication(),
            com.google.android.material.R.style.Theme_MaterialComponents_Light
        )
        val root = LayoutInflater.from(context).inflate(R.layout.siq_fragment_chat, FrameLayout(context), false)
        val holder = ChatViewHolder(root)

        assertSame(root, holder.parentLayout)
        assertEquals(R.id.siq_msg_input, holder.msgEditText.id)
        assertEquals(R.id.siq_chatmessagesrecylerview, holder.chatRecyclerView.id)
        assertEquals(R.id.siq_send_layout, holder.sendLayout.id)
        assertEquals(R.id.siq_text_file_input, holder.inputParentLayout.id)
        assertEquals(R.id.siq_queue_subtitle, holder.queueTimerTextView.id)
        assertEquals(R.id.siq_noInternet_layout, holder.getnoInternetLayout().id)

        // The bubble starts collapsed inside the root, as the fragment's height animation expects.
        assertSame(root, holder.editOrReplyLayout.parent)
        val params = holder.editOrReplyLayout.layoutParams as ConstraintLayout.LayoutParams
        assertEquals(0f, params.matchConstraintPercentHeight)
        assertEquals(R.id.edit_or_reply_close, holder.editOrReplyCloseIcon.id)

        // The loading dialog is added on first use, hidden.
        assertSame(root, holder.loadMessagesDialogView.parent)
        assertEquals(View.GONE, holder.loadMessagesDialogView.visibility)
        assertSame(holder.loadMessagesDialogView, holder.loadMessagesDialogView)

        holder.setConnectedToBannerTextWithPickedUpUserName("Ann")
        assertEquals("Ann", root.findViewById<android.widget.TextView>(R.id.siq_connected_to_banner_text).text.toString())
    }

    @Test
    fun timersCountDownToTheirListeners() {
        val endTicks = mutableListOf<Int>()
        var endFinished = false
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
        val waitingTimer = ChatWaitingTimer("chat-1", 5000, 1000).apply {
            addListener(object : ChatWaitingTimerListener {
                override fun onWaitingTimerTick(time: Long) { waitingTicks++ }
                override fun onWaitingTimerFinish() { waitingFinished = true }
            })
            start()
        }
        assertEquals("chat-1", waitingTimer.chid)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        waitingTimer.cancel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

        assertEquals(listOf(3, 2, 1), endTicks)
        assertTrue(endFinished)
        assertEquals(2000L, queueTicks.first())
        assertTrue(queueFinished)
        assertEquals(2, waitingTicks)
        assertTrue("a cancelled timer does not finish", !waitingFinished)
    }
}
