package com.zoho.livechat.android.ui.adapters

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.PagerAdapter
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.models.ChatImageItem
import com.zoho.livechat.android.ui.customviews.ZoomableImageView

/**
 * The pages of the image viewer: one zoomable image per [ChatImageItem]. A tap on an image sends the
 * local broadcast "201", on which the viewer shows or hides its toolbar.
 */
class ImageAdapter(
    private val activity: FragmentActivity,
    images: List<ChatImageItem>
) : PagerAdapter() {
    private var images: List<ChatImageItem> = images

    /** Takes the new list; the caller then calls notifyDataSetChanged. */
    fun changeList(images: List<ChatImageItem>) {
        this.images = images
    }

    override fun getCount(): Int = images.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ZoomableImageView(activity)
        imageView.tag = images[position].imageid
        imageView.setOnClickListener {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("201"))
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        MobilistenImageUtil.loadImage(imageView, images[position].file)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /** A page stays where its image still is, else it is made again (the list may have changed). */
    override fun getItemPosition(`object`: Any): Int {
        val index = images.indexOfFirst { it.imageid == (`object` as View).tag }
        return if (index >= 0) index else POSITION_NONE
    }
}
