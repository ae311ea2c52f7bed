package com.zoho.commons

import android.content.Context
import android.util.AttributeSet
import android.view.View

class PagerScrollingIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs)
