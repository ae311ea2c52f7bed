package com.zoho.livechat.android.ui.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.zoho.livechat.android.databinding.SiqActivityArticlesBinding

/**
 * The chat screen: a toolbar over the chat, which is handed the intent's extras.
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
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    fun setToolBarVisibility(visibility: Int) {
        toolbar.visibility = visibility
    }
}
