/*
 * Draws a chat launcher as a WindowManager overlay above each host activity, with an optional
 * drag-to-dismiss target and scrim along the bottom edge. Each activity gets a LauncherView
 * record, stored in a map keyed by activity hashCode. showChatBubbleSuspend builds or reuses that
 * record, positions it from stored values, adds it to the window and wires touch handling.
 * isAllowedToShow combines SDK, preference, activity and visibility-mode checks. refreshLauncher
 * re-evaluates it under MutexLock.launcher and then rebuilds, recolours or removes the launcher.
 * LauncherOnTouchHandler turns long press and drag into moves, edge snaps and dismissal, sharing
 * mutable fields such as gestureDetector, isTouchReleased and isLauncherClicked with this object.
 */
package com.zoho.livechat.android.modules.common.ui

import android.Manifest
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.GestureDetector
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zoho.commons.LauncherProperties
import com.zoho.livechat.android.MbedableComponent
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.common.domain.repositories.entities.DebugInfoData
import com.zoho.livechat.android.modules.common.ui.lifecycle.SalesIQActivitiesManager
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.SalesIQBaseActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.android.tracking.UTSUtil
import com.zoho.salesiqembed.ktx.applyGradient
import com.zoho.salesiqembed.ktx.applyLocale
import com.zoho.salesiqembed.ktx.getColorInt
import com.zoho.salesiqembed.ktx.orFalse
import com.zoho.salesiqembed.ktx.toIntOrZero
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.math.min

/**
 * A singleton, so every field below is shared by all activities; values such as windowManager and
 * isChatBubbleShown reflect whichever activity was handled last.
 */
object LauncherUtil  {
    /**
     * showChatBubbleSuspend replaces this with the window service of the activity being shown; all
     * later addView, updateViewLayout and removeViewImmediate calls, for any launcher, go through
     * this one instance.
     */
    private var windowManager: WindowManager? = null
    /**
     * Set on ACTION_DOWN and cleared when the long-press delay ends or on ACTION_UP; while it is
     * true, ACTION_MOVE events do not feed handleOnLongPress, so the launcher cannot be dragged
     * before the delay has passed.
     */
    private var isLauncherClicked = false
    /**
     * False only between ACTION_DOWN and release; the delayed long-press coroutine reads it after
     * waiting, so a press released before minimumPressDuration never becomes a drag.
     */
    private var isTouchReleased = true
    /**
     * Recreated each time floatable touch handling is wired; when its onTouchEvent returns true
     * and no long press has been captured, onTouch opens the chat instead of running the move
     * logic.
     */
    private var gestureDetector: GestureDetector? = null

    /**
     * Keyed by activity.hashCode(), so a lookup needs the same activity instance; currentLauncher
     * and the touch handler resolve entries through this map on every access rather than holding a
     * reference.
     */
    private var launchersMapView: ConcurrentHashMap<Int, LauncherView> = ConcurrentHashMap()
    /**
     * Set to true by handleKeyboardVisibilityChanged when the keyboard would cover the launcher,
     * and false again when the keyboard hides; isAllowedToShow rejects every activity while it is
     * true.
     */
    private var hideLauncher = false
    /**
     * Used as bottom padding of the dismiss target and added to the slide-down distance when the
     * launcher is dropped into it.
     */
    private val dismissViewBottomMargin: Int = DeviceConfig.dpToPx(8f)
    /**
     * Milliseconds a press must last before it counts as a long press; each ACTION_DOWN reads the
     * value afresh.
     */
    private var minimumPressDuration: Long = 250

    /**
     * Filled from the system display metrics in showChatBubbleSuspend and stays 0 until the first
     * launcher is shown, so applyLauncherProperties compares x against 0 before then.
     */
    private var screenHeight = 0
    private var screenWidth = 0
    internal val currentActivity: Activity?
        get() = SalesIQApplicationManager.getCurrentActivity()
    /**
     * Resolved on each read from the current activity; null when that activity has no map entry,
     * which makes the touch handler return early or skip work.
     */
    internal val currentLauncher: LauncherView?
        get() = currentActivity?.hashCode()?.let { launchersMapView[it] }

    /**
     * Created on first show from DeviceConfig.getLauncherMode() if still null; its mode chooses
     * floatable or static positioning, the touch handling and the keyboard rule.
     */
    private var launcherProperties: LauncherProperties? = null

    /**
     * Cleared on ACTION_UP whenever drag dismissing is enabled.
     */
    var isDismissingAnimationRunning = false

    /**
     * True once a show attempt starts and false after a failure or removal;
     * handleKeyboardVisibilityChanged refreshes only while it is false.
     */
    private var isChatBubbleShown = false

    /**
     * Becomes true on the first call to setVisibilityModeToCustomLauncher and is never reset here;
     * after that, validateAndTriggerCustomLauncherVisibility takes the custom-launcher path.
     */
    private var isCustomLauncherVisibilityModeApiUsed: Boolean = false

    /**
     * The last visibility value passed to the host listener; it starts as null, so the first
     * notification always goes out whatever its value.
     */
    private var lastCustomVisibilityStatus: Boolean? = null

    /**
     * Non-null asserted, so any access throws if the init provider has no application.
     */
    internal val application: Application
        get() = MobilistenInitProvider.application()!!
    internal val applicationMainScope: CoroutineScope
        get() = MobilistenCoroutine.applicationMainScope
    internal val appScope: CoroutineScope
        get() = MobilistenCoroutine.applicationScope

    /**
     * Stores the mode name for getLauncherVisibilityMode. Any mode other than NEVER also clears an
     * earlier user dismissal, because isAllowedToShow refuses a dismissed launcher under every
     * mode. Then the launcher is refreshed.
     */
    @JvmStatic
    fun showLauncher(mode: ZohoSalesIQ.Launcher.VisibilityMode) {
        MobilistenUtil.SharedPreferences.saveDataUseCase.putString(
            PreferenceKey.LauncherVisibilityMode,
            mode.name,
        )
        if (mode != ZohoSalesIQ.Launcher.VisibilityMode.NEVER) {
            SalesIQCache.instance.setLauncherIconDismissed(false)
        }
        refreshLauncher()
    }

    /**
     * The preference write happens inside a coroutine, so it lands after this call returns.
     * Disabling starts the dismiss-view hide animation and then removes the dismiss views of every
     * launcher. Enabling clears the dismissed flag, adds dismiss views for the current launcher
     * and forces a full rebuild, so the launcher is added again after them.
     */
    @JvmStatic
    fun enableDragDismissing(enabled: Boolean) {
        applicationMainScope.launch {
            MobilistenUtil.SharedPreferences.saveDataUseCase.putBoolean(PreferenceKey.EnableDragDismissing, enabled)

            if (!enabled) {
                animateDismissViews(isBottomToTop = false, includeLauncher = false, forceRunAnimation = false)
                clearDismissViews()
            } else {
                SalesIQCache.instance.setLauncherIconDismissed(false)
                inflateDismissViewsIfDragDismissEnabled(currentExpectedActiveMainActivityLauncher = currentLauncher)
                refreshLauncher(removePreviousLauncher = true)
            }
        }
    }

    /**
     * With a null activity every stored launcher loses its dismiss views; otherwise only that
     * activity's entry does, and an activity with no entry is left as is.
     */
    @JvmStatic
    fun clearDismissViews(
        activity: Activity? = null,
    ) {
        if (activity == null) {
            launchersMapView.forEach {
                clearDismissView(it.value)
            }
        } else {
            val launcherView = launchersMapView[activity.hashCode()]
            launcherView?.let {
                clearDismissView(it)
            }
        }
    }

    /**
     * Each removal is wrapped separately, so a view that is null or already detached does not stop
     * the other one from being removed. Nulling the views and params makes
     * inflateDismissViewsIfDragDismissEnabled create fresh ones next time.
     */
    private fun clearDismissView(launcherView: LauncherView) {
        kotlin.runCatching {
            windowManager?.removeViewImmediate(launcherView.dragHereToDismissParentView)
        }
        launcherView.dragHereToDismissParentView = null
        launcherView.dragHereToDismissViewLayoutParams = null

        kotlin.runCatching {
            windowManager?.removeViewImmediate(launcherView.dragHereToDismissScrimView)
        }
        launcherView.dragHereToDismissScrimView = null
        launcherView.dragHereToDismissScrimLayoutParams = null
    }

    /**
     * Marks the custom-launcher API as used before storing the mode, so the refresh below already
     * notifies the host listener through the custom path.
     */
    @JvmStatic
    fun setVisibilityModeToCustomLauncher(mode: ZohoSalesIQ.Launcher.VisibilityMode) {
        isCustomLauncherVisibilityModeApiUsed = true
        MobilistenUtil.SharedPreferences.saveDataUseCase.putString(
            PreferenceKey.CustomLauncherVisibilityMode,
            mode.name,
        )
        refreshLauncher()
    }

