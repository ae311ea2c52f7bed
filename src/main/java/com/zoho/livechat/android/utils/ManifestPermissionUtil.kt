package com.zoho.livechat.android.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * The permissions the visitor has refused for good ("don't ask again"): the system no longer
 * asks for them, so the library sends the visitor to the app's settings instead.
 */
object ManifestPermissionUtil {
    private const val BLOCKED_PERMISSIONS = "blocked_permissions"

    /**
     * Shows a dialog that explains why the permission is needed and opens the app's settings,
     * for requestCode's result; returns the dialog (not shown when there is no activity).
     */
    @JvmStatic
    fun showAndGetAlertDialog(activity: Activity?, requestCode: Int, message: String?): AlertDialog {
        val context = activity ?: ContextThemeWrapper(MobilistenInitProvider.application(), R.style.Theme_Siq)
        val dialog = MobilistenAlertDialog.getAlertDialogBuilder(context)
            .setTitle(R.string.siq_permission_dialog_title)
            .setMessage(message)
            .setPositiveButton(R.string.siq_permission_dialog_settings) { _, _ ->
                activity?.startActivityForResult(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)),
                    requestCode
                )
            }
            .setNegativeButton(R.string.siq_permission_dialog_cancel, null)
            .create()
        if (activity != null) dialog.show()
        return dialog
    }

    private fun getBlockedPermissions(): Set<String> =
        DeviceConfig.getPreferences()?.getStringSet(BLOCKED_PERMISSIONS, null).orEmpty()

    /** Whether the permission was refused for good; a permission granted since then is forgotten. */
    @JvmStatic
    fun containsBlockPermission(permission: String): Boolean {
        if (permission !in getBlockedPermissions()) return false
        val application = MobilistenInitProvider.application() ?: return true
        if (ContextCompat.checkSelfPermission(application, permission) == PackageManager.PERMISSION_GRANTED) {
            DeviceConfig.getPreferences()?.edit()?.putStringSet(BLOCKED_PERMISSIONS, getBlockedPermissions() - permission)?.apply()
            return false
        }
        return true
    }

    @JvmStatic
    fun addBlockPermission(permission: String) {
        DeviceConfig.getPreferences()?.edit()?.putStringSet(BLOCKED_PERMISSIONS, getBlockedPermissions() + permission)?.apply()
    }
}
