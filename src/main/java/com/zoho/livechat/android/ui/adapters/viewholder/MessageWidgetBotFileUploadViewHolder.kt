/*
 * Renders a bot message as a card with formatted text, an optional image and an upload button. The
 * constructor looks up the views once and attaches click handlers. Those handlers read the message
 * stored in the base holder at click time and pass it to the listener. render stores the message,
 * fills the text, and shows or hides the image and the upload button group. Because this holder is
 * reused for other messages, render explicitly hides every optional view it does not show. Clicks
 * that arrive before render has set a message do nothing.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.zoho.livechat.android.R
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.salesiqembed.ktx.getColorAttribute
import com.zoho.salesiqembed.ktx.hide
import com.zoho.salesiqembed.ktx.setRippleDrawable
import com.zoho.salesiqembed.ktx.show

internal class MessageWidgetBotFileUploadViewHolder(itemView: View, currentMessageLayout: ViewGroup, itemClickListener: MessagesItemClickListener?) : MessagesBaseViewHolder(itemView, itemClickListener) {
    private val uploadFileButton: View
    private val uploadText: TextView?
    private var parentLayout: ConstraintLayout?
    private var imageView: ImageView? = null
    private var uploadFileButtonGroup: Group? = null
    override fun render(chat: SalesIQChat?, message: Message) {
        super.setMessage(message)
        super.render(chat, message)
        MessagesAdapter.setFormattedTextToTextView(getTextMessageView()!!, message.content, message, isLeft)
        val image = message.meta?.displayCard?.image
        // The image comes from the message's display card; without one, the view is hidden so a
        // recycled holder does not show an earlier message's image.
        if (image != null) {
            imageView.show()
            MobilistenImageUtil.loadImage(imageView!!, image, 10.0f)
        } else {
            imageView.hide()
        }
        // The upload button is shown only when the chat's status equals 2 and this is the last
        // message; a null chat or any other status hides it.
        if (chat != null && chat.status == 2 && message.isLastMessage) {
            uploadFileButtonGroup.show()
        } else {
            uploadFileButtonGroup.hide()
        }
    }

    init {
        setInnerViewGroup(currentMessageLayout)
        uploadFileButton = itemView.findViewById<View>(R.id.siq_bot_file_upload_button_view).apply {
            // Only the bottom corners are rounded
            setRippleDrawable(
                context.getColorAttribute(R.attr.siq_backgroundcolor),
                floatArrayOf(
                    0f, 0f, 0f, 0f,
                    MessagesBaseViewHolder.get_10DpInPixelsFloat(),
                    MessagesBaseViewHolder.get_10DpInPixelsFloat(),
                    MessagesBaseViewHolder.get_10DpInPixelsFloat(),
                    MessagesBaseViewHolder.get_10DpInPixelsFloat()
                )
            )
            // Reads the holder's current message when tapped, so the callback always receives
            // whatever render last bound.
            setOnClickListener {
                message?.let {
                    itemClickListener?.onBotFileUploadCardClick(it)
                }
            }
        }
        parentLayout = itemView.findViewById(R.id.siq_bot_file_upload_layout_parent)
        // The image view may be absent from the layout, in which case no click handler is set and
        // render's show/hide calls act on null.
        imageView = (itemView.findViewById<ImageView>(R.id.siq_bot_file_upload_background_image))?.apply {
            setOnClickListener {
                message?.let { itemClickListener?.onBotCardImageClick(it) }
            }
        }

        uploadText = itemView.findViewById(R.id.siq_bot_file_upload_button_text)
        uploadFileButtonGroup = itemView.findViewById(R.id.siq_bot_file_upload_button_group)
    }
}
