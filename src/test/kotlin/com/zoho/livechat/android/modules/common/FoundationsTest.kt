/*
 * Checks the library's start-up state without LibraryHost: init holds the application and the
 * keys, the provider declared in the manifest keeps the first application, the database password
 * is stable and kept in preferences, and debug info is written to a file. Each test begins with an
 * init using known keys, which the assertions then look for.
 */
package com.zoho.livechat.android.modules.common

import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import com.zoho.livechat.android.modules.common.domain.repositories.entities.DebugInfoData
import com.zoho.livechat.android.modules.common.helpers.EncryptionHelper
import com.zoho.livechat.android.modules.common.ui.LoggerUtil
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.salesiqembed.ZohoSalesIQ
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FoundationsTest {
    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun startLibraryAsTheHostDoes() {
        ZohoSalesIQ.init(application, "the-app-key", "the-access-key")
    }

    @Test
    fun manifestProviderHoldsTheApplication() {
        // Resolved by its authority, so the provider must be declared in the merged manifest.
        val info = application.packageManager.resolveContentProvider("com.zoho.livechat.android.mobilisteninitprovider", 0)
        assertEquals(MobilistenInitProvider::class.java.name, info!!.name)
        val otherApplication = android.app.Application()
        // A second init and a new provider instance with another application must not replace the
        // first application.
        ZohoSalesIQ.init(otherApplication, "k", "a")
        Robolectric.buildContentProvider(MobilistenInitProvider::class.java).create(info)
        assertSame(application, MobilistenInitProvider.application())
    }

    @Test
    fun initHoldsTheApplicationAndKeys() {
        assertSame(application, MobilistenInitProvider.application())
        assertEquals("the-app-key", ZohoSalesIQ.appKey)
        assertEquals("the-access-key", ZohoSalesIQ.accessKey)
    }

    @Test
    fun databasePasswordIsStableAndKeptInPreferences() {
        val password = EncryptionHelper.getDatabasePassword()
        // The password has a fixed length of 44 characters.
        assertEquals(44, password.length)
        // A second call returns the same password, not a new one.
        assertEquals(password, EncryptionHelper.getDatabasePassword())
        val stored = CommonPreferencesRepository.getInstance(application).getString(PreferenceKey.DatabaseEncryptionPassPhrase, null)
        assertEquals(password, stored.data)
    }

    @Test
    fun loggedDebugInfoIsStoredAndReadBack() {
        val file = File(application.filesDir, CommonRepository.DEBUG_INFO_FILE_NAME)
        LoggerUtil.logDebugInfo(DebugInfoData.BotTriggerWaitingTimedOut(hashMapOf("bot_id" to "bot-7")))
        // The record may be written after the call returns, so the file is polled for up to 5
        // seconds.
        val deadline = System.currentTimeMillis() + 5000
        while (!(file.exists() && file.readText().contains("bot-7")) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        // The newest record is the last line; it is stored as JSON with the type and the given
        // map.
        val record = file.readLines().last()
        assertTrue(record, record.contains("\"type\":\"bot_trigger_waiting_timed_out\""))
        assertTrue(record, record.contains("\"bot_id\":\"bot-7\""))
    }
}
