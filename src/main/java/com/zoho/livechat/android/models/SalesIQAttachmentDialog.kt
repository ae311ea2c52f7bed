package com.zoho.livechat.android.models

import androidx.annotation.DrawableRes

/** One option of the attachment chooser: its label and its icon (the icon also tells the options apart). */
data class SalesIQAttachmentDialog(val text: String, @DrawableRes val iconResID: Int)