    /**
     * Matches the stored name exactly against the enum names. A missing or unknown value falls
     * back to NEVER; for example "ALWAYS" gives ALWAYS, while "always" gives NEVER.
     */
    @JvmStatic
    fun getLauncherVisibilityMode(): ZohoSalesIQ.Launcher.VisibilityMode {
        val launcherVisibilityType = MobilistenUtil.SharedPreferences.dataUseCase.getString(PreferenceKey.LauncherVisibilityMode, ZohoSalesIQ.Launcher.VisibilityMode.NEVER.name)

        return ZohoSalesIQ.Launcher.VisibilityMode.values().firstOrNull {
            launcherVisibilityType == it.name
        } ?: ZohoSalesIQ.Launcher.VisibilityMode.NEVER
    }

    @JvmStatic
    fun getCustomLauncherVisibilityMode(): ZohoSalesIQ.Launcher.VisibilityMode {
        // Same lookup as the regular mode but under its own key, so the two modes are stored and
        // read independently.
        val launcherVisibilityType = MobilistenUtil.SharedPreferences.dataUseCase.getString(PreferenceKey.CustomLauncherVisibilityMode, ZohoSalesIQ.Launcher.VisibilityMode.NEVER.name)

        return ZohoSalesIQ.Launcher.VisibilityMode.values().firstOrNull {
            launcherVisibilityType == it.name
        } ?: ZohoSalesIQ.Launcher.VisibilityMode.NEVER
    }

    @JvmStatic
    fun isDragDismissEnabled(): Boolean {
        // Disabled unless the preference was explicitly saved as true; a null result also counts
        // as false.
        return MobilistenUtil.SharedPreferences.dataUseCase.getBoolean(PreferenceKey.EnableDragDismissing, false).data.orFalse()
    }

    @JvmStatic
    fun getLauncherProperties(): LauncherProperties? {
        return launcherProperties
    }

    @JvmStatic
    fun setLauncherProperties(launcherProperties: LauncherProperties?) {
        LauncherUtil.launcherProperties = launcherProperties
    }

    @JvmStatic
    fun getMinimumPressDuration(): Long {
        return minimumPressDuration
    }

    /**
     * Takes effect on the next ACTION_DOWN, because a press already in progress has its delay
     * scheduled.
     */
    @JvmStatic
    fun setMinimumPressDuration(minimumPressDuration: Long) {
        LauncherUtil.minimumPressDuration = minimumPressDuration
    }

    @JvmStatic
    fun getHideLauncher(): Boolean {
        return hideLauncher
    }

    @JvmStatic
    fun setHideLauncher(hideLauncher: Boolean) {
        LauncherUtil.hideLauncher = hideLauncher
    }

