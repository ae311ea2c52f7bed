/*
 * Renders the typed-input cards. An abstract holder does the shared work. Five small subclasses
 * pass it their binding's views, set the keyboard type and name a default validation type:
 * "email", "phone", "url", or null for name and password. send is reached from the send button or
 * the keyboard's send action. It trims the text, checks answerability and validation, and then
 * either shows an error or calls answer. render clears the field only when the holder moves to a
 * different message.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.livechat.android.R
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetInputEmailBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetInputNameBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetInputPasswordBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetInputPhoneBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetInputUrlBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener

/**
 * An input card (email, name, password, phone, url): the visitor types into the card's field and
 * sends with its button or the keyboard's send key. The value is checked by the card's validation,
 * or by [defaultValidationType] when the card has none; a refused value shows the validation's error
 * under the field and nothing is sent.
 */
internal abstract class MessageWidgetInputViewHolder(
    root: ConstraintLayout,
    connectorView: View,
    private val editText: EditText,
    private val sendButton: View,
    private val errorView: TextView,
    private val timeView: TextView,
    private val imageView: ImageView,
    private val defaultValidationType: String?,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(root, connectorView, itemClickListener, widgetListener) {

    init {
        // A send button that is an empty RelativeLayout gets a send icon added; any other view, or
        // one that already has children, is left as it is.
        if (sendButton is RelativeLayout && sendButton.childCount == 0) {
            sendButton.addView(ImageView(root.context).apply { setImageResource(R.drawable.salesiq_vector_send) })
        }
        sendButton.contentDescription = root.context.getString(R.string.siq_widget_submit)
        sendButton.setOnClickListener { send() }
        editText.imeOptions = EditorInfo.IME_ACTION_SEND
        // Only the send action triggers send and is reported as handled. Any other action returns
        // false, so the editor's default handling runs.
        editText.setOnEditorActionListener { _, actionId, _ -> (actionId == EditorInfo.IME_ACTION_SEND).also { if (it) send() } }
        // Focus changes are reported to the widget listener on every gain and loss.
        editText.setOnFocusChangeListener { _, hasFocus -> widgetListener?.onMessageInputCardFocusChanged(hasFocus) }
    }

    private fun send() {
        // A null text becomes an empty string, and surrounding spaces are trimmed before the check
        // and the answer.
        val text = editText.text?.toString()?.trim().orEmpty()
        // Blank input, or a card that is not answerable, sends nothing and leaves any shown error
        // as it is.
        if (!isAnswerable || text.isEmpty()) return
        // The display card's own validation comes first. Without one, a Validation is built from
        // the default type, such as "email" for the email card. The name and password cards pass
        // null, so with no card validation any non-blank text is sent.
        val validation = message?.meta?.displayCard?.validation ?: defaultValidationType?.let { Message.Meta.DisplayCard.Validation(type = it) }
        if (validation != null && !validation.validate(text)) {
            // When the validation has no error text, the generic siq_widget_invalid_input string
            // is shown instead.
            errorView.text = validation.error ?: itemView.context.getString(R.string.siq_widget_invalid_input)
            errorView.visibility = View.VISIBLE
            return
        }
        // A valid answer hides any error from an earlier try before it is sent.
        errorView.visibility = View.GONE
        answer(text)
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        // Compares the id of the card bound before this render with the new message's id. Taking
        // it before the base render keeps typed text when the same card is rebound.
        val sameCard = this.message?.id == message.id
        super.render(chat, message)
        bindImage(imageView, message)
        bindTime(timeView, message)
        // Only a different card clears the typed text and the error.
        if (!sameCard) {
            editText.text = null
            errorView.visibility = View.GONE
        }
        // The field and the button follow answerability on every render, and the button is also
        // dimmed to DISABLED_ALPHA.
        editText.isEnabled = isAnswerable
        editText.setHint(R.string.siq_widget_input_hint)
        sendButton.isEnabled = isAnswerable
        sendButton.alpha = if (isAnswerable) 1f else DISABLED_ALPHA
    }
}

/**
 * Email card: email-address keyboard and "email" as the default validation type.
 */
internal class MessageWidgetInputEmailViewHolder private constructor(b: SiqItemMsgWidgetInputEmailBinding, l: MessagesItemClickListener?, w: MessagesWidgetListener?) :
    MessageWidgetInputViewHolder(b.root, b.connectorView, b.siqChatCardInputEmailEdittext, b.siqChatCardInputSendButton, b.siqChatCardInputErrorview,
        b.siqInputEmailTimetextview, b.siqChatCardImage, "email", l, w) {
    init {
        b.siqChatCardInputEmailEdittext.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    companion object {
        fun create(parent: ViewGroup, l: MessagesItemClickListener?, w: MessagesWidgetListener?) =
            MessageWidgetInputEmailViewHolder(SiqItemMsgWidgetInputEmailBinding.inflate(LayoutInflater.from(parent.context), parent, false), l, w)
    }
}

/**
 * Name card: person-name keyboard and no default validation. The send icon is set on the binding's
 * own icon view.
 */
internal class MessageWidgetInputNameViewHolder private constructor(b: SiqItemMsgWidgetInputNameBinding, l: MessagesItemClickListener?, w: MessagesWidgetListener?) :
    MessageWidgetInputViewHolder(b.root, b.connectorView, b.siqChatCardInputNameEdittext, b.siqChatCardInputSendButton, b.siqChatCardInputErrorview,
        b.siqInputNameTimetextview, b.siqChatCardImage, null, l, w) {
    init {
        b.siqChatCardInputSendButtonIcon.setImageResource(R.drawable.salesiq_vector_send)
        b.siqChatCardInputNameEdittext.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
    }

    companion object {
        fun create(parent: ViewGroup, l: MessagesItemClickListener?, w: MessagesWidgetListener?) =
            MessageWidgetInputNameViewHolder(SiqItemMsgWidgetInputNameBinding.inflate(LayoutInflater.from(parent.context), parent, false), l, w)
    }
}

/** The password card hides what is typed until its eye is tapped, and sends with its button. */
internal class MessageWidgetInputPasswordViewHolder private constructor(b: SiqItemMsgWidgetInputPasswordBinding, l: MessagesItemClickListener?, w: MessagesWidgetListener?) :
    MessageWidgetInputViewHolder(b.root, b.connectorView, b.siqChatCardInputPasswordEdittext, b.siqChatCardButtonText, b.siqChatCardInputErrorview,
        b.siqInputPasswordTimetextview, b.siqChatCardImage, null, l, w) {
    init {
        val field = b.siqChatCardInputPasswordEdittext
        field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        b.siqChatCardButtonText.setText(R.string.siq_widget_submit)
        b.siqChatCardInputPasswordVisibilityIcon.setImageResource(R.drawable.siq_widget_visibility)
        val toggle = View.OnClickListener {
            // The field counts as shown when all bits of the visible-password variation are set.
            // Each tap switches to the other variation and keeps TYPE_CLASS_TEXT.
            val shown = field.inputType and InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            field.inputType = InputType.TYPE_CLASS_TEXT or if (shown) InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            // After the type change the cursor is put back at the end of the text.
            field.setSelection(field.text.length)
        }
        b.siqChatCardInputPasswordVisibilityIcon.setOnClickListener(toggle)
        b.siqChatCardInputPasswordVisibilityLayout.setOnClickListener(toggle)
    }

    companion object {
        fun create(parent: ViewGroup, l: MessagesItemClickListener?, w: MessagesWidgetListener?) =
            MessageWidgetInputPasswordViewHolder(SiqItemMsgWidgetInputPasswordBinding.inflate(LayoutInflater.from(parent.context), parent, false), l, w)
    }
}

/** The phone card takes the number with its country code as typed; it has no code picker of its own. */
internal class MessageWidgetInputPhoneViewHolder private constructor(b: SiqItemMsgWidgetInputPhoneBinding, l: MessagesItemClickListener?, w: MessagesWidgetListener?) :
    MessageWidgetInputViewHolder(b.root, b.connectorView, b.siqChatCardInputPhoneEdittext, b.siqChatCardInputSendButton, b.siqChatCardInputErrorview,
        b.siqInputPhoneTimetextview, b.siqChatCardImage, "phone", l, w) {
    /**
     * Phone card: phone keyboard and "phone" as the default validation type.
     */
    init {
        b.siqChatCardInputPhoneEdittext.inputType = InputType.TYPE_CLASS_PHONE
        // The country-code views in the layout are hidden, so the code is typed as part of the
        // number.
        listOf(b.siqChatCardInputCcode, b.siqChatCardInputCcodeDropdown, b.siqChatCardInputCcodeText).forEach { it.visibility = View.GONE }
    }

    companion object {
        fun create(parent: ViewGroup, l: MessagesItemClickListener?, w: MessagesWidgetListener?) =
            MessageWidgetInputPhoneViewHolder(SiqItemMsgWidgetInputPhoneBinding.inflate(LayoutInflater.from(parent.context), parent, false), l, w)
    }
}

/**
 * URL card: URI keyboard and "url" as the default validation type.
 */
internal class MessageWidgetInputUrlViewHolder private constructor(b: SiqItemMsgWidgetInputUrlBinding, l: MessagesItemClickListener?, w: MessagesWidgetListener?) :
    MessageWidgetInputViewHolder(b.root, b.connectorView, b.siqChatCardInputUrlEdittext, b.siqChatCardInputSendButton, b.siqChatCardInputErrorview,
        b.siqInputUrlTimetextview, b.siqChatCardImage, "url", l, w) {
    init {
        b.siqChatCardInputUrlEdittext.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
    }

    companion object {
        fun create(parent: ViewGroup, l: MessagesItemClickListener?, w: MessagesWidgetListener?) =
            MessageWidgetInputUrlViewHolder(SiqItemMsgWidgetInputUrlBinding.inflate(LayoutInflater.from(parent.context), parent, false), l, w)
    }
}
