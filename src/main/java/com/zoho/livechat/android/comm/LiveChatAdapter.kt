package com.zoho.livechat.android.comm

import com.zoho.livechat.android.messaging.wms.common.WmsUtil

/** The push channel from the chat service, as the chat screen sees it; [WmsUtil] runs it. */
object LiveChatAdapter {
    enum class Status {
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    @JvmStatic
    fun getStatus(): Status = WmsUtil.status.value

    @JvmStatic
    fun isWmsConnectionLive(): Boolean = WmsUtil.isWmsConnectionLive()

    @JvmStatic
    fun connectToWMS() = WmsUtil.connectToWMS()
}
