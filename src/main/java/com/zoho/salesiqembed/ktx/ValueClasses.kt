/*
 * Tags a String or Number with its kind so types catch mix-ups.
 */
package com.zoho.salesiqembed.ktx

@JvmInline
internal value class Base64String(val value: String)

@JvmInline
internal value class Dp(val value: Number)

@JvmInline
internal value class Sp(val value: Number)
