/*
 * Exposes the repository's authenticate as a suspending use case, passing both arguments straight
 * through and returning its result unchanged.
 */
package com.zoho.livechat.android.modules.jwt.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.jwt.domain.entities.AuthenticationType
import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth
import com.zoho.livechat.android.modules.jwt.domain.repositories.BaseAuthenticationRepository

internal class AuthenticateIfNeededUseCase(
    private val authenticationRepository: BaseAuthenticationRepository
) {
    internal suspend operator fun invoke(
        salesIQAuth: SalesIQAuth,
        authenticationType: AuthenticationType
    ): SalesIQResult<Unit> {
        // This class makes no check of its own before calling the repository, despite its name.
        return authenticationRepository.authenticate(salesIQAuth, authenticationType)
    }
}
