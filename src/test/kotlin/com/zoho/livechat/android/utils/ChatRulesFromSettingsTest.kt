package com.zoho.livechat.android.utils

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.LibraryHost
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.api.GetAppStatus
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The chat screen's rules that rest on the app's settings: the chat consent, the departments a
 * chat may start in and the chat form's next question. Each test changes one setting of the
 * stand-in and loads the settings again, as the chat screen does.
 */
@RunWith(RobolectricTestRunner::class)
class ChatRulesFromSettingsTest {
    private val settingsFile: JsonObject = JsonParser.parseString(File("stubs/app-settings.json").readText()).asJsonObject
    private val changed = mutableListOf<String>()

    @Before
    fun startLibraryAgainstTheStandIn() = LibraryHost.start(RuntimeEnvironment.getApplication())

    @After
    fun restoreTheSettings() {
        changed.forEach { LibraryHost.standIn.setSetting(it, settingsFile.get(it)) }
    }

    private fun changeSetting(key: String, json: String) {
        changed += key
        LibraryHost.standIn.setSetting(key, JsonParser.parseString(json))
        GetAppStatus(LiveChatUtil.getAppID()).run()
    }

    @Test
    fun chatWaitsForConsentUntilTheVisitorGivesIt() {
        assertFalse(LiveChatUtil.requireChatGDPRConsent())
        changeSetting("consent", """{"chat_consent_required": true, "chat_consent_policy_url": "https://example.com/privacy"}""")
        assertTrue(LiveChatUtil.requireChatGDPRConsent())
        assertEquals(1, LiveChatUtil.getChatConsentConfig())
        assertEquals("https://example.com/privacy", LiveChatUtil.getChatConsentPolicyUrl())
        // what the chat screen stores when the visitor accepts
        DeviceConfig.getPreferences()!!.edit().putBoolean("chat_gdpr_consent", true).commit()
        assertFalse(LiveChatUtil.requireChatGDPRConsent())
    }

    @Test
    fun onlyAvailableDepartmentsAreOfferedUnlessOfflineOnesAreAsked() {
        changeSetting("departments", """[{"id": "dep-1", "name": "Sales"}, {"id": "dep-2", "name": "Support", "available": false}]""")
        assertEquals(listOf("Sales"), DepartmentsUtil.getValidDepartments(false, null, null).map { it.name })
        assertEquals(listOf("Sales", "Support"), DepartmentsUtil.getValidDepartments(true, null, null).map { it.name })
        assertFalse(DepartmentsUtil.getDepartmentEntity("dep-2").isAvailable)

        changeSetting("form", """{"enabled": true, "fields": ["department"]}""")
        // a form that asks only for the department has nothing to ask with one department online
        assertTrue(LiveChatUtil.hasOnlySingleDepartment(null, SalesIQCache.getSalesIQForm()))
        assertFalse(LiveChatUtil.hasOnlySingleDepartment(SalesIQCache.getSalesIQForm(), true, null))
    }

    @Test
    fun conversationalFormAsksForWhatTheVisitorHasNotGiven() {
        assertNull(SalesIQCache.getCurrentSalesIQFormMessage())
        changeSetting("form", """{"enabled": true, "conversational": true, "display_name": "Assistant", "fields": ["name", "email", "department"]}""")
        assertTrue(LiveChatUtil.isFormEnabled())
        assertNull(SalesIQCache.salesIQForm)
        val nameQuestion = SalesIQCache.getCurrentSalesIQFormMessage()!!
        assertEquals("visitor_name", nameQuestion.meta?.inputCard?.type)
        assertEquals("Assistant", nameQuestion.displayName)

        // the chat screen keeps the answers as it does for the name and email cards
        MobilistenUtil.SharedPreferences.saveDataUseCase.putString(PreferenceKey.VisitorName, "Ann", true)
        assertEquals("visitor_email", SalesIQCache.getCurrentSalesIQFormMessage()?.meta?.inputCard?.type)
        ZohoLiveChat.Visitor.setEmail("ann@example.com")
        val departmentQuestion = SalesIQCache.currentSalesIQFormMessage
        assertEquals(listOf("Sales", "Support"), departmentQuestion?.meta?.suggestions)
        assertTrue(LiveChatUtil.hasOnlyDepartmentsSuggestions(departmentQuestion))
    }
}
