package com.zoho.livechat.android

/**
 * The parts of the library that a host app may hide on some of its activities.
 */
enum class MbedableComponent {
    CHAT
}
