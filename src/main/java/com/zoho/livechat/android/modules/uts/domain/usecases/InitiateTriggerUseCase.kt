package com.zoho.livechat.android.modules.uts.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.uts.data.repository.BaseUTSRepository

/**
 * Represents the use case for initiating a trigger.
 *
 * This class is a part of the domain layer and delegates the work to the repository,
 * keeping the presentation layer decoupled from the data layer.
 *
 * @param utsRepository The repository that performs the trigger action.
 */
internal class InitiateTriggerUseCase(
    private val utsRepository: BaseUTSRepository
) {
    /**
     * Executes the use case to initiate a trigger.
     *
     * @param botId The bot associated with the trigger, if any.
     * @param acknowledgementKey The key used to match the trigger acknowledgement.
     * @param addConversationOnlyIfOneDepartmentPresent Whether a conversation should be added only when a single department is present.
     * @return A [SalesIQResult] object which indicates the state of the operation.
     */
    suspend operator fun invoke(
        botId: String? = null,
        acknowledgementKey: String?,
        addConversationOnlyIfOneDepartmentPresent: Boolean = false
    ) = utsRepository.initiateTrigger(botId, acknowledgementKey, addConversationOnlyIfOneDepartmentPresent)
}
