/*
 * Fires a page trigger for the screen from LiveChatUtil.getScreenName() and the id from
 * LiveChatUtil.getAnnonID(), sending the bot id, acknowledgement key and one-department flag as a
 * map. It turns the reply into a SalesIQResult: on success, its data as a string; on failure, the
 * error's code and message, falling back to the status code and the exception's message.
 * getInstance builds one shared instance lazily.
 */
package com.zoho.livechat.android.modules.uts.data

import android.app.Application
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.uts.data.remote.UTSRemoteDataSource
import com.zoho.livechat.android.modules.uts.data.repository.BaseUTSRepository
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Fires page triggers at the chat service for this app's screen and visitor.
 */
internal class UTSRepository(
    private val utsRemoteDataSource: UTSRemoteDataSource = UTSRemoteDataSource()
) : BaseUTSRepository {

    override suspend fun initiateTrigger(
        botId: String?,
        acknowledgementKey: String?,
        addConversationOnlyIfOneDepartmentPresent: Boolean
    ): SalesIQResult<String> {
        val response = utsRemoteDataSource.initiateTrigger(
            LiveChatUtil.getScreenName(),
            LiveChatUtil.getAnnonID(),
            mapOf(
                "bot_id" to botId,
                "acknowledgement_key" to acknowledgementKey,
                "add_conversation_only_if_one_department_present" to addConversationOnlyIfOneDepartmentPresent
            )
        )
        return if (response.isSuccess) {
            // A null data gives a null string, not the text "null", because toString is reached
            // through a safe call.
            SalesIQResult.success(response.data?.toString())
        } else {
            SalesIQResult.failure(
                SalesIQResult.Error(
                    response.error?.code ?: response.statusCode,
                    response.error?.message ?: response.exception?.message,
                    response.exception
                )
            )
        }
    }

    companion object {
        /**
         * Volatile lets threads outside the synchronized block see the instance written inside it,
         * so only one repository is built.
         */
        @Volatile
        private var instance: UTSRepository? = null

        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun getInstance(application: Application): UTSRepository =
            instance ?: synchronized(this) { instance ?: UTSRepository().also { instance = it } }
    }
}
