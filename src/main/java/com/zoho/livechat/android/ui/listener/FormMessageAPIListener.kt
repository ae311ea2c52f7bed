package com.zoho.livechat.android.ui.listener

/**
 * Set on a form message request (`SendFormMessageAPI`) by the screen that sent it. The screen
 * overrides no callback of it, so it declares none.
 */
interface FormMessageAPIListener
