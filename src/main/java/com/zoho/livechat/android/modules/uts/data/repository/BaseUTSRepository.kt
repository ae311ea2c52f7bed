package com.zoho.livechat.android.modules.uts.data.repository

import com.zoho.livechat.android.modules.common.result.SalesIQResult

/**
 * Defines the contract for the UTS repository.
 *
 * It decouples the domain layer from the specific data source implementation.
 */
internal interface BaseUTSRepository {
    /**
     * Initiates a trigger.
     *
     * @param botId The bot associated with the trigger, if any.
     * @param acknowledgementKey The key used to match the trigger acknowledgement.
     * @param addConversationOnlyIfOneDepartmentPresent Whether a conversation should be added only when a single department is present.
     * @return A [SalesIQResult] object which, on success, wraps a [String].
     */
    suspend fun initiateTrigger(
        botId: String?,
        acknowledgementKey: String?,
        addConversationOnlyIfOneDepartmentPresent: Boolean
    ): SalesIQResult<String>
}
