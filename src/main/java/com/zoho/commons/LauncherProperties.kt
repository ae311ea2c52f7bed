package com.zoho.commons

import android.graphics.drawable.Drawable

/**
 * How the host wants the floating launcher: its mode (1 static at the bottom right, 2 floatable: it
 * can be dragged and snaps to an edge), its side (x, in pixels) and height (y, a ratio of the
 * display height), and its icon.
 */
class LauncherProperties(val mode: Int) {
    var x: Int = -1

    var y: Float = 1f

    private var icon: Drawable? = null

    fun setIcon(icon: Drawable?) {
        this.icon = icon
    }

    fun getIcon(): Drawable? = icon

    companion object {
        const val MODE_STATIC = 1
        const val MODE_FLOATABLE = 2
    }
}
