/*
 * A callback interface whose implementers receive a SalesIQAuth through onAuthTokenReceived.
 */
package com.zoho.livechat.android.modules.jwt.ui.models

import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth

internal interface AuthTokenListener {
    fun onAuthTokenReceived(salesIQAuth: SalesIQAuth)
}
