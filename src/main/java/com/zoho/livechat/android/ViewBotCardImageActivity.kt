package com.zoho.livechat.android

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.databinding.SiqActivtyViewbotcardimageBinding
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.ui.activities.SalesIQBaseActivity
import com.zoho.salesiqembed.ktx.formattedTime

/**
 * A bot card's image full screen, zoomable, under a toolbar with the sender's name and the message
 * time. Extras: IMAGEURI (the image), IMAGEDNAME, IMAGETIME, IMAGEID (the message), and for a
 * carousel card "position" and "id" (the card element).
 */
class ViewBotCardImageActivity : SalesIQBaseActivity() {
    private lateinit var binding: SiqActivtyViewbotcardimageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SiqActivtyViewbotcardimageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.setBackgroundColor(ContextCompat.getColor(this, R.color.dim_background_color))

        binding.botcardimageviewzoom.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        binding.botcardimageviewzoom.setOnClickListener {
            // A tap shows or hides the toolbar.
            binding.botcardimageviewtoolbar.visibility =
                if (binding.botcardimageviewtoolbar.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
        }

        binding.botcardimageviewtoolbar.apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            setTitleTextColor(Color.WHITE)
            setSubtitleTextColor(Color.WHITE)
            title = intent.getStringExtra("IMAGEDNAME").orEmpty()
            val time = intent.getLongExtra("IMAGETIME", 0L)
            subtitle = if (time > 0) time.formattedTime() else null
            setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            navigationIcon?.setTint(Color.WHITE)
            setNavigationOnClickListener { finish() }
        }

        MobilistenImageUtil.loadImage(binding.botcardimageviewzoom, intent.getStringExtra("IMAGEURI"))
    }
}
