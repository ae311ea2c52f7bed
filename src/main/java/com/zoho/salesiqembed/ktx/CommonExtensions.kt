package com.zoho.salesiqembed.ktx

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.SpannableString
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.CustomTypefaceSpan
import com.zoho.livechat.android.utils.ResourceUtil
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

internal fun Boolean?.orFalse(): Boolean = this ?: false

internal fun Number?.toIntOrZero(): Int = this?.toInt() ?: 0

internal fun Context.getColorInt(colorResourceId: Int): Int = ContextCompat.getColor(this, colorResourceId)

/** A context whose resources speak the given language. */
internal fun Context.applyLocale(locale: Locale): Context =
    createConfigurationContext(Configuration(resources.configuration).apply { setLocale(locale) })

internal fun View.applyGradient(orientation: GradientDrawable.Orientation, colors: IntArray) {
    background = GradientDrawable(orientation, colors)
}

/** True for a value; the compiler then knows it is not null. */
@OptIn(ExperimentalContracts::class)
internal fun Any?.isNotNull(): Boolean {
    contract { returns(true) implies (this@isNotNull != null) }
    return this != null
}

@OptIn(ExperimentalContracts::class)
internal fun Any?.isNull(): Boolean {
    contract { returns(false) implies (this@isNull != null) }
    return this == null
}

internal fun emptyString(): String = ""

@OptIn(ExperimentalContracts::class)
internal fun String?.isNotNullAndEmpty(): Boolean {
    contract { returns(true) implies (this@isNotNullAndEmpty != null) }
    return !isNullOrEmpty()
}

internal fun String?.toLongOrZero(): Long = this?.toLongOrNull() ?: 0L

internal fun String?.toLongOr(defaultValue: Long): Long = this?.toLongOrNull() ?: defaultValue

internal fun Int?.isGreaterThan(other: Int): Boolean = this != null && this > other

internal fun View?.show() {
    this?.visibility = View.VISIBLE
}

internal fun View?.hide() {
    this?.visibility = View.GONE
}

/** The text with its HTML entities (&amp;, &lt;, &#39; …) turned back into characters. */
internal fun String.unEscapeHtml(): String = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

/** A size in bytes as people read it: 512 B, 1.5 KB, 10 MB. */
internal fun Long.toFormattedFileSize(): String {
    if (this < 1024) return "$this B"
    val units = arrayOf("KB", "MB", "GB")
    var size = this / 1024.0
    var unit = 0
    while (size >= 1024 && unit < units.lastIndex) {
        size /= 1024
        unit++
    }
    return DecimalFormat("#.#").format(size) + " " + units[unit]
}

/** The time of day of this epoch-milliseconds time, in the device's format. */
internal fun Long.formattedTime(): String =
    SimpleDateFormat(if (is24HourFormat) "HH:mm" else "hh:mm a", Locale.getDefault()).format(Date(this))

private val is24HourFormat: Boolean
    get() = MobilistenInitProvider.application()?.let { DateFormat.is24HourFormat(it) } ?: false

internal fun Context.getColorAttribute(attribute: Int): Int = ResourceUtil.getColorAttribute(this, attribute)

/** The resource id that the theme gives the attribute, e.g. a drawable; 0 when it gives none. */
internal fun Context.getResourceAttribute(attribute: Int): Int {
    val typedValue = TypedValue()
    return if (theme.resolveAttribute(attribute, typedValue, true)) typedValue.resourceId else 0
}

internal fun <T> Gson.fromJsonSafe(json: JsonElement?, type: Class<T>): T? = runCatching { fromJson(json, type) }.getOrNull()

internal fun Toolbar.setSubTitleWithTypeface(subtitle: CharSequence?) {
    this.subtitle = subtitle?.let { SpannableString(it).apply { setSpan(CustomTypefaceSpan(DeviceConfig.getRegularFont()), 0, length, 0) } }
}

internal fun Toolbar.setSubTitleWithTypeface(subtitleResourceId: Int) = setSubTitleWithTypeface(context.getString(subtitleResourceId))

/** Shows (true) or hides the status and navigation bars. */
internal fun Activity.changeStatusAndNavBarVisibility(isVisible: Boolean) {
    val controller = WindowCompat.getInsetsController(window, window.decorView)
    if (isVisible) {
        controller.show(WindowInsetsCompat.Type.systemBars())
    } else {
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }
}

/** Lays the content out behind the status and navigation bars (true), or inside them again. */
internal fun Activity.extendContentBehindStatusAndNavigationBar(extend: Boolean) {
    WindowCompat.setDecorFitsSystemWindows(window, !extend)
}

/** A background of the colour with the given corner radii, which ripples when pressed. */
internal fun View.setRippleDrawable(color: Int, cornerRadii: FloatArray) {
    val content = GradientDrawable().apply {
        setColor(color)
        this.cornerRadii = cornerRadii
    }
    val mask = GradientDrawable().apply {
        setColor(Color.WHITE)
        this.cornerRadii = cornerRadii
    }
    background = RippleDrawable(ColorStateList.valueOf(Color.argb(40, 0, 0, 0)), content, mask)
}

internal fun Context.changeDrawableColor(drawableResourceId: Int, color: Int): Drawable? =
    ContextCompat.getDrawable(this, drawableResourceId)?.mutate()?.apply { setTint(color) }

/** Whether the text holds an emoji or other pictographic character. */
internal fun String?.containsReactions(): Boolean =
    this?.codePoints()?.anyMatch { Character.getType(it) == Character.OTHER_SYMBOL.toInt() } == true
