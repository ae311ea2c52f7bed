package com.zoho.salesiqembed.ktx

/** The function form of [Any.isNotNull], as the Java-style callers write it: isNotNull(value). */
internal fun isNotNull(value: Any?): Boolean = value != null

/** The function form of [Any.isNull], as the Java-style callers write it: isNull(value). */
internal fun isNull(value: Any?): Boolean = value == null
