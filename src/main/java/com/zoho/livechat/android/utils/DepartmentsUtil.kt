package com.zoho.livechat.android.utils

import com.google.gson.JsonObject
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * The app's departments, from its settings ("departments": id, name and, optionally, "available";
 * a department without it is available while the app is online).
 */
object DepartmentsUtil {
    private fun getDepartments(): List<Department> {
        val application = MobilistenInitProvider.application() ?: return emptyList()
        val settings = CommonPreferencesRepository.getInstance(application).getString(PreferenceKey.AppStatus, null).data
            ?.let { runCatching { DataModule.getGson().fromJson(it, JsonObject::class.java) }.getOrNull() } ?: return emptyList()
        val isOnline = LiveChatUtil.isOnline()
        return settings.getAsJsonArray("departments")?.mapNotNull { element ->
            val department = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            val available = department.get("available")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: true
            Department(
                department.get("id")?.takeIf { it.isJsonPrimitive }?.asString,
                department.get("name")?.takeIf { it.isJsonPrimitive }?.asString,
                isOnline && available
            )
        }.orEmpty()
    }

    /**
     * The departments a chat may be started in: the available ones, or every one with
     * showOffline; when departmentIds is given, only those. When no department is available, the
     * offline ones are offered, so the chat can still be left for an operator. The offered
     * departments do not depend on the conversation yet.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getValidDepartments(showOffline: Boolean, departmentIds: Collection<String>?, conversationId: String?): List<Department> {
        val departments = getDepartments().filter { departmentIds == null || it.id in departmentIds }
        return if (showOffline) departments else departments.filter { it.isAvailable }.ifEmpty { departments }
    }

    /** The department with this id; an unknown id gives an unavailable department of that id. */
    @JvmStatic
    fun getDepartmentEntity(id: String?): Department =
        getDepartments().firstOrNull { it.id == id } ?: Department(id, null, false)
}
