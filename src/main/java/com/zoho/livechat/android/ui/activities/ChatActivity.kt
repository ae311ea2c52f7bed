package com.zoho.livechat.android.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.zoho.livechat.android.R
import com.zoho.livechat.android.api.ConversationCalls
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.databinding.SiqActivityArticlesBinding
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment

/**
 * The chat screen: a toolbar over the chat, which is handed the intent's extras as its arguments.
 */
class ChatActivity : SalesIQBaseActivity() {
    lateinit var toolbar: Toolbar
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = SiqActivityArticlesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolbar = binding.siqArticlesToolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.siq_articles_framelayout, ChatFragment().apply { arguments = intent.extras })
                .commit()
        }
    }

    /**
     * While the screen is in front, a change of the device's connection is passed to the fragment and told to the
     * chat ("networkstatus": the no-internet banner, the resync on reconnection); the push channel stops while
     * offline and starts again when the connection is back.
     */
    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val connected = DeviceConfig.isConnectedToInternet()
            if (connected) LDChatConfig.connectToWMS() else WmsUtil.disconnect()
            (supportFragmentManager.findFragmentById(R.id.siq_articles_framelayout) as? BaseFragment)?.onNetworkChange(connected)
            ConversationCalls.broadcast("networkstatus")
        }
    }

    override fun onResume() {
        super.onResume()
        @Suppress("DEPRECATION")
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onPause() {
        unregisterReceiver(networkReceiver)
        super.onPause()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    fun setToolBarVisibility(visibility: Int) {
        toolbar.visibility = visibility
    }
}
