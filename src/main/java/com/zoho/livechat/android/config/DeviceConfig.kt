package com.zoho.livechat.android.config

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.net.ConnectivityManager
import com.zoho.livechat.android.listeners.ChatUIListener
import com.zoho.livechat.android.modules.common.ui.models.SalesIQGuestUser
import com.zoho.livechat.android.modules.jwt.data.AuthenticationRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * Facts about the device and the state of the library's UI on it, and the library's own
 * preferences of free-form keys (proactive chat, consent, launcher position).
 */
object DeviceConfig {
    private const val PREFERENCES_NAME = "siq_device_config"
    private const val LAUNCHER_X = "launcher_x_position"
    private const val LAUNCHER_Y = "launcher_y_position"
    private const val LAUNCHER_RIGHT_SIDE = "launcher_right_side"

    private var isChatUILive = false
    private var chatUILiveChatId: String? = null
    private var isChatUiOpening = false
    private var connectedChatIdInBackground: String? = null

    private var chatUIListener: ChatUIListener? = null

    /**
     * A chat theme as the chat service describes it; [isEsc] is its "is_esc" flag as text ("true" or
     * "false"): the chat screen offers attachments and voice notes only while it is not "false".
     */
    data class Theme(val isEsc: String?)

    /** The chat theme in use; null for the library's default theme. */
    @JvmStatic
    var currentTheme: Theme? = null

    private val context: android.app.Application?
        get() = MobilistenInitProvider.application()

    @JvmStatic
    fun getPreferences(): SharedPreferences? = context?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun isConnectedToInternet(): Boolean {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun getRegularFont(): Typeface = Typeface.DEFAULT

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    @JvmStatic
    fun getDeviceWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getFullDisplayWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getFullDisplayHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** [getFullDisplayHeight] for the callers that read it as a property. */
    @get:JvmName("fullDisplayHeight")
    val fullDisplayHeight: Int
        get() = getFullDisplayHeight()

    private fun getSystemDimension(name: String): Int {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun getStatusBarHeight(): Int = getSystemDimension("status_bar_height")

    @JvmStatic
    fun getNavigationBarHeight(): Int = getSystemDimension("navigation_bar_height")

    /** True while the chat screen is in front; chatId is the chat it shows. */
    @JvmStatic
    @JvmOverloads
    fun setChatUILive(isLive: Boolean, chatId: String? = null) {
        isChatUILive = isLive
        chatUILiveChatId = chatId
    }

    @JvmStatic
    fun getChatUILive(): Boolean = isChatUILive

    /** The host app's listener for the chat screen (set through ZohoSalesIQ.Chat.setListener). */
    @JvmStatic
    fun getChatUIListener(): ChatUIListener? = chatUIListener

    @JvmStatic
    fun setChatUIListener(listener: ChatUIListener?) {
        chatUIListener = listener
    }

    @JvmStatic
    fun setChatUiOpening(isOpening: Boolean) {
        isChatUiOpening = isOpening
    }

    @JvmStatic
    fun setConnectedChatIdIfChatWindowInBackground(chatId: String?) {
        connectedChatIdInBackground = chatId
    }

    @JvmStatic
    fun isGuestUser(): Boolean = context?.let {
        AuthenticationRepository.getInstance(it).getAuth().data is SalesIQGuestUser
    } ?: false

    /** The launcher's mode, as LauncherProperties takes it: 1 static, 2 adaptive (snaps to an edge). */
    @JvmStatic
    fun getLauncherMode(): Int = 2

    @JvmStatic
    fun getLauncherPositionX(): Int = getPreferences()?.getInt(LAUNCHER_X, -1) ?: -1

    /** The launcher's height on the screen as a ratio from the top (0) to its lowest place (1); null until it is saved. */
    @JvmStatic
    fun getLauncherPositionY(): Float? = getPreferences()?.takeIf { it.contains(LAUNCHER_Y) }?.getFloat(LAUNCHER_Y, 1f)

    /**
     * Keeps the launcher's top edge, given in pixels, as the ratio LauncherUtil reads: of the display height less
     * 88dp (less the status bar too in landscape); a negative one is forgotten.
     */
    @JvmStatic
    fun setLauncherPositionY(y: Int) {
        val editor = getPreferences()?.edit() ?: return
        val isLandscape = context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        val usableHeight = getFullDisplayHeight() - dpToPx(88f) - if (isLandscape) getStatusBarHeight() else 0
        if (y < 0) editor.remove(LAUNCHER_Y) else editor.putFloat(LAUNCHER_Y, y.toFloat() / usableHeight)
        editor.apply()
    }

    @JvmStatic
    fun setLauncherPosition(x: Int, y: Int) {
        getPreferences()?.edit()?.putInt(LAUNCHER_X, x)?.apply()
        setLauncherPositionY(y)
    }

    @JvmStatic
    fun setLauncherSideWithOrientation(isRightSide: Boolean) {
        getPreferences()?.edit()?.putBoolean(LAUNCHER_RIGHT_SIDE, isRightSide)?.apply()
    }

    @JvmStatic
    fun isLauncherInRightSide(): Boolean = getPreferences()?.getBoolean(LAUNCHER_RIGHT_SIDE, true) ?: true
}
