package com.zoho.livechat.android.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import com.zoho.livechat.android.R

object ResourceUtil {
    /** The colour that the context's theme gives the attribute, or transparent when it gives none. */
    @JvmStatic
    fun getColorAttribute(context: Context?, attribute: Int): Int {
        val typedValue = TypedValue()
        if (context == null || !context.theme.resolveAttribute(attribute, typedValue, true)) return Color.TRANSPARENT
        return if (typedValue.resourceId != 0) context.getColor(typedValue.resourceId) else typedValue.data
    }

    @JvmStatic
    fun fetchAccentColor(context: Context?): Int = getColorAttribute(context, R.attr.colorAccent)

    /** "DARK" when the device is in night mode, else "LIGHT". */
    @JvmStatic
    fun getThemeName(context: Context): String =
        if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) "DARK" else "LIGHT"

    /** A filled shape of the colour: shape is a GradientDrawable shape, e.g. 1 for an oval. */
    @JvmStatic
    fun getBackgroundShape(shape: Int, color: Int): Drawable = GradientDrawable().apply {
        this.shape = shape
        setColor(color)
    }
}
