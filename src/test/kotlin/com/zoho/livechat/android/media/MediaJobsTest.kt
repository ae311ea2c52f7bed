/*
 * Checks two media paths: the image viewer's list of a chat's images, and the WAV file the voice
 * recorder writes. The image test stores messages straight into the messages repository, out of
 * order and mixed with a text message and an image with no local file, then waits for the viewer's
 * flow to settle on two entries. The voice test records for about 300 ms and reads the header
 * fields at their fixed offsets, comparing the two size fields with the real file length.
 */
package com.zoho.livechat.android.media

import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ImageViewerViewModel
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.WavAudioRecorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A voice note's file, and the chat's images for the image viewer. */
@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {
    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun startLibrary() = LibraryHost.start(application)

    /**
     * Every image message of the chat uses the same time for each of its time arguments; with a
     * null file no extras are set, so the message has no local path.
     */
    private fun imageMessage(id: String, time: Long, file: File?) = Message.newInstance(
        "conv-img", "visitor-1", "chat-img", Message.Type.Image, Message.Status.Sent, time, "", null, time, time, "op-1", "Agent Ann"
    ).copy(
        id = id,
        attachment = Message.Attachment(type = "image/png", fileName = "$id.png"),
        extras = file?.let { Message.Extras(localFilePath = it.absolutePath) }
    )

    @Test
    fun imageViewerListsTheChatsImagesOldestFirst() {
        // Real files on disk, so each message's local path points at an existing file.
        val first = ImageUtils.getFileFromDisk("first.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val second = ImageUtils.getFileFromDisk("second.png").apply { writeBytes(byteArrayOf(4, 5, 6)) }
        val text = Message.newInstance("conv-img", "visitor-1", "chat-img", Message.Type.Text, Message.Status.Sent, 5L, "", "hi", 5L, 5L, "op-1", "Agent Ann")
        // Added out of time order: m2 (20), text (5), m1 (10), m3 (30, no file).
        MessagesRepository().addMessages(
            listOf(imageMessage("m2", 20L, second), text, imageMessage("m1", 10L, first), imageMessage("m3", 30L, null)), false
        )
        val viewModel = ImageViewerViewModel()
        viewModel.loadMessages("chat-img")
        // The test expects only m1 and m2: the text message and the image with no local file are
        // left out.
        LibraryHost.waitFor { viewModel.messagesFlow.value.size == 2 }
        val images = viewModel.messagesFlow.value
        // Sorted by time, 10 before 20, not by insertion order.
        assertEquals(listOf("m1", "m2"), images.map { it.imageid })
        assertEquals(first.absolutePath, images[0].file?.absolutePath)
        assertEquals(10L, images[0].time)
        assertEquals("Agent Ann", images[0].name)
    }

    @Test
    fun voiceNoteIsAWavFileWithAConsistentHeader() {
        // The name ends in .mp3, yet the bytes are checked as WAV.
        val output = File(ImageUtils.fileCache.cacheDir, "Voice_note_test.mp3")
        val recorder = WavAudioRecorder.getInstance(null, null)
        recorder.setOutputFile(output.absolutePath)
        recorder.prepare()
        recorder.setAnimate(true)
        recorder.start()
        // About 300 ms of recording so the data chunk holds samples.
        Thread.sleep(300)
        recorder.animate = false
        recorder.stop()
        recorder.release()
        val bytes = output.readBytes()
        // 44 bytes is the header length that the offsets below assume.
        assertTrue(bytes.size >= 44)
        val header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(bytes, 0, 4))
        assertEquals("WAVE", String(bytes, 8, 4))
        // The RIFF chunk size counts all bytes after its first 8: for a 1044-byte file it is 1036.
        assertEquals(bytes.size - 8, header.getInt(4))
        assertEquals(1.toShort(), header.getShort(20))
        // The sample rate field at offset 24 must equal the recorder's constant.
        assertEquals(WavAudioRecorder.SAMPLE_RATE, header.getInt(24))
        assertEquals("data", String(bytes, 36, 4))
        // The data size counts every byte after the 44-byte header, so the header matches what was
        // written.
        assertEquals(bytes.size - 44, header.getInt(40))
    }
}
