/*
 * Declares the auth store that every use case in this module hands its work to, each operation
 * answering with a SalesIQResult. The network-facing operations authenticate, logout and
 * clearAuthData suspend, while the reads and setAuth are synchronous.
 */
package com.zoho.livechat.android.modules.jwt.domain.repositories

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.jwt.domain.entities.AuthenticationType
import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth

internal interface BaseAuthenticationRepository {
    /**
     * The type argument tells the implementation which kind of request this is. Success carries no
     * value, so callers read only the result's outcome.
     */
    suspend fun authenticate(
        salesIQAuth: SalesIQAuth,
        authenticationType: AuthenticationType
    ): SalesIQResult<Unit>

    fun setAuth(salesIQAuth: SalesIQAuth): SalesIQResult<Unit>
    fun getAuth(): SalesIQResult<SalesIQAuth?>
    fun getStoredRefreshToken(): SalesIQResult<String?>
    fun isAccessTokenValid(): SalesIQResult<Boolean>
    fun isRefreshTokenExists(): SalesIQResult<Boolean>
    suspend fun logout(): SalesIQResult<Unit>
    fun isUserLoggedIn(): SalesIQResult<Boolean>
    suspend fun clearAuthData(): SalesIQResult<Unit>
}
