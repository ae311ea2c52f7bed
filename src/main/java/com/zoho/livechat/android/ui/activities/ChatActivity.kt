package com.zoho.livechat.android.ui.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.zoho.livechat.android.R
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

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    fun setToolBarVisibility(visibility: Int) {
        toolbar.visibility = visibility
    }
}
