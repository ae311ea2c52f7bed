package com.zoho.livechat.android.models

/**
 * The app's pre-chat form, from its settings: [dname] is the name the form's messages are shown
 * under, [title] its greeting (blank for the default one) and [fields] the details it asks for
 * ("name", "email", "phone", "department"), in order. A [isConversational] form asks its fields
 * one by one as chat messages; otherwise it is shown as one form.
 */
data class SalesIQForm(
    val dname: String?,
    val title: String?,
    val fields: List<String>,
    val isConversational: Boolean
)
