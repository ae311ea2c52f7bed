/*
 * A SalesIQAuth subtype for guest users that adds nothing of its own.
 */
package com.zoho.livechat.android.modules.common.ui.models

import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth

class SalesIQGuestUser : SalesIQAuth()
