package com.zoho.livechat.android.config

import android.app.Activity
import android.view.View
import com.zoho.livechat.android.api.JoinProActiveChat
import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.ConcurrentHashMap

/**
 * The chat session's state: the chat service's clock, whether the library's own screens are open, and the
 * launcher view shown on each activity.
 */
object LDChatConfig {
    /** The chat service's clock less this device's, learnt from the service's answers. */
    @Volatile
    private var serverTimeOffset = 0L

    private val sdkOpened = MutableStateFlow<Boolean?>(false)

    private val views = ConcurrentHashMap<Int, View>()

    @JvmStatic
    fun getServerTime(): Long = System.currentTimeMillis() + serverTimeOffset

    @JvmStatic
    fun setServerTime(serverTime: Long) {
        serverTimeOffset = serverTime - System.currentTimeMillis()
    }

    /** True while one of the library's own screens is open. */
    @JvmStatic
    fun isSdkOpened(): StateFlow<Boolean?> = sdkOpened

    @JvmStatic
    fun setSdkOpened(isOpened: Boolean) {
        sdkOpened.value = isOpened
    }

    @JvmStatic
    fun getView(activity: Activity?): View? = activity?.let { views[it.hashCode()] }

    @JvmStatic
    fun addView(activity: Activity?, view: View?) {
        activity ?: return
        if (view != null) views[activity.hashCode()] = view else views.remove(activity.hashCode())
    }

    @JvmStatic
    fun removeView(activity: Activity?) {
        activity?.let { views.remove(it.hashCode()) }
    }

    /** A proactive chat join waiting for the push channel to connect; it is sent once connected. */
    @Volatile
    private var joinProActive: JoinProActiveChat? = null

    @JvmStatic
    fun getJoinProActive(): JoinProActiveChat? = joinProActive

    @JvmStatic
    fun setJoinProActive(joinProActiveChat: JoinProActiveChat?) {
        joinProActive = joinProActiveChat
    }

    /** Starts the push channel from the chat service. */
    @JvmStatic
    fun connectToWMS() = WmsUtil.connectToWMS()
}
