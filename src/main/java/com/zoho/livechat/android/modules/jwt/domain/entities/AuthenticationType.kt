/*
 * Names the three kinds of authentication request that authenticate takes.
 */
package com.zoho.livechat.android.modules.jwt.domain.entities

internal enum class AuthenticationType {
    Initialisation,
    Renewal,
    ApiCallValidation
}
