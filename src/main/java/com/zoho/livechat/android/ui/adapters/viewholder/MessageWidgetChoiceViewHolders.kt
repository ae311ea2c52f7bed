/*
 * Renders the choice-style bot cards: selection, dropdown, phrases, links and articles. Each
 * holder is built by its own create factory from its binding. Its render calls the base render
 * first, then fills image, time and choice views from the message's meta. A tap ends in one of
 * three places: the base holder's answer, the suggest extension that forwards to
 * onSuggestionClick, or answerForm for the current in-chat form question. The dropdown, the
 * phrases and the suggestion lists check isAnswerable before acting, while links and articles open
 * in the browser either way.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import com.zoho.livechat.android.R
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetArticlesBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetDropdownBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetLinksBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetPhrasesBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetSelectionBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.SalesIQCache

/** The texts of a card's suggestions: plain strings, or objects with a "text". */
private val Message.suggestionTexts: List<String>
    get() = meta?.suggestions.orEmpty().mapNotNull { (it as? String) ?: (it as? Map<*, *>)?.get("text")?.toString() }

/** A suggestion tapped on [card]'s row [layout] goes to the chat screen as a reply to the card. */
private fun MessagesWidgetListener.suggest(layout: View, card: Message, text: String) {
    // The tapped text fills both text arguments. The card's messageType and sender go along with
    // it.
    onSuggestionClick(layout, text, card.messageType, text, card.sender)
}

/** A choice of the in-chat form's open question: a department, or yes or no to the campaign. */
private fun MessagesWidgetListener.answerForm(context: Context, text: String) {
    // Dispatches on the field of the form message held in SalesIQCache; with no current form
    // message, or any other field, a tap does nothing. A department is matched by exact name among
    // the valid departments, and an unmatched name is dropped. The campaign answer passes true
    // only when the text equals the localized siq_form_campaign_yes string, and false for any
    // other choice.
    when (SalesIQCache.getCurrentSalesIQFormMessage()?.field) {
        "department" -> DepartmentsUtil.getValidDepartments(false, null, null).firstOrNull { it.name == text }?.let { onDepartmentSelection(it) }
        "campaign" -> onCampaignSuggestionSelection(text, text == context.getString(R.string.siq_form_campaign_yes))
    }
}

/**
 * A selection card (input card "select" or "multiple-select"): its options as choices. One tap
 * answers a single selection; a multiple selection toggles options and answers with its button.
 */
