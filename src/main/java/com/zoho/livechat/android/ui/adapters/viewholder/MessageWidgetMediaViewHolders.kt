/*
 * Binds the display and input cards that carry pictures, products or places to chat rows. Each
 * holder is built by its companion create, which inflates the layout without attaching it. The
 * shared base class adds the card's text bubble and supplies answer, bindImage and bindTextList.
 * Views that must exist only once, such as layout managers, snap helpers and views added in code,
 * are set up in init. The method render rebinds everything that depends on the message, because a
 * RecyclerView reuses a holder for different cards. Taps on buttons or places go through answer,
 * which drops them unless the card still takes an answer.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.zoho.commons.PagerScrollingIndicator
import com.zoho.livechat.android.R
import com.zoho.livechat.android.databinding.SiqItemInnerviewMutipleProductBinding
import com.zoho.livechat.android.databinding.SiqItemLocationSuggestionBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetImageBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetLocationBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetMultipleProductBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetSingleProductBinding
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener

/** The image card (display card "image"): the picture, opened full screen on a tap, its title and buttons. */
internal class MessageWidgetImageViewHolder private constructor(
    private val binding: SiqItemMsgWidgetImageBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.connectorView, itemClickListener, widgetListener) {

    init {
        // The image layout has these views, but this card never uses them, so they are hidden once
        // for the holder's whole life.
        listOf(binding.siqChatFileproviderIcon, binding.siqChatFileproviderText, binding.siqImageAction).forEach { it.visibility = View.GONE }
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        bindImage(binding.siqChatCardImage, message)
        val title = message.meta?.displayCard?.title
        // A null or empty title hides the row instead of leaving blank space. The text is still
        // assigned, so a reused holder never keeps an old title.
        binding.siqChatFileproviderTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.siqChatFileproviderTitle.text = title
        val actions = message.meta?.displayCard?.actions.orEmpty()
        // The tapped action's own label is sent as the answer: tapping the second row of [Yes, No]
        // answers No. With no actions the list is hidden.
        bindTextList(binding.siqChatCardLinksActionlist, actions) { answer(actions[it]) }
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetImageViewHolder(SiqItemMsgWidgetImageBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}

/**
 * The single product card (display card "single-product"): its title, its pictures (the card's
 * elements) paged with a [PagerScrollingIndicator], each opened full screen on a tap, and its buttons.
 */
internal class MessageWidgetSingleProductViewHolder private constructor(
    private val binding: SiqItemMsgWidgetSingleProductBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.connectorView, itemClickListener, widgetListener) {

    init {
        // This is done once here rather than in render, because attaching a second PagerSnapHelper
        // to the same RecyclerView throws, since a fling listener is already set.
        binding.siqChatCardImagesList.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(binding.siqChatCardImagesList)
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        val card = message.meta?.displayCard
        binding.siqChatCardTitleText.text = card?.title
        val elements = card?.elements.orEmpty()
        // Keeps element indexes rather than elements, so a tap can report the element's place in
        // the full list. Elements [no image, A, B] give images [1, 2].
        val images = elements.indices.filter { elements[it].image != null }
        // A new adapter is made on each render. In the bind lambda, position is the element index
        // taken from images, and the adapter's own position is ignored. With the example above,
        // the first page loads elements[1] and a tap reports 1.
        binding.siqChatCardImagesList.adapter = itemsAdapter(images, { parent ->
            ImageView(parent.context).apply {
                // Every page is a fixed 200 dp square, scaled to fill and cropped.
                layoutParams = RecyclerView.LayoutParams(dp(200), dp(200))
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
        }) { view, position, _ ->
            MobilistenImageUtil.loadImage(view as ImageView, elements[position].image, 10.0f)
            view.setOnClickListener { itemClickListener?.onCarouselBotCardImageClick(message, position) }
        }
        binding.scrollingIndicator.attachToRecyclerView(binding.siqChatCardImagesList)
        val actions = card?.actions.orEmpty()
        // As in the image card, the tapped action's label is the answer.
        bindTextList(binding.siqChatCardActionsList, actions) { answer(actions[it]) }
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetSingleProductViewHolder(SiqItemMsgWidgetSingleProductBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}

/**
 * The multiple product card (display card "multiple-product"): the products side by side
 * (SiqItemInnerviewMutipleProduct), paged with a [PagerScrollingIndicator]; a product's button
 * answers "button: product".
 */
internal class MessageWidgetMultipleProductViewHolder private constructor(
    private val binding: SiqItemMsgWidgetMultipleProductBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.connectorView, itemClickListener, widgetListener) {

    /**
     * Created in code with a generated id so the indicator can be constrained below it. The
     * horizontal layout manager and snap helper are attached once, for the same reason as in the
     * single product card.
     */
    private val products = RecyclerView(itemView.context).apply {
        id = View.generateViewId()
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(this)
    }
    /**
     * Needs an id of its own to take part in the ConstraintLayout's constraints.
     */
    private val indicator = PagerScrollingIndicator(itemView.context).apply { id = View.generateViewId() }

    init {
        // Both views are added once per holder; adding them in render would stack duplicates in
        // the parent on every rebind.
        binding.siqWidgetMultipleProductFlexParent.addView(products, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        })
        binding.siqWidgetMultipleProductFlexParent.addView(indicator, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Points at products.id, which is why the RecyclerView was given a generated id before
            // this line runs.
            topToBottom = products.id
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        })
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        val items = message.meta?.displayCard?.products.orEmpty()
        products.adapter = itemsAdapter(items, { SiqItemInnerviewMutipleProductBinding.inflate(LayoutInflater.from(it.context), it, false).root }) { row, product, _ ->
            val view = SiqItemInnerviewMutipleProductBinding.bind(row)
            // Replaces the inflated layout params on every bind, so each page is 220 dp wide and
            // as tall as its content.
            row.layoutParams = RecyclerView.LayoutParams(dp(220), ViewGroup.LayoutParams.WRAP_CONTENT)
            view.siqChatCardTitleText.text = product.title
            view.siqChatCardSubtitleText.text = product.subtitle
            // Visibility is set on every bind, so a recycled page that showed a picture hides it
            // for a product without one.
            view.siqChatCardImage.visibility = if (product.image == null) View.GONE else View.VISIBLE
            product.image?.let { MobilistenImageUtil.loadImage(view.siqChatCardImage, it, 10.0f) }
            val actions = product.actions.orEmpty()
            // The answer names the product as well, so action Buy on product Shoes answers "Buy:
            // Shoes". The same button label on different products therefore gives different
            // answers.
            bindTextList(view.siqChatCardActionsList, actions) { answer("${actions[it]}: ${product.title}") }
        }
        indicator.attachToRecyclerView(products)
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetMultipleProductViewHolder(SiqItemMsgWidgetMultipleProductBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}

/**
 * The location card (input card "location"): its button opens the places the card suggests
 * (SiqItemLocationSuggestion); a tap on a place answers "title, address". No map is drawn.
 */
internal class MessageWidgetLocationViewHolder private constructor(
    private val binding: SiqItemMsgWidgetLocationBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.connectorView, itemClickListener, widgetListener) {

    /**
     * Holds one suggestion row per place. It is built and added once, then emptied and refilled by
     * render.
     */
    private val places = LinearLayout(itemView.context).apply { orientation = LinearLayout.VERTICAL }

    init {
        binding.siqWidgetLocationCardLayout.addView(places, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        binding.siqChatCardButtonIcon.setImageResource(R.drawable.siq_bot_card_icon)
        binding.siqChatCardButtonText.setText(R.string.siq_widget_choose_place)
        // Button, icon and label all open the suggestions. The click only changes visibility, so
        // the list shows whatever render last put in places.
        listOf(binding.siqChatCardButton, binding.siqChatCardButtonIcon, binding.siqChatCardButtonText).forEach {
            it.setOnClickListener { binding.siqWidgetLocationCardLayout.visibility = View.VISIBLE }
        }
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        val context = itemView.context
        bindImage(binding.siqChatCardImage, message)
        // Closed again on every bind, so a reused holder never opens already showing another
        // card's places.
        binding.siqWidgetLocationCardLayout.visibility = View.GONE
        listOf(binding.siqChatCardButton, binding.siqChatCardButtonIcon, binding.siqChatCardButtonText).forEach {
            // The button is hidden for cards that no longer take an answer, so their suggestions
            // cannot be opened.
            it.visibility = if (isAnswerable) View.VISIBLE else View.GONE
        }
        // Rows from the previous card are removed first; otherwise each bind would append more
        // rows.
        places.removeAllViews()
        message.meta?.inputCard?.places.orEmpty().forEachIndexed { index, place ->
            val item = SiqItemLocationSuggestionBinding.inflate(LayoutInflater.from(context), places, true)
            // Only the first row shows the suggested places header.
            item.siqLocationSugHeader.visibility = if (index == 0) View.VISIBLE else View.GONE
            item.siqLocationSugHeaderText.setText(R.string.siq_widget_suggested_places)
            item.siqLocationSugImage.setImageResource(R.drawable.siq_bot_card_icon)
            item.siqLocationSugPlaceTitle.text = place.title
            item.siqLocationSugPlaceAddress.text = place.address
            // A null part is dropped. Title Cafe with address 1 Main St answers "Cafe, 1 Main St",
            // a title alone answers "Cafe", and neither gives a blank text, which answer ignores.
            item.siqLocationSugPlaceLayout.setOnClickListener { answer(listOfNotNull(place.title, place.address).joinToString(", ")) }
            // Taps on the title are forwarded to the row, so they send the same answer.
            item.siqLocationSugPlaceTitle.setOnClickListener { item.siqLocationSugPlaceLayout.performClick() }
        }
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetLocationViewHolder(SiqItemMsgWidgetLocationBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}
