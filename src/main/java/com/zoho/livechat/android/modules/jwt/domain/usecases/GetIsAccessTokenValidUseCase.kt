/*
 * A non-suspending use case that returns the repository's isAccessTokenValid result directly, so
 * it can be called outside a coroutine. It adds no logic of its own.
 */
package com.zoho.livechat.android.modules.jwt.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.jwt.domain.repositories.BaseAuthenticationRepository

internal class GetIsAccessTokenValidUseCase(
    private val authenticationRepository: BaseAuthenticationRepository
) {
    internal operator fun invoke(): SalesIQResult<Boolean> {
        return authenticationRepository.isAccessTokenValid()
    }
}
