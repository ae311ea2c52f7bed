package com.zoho.livechat.android.ui.adapters.viewholder

import android.app.DatePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener
import com.zoho.livechat.android.ui.listener.MessagesWidgetListener
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Shows the card's image in [imageView], or hides it when the card has none. */
internal fun showCardImage(imageView: ImageView, message: Message) {
    val image = message.meta?.displayCard?.image
    imageView.visibility = if (image == null) View.GONE else View.VISIBLE
    if (image != null) MobilistenImageUtil.loadImage(imageView, image, 10.0f)
}

/**
 * The calendar card (input card "calendar"): the visitor picks a date, and with the card's
 * time_zone the time zone it is meant in (SiqFragmentTimezonePicker); the answer is the date as
 * yyyy-MM-dd, followed by the zone in brackets.
 */
internal class MessageWidgetCalendarViewHolder(row: WidgetCardRow, widgetListener: MessagesWidgetListener?, itemClickListener: MessagesItemClickListener?) :
    MessageWidgetCardViewHolder(row, widgetListener, itemClickListener) {
    private val binding = SiqItemMsgWidgetCalendarBinding.inflate(LayoutInflater.from(row.root.context), row.cardLayout, true)
    private var timeZone: TimeZone = TimeZone.getDefault()

    override fun bindCard(message: Message, canAnswer: Boolean) {
        val context = itemView.context
        showCardImage(binding.siqChatCardImage, message)
        val withTimeZone = message.meta?.inputCard?.timeZone == true
        binding.siqCalendarTimetextview.visibility = if (withTimeZone) View.VISIBLE else View.GONE
        binding.siqCalendarTimetextview.text = context.getString(R.string.siq_i10b_time_zone, timeZone.id)
        binding.siqCalendarTimetextview.setOnClickListener {
            if (canAnswer) TimezonePickerDialog(context) { zone ->
                timeZone = zone
                binding.siqCalendarTimetextview.text = context.getString(R.string.siq_i10b_time_zone, zone.id)
            }.show()
        }
        binding.siqChatCardButtonIcon.setImageResource(R.drawable.siq_i10b_card_icon)
        binding.siqChatCardButtonText.text = context.getString(R.string.siq_i10b_choose_date)
        listOf(binding.siqChatCardButton, binding.siqChatCardButtonIcon, binding.siqChatCardButtonText).forEach { view ->
            view.visibility = if (canAnswer) View.VISIBLE else View.GONE
            view.setOnClickListener { pickDate(context, withTimeZone) }
        }
    }

    private fun pickDate(context: Context, withTimeZone: Boolean) {
        val today = Calendar.getInstance(timeZone)
        DatePickerDialog(context, { _, year, month, day ->
            val date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
            answer(if (withTimeZone) "$date (${timeZone.id})" else date)
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show()
    }
}

/** The time zones, each with its offset from GMT (SiqItemTimezone); a tap chooses it and closes the picker. */
internal class TimezonePickerDialog(context: Context, private val onPick: (TimeZone) -> Unit) : AppCompatDialog(context) {
    private val binding = SiqFragmentTimezonePickerBinding.inflate(LayoutInflater.from(context))
    private val zones = TimeZone.getAvailableIDs().map { TimeZone.getTimeZone(it) }

    init {
        setContentView(binding.root)
        binding.siqDialogToolbar.title = context.getString(R.string.siq_i10b_choose_time_zone)
        binding.siqTimezoneList.layoutManager = LinearLayoutManager(context)
        binding.siqTimezoneList.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = zones.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(SiqItemTimezoneBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val zone = zones[position]
                val item = SiqItemTimezoneBinding.bind(holder.itemView)
                val minutes = zone.rawOffset / 60_000
                item.siqTzOffset.text = String.format(Locale.US, "GMT%s%02d:%02d", if (minutes < 0) "-" else "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)
                item.siqTzTitle.text = zone.id
                holder.itemView.setOnClickListener {
                    onPick(zone)
                    dismiss()
                }
            }
        }
    }
}

/**
 * The timeslots card (input card "timeslots"): each day of the card's slots with its free times
 * (SiqItemTimeslot, SiqItemTimeslotTimes); a tap on a time answers "day time".
 */
internal class MessageWidgetTimeslotViewHolder(row: WidgetCardRow, widgetListener: MessagesWidgetListener?, itemClickListener: MessagesItemClickListener?) :
    MessageWidgetCardViewHolder(row, widgetListener, itemClickListener) {
    private val binding = SiqItemMsgWidgetTimeslotBinding.inflate(LayoutInflater.from(row.root.context), row.cardLayout, true)

    override fun bindCard(message: Message, canAnswer: Boolean) {
        val context = itemView.context
        showCardImage(binding.siqChatCardImage, message)
        binding.siqChatCardButtonText.text = context.getString(R.string.siq_i10b_choose_slot)
        binding.siqTimeslotCalenderIcon.setImageResource(R.drawable.siq_i10b_card_icon)
        val inflater = LayoutInflater.from(context)
        binding.siqTimeslotButtonView.removeAllViews()
        message.meta?.inputCard?.slots.orEmpty().forEach { slot ->
            val day = SiqItemTimeslotBinding.inflate(inflater, binding.siqTimeslotButtonView, true)
            day.siqTimeslotTitle.text = slot.date
            day.siqTimeslotSlotLayout.layoutManager = LinearLayoutManager(context)
            day.siqTimeslotSlotLayout.adapter = TimesAdapter(slot.times.orEmpty()) { time -> answer("${slot.date} $time") }
        }
        listOf(binding.siqChatCardButtonText, binding.siqTimeslotCalenderIcon, binding.siqTimeslotButtonView).forEach {
            it.visibility = if (canAnswer) View.VISIBLE else View.GONE
        }
    }

    private class TimesAdapter(private val times: List<String>, private val onPick: (String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = times.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(SiqItemTimeslotTimesBinding.inflate(LayoutInflater.from(parent.context), parent, false).root.apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = SiqItemTimeslotTimesBinding.bind(holder.itemView)
            item.siqTimeslotText.text = times[position]
            holder.itemView.setOnClickListener { onPick(times[position]) }
        }
    }
}
