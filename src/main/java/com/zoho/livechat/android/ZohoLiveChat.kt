package com.zoho.livechat.android

import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.salesiqembed.ZohoSalesIQ

/**
 * The older name of the public facade; it hands on to [ZohoSalesIQ].
 */
object ZohoLiveChat {
    @JvmStatic
    fun getApplicationManager(): SalesIQApplicationManager? = ZohoSalesIQ.getApplicationManager()
}
