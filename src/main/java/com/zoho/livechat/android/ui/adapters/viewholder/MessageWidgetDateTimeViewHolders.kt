/*
 * Renders the date and time cards and the time zone picker they use. The calendar holder keeps a
 * chosen TimeZone in a field. The zone label opens TimezonePickerDialog to change it, and the
 * buttons open a DatePickerDialog whose pick is formatted and passed to answer. The timeslot
 * holder inflates one day view per slot, each with its own RecyclerView of times filled through
 * itemsAdapter, and a tapped time answers with its day. Both holders hide their controls when the
 * card is not answerable.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.app.DatePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.databinding.SiqFragmentTimezonePickerBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetCalendarBinding
import com.zoho.livechat.android.databinding.SiqItemMsgWidgetTimeslotBinding
import com.zoho.livechat.android.databinding.SiqItemTimeslotBinding
import com.zoho.livechat.android.databinding.SiqItemTimeslotTimesBinding
import com.zoho.livechat.android.databinding.SiqItemTimezoneBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The calendar card (input card "calendar"): the visitor picks a date, and with the card's
 * time_zone the time zone it is meant in (SiqFragmentTimezonePicker); the answer is the date as
 * yyyy-MM-dd, followed by the zone in brackets.
 */
internal class MessageWidgetCalendarViewHolder private constructor(
    private val binding: SiqItemMsgWidgetCalendarBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.connectorView, itemClickListener, widgetListener) {

    /**
     * The zone sets the date picker's starting day and the answer's suffix. It starts as the
     * device default and is never reset in render, so a recycled holder carries the last picked
     * zone into the next card.
     */
    private var timeZone: TimeZone = TimeZone.getDefault()

    init {
        binding.siqChatCardButtonIcon.setImageResource(R.drawable.siq_bot_card_icon)
        binding.siqChatCardButtonText.setText(R.string.siq_widget_choose_date)
        binding.siqCalendarTimetextview.setOnClickListener {
            // The picker opens only on an answerable card; a picked zone replaces the stored zone
            // and the label at once.
            if (isAnswerable) TimezonePickerDialog(itemView.context) { zone ->
                timeZone = zone
                binding.siqCalendarTimetextview.text = itemView.context.getString(R.string.siq_widget_time_zone, zone.id)
            }.show()
        }
        listOf(binding.siqChatCardButton, binding.siqChatCardButtonIcon, binding.siqChatCardButtonText).forEach { it.setOnClickListener { pickDate(itemView.context) } }
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        bindImage(binding.siqChatCardImage, message)
        // The zone label shows only when the card's timeZone flag is true. Its text comes from the
        // stored zone, which may be left over from an earlier card.
        binding.siqCalendarTimetextview.visibility = if (message.meta?.inputCard?.timeZone == true) View.VISIBLE else View.GONE
        binding.siqCalendarTimetextview.text = itemView.context.getString(R.string.siq_widget_time_zone, timeZone.id)
        // The date button, its icon and its text are hidden together when the card is not
        // answerable.
        listOf(binding.siqChatCardButton, binding.siqChatCardButtonIcon, binding.siqChatCardButtonText).forEach {
            it.visibility = if (isAnswerable) View.VISIBLE else View.GONE
        }
    }

    private fun pickDate(context: Context) {
        // Read when the dialog opens, from the card bound at that moment.
        val withTimeZone = message?.meta?.inputCard?.timeZone == true
        // The picker starts on today's date in the chosen zone, which can differ from the device's
        // date near midnight.
        val today = Calendar.getInstance(timeZone)
        DatePickerDialog(context, { _, year, month, day ->
            val date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
            answer(if (withTimeZone) "$date (${timeZone.id})" else date)
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show()
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetCalendarViewHolder(SiqItemMsgWidgetCalendarBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}

/** The time zones, each with its offset from GMT (SiqItemTimezone); a tap chooses it and closes the picker. */
internal class TimezonePickerDialog(context: Context, private val onPick: (TimeZone) -> Unit) : AppCompatDialog(context) {
    private val binding = SiqFragmentTimezonePickerBinding.inflate(LayoutInflater.from(context))
    /**
     * Every ID the runtime reports, in the order reported, converted to a TimeZone once per
     * dialog.
     */
    private val zones = TimeZone.getAvailableIDs().map { TimeZone.getTimeZone(it) }

    init {
        setContentView(binding.root)
        binding.siqDialogToolbar.title = context.getString(R.string.siq_widget_choose_time_zone)
        binding.siqTimezoneList.layoutManager = LinearLayoutManager(context)
        binding.siqTimezoneList.adapter = itemsAdapter(zones, { SiqItemTimezoneBinding.inflate(LayoutInflater.from(it.context), it, false).root }) { view, zone, _ ->
            val item = SiqItemTimezoneBinding.bind(view)
            // rawOffset is in milliseconds and leaves out daylight saving time. 19 800 000 ms is
            // 330 minutes, shown as GMT+05:30, and -12 600 000 ms is -210 minutes; its absolute
            // value gives 3 hours and 30 minutes, shown as GMT-03:30.
            val minutes = zone.rawOffset / 60_000
            item.siqTzOffset.text = String.format(Locale.US, "GMT%s%02d:%02d", if (minutes < 0) "-" else "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)
            item.siqTzTitle.text = zone.id
            // A tap hands the zone to the caller's onPick and then closes the dialog.
            view.setOnClickListener {
                onPick(zone)
                dismiss()
            }
        }
    }
}

/**
 * The timeslots card (input card "timeslots"): each day of the card's slots with its free times
 * (SiqItemTimeslot, SiqItemTimeslotTimes); a tap on a time answers "day time".
 */
internal class MessageWidgetTimeslotViewHolder private constructor(
    private val binding: SiqItemMsgWidgetTimeslotBinding,
    itemClickListener: MessagesItemClickListener?,
    widgetListener: MessagesWidgetListener?
) : MessageWidgetViewHolder(binding.root, binding.connectorView, itemClickListener, widgetListener) {

    init {
        binding.siqChatCardButtonText.setText(R.string.siq_widget_choose_slot)
        binding.siqTimeslotCalenderIcon.setImageResource(R.drawable.siq_bot_card_icon)
    }

    override fun render(chat: SalesIQChat?, message: Message) {
        super.render(chat, message)
        bindImage(binding.siqChatCardImage, message)
        val inflater = LayoutInflater.from(itemView.context)
        // Day views from the previous bind are removed before the new slots are inflated.
        binding.siqTimeslotButtonView.removeAllViews()
        message.meta?.inputCard?.slots.orEmpty().forEach { slot ->
            val day = SiqItemTimeslotBinding.inflate(inflater, binding.siqTimeslotButtonView, true)
            day.siqTimeslotTitle.text = slot.date
            day.siqTimeslotSlotLayout.layoutManager = LinearLayoutManager(itemView.context)
            day.siqTimeslotSlotLayout.adapter = itemsAdapter(slot.times.orEmpty(), { parent ->
                SiqItemTimeslotTimesBinding.inflate(inflater, parent, false).root.apply {
                    // Each time view gets wrap-content RecyclerView layout params, which replace
                    // the inflated root's own params, so a time takes only its own size.
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }) { view, time, _ ->
                SiqItemTimeslotTimesBinding.bind(view).siqTimeslotText.text = time
                // The answer joins the slot's date label and the time with a single space. The
                // time views set no answerability check of their own.
                view.setOnClickListener { answer("${slot.date} $time") }
            }
        }
        // On a card that is not answerable the whole slot container is hidden, so its time taps
        // cannot be reached.
        listOf(binding.siqChatCardButtonText, binding.siqTimeslotCalenderIcon, binding.siqTimeslotButtonView).forEach {
            it.visibility = if (isAnswerable) View.VISIBLE else View.GONE
        }
    }

    companion object {
        fun create(parent: ViewGroup, itemClickListener: MessagesItemClickListener?, widgetListener: MessagesWidgetListener?) =
            MessageWidgetTimeslotViewHolder(SiqItemMsgWidgetTimeslotBinding.inflate(LayoutInflater.from(parent.context), parent, false), itemClickListener, widgetListener)
    }
}
