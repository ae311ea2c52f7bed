/*
 * A suspending use case that calls the repository's logout and returns its result. Any work done
 * on logout lives in the repository.
 */
package com.zoho.livechat.android.modules.jwt.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.jwt.domain.repositories.BaseAuthenticationRepository

internal class LogOutUseCase(
    private val authenticationRepository: BaseAuthenticationRepository
) {
    internal suspend operator fun invoke(): SalesIQResult<Unit> {
        return authenticationRepository.logout()
    }
}
