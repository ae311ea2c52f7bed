package com.zoho.livechat.android.ui.activities

import androidx.appcompat.app.AppCompatActivity
import com.zoho.livechat.android.config.LDChatConfig

/**
 * The base of the library's own screens: no launcher shows over them, and while one is in front the
 * library counts as open.
 */
abstract class SalesIQBaseActivity : AppCompatActivity() {
    override fun onResume() {
        super.onResume()
        LDChatConfig.setSdkOpened(true)
    }

    override fun onPause() {
        super.onPause()
        LDChatConfig.setSdkOpened(false)
    }
}
