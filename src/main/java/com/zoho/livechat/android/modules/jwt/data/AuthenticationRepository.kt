/*
 * Exchanges the visitor's token for access and refresh tokens at the chat service and keeps them,
 * with who the visitor is, in the common preferences. authenticate needs the app's settings loaded
 * for the screen name, and it skips the network when a validation-only call finds an unexpired
 * access token. setAuth and getAuth store and rebuild the SalesIQAuth as a type flag, a visitor id
 * and a token. logout clears those three keys and clearAuthData clears the three token keys, so a
 * full sign-out needs both. getInstance keeps one instance per process.
 */
package com.zoho.livechat.android.modules.jwt.data

import android.app.Application
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.remote.responses.toError
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.models.SalesIQGuestUser
import com.zoho.livechat.android.modules.common.ui.models.SalesIQUser
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.jwt.data.remote.services.AuthenticationApiService
import com.zoho.livechat.android.modules.jwt.domain.entities.AuthenticationType
import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth
import com.zoho.livechat.android.modules.jwt.domain.repositories.BaseAuthenticationRepository
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Checks the visitor's token at the chat service and keeps the visitor and the tokens it gives in
 * the preferences.
 */
internal class AuthenticationRepository private constructor(application: Application) : BaseAuthenticationRepository {
    private val preferences = CommonPreferencesRepository.getInstance(application)

    /**
     * Created on first use, so the Retrofit instance is only needed once a call is made.
     */
    private val authenticationApiService: AuthenticationApiService by lazy {
        DataModule.getRetrofitInstance().create(AuthenticationApiService::class.java)
    }

    /**
     * A missing key reads as null; only the result's data is used, and any error it carries is
     * dropped.
     */
    private fun get(key: PreferenceKey): String? = preferences.getString(key, null).data

    /**
     * Writing null is how logout and clearAuthData clear keys.
     */
    private fun put(key: PreferenceKey, value: String?) {
        preferences.putString(key, value, true)
    }

    override suspend fun authenticate(salesIQAuth: SalesIQAuth, authenticationType: AuthenticationType): SalesIQResult<Unit> {
        // A call that only needs a valid token goes to the service only when the stored one has expired.
        if (authenticationType == AuthenticationType.ApiCallValidation && isAccessTokenValid().data == true) {
            return SalesIQResult.success(Unit)
        }
        val screenName = LiveChatUtil.getScreenName()
            ?: return SalesIQResult.failure(SalesIQResult.Error(null, "The app's settings are not loaded", null))
        // A user supplies their own visitor id; a guest or any other SalesIQAuth uses the
        // anonymous visitor id.
        val uvid = (salesIQAuth as? SalesIQUser)?.uniqueVisitorId ?: LiveChatUtil.getAnnonID()
        return try {
            val response = authenticationApiService.authenticate(screenName, uvid, mapOf("token" to salesIQAuth.token))
            val tokens = response.body()?.data
            // A successful status without an access token still counts as a failure.
            if (response.isSuccessful && tokens?.accessToken != null) {
                put(PreferenceKey.AccessToken, tokens.accessToken)
                put(PreferenceKey.RefreshToken, tokens.refreshToken)
                // Expiry is stored in epoch millis: expires_in 3600 at time T stores T +
                // 3,600,000. A missing expires_in stores T, which isAccessTokenValid treats as
                // already expired.
                put(PreferenceKey.AccessTokenExpiryTime, (System.currentTimeMillis() + (tokens.expiresIn ?: 0L) * 1000).toString())
                SalesIQResult.success(Unit)
            } else {
                // The error body's code and message win; without a parsable body the HTTP status
                // code becomes the code.
                val error = response.errorBody()?.toError(DataModule.getGson())
                SalesIQResult.failure(SalesIQResult.Error(error?.code ?: response.code(), error?.message, null))
            }
        } catch (exception: Exception) {
            // Network and parsing exceptions become a failure that carries the exception.
            SalesIQResult.failure(SalesIQResult.Error(null, exception.message, exception))
        }
    }

    override fun setAuth(salesIQAuth: SalesIQAuth): SalesIQResult<Unit> {
        put(PreferenceKey.AuthType, if (salesIQAuth is SalesIQUser) USER else GUEST)
        put(PreferenceKey.AuthUniqueVisitorId, (salesIQAuth as? SalesIQUser)?.uniqueVisitorId)
        put(PreferenceKey.AuthToken, salesIQAuth.token)
        return SalesIQResult.success(Unit)
    }

    override fun getAuth(): SalesIQResult<SalesIQAuth?> {
        // An unknown or missing type, as after logout, yields null, and then no token is set.
        val auth = when (get(PreferenceKey.AuthType)) {
            USER -> SalesIQUser(get(PreferenceKey.AuthUniqueVisitorId).orEmpty())
            GUEST -> SalesIQGuestUser()
            else -> null
        }
        // A stored user with no id gets an empty id, and a missing token becomes an empty token.
        auth?.token = get(PreferenceKey.AuthToken).orEmpty()
        return SalesIQResult.success(auth)
    }

    override fun getStoredRefreshToken(): SalesIQResult<String?> = SalesIQResult.success(get(PreferenceKey.RefreshToken))

    override fun isAccessTokenValid(): SalesIQResult<Boolean> {
        val expiryTime = get(PreferenceKey.AccessTokenExpiryTime)?.toLongOrNull() ?: 0L
        // A missing or unparsable expiry counts as 0, so the token is then invalid.
        return SalesIQResult.success(get(PreferenceKey.AccessToken) != null && expiryTime > System.currentTimeMillis())
    }

    override fun isRefreshTokenExists(): SalesIQResult<Boolean> = SalesIQResult.success(get(PreferenceKey.RefreshToken) != null)

    /** Forgets who the visitor is; the tokens go with [clearAuthData]. */
    override suspend fun logout(): SalesIQResult<Unit> {
        put(PreferenceKey.AuthType, null)
        put(PreferenceKey.AuthUniqueVisitorId, null)
        put(PreferenceKey.AuthToken, null)
        return SalesIQResult.success(Unit)
    }

    /**
     * Needs both the user type and an access token, so a guest, or a user before authenticate
     * succeeds, is not logged in.
     */
    override fun isUserLoggedIn(): SalesIQResult<Boolean> =
        SalesIQResult.success(get(PreferenceKey.AuthType) == USER && get(PreferenceKey.AccessToken) != null)

    override suspend fun clearAuthData(): SalesIQResult<Unit> {
        put(PreferenceKey.AccessToken, null)
        put(PreferenceKey.RefreshToken, null)
        put(PreferenceKey.AccessTokenExpiryTime, null)
        return SalesIQResult.success(Unit)
    }

    companion object {
        private const val USER = "user"
        private const val GUEST = "guest"

        @Volatile
        private var instance: AuthenticationRepository? = null

        /**
         * Double-checked locking: the volatile field is read without a lock, and only the first
         * caller inside the lock constructs the repository.
         */
        @JvmStatic
        fun getInstance(application: Application): AuthenticationRepository =
            instance ?: synchronized(this) { instance ?: AuthenticationRepository(application).also { instance = it } }
    }
}
