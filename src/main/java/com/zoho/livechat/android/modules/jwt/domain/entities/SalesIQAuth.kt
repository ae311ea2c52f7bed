/*
 * A base class only subclasses can build, holding an overridable token that starts empty.
 */
package com.zoho.livechat.android.modules.jwt.domain.entities

open class SalesIQAuth protected constructor() {
    open var token: String = ""
}
