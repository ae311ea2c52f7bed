package com.zoho.livechat.android.models

/**
 * A department of the app; [isAvailable] tells whether an operator of it is online.
 */
data class Department(
    val id: String?,
    val name: String?,
    val isAvailable: Boolean = false
)
