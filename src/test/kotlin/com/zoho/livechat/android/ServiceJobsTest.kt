package com.zoho.livechat.android

import android.os.Bundle
import android.os.Looper
import com.google.gson.JsonParser
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.ui.models.SalesIQGuestUser
import com.zoho.livechat.android.modules.common.ui.models.SalesIQUser
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.jwt.data.AuthenticationRepository
import com.zoho.livechat.android.modules.jwt.domain.usecases.GetIsUserLoggedInUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.GetSalesIQAuthUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.GetStoredRefreshTokenUseCase
import com.zoho.livechat.android.modules.uts.data.UTSRepository
import com.zoho.livechat.android.modules.uts.domain.usecases.InitiateTriggerUseCase
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ChatServiceStandIn
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * J1, J4 and J6 against the chat service stand-in, started in-process on a free loopback port. One
 * stand-in serves every test: the library keeps its remote services for the life of the process.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {
    private val application = RuntimeEnvironment.getApplication()
    @Before
    fun startLibraryAgainstTheStandIn() {
        val packageInfo = shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName)
        packageInfo.applicationInfo!!.metaData = Bundle().apply { putString(DataModule.SERVER_URL_META_DATA, standIn.baseUrl()) }
        ZohoSalesIQ.init(application, "standin-app-key", "standin-access-key")
        waitFor { LiveChatUtil.getScreenName() != null }
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    private fun login(auth: com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth): SalesIQResult<Unit> {
        var result: SalesIQResult<Unit>? = null
        ZohoSalesIQ.login(auth) { result = it }
        waitFor { result != null }
        return result!!
    }

    @Test
    fun initLoadsTheAppSettings() {
        assertEquals("standin", LiveChatUtil.getScreenName())
    }

    @Test
    fun visitorLogsInAndOut() {
        val repository = AuthenticationRepository.getInstance(application)
        val result = login(SalesIQUser("visitor-42").apply { token = "login-token-1" })
        assertTrue(result.isSuccess)
        assertTrue(GetIsUserLoggedInUseCase(repository)().data!!)
        assertEquals("visitor-42", (GetSalesIQAuthUseCase(repository)().data as SalesIQUser).uniqueVisitorId)

        var loggedOut: SalesIQResult<Unit>? = null
        ZohoSalesIQ.logout { loggedOut = it }
        waitFor { loggedOut != null }
        assertFalse(GetIsUserLoggedInUseCase(repository)().data!!)
        assertNull(GetStoredRefreshTokenUseCase(repository)().data)
        assertNull(GetSalesIQAuthUseCase(repository)().data)
    }

    @Test
    fun refusedTokenFailsAndStoresNothing() {
        val repository = AuthenticationRepository.getInstance(application)
        runBlocking { com.zoho.livechat.android.modules.jwt.domain.usecases.ClearSalesIQAuthDataUseCase(repository)() }
        val result = login(SalesIQGuestUser().apply { token = "forged" })
        assertFalse(result.isSuccess)
        assertEquals(result.error!!.message, 401, result.error!!.code)
        assertNull(GetStoredRefreshTokenUseCase(repository)().data)
        assertNull(GetSalesIQAuthUseCase(repository)().data)
    }

    @Test
    fun pageTriggerStartsABotChatWithItsFirstMessage() {
        val result = runBlocking {
            InitiateTriggerUseCase(UTSRepository.getInstance(application))(botId = "bot-1", acknowledgementKey = "ack-1")
        }
        assertTrue(result.error?.message, result.isSuccess)
        val chat = JsonParser.parseString(
            HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI(standIn.baseUrl() + "operator/conversations/" + result.data)).build(),
                HttpResponse.BodyHandlers.ofString()
            ).body()
        ).asJsonObject.getAsJsonObject("data")
        assertTrue(chat.toString(), chat.toString().contains("Hello! How can I help you today?"))
    }

    companion object {
        val standIn: ChatServiceStandIn by lazy { ChatServiceStandIn.start(0) }
    }
}
