/*
 * Scales numbers by the system display density and wraps numbers as Dp or Sp values. The Int
 * results are truncated, not rounded. The density comes from the system resources, not from an app
 * context.
 */
package com.zoho.salesiqembed.ktx

import android.content.res.Resources

internal fun Int.toDp(): Int {
    val density = Resources.getSystem().displayMetrics.density
    // With a density of 2.75, 10 gives 27.5, which toInt truncates to 27.
    return (this * density).toInt()
}


internal fun Float.toDp(): Int {
    val density = Resources.getSystem().displayMetrics.density
    return (this * density).toInt()
}


internal fun Int.toDpFloat(): Float {
    val density = Resources.getSystem().displayMetrics.density
    return this * density
}


internal fun Float.toDpFloat(): Float {
    val density = Resources.getSystem().displayMetrics.density
    return (this * density)
}



internal inline val Number.dp: Dp
    get() = Dp(this)


internal inline val Number.sp: Sp
    get() = Sp(this)

/**
 * A null value becomes 0.
 */
internal fun Int?.orZero(): Int = this ?: 0
