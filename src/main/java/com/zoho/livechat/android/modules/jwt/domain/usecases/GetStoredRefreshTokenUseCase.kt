/*
 * Hands back the repository's stored refresh token as a SalesIQResult whose value may be null. It
 * is synchronous and adds no logic of its own.
 */
package com.zoho.livechat.android.modules.jwt.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.jwt.domain.repositories.BaseAuthenticationRepository

internal class GetStoredRefreshTokenUseCase(
    private val authenticationRepository: BaseAuthenticationRepository
) {
    internal operator fun invoke(): SalesIQResult<String?> {
        return authenticationRepository.getStoredRefreshToken()
    }
}
