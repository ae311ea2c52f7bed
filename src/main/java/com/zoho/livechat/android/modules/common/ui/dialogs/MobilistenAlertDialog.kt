/*
 * Builds and shows the library's themed alert dialogs. display fills a builder with only the parts
 * it was given, then creates and shows the dialog, and tints its buttons once they exist.
 * setOnClickOutsideListener wraps the dialog window's touch callback so that a tap outside the
 * dialog runs a handler instead of cancelling it.
 */
package com.zoho.livechat.android.modules.common.ui.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.view.MotionEvent
import android.view.Window
import androidx.appcompat.app.AlertDialog
import com.zoho.livechat.android.R

/**
 * The library's alert dialogs, in its own theme.
 */
object MobilistenAlertDialog {
    /**
     * Every dialog here starts from this builder, so each one takes Theme_Siq_AlertDialog.
     */
    @JvmStatic
    fun getAlertDialogBuilder(context: Context): AlertDialog.Builder = AlertDialog.Builder(context, R.style.Theme_Siq_AlertDialog)

    /**
     * Shows a dialog with a message and up to two buttons; the colours, when given, tint the
     * buttons' text. Returns the dialog, or null without a context.
     */
    @JvmStatic
    @JvmOverloads
    fun display(
        context: Context?,
        title: CharSequence?,
        message: CharSequence?,
        positiveButtonText: CharSequence?,
        positiveButtonClickListener: DialogInterface.OnClickListener? = null,
        positiveButtonTextColor: Int? = null,
        negativeButtonText: CharSequence? = null,
        negativeButtonClickListener: DialogInterface.OnClickListener? = null,
        negativeButtonTextColor: Int? = null,
        onCancelListener: DialogInterface.OnCancelListener? = null,
        onDismissListener: DialogInterface.OnDismissListener? = null,
        isCancelable: Boolean = true,
        isCanceledOnTouchOutside: Boolean = isCancelable
    ): AlertDialog? {
        context ?: return null
        val builder = getAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(isCancelable)
        // A button is added only when its text is given, so with both texts null the dialog has no
        // buttons.
        positiveButtonText?.let { builder.setPositiveButton(it, positiveButtonClickListener) }
        negativeButtonText?.let { builder.setNegativeButton(it, negativeButtonClickListener) }
        onCancelListener?.let { builder.setOnCancelListener(it) }
        onDismissListener?.let { builder.setOnDismissListener(it) }
        val dialog = builder.create()
        // This defaults to isCancelable, so a dialog that cannot be cancelled also ignores outside
        // taps unless the caller passes true.
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        // The colours are set on show because getButton has no button to return before the dialog
        // is shown.
        dialog.setOnShowListener {
            positiveButtonTextColor?.let { dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(it) }
            negativeButtonTextColor?.let { dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(it) }
        }
        dialog.show()
        return dialog
    }

    /**
     * Runs onClickOutside, instead of cancelling the dialog, when the visitor taps outside it.
     * Call it before the dialog is shown.
     */
    fun AlertDialog.setOnClickOutsideListener(onClickOutside: () -> Unit) {
        val window = window ?: return
        val callback = window.callback
        // This turns off the dialog's own cancel on an outside tap, so such a tap only reaches
        // onClickOutside.
        setCanceledOnTouchOutside(false)
        // Every callback method other than dispatchTouchEvent goes on to the window's previous
        // callback.
        window.callback = object : Window.Callback by callback {
            @SuppressLint("ClickableViewAccessibility")
            override fun dispatchTouchEvent(event: MotionEvent): Boolean {
                val decorView = window.decorView
                // An ACTION_UP counts as outside when it lies beyond the decor view's bounds. On a
                // 600 by 400 decor view, an up at x = -5 or y = 410 counts, while one at (300,
                // 200) goes on to the previous callback.
                val isOutside = event.action == MotionEvent.ACTION_OUTSIDE ||
                    (event.action == MotionEvent.ACTION_UP &&
                        (event.x < 0 || event.y < 0 || event.x > decorView.width || event.y > decorView.height))
                if (isOutside) {
                    onClickOutside()
                    return true
                }
                return callback.dispatchTouchEvent(event)
            }
        }
    }
}
