package com.zoho.livechat.android.modules.common.ui

import android.animation.Animator
import android.graphics.Outline
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.provider.CursorUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zoho.livechat.android.config.DeviceConfig
import kotlinx.coroutines.delay
import kotlin.math.max
import kotlin.math.min

private const val DISMISS_VIEWS_ANIMATION_DURATION = 200L

private const val SNAP_ANIMATION_DURATION = 160L

/**
 * Shows (bottom to top) or hides the "drag here to dismiss" views of the current launcher, and with
 * includeLauncher the launcher itself. While they show, repeated calls do nothing unless forced.
 */
internal suspend fun animateDismissViewsSuspend(forceRunAnimation: Boolean, isBottomToTop: Boolean, includeLauncher: Boolean) {
    val launcher = LauncherUtil.currentLauncher ?: return
    if (LauncherUtil.isDismissingAnimationRunning == isBottomToTop && !forceRunAnimation) return
    LauncherUtil.isDismissingAnimationRunning = isBottomToTop
    val views = listOfNotNull(launcher.dragHereToDismissParentView, launcher.dragHereToDismissScrimView) +
        if (includeLauncher) listOfNotNull(launcher.getLayout()) else emptyList()
    views.forEach { view ->
        view.animate().alpha(if (isBottomToTop) 1f else 0f).setDuration(DISMISS_VIEWS_ANIMATION_DURATION).start()
    }
    delay(DISMISS_VIEWS_ANIMATION_DURATION)
}

/** Tells a tap from the start of a long press: a tap is a completed single tap. */
internal class LauncherGestureListener : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(e: MotionEvent): Boolean = true
}

/**
 * After a drag the launcher snaps to an edge: once it has, the dismiss views go and its side and
 * height are kept for the next time it shows.
 */
internal suspend fun onLauncherSnappedToEdge(launcherView: LauncherUtil.LauncherView, layoutParams: WindowManager.LayoutParams) {
    delay(SNAP_ANIMATION_DURATION)
    LauncherUtil.clearDismissViews(LauncherUtil.currentActivity)
    DeviceConfig.setLauncherSideWithOrientation(layoutParams.x > DeviceConfig.getDeviceWidth() / 2 - (launcherView.getLayout()?.width ?: 0) / 2)
    DeviceConfig.setLauncherPositionY(layoutParams.y)
}

/**
 * When the launcher has slid back out of the dismiss view, it catches up with the finger, which may
 * have moved on meanwhile.
 */
internal fun onLauncherMigrationEnd(
    launcherView: LauncherUtil.LauncherView,
    touchHandler: LauncherUtil.LauncherOnTouchHandler
): () -> Unit = {
    launcherView.layoutParams?.let { layoutParams ->
        layoutParams.x = touchHandler.lastX
        layoutParams.y = touchHandler.lastY
        LauncherUtil.updateLayoutSafe(launcherView.getLayout(), layoutParams)
    }
}

/** The shadow of a lifted launcher: an oval around its card. */
internal class LauncherShadowOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setOval(0, 0, view.width, view.height)
    }
}

/**
 * Keeps the launcher on the screen once it has slid to an edge: its card stays inside the width,
 * allowing for the card's horizontal padding, and above the bottom by its height.
 */
internal class LauncherUtilAnimationListener(
    private val launcherHeight: Int,
    private val horizontalPadding: Int,
    private val launcherView: View
) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        val layoutParams = launcherView.layoutParams as? WindowManager.LayoutParams ?: return
        val maxX = DeviceConfig.getDeviceWidth() - launcherView.width + horizontalPadding
        layoutParams.x = min(max(layoutParams.x, -horizontalPadding), max(maxX, 0))
        layoutParams.y = min(max(layoutParams.y, 0), max(DeviceConfig.getFullDisplayHeight() - launcherHeight, 0))
        LauncherUtil.updateLayoutSafe(launcherView, layoutParams)
    }

    override fun onAnimationStart(animation: Animator) = Unit
    override fun onAnimationCancel(animation: Animator) = Unit
    override fun onAnimationRepeat(animation: Animator) = Unit
}

/**
 * Puts the host's launcher icon, if it gave one, on the launcher, and shows on the badge how many
 * operator messages the visitor has not seen yet; the badge hides when there are none.
 */
internal suspend fun setUserImageAndUnreadCountIfNeededInBackground(unreadCountTextView: TextView?) {
    unreadCountTextView ?: return
    val unreadCount = CursorUtility.getUnreadCount()
    withContext(Dispatchers.Main) {
        LauncherUtil.getLauncherProperties()?.getIcon()?.let { icon ->
            (unreadCountTextView.parent as? View)?.findViewById<ImageView>(R.id.siq_launcher_image)?.setImageDrawable(icon)
        }
        unreadCountTextView.text = if (unreadCount > 99) "99+" else unreadCount.toString()
        unreadCountTextView.visibility = if (unreadCount > 0) View.VISIBLE else View.GONE
    }
}
