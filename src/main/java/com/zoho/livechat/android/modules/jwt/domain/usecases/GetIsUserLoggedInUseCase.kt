/*
 * Passes the repository's isUserLoggedIn result straight back. It is synchronous, unlike logout,
 * so callers need no coroutine to check login state.
 */
package com.zoho.livechat.android.modules.jwt.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.jwt.domain.repositories.BaseAuthenticationRepository

internal class GetIsUserLoggedInUseCase(
    private val authenticationRepository: BaseAuthenticationRepository
) {
    internal operator fun invoke(): SalesIQResult<Boolean> {
        return authenticationRepository.isUserLoggedIn()
    }
}
