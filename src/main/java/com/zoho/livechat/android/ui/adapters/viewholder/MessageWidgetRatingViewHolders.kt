/*
 * Binds the rating input cards (happiness faces, like or dislike, stars and sliders) to chat rows.
 * Each holder sets fixed icons, labels and click listeners once in init. Then render, which runs
 * again whenever the RecyclerView reuses the holder, restores the per-card state: which options
 * show, their reset look, the time, and a dimmed alpha when the card no longer takes an answer.
 * Every tap ends in the base class's answer, which sends nothing unless the card is still
 * answerable, so listeners stay attached even on dimmed cards. The slider holder keeps one mutable
 * flag, isRange, which render sets and its click and change listeners read.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zoho.livechat.android.R
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetHappinessRatingBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetLikeRatingBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetSliderBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetStarRatingBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener

/**
 * A happiness card (input card "happiness-rating"): five faces from unhappy to happy, or three when
 * the card's maximum limit is 3; a tap answers with the face's name.
 */
internal class MessageWidgetHappinessRatingViewHolder private constructor(
    private val binding: SiqItemMsgWidgetHappinessRatingBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.connectorView, itemClickListener, widgetListener) {

    /**
     * Views of the five faces, in level order; index i here matches names[i] in init.
     */
    private val levels = with(binding) {
        listOf(
            Triple(siqChatCardLevel1Parent, siqChatCardLevel1Icon, siqChatCardLevel1Text),
            Triple(siqChatCardLevel2Parent, siqChatCardLevel2Icon, siqChatCardLevel2Text),
            Triple(siqChatCardLevel3Parent, siqChatCardLevel3Icon, siqChatCardLevel3Text),
            Triple(siqChatCardLevel4Parent, siqChatCardLevel4Icon, siqChatCardLevel4Text),
            Triple(siqChatCardLevel5Parent, siqChatCardLevel5Icon, siqChatCardLevel5Text)
        )
    }

    init {
        // The array must hold at least five names, one per face; a shorter one fails with an index
        // error when the holder is built.
        val names = itemView.resources.getStringArray(R.array.siq_widget_happiness_levels)
        levels.forEachIndexed { index, (parent, icon, text) ->
            icon.setImageResource(R.drawable.siq_widget_face)
            text.text = names[index]
            // Parent, icon and label all send the same face name.
            listOf(parent, icon, text).forEach { it.setOnClickListener { answer(names[index]) } }
        }
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        bindTime(binding.siqChatCardHappinessTimetextview, message)
        binding.siqChatCardHappinessImage.visibility = View.GONE
        // Any other maximum limit, or none at all, shows all five faces.
        val three = message.meta?.inputCard?.maximumLimit == 3
        levels.forEachIndexed { index, views ->
            val shown = !three || index % 2 == 0
            views.toList().forEach {
                it.visibility = if (shown) View.VISIBLE else View.GONE
                // This only dims the face; taps on a dimmed face still reach answer, which ignores
                // them.
                it.alpha = if (isAnswerable) 1f else DISABLED_ALPHA
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetHappinessRatingViewHolder(SiqItemMsgWidgetHappinessRatingBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}

/** A like card (input card "like"): like or dislike; a tap answers with its name. */
internal class MessageWidgetLikeRatingViewHolder private constructor(
    private val binding: SiqItemMsgWidgetLikeRatingBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.connectorView, itemClickListener, widgetListener) {

    init {
        with(binding) {
            siqChatCardLikeIcon.setImageResource(R.drawable.siq_widget_like)
            siqChatCardDislikeIcon.setImageResource(R.drawable.siq_widget_dislike)
            siqChatCardLikeText.setText(R.string.siq_widget_like)
            siqChatCardDislikeText.setText(R.string.siq_widget_dislike)
            // The answer is the label's current text, which is the localized like or dislike
            // string set just above, so it follows the app's language.
            listOf(siqChatCardLikeParent, siqChatCardLikeIcon, siqChatCardLikeText)
                .forEach { it.setOnClickListener { answer(siqChatCardLikeText.text.toString()) } }
            listOf(siqChatCardDislikeParent, siqChatCardDislikeIcon, siqChatCardDislikeText)
                .forEach { it.setOnClickListener { answer(siqChatCardDislikeText.text.toString()) } }
        }
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        bindImage(binding.siqChatCardImage, message)
        bindTime(binding.siqWidgetLikeTimeView, message)
        // Dims the whole row; clicks stay set and are dropped by answer.
        binding.siqChatCardLikeRatingParent.alpha = if (isAnswerable) 1f else DISABLED_ALPHA
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetLikeRatingViewHolder(SiqItemMsgWidgetLikeRatingBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}

/**
 * A star card (input card "star-rating"): as many stars as the card's maximum limit (1 to 10, 5 when
 * not given); a tap on a star answers with its count.
 */
internal class MessageWidgetStarRatingViewHolder private constructor(
    private val binding: SiqItemMsgWidgetStarRatingBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.connectorView, itemClickListener, widgetListener) {

    /**
     * Ten star slots, each a parent and its star image; render shows only the first maximumLimit
     * of them.
     */
    private val stars = with(binding) {
        listOf(
            siqStar1Parent to siqStar1, siqStar2Parent to siqStar2, siqStar3Parent to siqStar3, siqStar4Parent to siqStar4,
            siqStar5Parent to siqStar5, siqStar6Parent to siqStar6, siqStar7Parent to siqStar7, siqStar8Parent to siqStar8,
            siqStar9Parent to siqStar9, siqStar10Parent to siqStar10
        )
    }

    init {
        stars.forEachIndexed { index, (parent, star) ->
            star.setImageResource(R.drawable.siq_widget_star_empty)
            // Describes each star by the answer it would send, for accessibility readers.
            star.contentDescription = itemView.context.getString(R.string.siq_widget_star_answer, index + 1)
            // Star n, at index n - 1, rates n.
            listOf(parent, star).forEach { it.setOnClickListener { rate(index + 1) } }
        }
    }

    private fun rate(count: Int) {
        // Checked here as well as in answer, so a card that no longer takes an answer does not
        // change its stars.
        if (!isAnswerable) return
        // Fills every star up to the tapped one: tapping the third fills indexes 0 to 2 and
        // empties the rest.
        stars.forEachIndexed { index, (_, star) -> star.setImageResource(if (index < count) R.drawable.siq_adapter_star else R.drawable.siq_widget_star_empty) }
        // Sends the formatted text as the answer and the plain count as its value, for example 3.
        answer(itemView.context.getString(R.string.siq_widget_star_answer, count), count)
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        bindImage(binding.siqChatCardImage, message)
        bindTime(binding.siqStarWidgetTimetextview, message)
        // Limits outside 1 to 10 fall back to five. A limit of 7 shows seven stars; 0, 12 or no
        // limit shows five.
        val count = message.meta?.inputCard?.maximumLimit?.takeIf { it in 1..stars.size } ?: DEFAULT_STARS
        stars.forEachIndexed { index, (parent, star) ->
            val visibility = if (index < count) View.VISIBLE else View.GONE
            parent.visibility = visibility
            star.visibility = visibility
            // All stars are emptied on each bind, so a reused holder does not keep another card's
            // rating filled in.
            star.setImageResource(R.drawable.siq_widget_star_empty)
        }
        binding.siqChatCardStarParent.alpha = if (isAnswerable) 1f else DISABLED_ALPHA
    }

    companion object {
        private const val DEFAULT_STARS = 5

        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetStarRatingViewHolder(SiqItemMsgWidgetStarRatingBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}

/**
 * A slider card (input card "slider", or "range-slider" for a range): from the card's minimum to
 * its maximum limit (0 to 10 when they are not given); its button answers with the value or range.
 */
internal class MessageWidgetSliderViewHolder private constructor(
    private val binding: SiqItemMsgWidgetSliderBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.connectorView, itemClickListener, widgetListener) {

    /**
     * Set by render before the sliders are configured. The chosen getter and both change listeners
     * read it to decide which slider's value counts.
     */
    private var isRange = false

    /**
     * Gives one value as "5" or a range as "3 - 8"; toInt drops any fraction.
     */
    private val chosen: String
        get() = if (isRange) binding.siqRangeSlider.values.joinToString(" - ") { it.toInt().toString() } else binding.siqSlider.value.toInt().toString()

    init {
        binding.siqChatCardButtonText.setText(R.string.siq_widget_submit)
        listOf(binding.siqChatCardButton, binding.siqChatCardButtonText).forEach { it.setOnClickListener { answer(chosen) } }
        // Both listeners keep the label above the sliders in step with the current value.
        binding.siqSlider.addOnChangeListener { _, _, _ -> binding.siqChatCardSliderIndicatorText.text = chosen }
        binding.siqRangeSlider.addOnChangeListener { _, _, _ -> binding.siqChatCardSliderIndicatorText.text = chosen }
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        bindImage(binding.siqChatCardImage, message)
        bindTime(binding.siqSliderWidgetTimetextview, message)
        val card = message.meta?.inputCard
        // Case is ignored; any other type, or none, uses the single slider.
        isRange = card?.type.equals("range-slider", true)
        val from = (card?.minimumLimit ?: 0).toFloat()
        // The maximum is used only when it is above the minimum; otherwise the range is ten wide.
        // Minimum 2 with no maximum gives 2 to 12, no limits give 0 to 10, and 5 to 5 gives 5 to
        // 15.
        val to = (card?.maximumLimit ?: 0).toFloat().takeIf { it > from } ?: (from + DEFAULT_RANGE)
        binding.siqSlider.visibility = if (isRange) View.GONE else View.VISIBLE
        binding.siqRangeSlider.visibility = if (isRange) View.VISIBLE else View.GONE
        // Each bind starts the single slider at its minimum and disables it when the card takes no
        // answer.
        binding.siqSlider.apply { valueFrom = from; valueTo = to; stepSize = 1f; value = from; isEnabled = isAnswerable }
        // The range slider starts spanning the whole range, shown as for example "0 - 10".
        binding.siqRangeSlider.apply { valueFrom = from; valueTo = to; stepSize = 1f; values = listOf(from, to); isEnabled = isAnswerable }
        binding.siqSliderSeekbarStart.text = from.toInt().toString()
        binding.siqSliderSeekbarEnd.text = to.toInt().toString()
        // Set explicitly after both sliders are reset, so the label matches the visible slider's
        // starting value.
        binding.siqChatCardSliderIndicatorText.text = chosen
        val buttonVisibility = if (isAnswerable) View.VISIBLE else View.GONE
        // The submit button is hidden, not just dimmed, for cards that take no answer.
        binding.siqChatCardButton.visibility = buttonVisibility
        binding.siqChatCardButtonText.visibility = buttonVisibility
    }

    companion object {
        private const val DEFAULT_RANGE = 10f

        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetSliderViewHolder(SiqItemMsgWidgetSliderBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}