    /**
     * Builds or reuses the launcher for activity, positions it and adds or updates its window. The
     * default isAllowedToShow is evaluated at call time. Any exception is logged and clears
     * isChatBubbleShown, so callers never see it. showChatBubble and refreshLauncher call this
     * under MutexLock.launcher; applyLauncherProperties calls it without the lock.
     */
    @JvmStatic
    @JvmOverloads
    suspend fun showChatBubbleSuspend(
        activity: Activity?,
        removePreviousLauncherAfterAddingNewOne: Boolean = false,
        isAllowedToShow: Boolean = isAllowedToShow(activity)
    ) {
        try {
            // Read before the entry below can be created, so needToUpdateExistingLauncher can tell
            // a first show from a repeat. For a null activity the key is 0, and the activity!!
            // further down then throws into the catch.
            val oldLauncher = launchersMapView[activity.hashCode()]
            val launcherView = launchersMapView[activity.hashCode()] ?: LauncherView().also {
                launchersMapView[activity.hashCode()] = it
            }
            isChatBubbleShown = true
            LiveChatUtil.log("showChatBubble | creating launcher : " + activity?.javaClass?.canonicalName)
            if (launcherProperties == null) {
                launcherProperties = LauncherProperties(DeviceConfig.getLauncherMode())
            }
            windowManager = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            launcherView.layoutParams = WindowManager.LayoutParams()
            // These are the system display metrics for the full screen, not the activity window's
            // size.
            val displayMetrics = Resources.getSystem().displayMetrics
            screenWidth = displayMetrics.widthPixels
            screenHeight = displayMetrics.heightPixels
            val style = ZohoSalesIQ.getStyleForCurrentThemeMode()
            var styledEmbedContext: Context = ContextThemeWrapper(activity, style)
            var isLauncherInflated = false
            var launcherCard: View? = launcherView.getLayout()
            // Re-inflates the launcher when no theme is recorded yet, the theme changed, a
            // replacement was requested or there is no layout. Otherwise the existing card,
            // already attached to the window, is reused.
            if (launcherView.themeStyleMode == null || style != launcherView.themeStyleMode || removePreviousLauncherAfterAddingNewOne || launcherCard == null) {
                isLauncherInflated = true
                launcherCard = View.inflate(styledEmbedContext, R.layout.siq_layout_launcher, null)
            }
            launcherView.themeStyleMode = style
            launcherView.setLayout(launcherCard!!.findViewById<View>(R.id.siq_launcher_parent_layout) as FrameLayout)
            // The lowest allowed y offset for the launcher. For example, on a 2400 px screen at
            // density 3, 88dp is 264 px, so y is capped at 2136.
            val maxBottomPositionY = screenHeight - DeviceConfig.dpToPx(88f)
            val innerCard = launcherCard.findViewById<View>(R.id.siq_parent_layout) as FrameLayout
            // The card has no shadow while at rest; applyShadowToLauncher raises it only during a
            // long press.
            innerCard.elevation = 0f
            innerCard.outlineProvider = ViewOutlineProvider.BACKGROUND
            launcherView.fabImageView = launcherCard.findViewById(R.id.siq_launcher_image)

            // These become the card's margins; isHeldInsideLauncher insets the touch area by the
            // same two dimensions.
            val horizontalPadding = application.resources.getDimension(R.dimen.siq_16).toInt()
            val verticalPadding = application.resources.getDimension(R.dimen.siq_12).toInt()

            val fabUnreadCountTextView = launcherCard.findViewById<View>(R.id.siq_launcher_badge) as TextView
            fabUnreadCountTextView.typeface = DeviceConfig.getRegularFont()
            val shapeDrawable = GradientDrawable()
            shapeDrawable.shape = GradientDrawable.OVAL
            shapeDrawable.setColor(
                ResourceUtil.getColorAttribute(
                    styledEmbedContext,
                    R.attr.siq_launcher_backgroundcolor
                )
            )
            // Only the intrinsic size; as a view background, the oval is stretched to the view's
            // bounds.
            shapeDrawable.setSize(DeviceConfig.dpToPx(2f), DeviceConfig.dpToPx(2f))
            ViewCompat.setBackground(launcherView.fabImageView!!, shapeDrawable)

            val shapeDrawableBadge = GradientDrawable()
            shapeDrawableBadge.shape = GradientDrawable.OVAL
            shapeDrawableBadge.setColor(
                ResourceUtil.getColorAttribute(
                    styledEmbedContext,
                    R.attr.siq_launcher_unreadbadge_backgroundcolor
                )
            )
            ViewCompat.setBackground(fabUnreadCountTextView, shapeDrawableBadge)
            val params = innerCard.layoutParams as? FrameLayout.LayoutParams
            params?.setMargins(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            innerCard.layoutParams = params
            // Suspends until the avatar and badge work finishes on Dispatchers.IO, before any
            // window changes are made.
            setUserImageAndUnreadCountIfNeeded(fabUnreadCountTextView)
            // If LDChatConfig holds no view for this activity, old dismiss views left on its entry
            // are removed first, so the call below creates new ones.
            if (LDChatConfig.getView(activity) == null) {
                clearDismissViews(activity)
            }

            // Returns true when it had to create the scrim or the dismiss target. This only forces
            // the old view lookup below; it does not switch an existing launcher from update to
            // add.
            val haveToRefreshToAddDismissViews = inflateDismissViewsIfDragDismissEnabled(
                currentExpectedActiveMainActivityLauncher = launcherView
            )

            // Also true when the card was reused rather than re-inflated.
            val needToForceDisplay = !isLauncherInflated || haveToRefreshToAddDismissViews

            // Update in place only when an entry already existed before this call, showing is
            // allowed and no replacement was asked for; every other case adds a window.
            val needToUpdateExistingLauncher = !removePreviousLauncherAfterAddingNewOne &&
                isAllowedToShow &&
                oldLauncher != null

            // The old view is looked up, and the dismiss label localised, only when replacing or
            // when display is forced. For example, a first show of an allowed launcher with no new
            // dismiss views takes the else branch and gets null.
            val oldLauncherView = if (removePreviousLauncherAfterAddingNewOne || (isAllowedToShow && needToForceDisplay)) {
                LDChatConfig.getView(activity).also {
                    kotlin.runCatching {
                        val language = LiveChatUtil.getLanguage()
                        // Uses the SDK language when one is set and the device default language
                        // otherwise; a failure is only logged, and the label then uses the
                        // unlocalised context.
                        val currentLanguage: String = language ?: Locale.getDefault().language
                        styledEmbedContext = styledEmbedContext.applyLocale(
                            Locale(
                                currentLanguage
                            )
                        )
                    }.onFailure {
                        LiveChatUtil.log(it)
                    }
                    launcherView.dragHereToDismissTextView?.text = styledEmbedContext.getString(R.string.mobilisten_launcher_drag_here_to_dismiss)
                }
            } else {
                // When showing is not allowed, the launcher is removed and nothing is shown.
                if (!isAllowedToShow) {
                    removeLauncher(activity)
                    return
                }
                null
            }

            launcherView.layoutParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT
            launcherView.layoutParams!!.width = WindowManager.LayoutParams.WRAP_CONTENT
            // An application-level window that never takes focus and is not touch-modal, so key
            // input and touches outside the launcher go to the activity beneath.
            launcherView.layoutParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION
            launcherView.layoutParams!!.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            launcherView.layoutParams!!.format = PixelFormat.TRANSLUCENT
            // With TOP|START gravity, x and y are plain offsets from the top-left corner, which
            // the clamps and drag maths below rely on.
            launcherView.layoutParams!!.gravity = Gravity.TOP or Gravity.START
            var launcherXRatio = DeviceConfig.getLauncherPositionX()
            // When the stored y is null or fails to convert, the int "launcher_y" preference
            // (default -1) is written back through DeviceConfig, and this show uses 1f, the lowest
            // allowed position.
            val launcherYRatio = try {
                DeviceConfig.getLauncherPositionY()!!.toFloat()
            } catch (e: Throwable) {
                val preferences = DeviceConfig.getPreferences()
                if (preferences != null) {
                    DeviceConfig.setLauncherPositionY(preferences.getInt("launcher_y", -1))
                }
                1f
            }
            val isLauncherOnRightSide = DeviceConfig.isLauncherInRightSide()
            val orientation = application.resources.configuration.orientation
            // The largest x at which the card and its side margins still fit. For example, a 1080
            // px width with a 168 px launcher_size and 48 px padding gives 1080 - 264 = 816.
            val deviceMaxWidth = DeviceConfig.getDeviceWidth() - (styledEmbedContext.resources.getDimension(R.dimen.launcher_size) + 2 * horizontalPadding).toInt()
            val properties = launcherProperties
            // In floatable mode, x starts at the right edge or 0 and is clamped by deviceMaxWidth;
            // y is the stored value times the usable height. For example, 0.5 × 2136 gives 1068 in
            // portrait.
            if (properties != null && properties.mode == LauncherProperties.MODE_FLOATABLE) { // adaptive mode
                launcherXRatio = if (isLauncherOnRightSide) {
                    screenWidth - (params?.width).toIntOrZero()
                } else {
                    0
                }
                val launcherYPosition =
                    (launcherYRatio * (if (orientation == Configuration.ORIENTATION_LANDSCAPE) maxBottomPositionY - DeviceConfig.getStatusBarHeight() else maxBottomPositionY)).toInt()
                launcherView.layoutParams?.x = min(launcherXRatio, deviceMaxWidth)
                launcherView.layoutParams?.y = min(launcherYPosition, maxBottomPositionY)
            } else {
                // In static mode the stored values are not read for placement. When the stored x
                // is -1, the screen size is saved as the position. The launcher itself goes to the
                // clamped bottom-right spot, for example x 816 and y 2136.
                if (launcherXRatio == -1) {
                    DeviceConfig.setLauncherPosition(
                        screenWidth, screenHeight
                    )
                }
                launcherView.layoutParams?.x = min(screenWidth, deviceMaxWidth)
                launcherView.layoutParams?.y = min(screenHeight, maxBottomPositionY)
            }
            isChatBubbleShown = true
            // Only the window's position is updated here; no new window is added and no listeners
            // are wired again.
            if (needToUpdateExistingLauncher) {
                updateLayoutSafe(launcherView.getLayout(), launcherView.layoutParams)
            } else {
                // The new window is added before the old one is removed, and the removal waits 10
                // ms in its own coroutine. A removal failure is recorded as debug info rather than
                // stopping the show.
                animateDismissViews(isBottomToTop = false, includeLauncher = false, forceRunAnimation = false)
                windowManager?.addView(launcherView.getLayout(), launcherView.layoutParams)
                if (oldLauncherView != null) {
                    applicationMainScope.launch {
                        try {
                            // Short wait before removing the previously added launcher view
                            delay(10)
                            windowManager?.removeViewImmediate(oldLauncherView)
                        } catch (e: Throwable) {
                            LoggerUtil.logDebugInfo(DebugInfoData.LauncherException())
                        }
                    }
                }
                // Registers the view with LDChatConfig for this activity; refreshLauncher and
                // removeLauncher find it there again.
                LDChatConfig.addView(activity, launcherView.getLayout())
                launchersMapView[activity.hashCode()] = launcherView
                handleLauncherTouchAndClickListeners(activity, innerCard, maxBottomPositionY)
            }
        } catch (e: Throwable) {
            isChatBubbleShown = false
            LiveChatUtil.log(e)
        }
    }

    /**
     * When the previous activity has stopped, only the given view is updated. Otherwise x and y
     * are copied onto the launchers stored for the last three entries of activityHashCodes, and
     * each of those windows is updated. For example, [A, B, C, D] updates D, C and B. Null
     * coordinates become 0, and any exception is logged.
     */
    internal fun updateLayoutSafe(view: View?, layoutParams: WindowManager.LayoutParams?) {
        try {
            if (SalesIQApplicationManager.isPreviousActivityStopped()) {
                windowManager?.updateViewLayout(view, layoutParams)
            } else {
                val activitiesCount = min(3, SalesIQApplicationManager.activityHashCodes.size)
                SalesIQApplicationManager.activityHashCodes
                    .reversed()
                    .subList(0, activitiesCount).forEach { activityHashCode ->
                        val launcherView = launchersMapView[activityHashCode]
                        val prevView = launcherView?.getLayout()

                        if (launcherView != null && prevView != null) {
                            windowManager?.let { wm ->
                                val prevViewParams = launcherView.layoutParams
                                prevViewParams?.x = layoutParams?.x.toIntOrZero()
                                prevViewParams?.y = layoutParams?.y.toIntOrZero()

                                wm.updateViewLayout(prevView, prevViewParams)
                            }
                        }
                    }
            }
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
    }

    @JvmStatic
    fun showChatBubble(activity: Activity?) {
        showChatBubble(activity, false)
    }

    /**
     * Holding MutexLock.launcher for the whole suspend call means shows and refreshLauncher runs
     * cannot interleave their window changes.
     */
    @JvmStatic
    fun showChatBubble(activity: Activity?, removePreviousLauncherAfterAddingNewOne: Boolean) {
        applicationMainScope.launch {
            MobilistenCoroutine.MutexLock.launcher.withLock {
                showChatBubbleSuspend(
                    activity,
                    removePreviousLauncherAfterAddingNewOne
                )
            }
        }
    }

    /**
     * Runs the background avatar and badge update on Dispatchers.IO and resumes the caller only
     * after it completes.
     */
    private suspend fun setUserImageAndUnreadCountIfNeeded(
        fabUnreadCountTextView: TextView?,
    ) {
        withContext(Dispatchers.IO) {
            setUserImageAndUnreadCountIfNeededInBackground(fabUnreadCountTextView)
        }
    }

    /**
     * Does nothing and returns false when drag dismissing is off, the launcher was already
     * dismissed or there is no launcher. Otherwise it adds the scrim first, waits 10 ms and then
     * adds the dismiss target, so the target's window is added after the scrim's. It returns true
     * if either view had to be created.
     */
    private suspend fun inflateDismissViewsIfDragDismissEnabled(
        currentExpectedActiveMainActivityLauncher: LauncherView?,
    ): Boolean {
        var haveToForceDisplay = false
        if (!isDragDismissEnabled() || SalesIQCache.instance.isLauncherIconDismissed || currentExpectedActiveMainActivityLauncher == null) {
            return haveToForceDisplay
        }
        // Inflated with the current theme style, so dismiss views pick up light or dark colours
        // the same way the launcher does.
        val styledContext = ContextThemeWrapper(application, ZohoSalesIQ.getStyleForCurrentThemeMode())

        if (currentExpectedActiveMainActivityLauncher.dragHereToDismissScrimView == null) {
            haveToForceDisplay = true
            currentExpectedActiveMainActivityLauncher.dragHereToDismissScrimLayoutParams = WindowManager.LayoutParams()
            currentExpectedActiveMainActivityLauncher.dragHereToDismissScrimView = LayoutInflater.from(styledContext).inflate(
                R.layout.siq_drag_to_dismiss_scrim_view,
                null,
            )

            // The scrim fades from the bottom colour upward to the top colour.
            currentExpectedActiveMainActivityLauncher.dragHereToDismissScrimView!!.applyGradient(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(
                    application.getColorInt(R.color.siq_launcher_scrim_color_bottom_start),
                    application.getColorInt(R.color.siq_launcher_scrim_color_top_end),
                )
            )

            currentExpectedActiveMainActivityLauncher.dragHereToDismissScrimLayoutParams?.type = WindowManager.LayoutParams.TYPE_APPLICATION
            currentExpectedActiveMainActivityLauncher.dragHereToDismissScrimLayoutParams?.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            currentExpectedActiveMainActivityLauncher.dragHereToDismissScrimLayoutParams?.format = PixelFormat.TRANSLUCENT
            currentExpectedActiveMainActivityLauncher.dragHereToDismissScrimLayoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
            // A full-width strip of fixed height, pinned to the bottom edge of the screen.
            currentExpectedActiveMainActivityLauncher.dragHereToDismissScrimLayoutParams?.height = application.resources.getDimension(
                R.dimen.launcher_dismiss_scrim_area_height,
            ).toInt()
            currentExpectedActiveMainActivityLauncher.dragHereToDismissScrimLayoutParams?.gravity = Gravity.BOTTOM
            windowManager?.addView(currentExpectedActiveMainActivityLauncher.dragHereToDismissScrimView, currentExpectedActiveMainActivityLauncher.dragHereToDismissScrimLayoutParams)
        }
        delay(10)
        if (currentExpectedActiveMainActivityLauncher.dragHereToDismissParentView == null) {
            haveToForceDisplay = true
            currentExpectedActiveMainActivityLauncher.dragHereToDismissParentView = LayoutInflater.from(styledContext).inflate(
                R.layout.siq_drag_to_dismiss_view,
                null,
            )
            // Kept so showChatBubbleSuspend can set the localised label and handleOnLongPress can
            // hide and show it.
            currentExpectedActiveMainActivityLauncher.dragHereToDismissTextView = currentExpectedActiveMainActivityLauncher.dragHereToDismissParentView?.findViewById(
                R.id.drag_here_to_dismiss_text_view,
            )
            currentExpectedActiveMainActivityLauncher.dragHereToDismissViewLayoutParams = WindowManager.LayoutParams()
            currentExpectedActiveMainActivityLauncher.dragHereToDismissViewLayoutParams?.gravity = Gravity.BOTTOM.or(Gravity.CENTER_HORIZONTAL)
            currentExpectedActiveMainActivityLauncher.dragHereToDismissViewLayoutParams?.type = WindowManager.LayoutParams.TYPE_APPLICATION
            currentExpectedActiveMainActivityLauncher.dragHereToDismissViewLayoutParams?.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            currentExpectedActiveMainActivityLauncher.dragHereToDismissViewLayoutParams?.format = PixelFormat.TRANSLUCENT
            currentExpectedActiveMainActivityLauncher.dragHereToDismissViewLayoutParams?.width = WindowManager.LayoutParams.WRAP_CONTENT
            currentExpectedActiveMainActivityLauncher.dragHereToDismissViewLayoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
            windowManager?.addView(currentExpectedActiveMainActivityLauncher.dragHereToDismissParentView, currentExpectedActiveMainActivityLauncher.dragHereToDismissViewLayoutParams)
            // The padding is applied after the view is added.
            currentExpectedActiveMainActivityLauncher.dragHereToDismissParentView?.setPadding(0, 0, 0, dismissViewBottomMargin)
        }
        return haveToForceDisplay
    }

    /**
     * Floatable launchers get the drag-aware touch handler; any other mode, or a missing
     * properties object, gets a plain click listener that opens the chat. Nothing happens for a
     * null activity.
     */
    private fun handleLauncherTouchAndClickListeners(
        activity: Activity?,
        parentLayout: FrameLayout,
        maxBottomPositionY: Int,
    ) {
        activity ?: return
        val launcher = launchersMapView[activity.hashCode()]
        if (launcher?.getLayout() != null && getLauncherProperties() != null && getLauncherProperties()!!.mode == LauncherProperties.MODE_FLOATABLE) {
            // A new detector is made every time, replacing the one that earlier handlers read
            // through the shared field.
            gestureDetector = GestureDetector(activity, LauncherGestureListener())
            isTouchReleased = true
            // The click listener is cleared so the touch handler alone decides between a tap and a
            // drag.
            launcher.getLayout()!!.setOnClickListener(null)
            val onTouchHandler = launcher.launcherOnTouchHandler
                ?: LauncherOnTouchHandler(parentLayout, maxBottomPositionY).also {
                    // initialX and initialY live in the companion object, so this seeds the start
                    // position shared by every handler instance.
                    LauncherOnTouchHandler.initialX = launcher.layoutParams?.x.toIntOrZero()
                    LauncherOnTouchHandler.initialY = launcher.layoutParams?.y.toIntOrZero()
                    LiveChatUtil.log("Launcher new onTouch")
                    launcher.launcherOnTouchHandler = it
                    launchersMapView[activity.hashCode()] = launcher
                }
            launchersMapView[activity.hashCode()] = launcher
            launcher.getLayout()!!.setOnTouchListener(onTouchHandler)
        } else {
            // Opens the chat over the activity current at click time, not the one the launcher was
            // built for; failures are only logged.
            launcher?.getLayout()?.setOnClickListener {
                runCatching {
                    LiveChatUtil.openChat(
                        SalesIQApplicationManager.getCurrentActivity(),
                        false,
                        true,
                        UTSUtil.shouldWaitForWidgetInteractionTrigger(),
                        true,
                    )
                }.onFailure {
                    LiveChatUtil.log(it)
                }
            }
        }
    }

    /**
     * Returns at once; the animation runs later in a coroutine, so code after this call, such as
     * removing dismiss views, runs before it.
     */
    internal fun animateDismissViews(isBottomToTop: Boolean, includeLauncher: Boolean, forceRunAnimation: Boolean = false) {
        applicationMainScope.launch {
            animateDismissViewsSuspend(forceRunAnimation, isBottomToTop, includeLauncher)
        }
    }

    /**
     * True when the "showLaucher" preference exists and is false, or when a visibility mode is
     * stored and equals NEVER. && binds tighter than ||. For example, with no "showLaucher" key
     * and a stored ALWAYS the result is false; with a stored NEVER it is true.
     */
    private fun isLauncherControlledFromSalesIQ(): Boolean {
        val launcherPreference = DeviceConfig.getPreferences()
        val showLauncherPref = launcherPreference?.getBoolean("showLaucher", false).orFalse()
        val isValidPrefs = MobilistenUtil.SharedPreferences.dataUseCase.getString(PreferenceKey.LauncherVisibilityMode, ZohoSalesIQ.Launcher.VisibilityMode.NEVER.name) != ZohoSalesIQ.Launcher.VisibilityMode.NEVER.name

        return (launcherPreference != null && launcherPreference.contains("showLaucher") && !showLauncherPref) ||
            MobilistenUtil.SharedPreferences.dataUseCase.contains(PreferenceKey.LauncherVisibilityMode).data == true &&
            !isValidPrefs
    }

    /**
     * Returns false outright unless channels_api_triggered is set. The checks run as a chain: each
     * sets isSDKDisabled, which skips the rest. A candidate that passes still has to clear the
     * dismissal and visibility-mode gate at the end.
     */
    @JvmStatic
    fun isAllowedToShow(activity: Activity?): Boolean {
        var isSDKDisabled = false
        var isAllowedToShowLauncher = false
        if (SalesIQApplicationManager.channels_api_triggered) {
            // When the floating chat button visibility is off, only the blocking conditions and
            // the server-side rule apply. isSDKDisabled is then set in both branches, so the
            // version, chat and component checks below are skipped.
            if (!SalesIQCache.getFloatingChatButtonVisibility()) {
                if (DeviceConfig.getPreferences() == null || isLauncherControlledFromSalesIQ() || activity is SalesIQBaseActivity || hideLauncher) {
                    isAllowedToShowLauncher = false
                    isSDKDisabled = true
                } else {
                    isAllowedToShowLauncher = isAllowedToShowLauncherFromSalesIQ()
                }
                isSDKDisabled = true
            }
            if (!isSDKDisabled) {
                // Any unsupported version, disallowed embedding or disabled app rejects the
                // launcher.
                if (!LiveChatUtil.isSupportedVersion() || !LiveChatUtil.isEmbedAllowed() || !LiveChatUtil.isAppEnabled()) {
                    isAllowedToShowLauncher = false
                    isSDKDisabled = true
                }
            }
            if (!isSDKDisabled) {
                // SDK screens, a keyboard-hidden launcher, offline outside business hours,
                // disabled chat, missing app or access keys, and a hidden chat button each reject
                // the launcher.
                if (activity is SalesIQBaseActivity || hideLauncher || LiveChatUtil.isSDKDisabledWithOutsideBusinessHoursAndOffline() || !LiveChatUtil.isChatEnabled() || MobilistenUtil.isAppOrAccessKeyNullOrEmpty() || SalesIQCache.isHideChatbutton()
                ) {
                    isAllowedToShowLauncher = false
                    isSDKDisabled = true
                }
            }
            if (!isSDKDisabled) {
                val allowedComponents: Map<String?, Boolean?> =
                    ZohoSalesIQ.getApplicationManager()?.mbedablehiddenlist?.get(
                        MbedableComponent.CHAT
                    ) ?: emptyMap()
                val canonicalName = activity?.javaClass?.canonicalName
                // Only activities listed with a value other than true are blocked. For example,
                // {"a.B": false} blocks a.B, {"a.B": true} allows it, and an unlisted activity is
                // allowed.
                val isValidActivity =
                    !(allowedComponents.containsKey(canonicalName) && allowedComponents[canonicalName] != true)
                isAllowedToShowLauncher = isValidActivity
                isSDKDisabled = true
            }
            if (isAllowedToShowLauncher) {
                // A launcher the user dropped on the dismiss target stays hidden under every mode
                // until something clears the flag.
                if (SalesIQCache.instance.isLauncherIconDismissed) {
                    return false
                }
                // ALWAYS shows at once, NEVER still shows if the server-side rule allows it, and
                // WHEN_ACTIVE_CHAT needs at least one open chat id.
                when (getLauncherVisibilityMode()) {
                    ZohoSalesIQ.Launcher.VisibilityMode.ALWAYS -> {}
                    ZohoSalesIQ.Launcher.VisibilityMode.NEVER -> {
                        if (!isAllowedToShowLauncherFromSalesIQ()) {
                            return false
                        }
                    }
                    ZohoSalesIQ.Launcher.VisibilityMode.WHEN_ACTIVE_CHAT -> { // check is open chat exist
                        if(LiveChatUtil.getAllOpenChatIds().isEmpty())
                                return false
                    }
                }
                return true
            }
        }
        return isAllowedToShowLauncher
    }

    /**
     * Once the custom API has been used, the return value is set only from embedding and
     * business-hours status; the custom mode narrows only the value sent to the listener, and the
     * general checks are skipped. Without the custom API, the general checks set the return value
     * and no listener is called. refreshLauncher ignores the return value.
     */
    @JvmStatic
    fun validateAndTriggerCustomLauncherVisibility(): Boolean {
        var isSDKDisabled = false
        var isAllowedToShowLauncher = false
        var isAllowedToShowCustomLauncher = false
        if (isCustomLauncherVisibilityModeApiUsed) {
            isAllowedToShowCustomLauncher = (LiveChatUtil.isEmbedAllowed() && !LiveChatUtil.isSDKDisabledWithOutsideBusinessHoursAndOffline())
            isAllowedToShowLauncher = isAllowedToShowCustomLauncher
            if (isAllowedToShowCustomLauncher) {
                // For example, with WHEN_ACTIVE_CHAT and no open chats the listener is told false
                // while the method still returns true.
                isAllowedToShowCustomLauncher = when (getCustomLauncherVisibilityMode()) {
                    ZohoSalesIQ.Launcher.VisibilityMode.ALWAYS -> {
                        true
                    }
                    ZohoSalesIQ.Launcher.VisibilityMode.NEVER -> {
                        false
                    }
                    ZohoSalesIQ.Launcher.VisibilityMode.WHEN_ACTIVE_CHAT -> {
                        LiveChatUtil.getAllOpenChatIds().isNotEmpty()
                    }
                }
            }
            isSDKDisabled = true
        }

        if (!isSDKDisabled) {
            if (!LiveChatUtil.isSupportedVersion() || !LiveChatUtil.isEmbedAllowed() || !LiveChatUtil.isAppEnabled()) {
                isAllowedToShowLauncher = false
                isSDKDisabled = true
            }
        }
        if (!isSDKDisabled) {
            isAllowedToShowLauncher = !LiveChatUtil.isSDKDisabledWithOutsideBusinessHoursAndOffline() && LiveChatUtil.isChatEnabled() && !MobilistenUtil.isAppOrAccessKeyNullOrEmpty() && !SalesIQCache.isHideChatbutton()
        }

        if (isCustomLauncherVisibilityModeApiUsed) {
            triggerCustomLauncherVisibility(isAllowedToShowCustomLauncher)
        }
        return isAllowedToShowLauncher
    }

    /**
     * Requires the SDK's own canShowLauncher check, then allowed embedding and not being offline
     * outside business hours.
     */
    private fun isAllowedToShowLauncherFromSalesIQ(): Boolean {
        var isAllowedToShowLauncher = LiveChatUtil.canShowLauncher()
        if (isAllowedToShowLauncher) {
            isAllowedToShowLauncher = (LiveChatUtil.isEmbedAllowed() && !LiveChatUtil.isSDKDisabledWithOutsideBusinessHoursAndOffline())
        }
        return isAllowedToShowLauncher
    }

    /**
     * Notifies only when the value differs from the last one recorded. For example, false, false,
     * true produces two calls: false, then true. The listener runs in a coroutine, but the status
     * is recorded straight away. With no listener nothing is recorded, so the first call after one
     * is set always notifies.
     */
    @JvmStatic
    fun triggerCustomLauncherVisibility(canShowCustomLauncher: Boolean) {
        val listener = ZohoSalesIQ.getListener()
        if (listener != null && lastCustomVisibilityStatus != canShowCustomLauncher) {
            applicationMainScope.launch {
                listener.handleCustomLauncherVisibility(canShowCustomLauncher)
            }
            lastCustomVisibilityStatus = canShowCustomLauncher
        }
    }

    @JvmStatic
    fun refreshLauncher() {
        refreshLauncher(false)
    }

    /**
     * The current activity and its stopped state are captured before launching, so the coroutine
     * acts on the activity current at call time. Work runs under MutexLock.launcher, and failures
     * are only logged.
     */
    @JvmStatic
    fun refreshLauncher(removePreviousLauncher: Boolean) {
        val activityAtTheTimeOfCall = currentActivity
        val isPreviousActivityNotStopped = !SalesIQApplicationManager.isPreviousActivityStopped()
        applicationMainScope.launch {
            MobilistenCoroutine.MutexLock.launcher.withLock {
                runCatching {
                    validateAndTriggerCustomLauncherVisibility()
                    // Skipped while the SDK is opened; a null opened state counts as not opened
                    // here, whereas removeLauncher needs an explicit false.
                    if (activityAtTheTimeOfCall != null && LDChatConfig.isSdkOpened().value != true) {
                        LiveChatUtil.log("refreshChatBubble | activity name: " + activityAtTheTimeOfCall.javaClass.canonicalName)
                        var launcherAvatarImage: ImageView? = null
                        var fabUnreadCountTextView: TextView? = null
                        val launcherView = LDChatConfig.getView(activityAtTheTimeOfCall)
                        if (launcherView != null) {
                            launcherAvatarImage = launcherView.findViewById(R.id.siq_launcher_image)
                            fabUnreadCountTextView = launcherView.findViewById(R.id.siq_launcher_badge)
                            fabUnreadCountTextView?.typeface = DeviceConfig.getRegularFont()
                        }
                        val isAllowedToShow = isAllowedToShow(activityAtTheTimeOfCall)
                        if (isAllowedToShow) {
                            // A full rebuild happens when a replacement is requested or the
                            // existing view lacks its image or badge; otherwise only colours,
                            // avatar and badge are refreshed in place, with no window changes.
                            if (removePreviousLauncher || launcherAvatarImage == null || fabUnreadCountTextView == null) {
                                showChatBubbleSuspend(
                                    activityAtTheTimeOfCall,
                                    removePreviousLauncherAfterAddingNewOne = removePreviousLauncher,
                                    isAllowedToShow = isAllowedToShow
                                )
                            } else {
                                LiveChatUtil.log("refreshChatBubble | updating launcher")
                                // launcherView is non-null in this branch, because the image view
                                // was found on it.
                                val styledEmbedContext = ContextThemeWrapper(launcherView?.context, ZohoSalesIQ.getStyleForCurrentThemeMode())
                                val shapeDrawable = GradientDrawable()
                                shapeDrawable.shape = GradientDrawable.OVAL
                                shapeDrawable.setColor(
                                    ResourceUtil.getColorAttribute(
                                        styledEmbedContext,
                                        R.attr.siq_launcher_backgroundcolor,
                                    ),
                                )
                                shapeDrawable.setSize(DeviceConfig.dpToPx(2f), DeviceConfig.dpToPx(2f))
                                ViewCompat.setBackground(launcherAvatarImage, shapeDrawable)

                                val shapeDrawableBadge = GradientDrawable()
                                shapeDrawableBadge.shape = GradientDrawable.OVAL
                                shapeDrawableBadge.setColor(
                                    ResourceUtil.getColorAttribute(
                                        styledEmbedContext,
                                        R.attr.siq_launcher_unreadbadge_backgroundcolor,
                                    ),
                                )
                                ViewCompat.setBackground(fabUnreadCountTextView, shapeDrawableBadge)
                                setUserImageAndUnreadCountIfNeeded(fabUnreadCountTextView)
                                launcherAvatarImage.invalidate()
                                isChatBubbleShown = true
                            }
                        } else {
                            // The launcher of the previous activity is also removed while that
                            // activity has not stopped, since its overlay may still be on screen.
                            removeLauncher(activityAtTheTimeOfCall)
                            if (isPreviousActivityNotStopped) {
                                SalesIQActivitiesManager.getInstance().previousActivity?.let { activity ->
                                    removeLauncher(activity)
                                }
                            }
                        }
                    }
                }.onFailure {
                    LiveChatUtil.log(it)
                }
            }
        }
    }

    /**
     * Picks the side by comparing x with half the screen width. For example, with a width of 1080,
     * x 600 ≥ 540 chooses the right side. If the current activity may show the launcher, it is
     * removed and shown again, passing isAllowedToShow as true, without MutexLock.launcher.
     */
    @JvmStatic
    fun applyLauncherProperties(launcherProperties: LauncherProperties) {
        DeviceConfig.setLauncherSideWithOrientation(launcherProperties.x >= screenWidth / 2)
        setLauncherProperties(launcherProperties)
        if (currentActivity != null && isAllowedToShow(currentActivity)) {
            applicationMainScope.launch {
                removeLauncher(currentActivity)
                showChatBubbleSuspend(currentActivity, false, true)
            }
        }
    }

    /**
     * Without a properties object the icon is not stored anywhere and only a refresh runs;
     * otherwise the icon is set inside a coroutine, before the refresh.
     */
    @JvmStatic
    fun setLauncherIcon(icon: Drawable?) {
        if (getLauncherProperties() == null) {
            refreshLauncher()
        } else {
            applicationMainScope.launch {
                getLauncherProperties()?.setIcon(icon)
                refreshLauncher()
            }
        }
    }

    /**
     * The window removal and map cleanup happen only when the opened state is explicitly false and
     * activity is non-null. LDChatConfig.removeView and the isChatBubbleShown reset always run,
     * even after a logged exception.
     */
    @JvmStatic
    fun removeLauncher(activity: Activity?) {
        try {
            if (LDChatConfig.isSdkOpened().value != null && !LDChatConfig.isSdkOpened().value!! && activity != null) {
                val view = LDChatConfig.getView(activity)
                if (view != null) {
                    LiveChatUtil.log("removeChatView | remove launcher from windowManager: " + activity.javaClass.canonicalName)
                    animateDismissViews(isBottomToTop = false, includeLauncher = false, forceRunAnimation = false)
                    windowManager?.removeViewImmediate(view)
                    clearDismissViews(activity)
                }
                launchersMapView.remove(activity.hashCode())
            }
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
        LDChatConfig.removeView(activity)
        isChatBubbleShown = false
    }

    /**
     * Does nothing until launcher properties exist.
     */
    @JvmStatic
    fun handleKeyboardVisibilityChanged() {
        if (getLauncherProperties() != null) {
            val currentActivity = SalesIQApplicationManager.getCurrentActivity()
            val decorView = currentActivity?.window?.decorView
            val rootView = decorView?.rootView
            if (rootView != null) {
                val displayHeight = Rect()
                rootView.getWindowVisibleDisplayFrame(displayHeight)
                val height = rootView.height
                val remainingHeight = height - displayHeight.bottom
                // The keyboard counts as visible when more than 15% of the root height is hidden.
                // For example, a root of 2400 with a visible bottom at 1400 hides 1000 > 360.
                val isKeyboardVisible = remainingHeight > height * 0.15
                if (isKeyboardVisible) {
                    // Static launchers always hide. Floatable ones hide only when the properties'
                    // y times the full display height, plus half the icon height, falls below the
                    // visible bottom; for example, 0.8 × 2400 + 84 = 2004 > 1400 hides it.
                    if (getLauncherProperties()!!.mode == LauncherProperties.MODE_STATIC ||
                        getLauncherProperties()!!.mode == LauncherProperties.MODE_FLOATABLE && currentLauncher?.fabImageView != null && getLauncherProperties()!!.y * DeviceConfig.getFullDisplayHeight() + currentLauncher?.fabImageView!!.measuredHeight / 2f > displayHeight.bottom
                    ) {
                        removeLauncher(currentActivity)
                        hideLauncher = true
                    }
                } else {
                    hideLauncher = false
                    // When the keyboard closes, a refresh runs only if the launcher may show, is
                    // not shown already and the application manager exists.
                    if (isAllowedToShow(currentActivity) && !isChatBubbleShown && ZohoLiveChat.getApplicationManager() != null) {
                        refreshLauncher()
                    }
                }
            }
        }
    }

    /**
     * Acts as a small state machine over touch events. ACTION_DOWN schedules a delayed long-press
     * check. After it fires, moves drag the launcher and may lock it into the dismiss target.
     * ACTION_UP then dismisses, snaps to an edge or opens the chat. One instance is kept per
     * LauncherView.
     */
    class LauncherOnTouchHandler(private val parentLayout: FrameLayout, private val maxBottomPositionY: Int) :
        View.OnTouchListener {
        /**
         * Cached dismiss circle; cleared after a dismissal so the next lookup goes through the
         * current launcher again.
         */
        private var _dismissViewBackgroundView: View? = null
        companion object {

            /**
             * Launcher position at ACTION_DOWN; drag positions add the raw finger movement to it.
             * Being in the companion object, the value is shared by all handler instances.
             */
            var initialX = 0

            var initialY = 0
        }

        /**
         * Latest position computed by ACTION_MOVE.
         */
        @JvmField
        var lastX = 0

        @JvmField
        var lastY = 0
        private var initialTouchX = 0f
        private var initialTouchY = 0f
        /**
         * Cancelled on ACTION_UP so a short press never triggers the long-press path.
         */
        private var longPressJob: Job? = null
        /**
         * Becomes true only when a long press starts inside the launcher's touch area, and is
         * reset at the end of every ACTION_UP.
         */
        private var isOnLongPressCaptured: Boolean = false
        /**
         * True while the launcher sits in the dismiss target; release then dismisses instead of
         * snapping.
         */
        private var isLauncherLockedInsideDismissalView: Boolean = false

        /**
         * Animator that moves the launcher into or out of the dismiss target; replaced for each
         * migration and cancelled on release.
         */
        private var translator: ValueAnimator? = null

        private val dismissCircleBackgroundView: View?
            get() {
                return _dismissViewBackgroundView ?: currentLauncher
                    ?.dragHereToDismissParentView
                    ?.findViewById<View>(R.id.siq_drag_to_dismiss_background_view)
                    ?.also {
                        _dismissViewBackgroundView = it
                    }
            }

        /**
         * The on-screen location is only fetched for logging. The value returned is the full
         * display height minus status bar, navigation bar and 68dp; for example, 2400 - (72 + 126
         * + 204) = 1998.
         */
        private val dragToDismissViewY: Int
            get() {
                val location = IntArray(2)
                dismissCircleBackgroundView?.getLocationOnScreen(location)
                LiveChatUtil.log("Launcher dragToDismissViewY ${location[1]} $currentLauncher ${currentLauncher?.dragHereToDismissParentView}")
                return DeviceConfig.getFullDisplayHeight() - (DeviceConfig.getStatusBarHeight() + DeviceConfig.getNavigationBarHeight() + DeviceConfig.dpToPx(68f))
            }
        /**
         * Screen centre minus half of 56dp; for example, 540 - 84 = 456 on a 1080 px wide screen
         * at density 3.
         */
        private val dragToDismissViewX: Int
            get() {
                return DeviceConfig.getDeviceWidth() / 2 - DeviceConfig.dpToPx(56f) / 2
            }

        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            LiveChatUtil.log("Launcher event " + event.action)

            // A gesture the detector accepts opens the chat and returns before the action switch.
            // isTouchReleased is still set, so a pending long-press job will not capture.
            if (gestureDetector != null && gestureDetector!!.onTouchEvent(event) && !isOnLongPressCaptured) {
                isTouchReleased = true
                LiveChatUtil.log("Launcher released onTouchEvent")
                runCatching {
                    LiveChatUtil.openChat(
                        currentActivity,
                        false,
                        true,
                        UTSUtil.shouldWaitForWidgetInteractionTrigger(),
                        true,
                    )
                }.onFailure {
                    LiveChatUtil.log(it)
                }
                return true
            } else {
                // With no launcher for the current activity the event is not consumed.
                if (currentLauncher == null) {
                    return false
                }
                LiveChatUtil.log("Launcher " + event.action)
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        LiveChatUtil.log("Launcher action down")
                        isTouchReleased = false
                        isLauncherClicked = true
                        // After the delay, a press still held is handed to handleOnLongPress with
                        // the original DOWN event. isLauncherClicked is cleared either way, which
                        // lets later moves drive the drag.
                        longPressJob = applicationMainScope.launch {
                            delay(getMinimumPressDuration())
                            if (!isTouchReleased) {
                                handleOnLongPress(event)
                            }
                            isLauncherClicked = false
                        }
                        if (currentLauncher!!.layoutParams != null) {
                            initialX = currentLauncher!!.layoutParams!!.x
                            initialY = currentLauncher!!.layoutParams!!.y
                        }
                        initialTouchX = event.rawX
                        initialTouchY = event.rawY

                        return true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Position is start offset plus finger travel; for example, initialX 800
                        // with rawX moving from 900 to 700 gives x = 600.
                        val x = initialX + (event.rawX - initialTouchX).toInt()
                        val y = initialY + (event.rawY - initialTouchY).toInt()

                        lastX = x
                        lastY = y
                        // Moves that arrive before the long-press delay ends are ignored for
                        // positioning.
                        if (!isLauncherClicked) {
                            handleOnLongPress(event)
                        }
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        longPressJob?.cancel()
                        isLauncherClicked = false
                        LiveChatUtil.log("Launcher released")

                        isTouchReleased = true
                        val dragDismissEnabled = isDragDismissEnabled()
                        val launcherView = currentLauncher

                        if (launcherView != null) {
                            // A release inside the touch area without a long press counts as a tap
                            // and opens the chat. A release outside it without a long press only
                            // runs the dismiss-view animation and leaves the launcher where it is.
                            if (!isHeldInsideLauncher(event) || isOnLongPressCaptured) {
                                if (dragDismissEnabled) {
                                    // A launcher locked in the target is centred horizontally and
                                    // placed 12dp above the target's y before the exit animations
                                    // start.
                                    if (launcherView.layoutParams != null && isLauncherLockedInsideDismissalView) {
                                        onLauncherMigratedIntoDismissalView(doHaptic = false)
                                        launcherView.layoutParams?.x = DeviceConfig.getDeviceWidth() / 2 - launcherView.getLayout()!!.measuredWidth / 2
                                        launcherView.layoutParams?.y =
                                            dragToDismissViewY - DeviceConfig.dpToPx(12f)
                                        updateLayoutSafe(launcherView.getLayout(), launcherView.layoutParams)
                                    }
                                    isDismissingAnimationRunning = false
                                    cancelTranslator()
                                    // Plays the dismiss views' top-to-bottom animation, taking the
                                    // launcher with them when it was locked in the target.
                                    animateDismissViews(isBottomToTop = false, includeLauncher = isLauncherLockedInsideDismissalView, forceRunAnimation = true)
                                }
                                launcherView.layoutParams?.let { currentLauncherParams ->
                                    removeShadowToLauncher()
                                    // Dropping into the target marks the launcher dismissed, which
                                    // keeps isAllowedToShow false, and slides it down by the
                                    // target's height plus the bottom margin.
                                    if (dragDismissEnabled && isLauncherLockedInsideDismissalView) {
                                        _dismissViewBackgroundView = null
                                        isLauncherLockedInsideDismissalView = false
                                        SalesIQCache.instance.setLauncherIconDismissed(true)
                                        animateLauncherView(
                                            launcherView.getLayout(),
                                            currentLauncherParams.x,
                                            currentLauncherParams.x,
                                            currentLauncherParams.y,
                                            currentLauncherParams.y + launcherView.dragHereToDismissParentView!!.measuredHeight + dismissViewBottomMargin,
                                        )
                                    } else if (isOnLongPressCaptured) {
                                        // A release right of the screen's middle slides from the
                                        // finger's x to screenWidth; otherwise it slides from the
                                        // finger's x minus the icon width to 0, keeping y
                                        // unchanged.
                                        if (event.rawX.toInt() > screenWidth / 2) {
                                            animateLauncherView(
                                                launcherView.getLayout(),
                                                event.rawX.toInt(),
                                                screenWidth,
                                                currentLauncherParams.y,
                                                currentLauncherParams.y,
                                            )
                                        } else {
                                            animateLauncherView(
                                                launcherView.getLayout(),
                                                event.rawX.toInt() - launcherView.fabImageView!!.width,
                                                0,
                                                currentLauncherParams.y,
                                                currentLauncherParams.y,
                                            )
                                        }
                                        applicationMainScope.launch {
                                            onLauncherSnappedToEdge(launcherView, currentLauncherParams)
                                        }
                                    }
                                }
                            } else {
                                runCatching {
                                    LiveChatUtil.openChat(
                                        currentActivity,
                                        false,
                                        true,
                                        UTSUtil.shouldWaitForWidgetInteractionTrigger(),
                                        true,
                                    )
                                }.onFailure {
                                    LiveChatUtil.log(it)
                                }
                            }
                        }
                        // Reset on every release so the next press starts from the click state.
                        isOnLongPressCaptured = false
                        return true
                    }
                    MotionEvent.ACTION_OUTSIDE -> return true
                }
            }
            return false
        }

        /**
         * Captures the long press only if the finger is inside the launcher's touch area, adding
         * shadow and haptic feedback. A failed haptic call is logged with the API level and
         * whether VIBRATE is granted. While captured, it moves the launcher and checks the dismiss
         * target.
         */
        private fun handleOnLongPress(event: MotionEvent) {
            val launcherView = currentLauncher ?: return
            val launcherHeight = launcherView.getLayout()!!.measuredHeight
            val currentPossibleXPosition = initialX + (event.rawX - initialTouchX).toInt()
            val currentPossibleYPosition = initialY + (event.rawY - initialTouchY).toInt()
            if (!isOnLongPressCaptured && isHeldInsideLauncher(event)) {
                isOnLongPressCaptured = true
                applyShadowToLauncher()
                if (!launcherView.getLayout()!!.performHapticFeedback(
                        HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING,
                    )
                ) {
                    LiveChatUtil.log("Haptic feedback failed, API: ${Build.VERSION.SDK_INT}, vibration permission status: ${(
                        ContextCompat.checkSelfPermission(
                            application,
                            Manifest.permission.VIBRATE,
                        ) == PackageManager.PERMISSION_GRANTED
                        )}")
                }
            }

            if (isOnLongPressCaptured) {
                // While unlocked, the launcher follows the finger; y is capped at
                // maxBottomPositionY but x is not clamped.
                if (!isLauncherLockedInsideDismissalView && launcherView.layoutParams != null) {
                    launcherView.layoutParams!!.y = min(currentPossibleYPosition, maxBottomPositionY)
                    launcherView.layoutParams!!.x = currentPossibleXPosition
                    updateLayoutSafe(launcherView.getLayout(), launcherView.layoutParams)
                }

                // Enters the target when the launcher's bottom reaches its y and its x lies in a
                // window around the target. For example, target x 456, launcher width 264, padding
                // 12 and target width 168 give minX 204 and maxX 612; with y 1998 and height 240,
                // y must be at least 1758.
                if (isDragDismissEnabled() && dismissCircleBackgroundView != null) {
                    val dismissViewWidth = dismissCircleBackgroundView!!.measuredWidth
                    val dismissViewX = dragToDismissViewX
                    val maxYAxisToDismissTouch = dragToDismissViewY
                    val launcherWidth = launcherView.getLayout()!!.measuredWidth
                    val additionalDivergentPadding = DeviceConfig.dpToPx(4f)
                    val minXAxisToDismissTouch = dismissViewX - launcherWidth + additionalDivergentPadding

                    // Runs on every captured move, bringing the dismiss views in from the bottom.
                    animateDismissViews(isBottomToTop = true, includeLauncher = false, forceRunAnimation = false)

                    if (currentPossibleYPosition + launcherHeight >= maxYAxisToDismissTouch &&
                        currentPossibleXPosition <= (minXAxisToDismissTouch + dismissViewWidth + launcherWidth - additionalDivergentPadding * 2) && currentPossibleXPosition >=
                        minXAxisToDismissTouch
                    ) {
                        // On first entry the shadow and label are removed, and the launcher glides
                        // to the target centre 12dp above its y; the circle then enlarges, with
                        // haptic feedback.
                        if (!isLauncherLockedInsideDismissalView) {
                            removeShadowToLauncher()
                            isLauncherLockedInsideDismissalView = true
                            launcherView.dragHereToDismissTextView?.alpha = 0.0f
                            migrateLauncherIntoDismissView(
                                launcherView.getLayout()!!,
                                launcherView.layoutParams!!.x,
                                DeviceConfig.getDeviceWidth() / 2 - launcherWidth / 2,
                                launcherView.layoutParams!!.y,
                                maxYAxisToDismissTouch - DeviceConfig.dpToPx(12f),
                            ) {
                                onLauncherMigratedIntoDismissalView()
                            }
                        }
                    } else {
                        // On leaving, shadow and label return, the circle shrinks to 4dp margins
                        // and the launcher glides back to the finger; the end action comes from
                        // onLauncherMigrationEnd.
                        if (isLauncherLockedInsideDismissalView) {
                            applyShadowToLauncher()
                            launcherView.dragHereToDismissTextView?.alpha = 1.0f
                            val shrankMargin = DeviceConfig.dpToPx(4f)
                            val circleBackgroundLayoutParams = dismissCircleBackgroundView!!.layoutParams as? ViewGroup.MarginLayoutParams
                            launcherView.dragHereToDismissParentView
                                ?.resources
                                ?.let { resources ->
                                    resources.getDimension(R.dimen.launcher_dismiss_view_shrank_size)
                                    circleBackgroundLayoutParams?.marginStart = shrankMargin
                                    circleBackgroundLayoutParams?.marginEnd = shrankMargin
                                    circleBackgroundLayoutParams?.topMargin = shrankMargin
                                    circleBackgroundLayoutParams?.bottomMargin = shrankMargin
                                }
                            dismissCircleBackgroundView!!.layoutParams = circleBackgroundLayoutParams

                            migrateLauncherIntoDismissView(
                                launcherView.getLayout()!!,
                                launcherView.layoutParams!!.x,
                                currentPossibleXPosition,
                                launcherView.layoutParams!!.y,
                                currentPossibleYPosition,
                                onLauncherMigrationEnd(launcherView, this)
                            )
                        }
                        // Cleared on every move outside the target, so a release there snaps
                        // instead of dismissing.
                        isLauncherLockedInsideDismissalView = false
                    }
                }
            }
        }

