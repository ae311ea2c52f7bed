package com.zoho.salesiqembed

import android.app.Application
import com.zoho.livechat.android.api.GetAppStatus
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.jwt.data.AuthenticationRepository
import com.zoho.livechat.android.modules.jwt.domain.entities.AuthenticationType
import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth
import com.zoho.livechat.android.modules.jwt.domain.usecases.AuthenticateIfNeededUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.ClearSalesIQAuthDataUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.LogOutUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.SetSalesIQAuthUseCase
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.launch
import com.zoho.livechat.android.modules.common.result.SalesIQResult as InternalResult

/**
 * The library's public facade, called by the host app.
 */
object ZohoSalesIQ {
    @Volatile
    internal var appKey: String? = null
        private set

    @Volatile
    internal var accessKey: String? = null
        private set

    private val authenticationRepository
        get() = AuthenticationRepository.getInstance(MobilistenInitProvider.application()!!)

    @JvmStatic
    fun init(application: Application, appKey: String, accessKey: String) {
        MobilistenInitProvider.setApplication(application)
        this.appKey = appKey
        this.accessKey = accessKey
        GetAppStatus(appKey).start()
    }

    /**
     * Logs the visitor in with a [com.zoho.livechat.android.modules.common.ui.models.SalesIQUser]
     * (or as a guest with a SalesIQGuestUser): the chat service checks the auth's token first.
     */
    @JvmStatic
    @JvmOverloads
    fun login(salesIQAuth: SalesIQAuth, callback: ZohoSalesIQResultCallback<Unit>? = null) {
        MobilistenCoroutine.applicationScope.launch {
            var result = AuthenticateIfNeededUseCase(authenticationRepository)(salesIQAuth, AuthenticationType.Initialisation)
            if (result.isSuccess) result = SetSalesIQAuthUseCase(authenticationRepository)(salesIQAuth)
            notify(callback, result)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun logout(callback: ZohoSalesIQResultCallback<Unit>? = null) {
        MobilistenCoroutine.applicationScope.launch {
            var result = LogOutUseCase(authenticationRepository)()
            if (result.isSuccess) result = ClearSalesIQAuthDataUseCase(authenticationRepository)()
            notify(callback, result)
        }
    }

    private fun notify(callback: ZohoSalesIQResultCallback<Unit>?, result: InternalResult<Unit>) {
        val publicResult = if (result.isSuccess) {
            SalesIQResult.success(Unit)
        } else {
            SalesIQResult.failure(SalesIQError.DynamicError(result.error?.code ?: -1, result.error?.message))
        }
        MobilistenCoroutine.applicationMainScope.launch { callback?.onComplete(publicResult) }
    }
}
