/*
 * A suspending use case that forwards to the repository's clearAuthData and returns its result as
 * is. It holds no state of its own.
 */
package com.zoho.livechat.android.modules.jwt.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.jwt.domain.repositories.BaseAuthenticationRepository

internal class ClearSalesIQAuthDataUseCase(
    private val authenticationRepository: BaseAuthenticationRepository
) {
    internal suspend operator fun invoke(): SalesIQResult<Unit> {
        return authenticationRepository.clearAuthData()
    }
}
