/*
 * Dispatches on the request code to start a picking flow. One branch opens a chooser for any
 * openable file. The other starts a photo capture when camera permission is held, or records that
 * permission as blocked. Any other code does nothing.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.zoho.livechat.android.utils.ManifestPermissionUtil
import com.zoho.salesiqembed.ktx.isNotNull

internal suspend fun ChatFragment.handleActivityResult(requestCode: Int) {
    // 301: file picker, 302: camera
    if (requestCode == 301) {
        if (isNotNull(activity)) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            try {
                // The chooser's result comes back under request code 0.
                activity?.startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 0)
            } catch (ex: ActivityNotFoundException) {
                // When no app can handle the chooser, a short toast is shown instead of letting
                // the exception escape.
                Toast.makeText(activity, "Please install a File Manager.", Toast.LENGTH_SHORT).show()
            }
        }
    } else if (requestCode == 302) {
        // Capture needs an attached activity, an API level above 22 and a granted CAMERA
        // permission; if any check fails, control drops to the rationale check.
        if (isNotNull(activity) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePicture()
        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            ManifestPermissionUtil.addBlockPermission(Manifest.permission.CAMERA)
        }
    }
}
