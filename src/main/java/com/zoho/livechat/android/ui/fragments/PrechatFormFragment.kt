/*
 * Builds the form's three rows (name, email, phone) in code inside siqFormLayout, fills them from
 * the stored visitor details, and runs submit from the button. submit checks every field through
 * showError, then saves the values, marks the form fields answered, closes this page and tells the
 * chat fragment that the form is complete. The field bindings are set only in onCreateView, so
 * submit must not run before the view exists.
 */
package com.zoho.livechat.android.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.databinding.SiqFragmentPrechatFormBinding
import com.zoho.livechat.android.databinding.SiqItemFormNameBinding
import com.zoho.livechat.android.databinding.SiqItemFormPhoneBinding
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil

/**
 * The pre-chat form, opened from the chat's inline-form message (argument "chid": the chat): the
 * visitor's name, email and phone. Name and email are required, the phone is checked when given.
 * On submit they are saved for the visitor, the form closes back to the chat and the chat's form is
 * complete: the chat starts with them (its department asked first when it has none).
 */
class PrechatFormFragment : BaseFragment() {
    /**
     * Holds the view only between onCreateView and onDestroyView, where it is set back to null.
     */
    private var binding: SiqFragmentPrechatFormBinding? = null
    private lateinit var nameItem: SiqItemFormNameBinding
    /**
     * The email row reuses the name row's layout, so its views carry the name ids.
     */
    private lateinit var emailItem: SiqItemFormNameBinding
    private lateinit var phoneItem: SiqItemFormPhoneBinding

    /**
     * When the argument is missing this is null: submit still saves the values but tells no chat.
     */
    val chatId: String? get() = arguments?.getString("chid")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SiqFragmentPrechatFormBinding.inflate(inflater, container, false)
        this.binding = binding
        // Over the chat: an opaque page that takes the touches.
        binding.root.setBackgroundColor(Color.WHITE)
        binding.root.isClickable = true
        // 16dp converted to pixels for all four sides.
        val padding = DeviceConfig.dpToPx(16f)
        binding.siqFormLayout.setPadding(padding, padding, padding, padding)
        // Changes the existing params and assigns them back so the new width is laid out.
        binding.siqFormLayout.layoutParams = binding.siqFormLayout.layoutParams.apply { width = ViewGroup.LayoutParams.MATCH_PARENT }

        // Inflating with attachToParent true appends each row to siqFormLayout in the order name,
        // email, phone.
        nameItem = SiqItemFormNameBinding.inflate(inflater, binding.siqFormLayout, true)
        emailItem = SiqItemFormNameBinding.inflate(inflater, binding.siqFormLayout, true)
        phoneItem = SiqItemFormPhoneBinding.inflate(inflater, binding.siqFormLayout, true)
        setUpField(nameItem.siqNameLabel, nameItem.siqNameLabelMandatory, nameItem.siqNameText, nameItem.siqNameInputError,
            R.string.siq_media_prechat_name, true, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        setUpField(emailItem.siqNameLabel, emailItem.siqNameLabelMandatory, emailItem.siqNameText, emailItem.siqNameInputError,
            R.string.siq_media_prechat_email, true, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        setUpField(phoneItem.siqPhoneLabel, phoneItem.siqPhoneLabelMandatory, phoneItem.siqPhoneText, phoneItem.siqPhoneInputError,
            R.string.siq_media_prechat_phone, false, InputType.TYPE_CLASS_PHONE)

        // Values that are not stored become empty strings, so the fields start blank.
        val preferences = MobilistenUtil.SharedPreferences.dataUseCase
        nameItem.siqNameText.setText(preferences.getString(PreferenceKey.VisitorName, null).orEmpty())
        emailItem.siqNameText.setText(ZohoLiveChat.Visitor.getEmail().orEmpty())
        phoneItem.siqPhoneText.setText(ZohoLiveChat.Visitor.getContactNumber().orEmpty())

        binding.siqSubmitButtonText.setText(R.string.siq_media_prechat_submit)
        binding.siqSubmitButton.setOnClickListener { submit() }
        // Both the button and its label take the tap, so a tap on either one submits.
        binding.siqSubmitButtonText.setOnClickListener { submit() }
        return binding.root
    }

    private fun setUpField(label: TextView, mandatory: TextView, input: EditText, error: TextView, labelRes: Int, required: Boolean, inputType: Int) {
        label.setText(labelRes)
        // Only required fields get the "*" marker; the phone's marker stays empty.
        mandatory.text = if (required) "*" else ""
        input.inputType = inputType
        input.layoutParams = input.layoutParams.apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
        error.setTextColor(Color.parseColor("#C62828"))
        // Errors start hidden and appear only after a failed submit.
        error.visibility = View.GONE
    }

    /**
     * Returns true (field valid) and hides the error when messageRes is null; otherwise shows that
     * message and returns false.
     */
    private fun showError(error: TextView, messageRes: Int?): Boolean {
        if (messageRes == null) {
            error.visibility = View.GONE
            return true
        }
        error.setText(messageRes)
        error.visibility = View.VISIBLE
        return false
    }

    /** Checks the fields; when they hold, saves them for the visitor and goes back to the chat. */
    fun submit(): Boolean {
        // Trimmed, so a name of only spaces counts as empty.
        val name = nameItem.siqNameText.text.toString().trim()
        val email = emailItem.siqNameText.text.toString().trim()
        val phone = phoneItem.siqPhoneText.text.toString().trim()
        // All three checks run before the combined test, so every invalid field shows its error at
        // once, not only the first one.
        val nameOk = showError(nameItem.siqNameInputError, if (name.isEmpty()) R.string.siq_media_prechat_required else null)
        val emailOk = showError(emailItem.siqNameInputError, when {
            email.isEmpty() -> R.string.siq_media_prechat_required
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> R.string.siq_media_prechat_invalid_email
            else -> null
        })
        // The phone is optional: empty passes, and a non-empty value must match Patterns.PHONE.
        val phoneOk = showError(phoneItem.siqPhoneInputError,
            if (phone.isNotEmpty() && !Patterns.PHONE.matcher(phone).matches()) R.string.siq_media_prechat_invalid_phone else null)
        if (!(nameOk && emailOk && phoneOk)) return false

        MobilistenUtil.SharedPreferences.saveDataUseCase.putString(PreferenceKey.VisitorName, name, true)
        ZohoLiveChat.Visitor.setEmail(email)
        ZohoLiveChat.Visitor.setContactNumber(phone)
        LiveChatUtil.setFormFieldsAnswered(listOf("name", "email", "phone"))
        // Found before the page is popped: the first fragment in the parent manager that
        // implements MessagesWidgetListener, or null.
        val chat = parentFragmentManager.fragments.filterIsInstance<MessagesWidgetListener>().firstOrNull()
        parentFragmentManager.popBackStack()
        // Called only when both the chat id and a listener exist.
        chatId?.let { chat?.onFormComplete(it) }
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Always false, so the host deals with the back press itself.
     */
    override fun onBackPressed(): Boolean = false

    /**
     * The form does not react to network changes.
     */
    override fun onNetworkChange(isinternetconnected: Boolean) {}
}
