package com.zoho.salesiqembed.ktx

/** The function form of [Any.isNotNull], as the Java-style callers write it: isNotNull(value). */
internal fun isNotNull(value: Any?): Boolean = value != null
