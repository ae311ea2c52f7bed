/*
 * Returns the repository's current auth object unchanged. The success value is nullable, so
 * callers must handle the case where no auth object is held.
 */
package com.zoho.livechat.android.modules.jwt.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth
import com.zoho.livechat.android.modules.jwt.domain.repositories.BaseAuthenticationRepository

internal class GetSalesIQAuthUseCase(
    private val authenticationRepository: BaseAuthenticationRepository
) {
    internal operator fun invoke(): SalesIQResult<SalesIQAuth?> {
        return authenticationRepository.getAuth()
    }
}
