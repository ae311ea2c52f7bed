/*
 * Passes a caller-supplied auth object to the repository's setAuth synchronously and returns its
 * result. The object goes through unchanged, so any storing or checking happens in the repository.
 */
package com.zoho.livechat.android.modules.jwt.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth
import com.zoho.livechat.android.modules.jwt.domain.repositories.BaseAuthenticationRepository

internal class SetSalesIQAuthUseCase(
    private val authenticationRepository: BaseAuthenticationRepository
) {
    internal operator fun invoke(salesIQAuth: SalesIQAuth): SalesIQResult<Unit> {
        return authenticationRepository.setAuth(salesIQAuth)
    }
}
