package com.zoho.livechat.android

import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ZohoSalesIQ

/**
 * The older name of the public facade; it hands on to [ZohoSalesIQ].
 */
object ZohoLiveChat {
    @JvmStatic
    fun getApplicationManager(): SalesIQApplicationManager? = ZohoSalesIQ.getApplicationManager()

    /** What the visitor has told about themselves, kept in the library's preferences. */
    object Visitor {
        private const val EMAIL = "visitor_email"
        private const val CONTACT_NUMBER = "visitor_contact_number"
        private const val QUESTION = "visitor_question"

        private fun get(key: String): String? = DeviceConfig.getPreferences()?.getString(key, null)

        private fun put(key: String, value: String?) {
            DeviceConfig.getPreferences()?.edit()?.putString(key, value)?.apply()
            SalesIQCache.refreshForm()
        }

        @JvmStatic
        fun getEmail(): String? = get(EMAIL)

        @JvmStatic
        fun setEmail(email: String?) = put(EMAIL, email)

        @JvmStatic
        internal fun getContactNumber(): String? = get(CONTACT_NUMBER)

        @JvmStatic
        fun setContactNumber(contactNumber: String?) = put(CONTACT_NUMBER, contactNumber)

        /** The question the chat screen starts a new chat with, if the host app has set one. */
        @JvmStatic
        fun getQuestion(): String? = get(QUESTION)
    }
}