        /**
         * Compares the finger against the window's position and measured size, inset by the card
         * margins; rawY is reduced by the status bar height first. For example, x 800, width 264
         * and padding 48 accept rawX from 848 to 1016. It throws if the current launcher is
         * missing.
         */
        private fun isHeldInsideLauncher(event: MotionEvent): Boolean {
            val statusBarRawSizeFixed = event.rawY - DeviceConfig.getStatusBarHeight()
            val xRaw = event.rawX
            val layoutParams = currentLauncher!!.layoutParams
            val verticalPadding = application.resources.getDimension(R.dimen.siq_12).toInt()
            val horizontalPadding = application.resources.getDimension(R.dimen.siq_16).toInt()
            val currentLauncherWidth = currentLauncher!!.getLayout()!!.measuredWidth
            val currentLauncherHeight = currentLauncher!!.getLayout()!!.measuredHeight

            return (
                layoutParams != null &&
                    layoutParams.x + horizontalPadding <= xRaw &&
                    xRaw <= layoutParams.x + currentLauncherWidth - horizontalPadding &&
                    layoutParams.y + verticalPadding <= statusBarRawSizeFixed &&
                    statusBarRawSizeFixed <= layoutParams.y + currentLauncherHeight - verticalPadding
                )
        }

        private fun applyShadowToLauncher() {
            // An 8dp elevation with a custom outline marks the launcher as lifted during a drag.
            parentLayout.elevation = DeviceConfig.dpToPx(8f).toFloat()
            parentLayout.outlineProvider = LauncherShadowOutlineProvider()
        }

