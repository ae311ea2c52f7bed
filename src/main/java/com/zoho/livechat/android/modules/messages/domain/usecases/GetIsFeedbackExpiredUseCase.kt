package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The check of whether a chat's feedback card has expired: (checkThresholdTime, chatId) -> expired.
 */
internal class GetIsFeedbackExpiredUseCase(
    private val messagesRepository: MessagesRepository
) {
    internal operator fun invoke(): SalesIQResult<(Boolean, String) -> Boolean> =
        SalesIQResult.success(messagesRepository::isFeedbackExpired)
}
