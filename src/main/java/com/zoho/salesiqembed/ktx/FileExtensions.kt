/*
 * Renames a file while keeping it in the same directory, reporting whether the rename succeeded.
 */
package com.zoho.salesiqembed.ktx

import java.io.File

internal fun File.rename(newName: String): Boolean {
    val newFile = File(parent, newName)
    return renameTo(newFile)
}