        private fun removeShadowToLauncher() {
            // Back to no shadow with the background outline, matching the resting state set in
            // showChatBubbleSuspend.
            parentLayout.elevation = 0.0f
            parentLayout.outlineProvider = ViewOutlineProvider.BACKGROUND
        }

        /**
         * Zero margins let the dismiss circle fill its container. The release path passes doHaptic
         * false, so only entering the target vibrates.
         */
        private fun onLauncherMigratedIntoDismissalView(doHaptic: Boolean = true) {
            val enlargedMargin = 0
            val circleBackgroundLayoutParams = dismissCircleBackgroundView!!.layoutParams as? ViewGroup.MarginLayoutParams
            if (circleBackgroundLayoutParams != null) {
                currentLauncher?.dragHereToDismissParentView
                    ?.resources
                    ?.let { resources ->
                        resources.getDimension(R.dimen.launcher_dismiss_view_expanded_size)
                        circleBackgroundLayoutParams.marginStart = enlargedMargin
                        circleBackgroundLayoutParams.marginEnd = enlargedMargin
                        circleBackgroundLayoutParams.topMargin = enlargedMargin
                        circleBackgroundLayoutParams.bottomMargin = enlargedMargin
                    }
                dismissCircleBackgroundView!!.layoutParams = circleBackgroundLayoutParams
            }
            if (doHaptic) {
                currentLauncher?.getLayout()?.performHapticFeedback(
                    HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING,
                )
            }
        }