internal class MessageWidgetSelectionViewHolder private constructor(
    private val binding: SiqItemMsgWidgetSelectionBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.connectorView, itemClickListener, widgetListener) {

    /**
     * Options toggled on in a multiple selection, cleared on every render. A linked set keeps tap
     * order, so tapping A, B, A again and then C leaves {B, C}, and the submit button answers "B,
     * C".
     */
    private val chosen = linkedSetOf<String>()

    init {
        binding.siqChatCardButtonText.setText(R.string.siq_widget_submit)
        // Set once per holder, the listener reads chosen at tap time, so it always submits the
        // currently bound card's set. With nothing chosen it calls answer with an empty string.
        binding.siqChatCardButtonText.setOnClickListener { answer(chosen.joinToString(", ")) }
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        bindImage(binding.siqChatCardImage, message)
        bindTime(binding.siqSelectionWidgetTimetextview, message)
        // Kotlin's String?.equals returns false for a null type, so a card without a type is
        // handled as a single selection.
        val multiple = message.meta?.inputCard?.type.equals(MULTIPLE, true)
        // A recycled holder still has the previous card's choices and option views, so both are
        // reset before the new options are added.
        chosen.clear()
        binding.siqChatCardOptions.removeAllViews()
        message.meta?.inputCard?.options.orEmpty().forEach { option ->
            binding.siqChatCardOptions.addView(choiceView(option) { view ->
                if (!multiple) return@choiceView answer(option)
                // remove returns false when the option was not chosen, so this one line toggles it
                // either way.
                if (!chosen.remove(option)) chosen.add(option)
                // A chosen option is labelled through the siq_widget_chosen_option string; an
                // unchosen one shows the bare option text.
                view.text = if (option in chosen) itemView.context.getString(R.string.siq_widget_chosen_option, option) else option
            })
        }
        // The submit button appears only for a multiple selection on an answerable card.
        val showButton = multiple && isAnswerable
        binding.siqChatCardButton.visibility = if (showButton) View.VISIBLE else View.GONE
        binding.siqChatCardButtonText.visibility = if (showButton) View.VISIBLE else View.GONE
    }

    companion object {
        private const val MULTIPLE = "multiple-select"

        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetSelectionViewHolder(SiqItemMsgWidgetSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}

/** A dropdown card (input card "dropdown"): a tap opens its options; the chosen one answers. */
internal class MessageWidgetDropdownViewHolder private constructor(
    private val binding: SiqItemMsgWidgetDropdownBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.connectorView, itemClickListener, widgetListener) {

    init {
        binding.siqChatCardDropdownButton.setImageResource(R.drawable.siq_widget_dropdown)
        listOf(binding.siqChatCardDropdownParent, binding.siqChatCardDropdownEdittext, binding.siqChatCardDropdownButtonParent, binding.siqChatCardDropdownButton)
            .forEach { it.setOnClickListener { showOptions() } }
    }

    private fun showOptions() {
        // A card that is not answerable opens no menu.
        if (!isAnswerable) return
        val options = message?.meta?.inputCard?.options.orEmpty()
        PopupMenu(itemView.context, binding.siqChatCardDropdownEdittext).apply {
            // Each menu item's id is its option index, so the click handler maps it back with
            // options[item.itemId]. Duplicate option texts therefore stay separate items.
            options.forEachIndexed { index, option -> menu.add(0, index, index, option) }
            setOnMenuItemClickListener { item ->
                binding.siqChatCardDropdownEdittext.text = options[item.itemId]
                answer(options[item.itemId])
                true
            }
        }.show()
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        bindImage(binding.siqChatCardImage, message)
        bindTime(binding.siqDropdownTimetextview, message)
        // A recycled field is emptied so that the hint shows.
        binding.siqChatCardDropdownEdittext.text = null
        binding.siqChatCardDropdownEdittext.setHint(R.string.siq_widget_dropdown_hint)
        // A card that is not answerable is dimmed to DISABLED_ALPHA, and the field copies the
        // parent's alpha so both match.
        binding.siqChatCardDropdownParent.alpha = if (isAnswerable) 1f else DISABLED_ALPHA
        binding.siqChatCardDropdownEdittext.alpha = binding.siqChatCardDropdownParent.alpha
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetDropdownViewHolder(SiqItemMsgWidgetDropdownBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}

/**
 * A phrases card (a bot message with suggestions): each suggestion is a choice that answers. An in-chat
 * form question shows its choices the same way, and a skip when it takes a typed answer.
 */
internal class MessageWidgetPhrasesViewHolder private constructor(
    private val binding: SiqItemMsgWidgetPhrasesBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.connectorView, itemClickListener, widgetListener) {

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        bindImage(binding.siqChatCardImage, message)
        binding.siqPhrasesFlowlayout.removeAllViews()
        // isForm decides where a tap goes: a form message answers the current form question, and
        // any other card sends a suggestion reply.
        val isForm = message.meta?.isFormMessage == true
        message.suggestionTexts.forEach { text ->
            binding.siqPhrasesFlowlayout.addView(choiceView(text) {
                // On a card that is not answerable, neither branch runs, so the tap is ignored.
                if (isAnswerable && isForm) widgetListener?.answerForm(itemView.context, text)
                else if (isAnswerable) widgetListener?.suggest(binding.siqPhrasesFlowlayout, message, text)
            })
        }
        // The skip choice is added after all suggestions, only for form messages that carry an
        // input card. It calls onFormMessageSkip only while the card is answerable.
        if (isForm && message.meta?.inputCard != null) binding.siqPhrasesFlowlayout.addView(choiceView(itemView.context.getString(R.string.siq_form_skip)) {
            if (isAnswerable) widgetListener?.onFormMessageSkip()
        })
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetPhrasesViewHolder(SiqItemMsgWidgetPhrasesBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}

/** A links card (display card "links"): each link opens in the browser; its suggestions answer. */
internal class MessageWidgetLinksViewHolder private constructor(
    private val binding: SiqItemMsgWidgetLinksBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.connectorView, itemClickListener, widgetListener) {

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        bindImage(binding.siqChatCardImage, message)
        val links = message.meta?.displayCard?.links.orEmpty()
        // Each link is labelled with its text, or with its url when the text is null (empty when
        // both are null). The click index points back into the same links list, so the handler
        // opens that link's url.
        bindTextList(binding.siqChatCardLinksList, links.map { it.text ?: it.url.orEmpty() }) { LiveChatUtil.openUrl(links[it].url) }
        // A card that is not answerable binds an empty suggestion list.
        val suggestions = if (isAnswerable) message.suggestionTexts else emptyList()
        bindTextList(binding.siqChatCardLinksActionlist, suggestions) { widgetListener?.suggest(binding.siqChatCardLinksActionlist, message, suggestions[it]) }
        // Whatever visibility bindTextList leaves on the action list is copied to its parent and
        // layout, so the whole action block follows it.
        binding.siqChatCardLinksActionlistParent.visibility = binding.siqChatCardLinksActionlist.visibility
        binding.siqChatCardLinksActionlistLayout.visibility = binding.siqChatCardLinksActionlist.visibility
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetLinksViewHolder(SiqItemMsgWidgetLinksBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}

/**
 * An articles card (display card "articles"): its description and articles, each opening in the
 * browser; its suggestions answer.
 */
internal class MessageWidgetArticlesViewHolder private constructor(
    private val binding: SiqItemMsgWidgetArticlesBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.siqArticleWidgetTimetextview, itemClickListener, widgetListener) {

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        bindImage(binding.siqChatCardImage, message)
        bindTime(binding.siqArticleWidgetTimetextview, message)
        binding.siqChatCardArticlesTitle.setText(R.string.siq_widget_articles_title)
        // The description is set as given but hidden when it is null or blank.
        val description = message.meta?.displayCard?.description
        binding.siqChatCardDescription.text = description
        binding.siqChatCardDescription.visibility = if (description.isNullOrBlank()) View.GONE else View.VISIBLE
        // This card never shows siqChatCardText.
        binding.siqChatCardText.visibility = View.GONE
        val articles = message.meta?.displayCard?.links.orEmpty()
        // Articles come from the display card's links and are labelled and opened the same way as
        // in the links card.
        bindTextList(binding.siqChatCardArticlesList, articles.map { it.text ?: it.url.orEmpty() }) { LiveChatUtil.openUrl(articles[it].url) }
        binding.siqChatCardArticlesListParent.visibility = binding.siqChatCardArticlesList.visibility
        // As in the links card, the suggestions are bound only while the card is answerable, and
        // the parent copies the list's visibility.
        val suggestions = if (isAnswerable) message.suggestionTexts else emptyList()
        bindTextList(binding.siqChatCardLinksActionlist, suggestions) { widgetListener?.suggest(binding.siqChatCardLinksActionlist, message, suggestions[it]) }
        binding.siqChatCardLinksActionlistParent.visibility = binding.siqChatCardLinksActionlist.visibility
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetArticlesViewHolder(SiqItemMsgWidgetArticlesBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}
