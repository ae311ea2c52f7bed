package com.zoho.salesiqembed

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.drawable.Drawable
import com.zoho.commons.LauncherProperties
import com.zoho.livechat.android.R
import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.api.GetAppStatus
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.constants.SalesIQConstants
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.listeners.ChatUIListener
import com.zoho.livechat.android.listeners.SalesIQListener
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.modules.common.ui.result.callbacks.ZohoSalesIQResultCallback
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult
import com.zoho.livechat.android.modules.conversations.ui.ChatByAnyIdLookup
import com.zoho.livechat.android.modules.conversations.ui.ConversationCallbackNotifier
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.conversations.ui.StartChatCallbacksProvider
import com.zoho.livechat.android.modules.conversations.ui.StartChatValidation
import com.zoho.livechat.android.modules.jwt.data.AuthenticationRepository
import com.zoho.livechat.android.modules.jwt.domain.entities.AuthenticationType
import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth
import com.zoho.livechat.android.modules.jwt.domain.usecases.AuthenticateIfNeededUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.ClearSalesIQAuthDataUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.LogOutUseCase
import com.zoho.livechat.android.modules.jwt.domain.usecases.SetSalesIQAuthUseCase
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.android.tracking.UTSUtil
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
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

    @Volatile
    private var listener: SalesIQListener? = null

    private val authenticationRepository
        get() = AuthenticationRepository.getInstance(MobilistenInitProvider.application()!!)

    @JvmStatic
    fun init(application: Application, appKey: String, accessKey: String) {
        MobilistenInitProvider.setApplication(application)
        this.appKey = appKey
        this.accessKey = accessKey
        GetAppStatus(appKey).start()
    }

    @JvmStatic
    fun getApplicationManager(): SalesIQApplicationManager? = MobilistenInitProvider.applicationManager

    @JvmStatic
    fun setListener(listener: SalesIQListener?) {
        this.listener = listener
    }

    @JvmStatic
    fun getListener(): SalesIQListener? = listener

    /** The theme of the library's screens and launcher. */
    @JvmStatic
    fun getStyleForCurrentThemeMode(): Int = R.style.Theme_Siq

    object Chat {
        @Volatile
        private var title: String? = null

        /** The chat screen's title; without one the screen shows the attender's name or its default title. */
        @JvmStatic
        fun setTitle(title: String?) {
            this.title = title
        }

        @JvmStatic
        fun getTitle(): String? = title

        /**
         * Starts a chat with the question, on the chat screen, when a chat may start now; the
         * callback hears the started chat, or why it could not start.
         */
        @JvmStatic
        fun start(question: String, callback: ZohoSalesIQResultCallback<VisitorChat>) {
            MobilistenCoroutine.applicationMainScope.launch {
                StartChatValidation(false, Chats.isMultipleChatRestricted(), true) { validation ->
                    if (validation.data != true) {
                        callback.onComplete(SalesIQResult.failure(SalesIQError.DynamicError(SalesIQConstants.Error.Codes.CHAT_START_NOT_ALLOWED.code, "A chat cannot be started now")))
                        return@StartChatValidation
                    }
                    val acknowledgementKey = UUID.randomUUID().toString()
                    StartChatCallbacksProvider()[acknowledgementKey] = callback
                    ConversationsHelper.startChatAcknowledgementId = acknowledgementKey
                    val context = SalesIQApplicationManager.getCurrentActivity() ?: MobilistenInitProvider.application() ?: return@StartChatValidation
                    context.startActivity(
                        Intent(context, ChatActivity::class.java)
                            .putExtra("acknowledgement_key", acknowledgementKey)
                            .putExtra("question", question)
                            .putExtra("is_from_start_chat", true)
                            .apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                    )
                }.run()
            }
        }

        /** Looks a chat up by any of its ids; an unknown id gives InvalidConversationId. */
        @JvmStatic
        fun get(chatId: String, callback: ZohoSalesIQResultCallback<VisitorChat>) {
            MobilistenCoroutine.applicationScope.launch {
                val chat = ChatByAnyIdLookup(chatId).lookup()
                val notifier = ConversationCallbackNotifier(chat, callback, chat?.let { LiveChatUtil.getVisitorChatObject(it) })
                withContext(Dispatchers.Main) { notifier.run() }
            }
        }

        /** Opens the chat screen: the conversation still open, or an empty chat ready for the first message. */
        @JvmStatic
        fun show() {
            val activity = SalesIQApplicationManager.getCurrentActivity()
            if (activity != null) {
                LiveChatUtil.openChat(activity, false, true, UTSUtil.shouldWaitForWidgetInteractionTrigger(), false)
            } else {
                val application = MobilistenInitProvider.application() ?: return
                application.startActivity(
                    Intent(application, ChatActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }

        /** The host app's listener, told when the chat screen comes to the front. */
        @JvmStatic
        fun setListener(listener: ChatUIListener?) = DeviceConfig.setChatUIListener(listener)
    }

    object Chats {
        /** Whether the app's settings allow only one open chat at a time. */
        @JvmStatic
        fun isMultipleChatRestricted(): Boolean = LiveChatUtil.isMultipleChatRestricted()
    }

    object Launcher {
        enum class VisibilityMode {
            ALWAYS,
            NEVER,
            WHEN_ACTIVE_CHAT
        }

        /** Shows the floating launcher on the host's activities: always, never, or while a chat is open. */
        @JvmStatic
        fun show(mode: VisibilityMode) = LauncherUtil.showLauncher(mode)

        /** For a launcher of the host's own: the library tells the listener when to show it. */
        @JvmStatic
        fun setVisibilityModeToCustomLauncher(mode: VisibilityMode) = LauncherUtil.setVisibilityModeToCustomLauncher(mode)

        @JvmStatic
        fun enableDragToDismiss(enabled: Boolean) = LauncherUtil.enableDragDismissing(enabled)

        /** How long a press must last, in milliseconds, before the launcher can be dragged. */
        @JvmStatic
        fun setMinimumPressDuration(duration: Long) = LauncherUtil.setMinimumPressDuration(duration)

        @JvmStatic
        fun setIcon(icon: Drawable?) = LauncherUtil.setLauncherIcon(icon)

        @JvmStatic
        fun setProperties(launcherProperties: LauncherProperties) = LauncherUtil.applyLauncherProperties(launcherProperties)
    }

    object Tracking {
        /** The title of the host's page that the visitor is on: the activity's title, else its class name. */
        @JvmStatic
        fun getPageTitle(activity: Activity?): String? =
            activity?.title?.toString()?.takeIf { it.isNotEmpty() } ?: activity?.javaClass?.simpleName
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
