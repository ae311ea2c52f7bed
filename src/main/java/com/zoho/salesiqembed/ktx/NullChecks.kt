package com.zoho.salesiqembed.ktx

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/** The function form of [Any.isNotNull], as the Java-style callers write it: isNotNull(value). */
@OptIn(ExperimentalContracts::class)
internal fun isNotNull(value: Any?): Boolean {
    contract { returns(true) implies (value != null) }
    return value != null
}

/** The function form of [Any.isNull], as the Java-style callers write it: isNull(value). */
@OptIn(ExperimentalContracts::class)
internal fun isNull(value: Any?): Boolean {
    contract { returns(false) implies (value != null) }
    return value == null
}
