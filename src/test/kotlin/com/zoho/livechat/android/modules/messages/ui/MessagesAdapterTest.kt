/*
 * Builds the chat message list inside a Robolectric host activity, using the real MessagesAdapter,
 * and checks how rows are bound and drawn. Each test hands the adapter its messages, then measures
 * and lays out the RecyclerView at 1080 by 1920 so that view holders exist. It then reads the
 * holders back by adapter position. RecordingListener receives the adapter's callbacks and keeps
 * only the long-pressed messages, in order, so a test can check which rows reached it.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.ExampleHostActivity
import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.adapters.viewholder.MessagesBaseViewHolder
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.utils.LiveChatUtil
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
import java.io.File

/** The chat list draws the visitor's text on the right and the operator's on the left; a long press reaches the listener. */
@RunWith(RobolectricTestRunner::class)
class MessagesAdapterTest {

    /**
     * Each test starts the library against LibraryHost.standIn before it builds anything.
     */
    @Before
    fun startLibraryAgainstTheStandIn() = LibraryHost.start(RuntimeEnvironment.getApplication())

    @Test
    fun visitorTextOnTheRightOperatorTextOnTheLeftAndLongPressReachesTheListener() {
        val chat = SalesIQChat("ack-adapter", "chat-adapter", null, 1L, 2)
        // The visitor message is created with the visitor's own anonymous id as sender, and the
        // assertions below expect that to put it on the right.
        val visitorMessage = MessagesUtil.getNewMessageInstance(chat, "Hello, I need help", 2_000L, LiveChatUtil.getAnnonID(), "Visitor")!!
        // Time 3_000 is later than the visitor's 2_000, so this is the newer message.
        val operatorMessage = Message.newInstance(
            "ack-adapter", null, "chat-adapter", Message.Type.Text, Message.Status.Sent, 3_000L, "op-1",
            "Hi! How can I help?", 3_000L, 3_000L, "operator-7", "Ann"
        )
        val longPressed = mutableListOf<Message>()
        val activity = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        val recyclerView = RecyclerView(activity).apply {
            // reverseLayout true puts adapter position 0 at the bottom, where a chat shows its
            // newest message.
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, true)
        }
        activity.setContentView(recyclerView)
        // Newest first, as the chat screen passes them.
        val adapter = MessagesAdapter(listOf(), chat, true, RecordingListener(longPressed))
        recyclerView.adapter = adapter
        // The operator message comes first in the list, so position 0 is the operator row and
        // position 1 is the visitor row.
        adapter.updateData(listOf(operatorMessage, visitorMessage))
        adapter.notifyDataSetChanged()
        // Without an exact measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1080, 1920)

        val operatorRow = recyclerView.findViewHolderForAdapterPosition(0) as MessagesBaseViewHolder
        val visitorRow = recyclerView.findViewHolderForAdapterPosition(1) as MessagesBaseViewHolder

        assertTrue(operatorRow.isLeft)
        assertFalse(visitorRow.isLeft)
        assertEquals("Hi! How can I help?", operatorRow.getTextMessageView()!!.text.toString())
        assertEquals("Hello, I need help", visitorRow.getTextMessageView()!!.text.toString())

        // The bubbles sit against their own side of the list.
        val operatorBubble = operatorRow.getTextMessageView()!!.parent.parent as View
        val visitorBubble = visitorRow.getTextMessageView()!!.parent.parent as View
        // 540 is half the 1080 width. The operator bubble must start in the left half and end
        // short of 1072, which is 8 px from the right edge.
        assertTrue("operator bubble at ${operatorBubble.left}", operatorBubble.left < 540 && operatorBubble.right < 1080 - 8)
        // The mirror check: the visitor bubble must end in the right half and start more than 8 px
        // from the left edge.
        assertTrue("visitor bubble at ${visitorBubble.right}", visitorBubble.right > 540 && visitorBubble.left > 8)

        // One long press goes on the visitor's text view itself and one on the operator's whole
        // row. Both must return true and reach the listener, which records them in click order.
        assertTrue(visitorRow.getTextMessageView()!!.performLongClick())
        assertTrue(operatorRow.itemView.performLongClick())
        assertEquals(listOf(visitorMessage, operatorMessage), longPressed)
    }

    /** An image message whose blurred preview is Base64 in neither alphabet is drawn with the placeholder. */
    @Test
    fun anImageWithAnUnreadablePreviewShowsThePlaceholder() {
        val chat = SalesIQChat("ack-adapter", "chat-adapter", null, 1L, 2)
        val image = Message.newInstance(
            "ack-adapter", null, "chat-adapter", Message.Type.Image, Message.Status.Sent, 3_000L, "op-2",
            null, 3_000L, 3_000L, "operator-7", "Ann"
        ).copy(attachment = Message.Attachment(type = "image/png", fileName = "scan.png", blurImage = "not base64!"))
        val activity = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        // The default layout is used here, with the single row at position 0.
        val recyclerView = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(recyclerView)
        // Here the data goes in through updateData alone, before the first layout, with no
        // notifyDataSetChanged call.
        recyclerView.adapter = MessagesAdapter(listOf(), chat, true, RecordingListener(mutableListOf())).apply { updateData(listOf(image)) }
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1080, 1920)
        val preview = recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.siq_msg_att_img)
        // createdFromResId tells which drawable resource the ImageView was given, so this check
        // proves the placeholder was set rather than a decoded preview.
        assertEquals(R.drawable.siq_adapter_image_placeholder, shadowOf(preview.drawable).createdFromResId)
    }

    /**
     * Only long presses are recorded. Every other callback does nothing, so a stray call neither
     * fails the test nor adds to the list.
     */
    private class RecordingListener(private val longPressed: MutableList<Message>) : MessagesItemClickListener {
        override fun onMessageLongClick(message: Message) {
            longPressed += message
        }

        override fun onRetry(message: Message) = Unit
        override fun onCancelIconClick(chatId: String, messageId: String) = Unit
        override fun onLoadMoreClick(message: Message) = Unit
        override fun onImageClick(imageView: ImageView, message: Message) = Unit
        override fun onReopenClick(chatId: String, message: String, questionId: String) = Unit
        override fun onBotCardImageClick(message: Message) = Unit
        override fun onCarouselBotCardImageClick(message: Message, position: Int) = Unit
        override fun onMessageFailedIconClick(message: Message, position: Int) = Unit
        override fun onRatingIconClick(message: Message) = Unit
        override fun onBotFileUploadCardClick(message: Message) = Unit
        override fun onFileClick(file: File) = Unit
        override fun onEmailTranscriptClick() = Unit
        override fun onRequestLog() = Unit
        override fun onInlineForm() = Unit
        override fun onRepliedBackgroundClick(message: Message) = Unit
        override fun onFileNotFound(message: Message) = Unit
    }
}
