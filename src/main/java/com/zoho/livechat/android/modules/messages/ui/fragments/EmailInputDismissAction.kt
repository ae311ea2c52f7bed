/*
 * Function object that hides the soft keyboard for the given input field and then dismisses the
 * email input dialog, in that order.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zoho.livechat.android.utils.LiveChatUtil

internal class EmailInputDismissAction(private val input: EditText, private val emailInputAlertDialog: AlertDialog) : (() -> Unit) {
    override fun invoke() {
        LiveChatUtil.hideKeyboard(input)
        emailInputAlertDialog.dismiss()
    }
}
