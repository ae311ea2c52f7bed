package com.zoho.livechat.android

import com.google.gson.JsonParser
import com.zoho.livechat.android.modules.common.ui.models.SalesIQGuestUser
import com.zoho.livechat.android.modules.common.ui.models.SalesIQUser
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.jwt.data.AuthenticationRepository
import com.zoho.livechat.android.modules.jwt.domain.usecases.GetIsUserLoggedInUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.GetSalesIQAuthUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.GetStoredRefreshTokenUseCase
import com.zoho.livechat.android.modules.uts.data.UTSRepository
import com.zoho.livechat.android.modules.uts.domain.usecases.InitiateTriggerUseCase
import com.zoho.livechat.android.utils.DepartmentsUtil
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
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** The library's start, visitor login and page triggers against the chat service stand-in, started in-process on a free loopback port. */
@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {
    /**
     * The application Robolectric builds for each test; the library's singletons are fetched with
     * it.
     */
    private val application = RuntimeEnvironment.getApplication()
    private val standIn = LibraryHost.standIn

    /**
     * A new visitor and no app settings before each test; returns once this start's settings load
     * has given a screen name.
     */
    @Before
    fun startLibraryAgainstTheStandIn() = LibraryHost.start(application)

    private fun waitFor(condition: () -> Boolean) = LibraryHost.waitFor(condition)

    /**
     * Blocks until login calls back: waitFor keeps the main looper running until the callback has
     * set result, and fails after 40 seconds.
     */
    private fun login(auth: com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth): SalesIQResult<Unit> {
        var result: SalesIQResult<Unit>? = null
        ZohoSalesIQ.login(auth) { result = it }
        waitFor { result != null }
        // Not null here, since waitFor asserted the condition before returning.
        return result!!
    }

    @Test
    fun initLoadsTheAppSettings() {
        assertEquals("standin", LiveChatUtil.getScreenName())
        assertEquals(listOf("Sales", "Support"), DepartmentsUtil.getValidDepartments(true, null, null).map { it.name })
    }

    @Test
    fun visitorLogsInAndOut() {
        val repository = AuthenticationRepository.getInstance(application)
        val result = login(SalesIQUser("visitor-42").apply { token = "login-token-1" })
        assertTrue(result.isSuccess)
        assertTrue(GetIsUserLoggedInUseCase(repository)().data!!)
        assertEquals("visitor-42", (GetSalesIQAuthUseCase(repository)().data as SalesIQUser).uniqueVisitorId)

        // Logout calls back just as login does, so the test waits on the looper for it.
        var loggedOut: SalesIQResult<Unit>? = null
        ZohoSalesIQ.logout { loggedOut = it }
        waitFor { loggedOut != null }
        // Logging out must clear all three: the logged-in flag, the refresh token and the stored
        // auth.
        assertFalse(GetIsUserLoggedInUseCase(repository)().data!!)
        assertNull(GetStoredRefreshTokenUseCase(repository)().data)
        assertNull(GetSalesIQAuthUseCase(repository)().data)
    }

    @Test
    fun refusedTokenFailsAndStoresNothing() {
        val repository = AuthenticationRepository.getInstance(application)
        // A login of an earlier test would still be stored, which would make the null checks below
        // pass or fail for the wrong reason.
        runBlocking { com.zoho.livechat.android.modules.jwt.domain.usecases.ClearSalesIQAuthDataUseCase(repository)() }
        val result = login(SalesIQGuestUser().apply { token = "forged" })
        assertFalse(result.isSuccess)
        // The server's message is the failure text, so a wrong code shows why.
        assertEquals(result.error!!.message, 401, result.error!!.code)
        assertNull(GetStoredRefreshTokenUseCase(repository)().data)
        assertNull(GetSalesIQAuthUseCase(repository)().data)
    }

    @Test
    fun pageTriggerStartsABotChatWithItsFirstMessage() {
        // The use case is a suspend function; runBlocking waits for its result.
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
        // The bot's first message must already be part of the conversation the trigger started.
        assertTrue(chat.toString(), chat.toString().contains("Hello! How can I help you today?"))
    }
}
