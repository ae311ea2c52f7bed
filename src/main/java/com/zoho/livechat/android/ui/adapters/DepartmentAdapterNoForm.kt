package com.zoho.livechat.android.ui.adapters

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.models.Department

/**
 * The rows of the department chooser shown before a chat starts: each department's name with a dot
 * that is green while an operator of it is online and grey otherwise. [getItem] gives the [Department].
 */
class DepartmentAdapterNoForm(
    private val activity: Activity?,
    private val departments: List<Department>
) : BaseAdapter() {
    override fun getCount(): Int = departments.size

    override fun getItem(position: Int): Department = departments[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val context = activity ?: parent.context
        val row = (convertView as? LinearLayout) ?: LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            val padding = DeviceConfig.dpToPx(16f)
            setPadding(padding, padding, padding, padding)
            val dotSize = DeviceConfig.dpToPx(10f)
            addView(View(context), LinearLayout.LayoutParams(dotSize, dotSize))
            addView(TextView(context).apply {
                textSize = 16f
                setTextColor(Color.parseColor("#333333"))
                setPadding(DeviceConfig.dpToPx(12f), 0, 0, 0)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        val department = getItem(position)
        row.getChildAt(0).background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(if (department.isAvailable) Color.parseColor("#2E9E4F") else Color.parseColor("#9E9E9E"))
        }
        (row.getChildAt(1) as TextView).text = department.name
        return row
    }
}
