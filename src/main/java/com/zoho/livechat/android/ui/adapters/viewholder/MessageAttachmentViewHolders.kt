/*
 * Builds the image, file and voice-note rows of the message list; each is inflated by a companion
 * create and bound in render after the base holder's render. Three file-level helpers are shared:
 * localFile finds the attachment on the device, dp converts sizes, and transferProgress reads the
 * upload percentage from the MessagesAdapter the row is bound to. Each row shows its transfer
 * controls only for a message not on the left whose status is Sending, and its cancel reports the
 * chat and message ids. Listeners are set once in init and read the bound message when they fire,
 * so a recycled row acts on the message it now shows.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.databinding.SalesiqCenterImageMessageActionViewBinding
import com.zoho.livechat.android.databinding.SiqItemMsgAttBinding
import com.zoho.livechat.android.databinding.SiqItemMsgAudioBinding
import com.zoho.livechat.android.databinding.SiqItemMsgImgBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.utils.AudioPlayer
import com.zoho.salesiqembed.ktx.asBase64String
import com.zoho.salesiqembed.ktx.toBitmap
import com.zoho.salesiqembed.ktx.toFormattedFileSize
import java.io.File

/** The message's file on the device, when it is there. */
private fun Message.localFile(): File? =
    (extras?.localFilePath ?: attachment?.attachmentLocalPath)?.let { File(it) }?.takeIf { it.exists() }

/**
 * Truncates toward zero: 14 dp at density 2.625 is 36.75, which becomes 36 px.
 */
private fun View.dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/** How far the message's file has gone up, in percent, as the adapter was last told. */
private fun RecyclerView.ViewHolder.transferProgress(message: Message): Int =
    (bindingAdapter as? MessagesAdapter)?.transferProgress?.firstOrNull { it.messageId == message.id }?.progress ?: 0

/**
 * An image message: the picture from the device (or its blurred preview until it is there), an
 * optional caption, the time and the visitor's sending status. A tap reports onImageClick; while
 * the picture is being sent, a ring over it shows the upload's progress and its icon cancels it.
 */
internal class MessageImageViewHolder private constructor(
    private val binding: SiqItemMsgImgBinding,
    itemClickListener: MessagesItemClickListener?
) : MessagesBaseViewHolder(binding.root, itemClickListener) {

    /** Over the picture while it is being sent: its upload's progress ring and the cancel. */
    private val action = SalesiqCenterImageMessageActionViewBinding.bind(binding.root.findViewById(R.id.siq_msg_att_img_middleview))

    init {
        setInnerViewGroup(binding.root)
        // A fixed 220 by 160 dp frame with CENTER_CROP, so a picture of any aspect ratio fills the
        // frame and is trimmed at its edges.
        binding.siqMsgAttImg.layoutParams = binding.siqMsgAttImg.layoutParams.apply {
            width = binding.root.dp(220)
            height = binding.root.dp(160)
        }
        binding.siqMsgAttImg.scaleType = ImageView.ScaleType.CENTER_CROP
        // The tap reports the tapped ImageView together with the bound message. Before the first
        // render message is null and nothing is reported.
        binding.siqMsgAttImg.setOnClickListener { view ->
            message?.let { itemClickListener?.onImageClick(view as ImageView, it) }
        }
        binding.siqMsgAttImg.setOnLongClickListener { onLongPress() }
        binding.siqImageStatusIcon.layoutParams = binding.siqImageStatusIcon.layoutParams.apply {
            width = binding.root.dp(14)
            height = binding.root.dp(14)
        }
        // The cancel icon is set only once here; render only shows or hides the overlay that holds
        // it.
        action.siqImgactionimage.setImageResource(R.drawable.siq_adapter_status_failed)
        action.siqImgactionimage.setOnClickListener {
            message?.let { itemClickListener?.onCancelIconClick(it.chatId, it.id) }
        }
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        // Order of preference: the full file decoded from disk, then the base64 blur preview, then
        // the placeholder. decodeFile returns null for a file it cannot decode, so such a file
        // also falls through to the preview.
        val file = message.localFile()
        val bitmap = file?.let { BitmapFactory.decodeFile(it.absolutePath) }
            ?: message.attachment?.blurImage?.asBase64String()?.toBitmap()
        if (bitmap != null) {
            binding.siqMsgAttImg.setImageBitmap(bitmap)
        } else {
            binding.siqMsgAttImg.setImageResource(R.drawable.siq_adapter_image_placeholder)
        }
        binding.siqMsgAttImg.contentDescription = message.attachment?.fileName ?: itemView.context.getString(R.string.siq_adapter_image)
        val caption = message.comment
        // isNullOrBlank hides the caption for null, empty and whitespace-only comments. The text
        // is set in every case, which clears the previous row's caption.
        binding.siqAttachmentDetailText.visibility = if (caption.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.siqAttachmentDetailText.text = caption
        binding.siqImageTimeView.text = timeText(message)
        binding.siqImageMessageEdited.visibility = View.GONE
        // Only a message not on the left with status Sending shows the overlay. A message on the
        // left in Sending state shows none.
        val sending = !isLeft && message.status == Message.Status.Sending
        action.root.visibility = if (sending) View.VISIBLE else View.GONE
        // Progress is set even while the overlay is hidden. It is 0 when the row is not bound to a
        // MessagesAdapter or the adapter has no entry for this message id.
        action.siqImgProgressbar.progress = transferProgress(message)
        bindStatusIcon(binding.siqImageStatusIcon, message)
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?): MessageImageViewHolder =
            MessageImageViewHolder(SiqItemMsgImgBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener)
    }
}

