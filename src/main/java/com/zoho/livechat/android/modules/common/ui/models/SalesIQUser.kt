/*
 * A SalesIQAuth subtype for a user identified by a unique visitor ID string.
 */
package com.zoho.livechat.android.modules.common.ui.models

import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth

class SalesIQUser(val uniqueVisitorId: String) : SalesIQAuth()
