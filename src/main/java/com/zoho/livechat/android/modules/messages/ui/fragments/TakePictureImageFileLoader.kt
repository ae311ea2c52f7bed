/*
 * Resolves the camera capture file from SalesIQCache.cameraimageuri. On Android N and later it
 * looks the file up on disk by the URI's file name; earlier it uses the URI path, or null if that
 * is absent.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.os.Build

import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.SalesIQCache

import java.io.File

internal class TakePictureImageFileLoader {
    suspend operator fun invoke(): File? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ImageUtils.getFileFromDisk(ImageUtils.getFileNameFromUri(SalesIQCache.cameraimageuri))
        } else {
            val path = SalesIQCache.cameraimageuri.path ?: return null
            File(path)
        }
    }
}
