package com.zoho.salesiqembed.ktx

internal fun <T> Collection<T>?.isNotNullAndEmpty(): Boolean {
    // True only for a non-null collection with at least one element, despite the name.
    return !(this == null || this.isEmpty())
}


//Using alias for indexOf operation
internal fun <T> Iterable<T>.aliasIndexOf(element: T): Int {
    return indexOf(element)
}


//Using alias for map operation
internal fun <T, R> Iterable<T>.aliasMap(transform: (T) -> R): List<R> {
    return this.map(transform)
}