/**
 * A file message: icon, name, extension and size, the time and the visitor's sending status. A tap
 * opens the file on the device (onFileClick) or reports it missing (onFileNotFound); while the file
 * is being sent, the action icon cancels the transfer.
 */
internal class MessageFileViewHolder private constructor(
    private val binding: SiqItemMsgAttBinding,
    itemClickListener: MessagesItemClickListener?
) : MessagesBaseViewHolder(binding.root, itemClickListener) {

    init {
        setInnerViewGroup(binding.root)
        binding.siqAttIcon.setImageResource(R.drawable.siq_adapter_file)
        binding.siqAttProgressbar.progressColor = ContextCompat.getColor(binding.root.context, R.color.siq_adapter_link)
        binding.siqAttStatusIcon.layoutParams = binding.siqAttStatusIcon.layoutParams.apply {
            width = binding.root.dp(14)
            height = binding.root.dp(14)
        }
        // One listener is shared by the name and the icon. It checks the file at tap time, so a
        // file deleted after render reports onFileNotFound.
        val open = View.OnClickListener {
            message?.let { boundMessage ->
                val file = boundMessage.localFile()
                if (file != null) itemClickListener?.onFileClick(file) else itemClickListener?.onFileNotFound(boundMessage)
            }
        }
        binding.siqAttName.setOnClickListener(open)
        binding.siqAttIcon.setOnClickListener(open)
        binding.siqAttName.setOnLongClickListener { onLongPress() }
        binding.siqAttActionIcon.setOnClickListener {
            message?.let { itemClickListener?.onCancelIconClick(it.chatId, it.id) }
        }
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        // The name falls back from the attachment's file name to the local file name, then to a
        // generic label.
        val name = message.attachment?.fileName ?: message.extras?.localFileName ?: itemView.context.getString(R.string.siq_adapter_attachment)
        binding.siqAttName.text = name
        binding.siqAttName.setTextColor(ContextCompat.getColor(itemView.context, R.color.siq_adapter_link))
        // The extension is what follows the last dot, upper-cased: "report.final.pdf" gives "PDF".
        // A name without a dot gives an empty extension.
        binding.siqAttFileExt.text = name.substringAfterLast('.', "").uppercase()
        // The size prefers the attachment's, then the local file's. When both are null the text
        // becomes null, which clears the previous row's size.
        binding.siqAttSize.text = (message.attachment?.size ?: message.extras?.localFileSize)?.toFormattedFileSize()
        binding.siqAttTimeView.text = timeText(message)
        binding.siqAttachmentMessageEditedText.visibility = View.GONE
        val sending = !isLeft && message.status == Message.Status.Sending
        binding.siqAttProgressbar.visibility = if (sending) View.VISIBLE else View.GONE
        binding.siqAttProgressbar.progress = transferProgress(message)
        binding.siqAttActionIcon.visibility = if (sending) View.VISIBLE else View.GONE
        // The icon is only changed while it is shown; otherwise visibility alone hides it.
        if (sending) binding.siqAttActionIcon.setImageResource(R.drawable.siq_adapter_status_failed)
        bindStatusIcon(binding.siqAttStatusIcon, message)
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?): MessageFileViewHolder =
            MessageFileViewHolder(SiqItemMsgAttBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener)
    }
}