        private fun cancelTranslator() {
            translator?.let { animator ->
                (animator.isRunning || animator.isStarted).also {
                    if (it) {
                        translator!!.cancel()
                    }
                }
            }
        }

        /**
         * Accelerating 150 ms slide of both coordinates. Each frame writes into the current
         * launcher's params but updates the window of the view passed in. If cancelTranslator
         * stops it early, onEnd never runs.
         */
        private fun migrateLauncherIntoDismissView(
            launcherView: View,
            initialX: Int,
            endX: Int,
            initialY: Int,
            endY: Int,
            onEnd: () -> Unit,
        ) {
            val animationDuration = 150
            val slidePropertyValuesHolderX = PropertyValuesHolder.ofInt("x", initialX, endX)
            val slidePropertyValuesHolderY = PropertyValuesHolder.ofInt("y", initialY, endY)
            cancelTranslator()
            translator = ValueAnimator.ofPropertyValuesHolder(slidePropertyValuesHolderX, slidePropertyValuesHolderY)
            translator!!.interpolator = AccelerateInterpolator()
            translator!!.addUpdateListener { valueAnimator ->
                val launcher = currentLauncher ?: return@addUpdateListener
                launcher.layoutParams?.x = valueAnimator.getAnimatedValue("x") as Int
                launcher.layoutParams?.y = valueAnimator.getAnimatedValue("y") as Int
                updateLayoutSafe(launcherView, launcher.layoutParams)
                // Runs the end action once the animation reaches its target position
                if (launcher.layoutParams?.y == endY && launcher.layoutParams?.x == endX) {
                    onEnd()
                }
            }
            translator!!.duration = animationDuration.toLong()
            translator!!.start()
        }