/**
 * A voice note: a play/pause button over the file on the device, its duration, the time and the
 * visitor's sending status. A note whose file is not on the device reports onFileNotFound.
 */
internal class MessageAudioViewHolder private constructor(
    private val binding: SiqItemMsgAudioBinding,
    itemClickListener: MessagesItemClickListener?
) : MessagesBaseViewHolder(binding.root, itemClickListener) {

    init {
        setInnerViewGroup(binding.root)
        binding.siqAudioActionIcon.setImageResource(R.drawable.siq_adapter_play)
        binding.siqAudioActionIcon.contentDescription = binding.root.context.getString(R.string.siq_adapter_voice_note)
        binding.siqAudioStatusIcon.layoutParams = binding.siqAudioStatusIcon.layoutParams.apply {
            width = binding.root.dp(14)
            height = binding.root.dp(14)
        }
        binding.siqAudioActionIcon.setOnClickListener { togglePlayback() }
        binding.siqAudioActionIcon.setOnLongClickListener { onLongPress() }
        binding.siqAudioCancelIcon.setOnClickListener {
            message?.let { itemClickListener?.onCancelIconClick(it.chatId, it.id) }
        }
        binding.siqAudioSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek, and only while this row's file is the one playing.
                // The fromUser check keeps the progress that onProgress sets from feeding back
                // into seekTo.
                if (fromUser && AudioPlayer.isPlaying(message?.localFile()?.absolutePath)) AudioPlayer.seekTo(progress)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /** Plays the note through the chat's one AudioPlayer, or pauses it when it is the one playing. */
    private fun togglePlayback() {
        // Before the first render there is no message and the tap is ignored.
        val boundMessage = message ?: return
        val file = boundMessage.localFile()
        // A note whose file is not on the device reports it and plays nothing.
        if (file == null) {
            itemClickListener?.onFileNotFound(boundMessage)
            return
        }
        val path = file.absolutePath
        // A second tap on the note that is playing pauses it instead of restarting it.
        if (AudioPlayer.isPlaying(path)) {
            AudioPlayer.pause()
            showPlaying(false)
            return
        }
        // The seekbar's max is the duration in milliseconds, so its progress maps one to one onto
        // positionMillis: with a max of 12000, position 3000 fills a quarter. seekTo therefore
        // receives milliseconds too.
        AudioPlayer.play(path, object : AudioPlayer.Listener {
            // The row may show another message by now (recycled): only its own note moves it.
            private fun isShown() = message?.localFile()?.absolutePath == path
            override fun onProgress(positionMillis: Int, durationMillis: Int) {
                if (!isShown()) return
                binding.siqAudioSeekbar.max = durationMillis
                binding.siqAudioSeekbar.progress = positionMillis
            }
            override fun onFinished() {
                if (!isShown()) return
                // On finish the bar returns to the start and the icon returns to play.
                binding.siqAudioSeekbar.progress = 0
                showPlaying(false)
            }
        })
        // The icon follows the player's reported state after play rather than assuming playback
        // began, so a play that did not start leaves the play icon.
        showPlaying(AudioPlayer.isPlaying(path))
    }

    private fun showPlaying(playing: Boolean) =
        binding.siqAudioActionIcon.setImageResource(if (playing) R.drawable.siq_adapter_pause else R.drawable.siq_adapter_play)

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        // The icon comes from the player on every bind, so a recycled row shows pause only if its
        // own note is the one playing.
        showPlaying(AudioPlayer.isPlaying(message.localFile()?.absolutePath))
        binding.siqAudioDuration.text = message.extras?.durationText
        binding.siqAudioTimeView.text = timeText(message)
        binding.siqAudioMessageEdited.visibility = View.GONE
        // The same rule as the other rows: the progress bar and cancel appear only for a message
        // not on the left that is still Sending.
        val sending = !isLeft && message.status == Message.Status.Sending
        binding.siqAudioProgressbar.visibility = if (sending) View.VISIBLE else View.GONE
        binding.siqAudioCancelIcon.visibility = if (sending) View.VISIBLE else View.GONE
        if (sending) binding.siqAudioCancelIcon.setImageResource(R.drawable.siq_adapter_status_failed)
        bindStatusIcon(binding.siqAudioStatusIcon, message)
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?): MessageAudioViewHolder =
            MessageAudioViewHolder(SiqItemMsgAudioBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener)
    }
}