        /**
         * Linear 160 ms slide that reads the view's own layout params each frame; frames where
         * they are not WindowManager.LayoutParams are skipped. The end listener gets the card
         * height and horizontal padding measured before the slide starts.
         */
        private fun animateLauncherView(launcherView: View?, initialX: Int, endX: Int, initialY: Int, endY: Int) {
            launcherView ?: return
            val animationDuration = 160
            val slidePropertyValuesHolderX = PropertyValuesHolder.ofInt("x", initialX, endX)
            val slidePropertyValuesHolderY = PropertyValuesHolder.ofInt("y", initialY, endY)
            val drawerAnimator = ValueAnimator.ofPropertyValuesHolder(slidePropertyValuesHolderX, slidePropertyValuesHolderY)
            val horizontalPadding = launcherView.resources.getDimension(R.dimen.siq_16).toInt()
            val currentLauncherHeight = launcherView.findViewById<View>(R.id.siq_parent_layout).measuredHeight
            drawerAnimator.interpolator = LinearInterpolator()
            drawerAnimator.addUpdateListener { valueAnimator ->
                launcherView.apply {
                    val updateParams = launcherView.layoutParams as? WindowManager.LayoutParams
                    if (updateParams != null) {
                        updateParams.x = valueAnimator.getAnimatedValue("x") as Int
                        updateParams.y = valueAnimator.getAnimatedValue("y") as Int
                        updateLayoutSafe(launcherView, updateParams)
                    }
                }
            }
            drawerAnimator.addListener(
                LauncherUtilAnimationListener(currentLauncherHeight, horizontalPadding, launcherView),
            )
            drawerAnimator.duration = animationDuration.toLong()
            drawerAnimator.start()
        }
    }

    /**
     * Per-activity record of the launcher window, the two dismiss overlay windows and their layout
     * params. clearDismissView nulls the dismiss fields, and showChatBubbleSuspend fills the rest.
     */
    class LauncherView {
        private var layout: FrameLayout? = null
        var dragHereToDismissParentView: View? = null
        var dragHereToDismissTextView: TextView? = null
        var dragHereToDismissScrimView: View? = null
        var layoutParams: WindowManager.LayoutParams? = null
        var dragHereToDismissViewLayoutParams: WindowManager.LayoutParams? = null
        var dragHereToDismissScrimLayoutParams: WindowManager.LayoutParams? = null
        var fabImageView: ImageView? = null
        /**
         * Theme style used for the last inflation; a different style forces a new card.
         */
        var themeStyleMode: Int? = null
        /**
         * Reused on later shows, so a new handler is created only the first time this launcher is
         * made floatable.
         */
        var launcherOnTouchHandler: LauncherOnTouchHandler? = null


        fun setLayout(layout: FrameLayout?) {
           this.layout = layout
        }

        fun getLayout(): FrameLayout? {
          return  this.layout
        }
    }




}
