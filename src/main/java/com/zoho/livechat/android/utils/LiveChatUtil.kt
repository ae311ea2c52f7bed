package com.zoho.livechat.android.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.graphics.drawable.Drawable
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.api.GetAppStatus
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.models.SalesIQForm
import com.zoho.livechat.android.models.SalesIQFormMessage
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.salesiqembed.ktx.changeDrawableColor
import com.zoho.salesiqembed.ktx.unEscapeHtml
import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract.ChatConversation
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.salesiqembed.ZohoSalesIQ
import java.util.UUID

object LiveChatUtil {
    private const val TAG = "LiveChat"

    private val preferences
        get() = CommonPreferencesRepository.getInstance(MobilistenInitProvider.application()!!)

    @JvmStatic
    fun log(message: String?) {
        Log.d(TAG, message.toString())
        RequestLogUtil.keep(message.toString())
    }

    @JvmStatic
    fun log(throwable: Throwable?) {
        Log.e(TAG, throwable?.message, throwable)
    }

    @JvmStatic
    fun getAppID(): String? = ZohoSalesIQ.appKey

    /** The anonymous visitor id of this install: made once, then kept; it starts with "$", the mark of the visitor's own sender id. */
    @JvmStatic
    @Synchronized
    fun getAnnonID(): String =
        preferences.getString(PreferenceKey.AnnonId, null).data
            ?: ("$" + UUID.randomUUID()).also { preferences.putString(PreferenceKey.AnnonId, it, true) }

    /** The app's settings as the chat service last gave them, or null before the first load. */
    private fun getAppStatus(): JsonObject? =
        preferences.getString(PreferenceKey.AppStatus, null).data?.let {
            DataModule.getGson().fromJson(it, JsonObject::class.java)
        }

    @JvmStatic
    fun getScreenName(): String? = getAppStatus()?.get("screen_name")?.asString

    private fun getSetting(name: String): Boolean? =
        getAppStatus()?.get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean

    @JvmStatic
    fun isMultipleChatRestricted(): Boolean = getSetting("restrict_multiple_chats") == true

    /** The app is enabled at the chat service: false only when its settings say so. */
    @JvmStatic
    fun isAppEnabled(): Boolean = getSetting("app_enabled") != false

    @JvmStatic
    fun isChatEnabled(): Boolean = getSetting("chat_enabled") != false

    /** Whether the app's settings allow the library on this platform. */
    @JvmStatic
    fun isEmbedAllowed(): Boolean = getSetting("embed_allowed") != false

    /** Whether this version of the library is still served by the chat service. */
    @JvmStatic
    fun isSupportedVersion(): Boolean = getSetting("supported_version") != false

    /** Whether an operator is online to take a chat. */
    @JvmStatic
    fun isOnline(): Boolean = getSetting("online") == true

    private fun isWithinBusinessHours(): Boolean =
        getAppStatus()?.getAsJsonObject("business_hours")?.get("open")?.asBoolean != false

    /** The settings hide the library outside business hours and when no operator is online. */
    @JvmStatic
    fun isSDKDisabledWithOutsideBusinessHoursAndOffline(): Boolean =
        getSetting("hide_when_offline") == true && !isOnline() && !isWithinBusinessHours()

    /** Whether the app's settings show the launcher even when the host has not asked for it. */
    @JvmStatic
    fun canShowLauncher(): Boolean = getSetting("show_launcher") == true

    @JvmStatic
    fun getLanguage(): String? = getAppStatus()?.get("language")?.takeIf { it.isJsonPrimitive }?.asString

    @JvmStatic
    fun getBots(): List<JsonObject> =
        getAppStatus()?.getAsJsonArray("bots")?.mapNotNull { it.takeIf { bot -> bot.isJsonObject }?.asJsonObject }.orEmpty()

    /** The conversation of this local chat id. */
    @JvmStatic
    fun getChat(chatId: String?): SalesIQChat? =
        chatId?.let { CursorUtility.getConversations(ChatConversation.CHATID, it).firstOrNull() }

    /** The conversation of this local key (its acknowledgement key). */
    @JvmStatic
    fun getChatFromConvID(conversationId: String?): SalesIQChat? =
        conversationId?.let { CursorUtility.getConversations(ChatConversation.CONVID, it).firstOrNull() }

    /** The conversation known by this id, whichever of its ids it is. */
    @JvmStatic
    fun getChatWithAnyId(id: String?): SalesIQChat? = getChat(id) ?: getChatFromConvID(id)
        ?: id?.let { CursorUtility.getConversations(ChatConversation.VISITORID, it).firstOrNull() }

    /** The chat ids of the conversations that have not ended. */
    @JvmStatic
    fun getAllOpenChatIds(): List<String> =
        CursorUtility.getConversations().filter { it.status != 3 && it.status != 4 }.mapNotNull { it.chid }

    /**
     * Opens the chat screen: the conversation still open, unless a new chat is asked for, or an
     * empty chat ready for the first message; with isTriggeredChat the chat waits for the bot that
     * the widget interaction starts, and when no chat is open the chat screen triggers that bot under a new key.
     */
    @JvmStatic
    fun openChat(activity: Activity?, startNewChat: Boolean, resumeOpenChat: Boolean, isTriggeredChat: Boolean, isWidgetInteraction: Boolean) {
        activity ?: return
        val intent = Intent(activity, ChatActivity::class.java)
        if (resumeOpenChat && !startNewChat) {
            getAllOpenChatIds().firstOrNull()?.let { intent.putExtra("chid", it) }
        }
        if (isTriggeredChat && getAllOpenChatIds().isEmpty()) {
            intent.putExtra("initiate_trigger_api", true)
            intent.putExtra("acknowledgement_key", UUID.randomUUID().toString())
        }
        intent.putExtra("is_triggered_chat", isTriggeredChat)
        intent.putExtra("is_widget_interaction", isWidgetInteraction)
        activity.startActivity(intent)
    }

    /** The conversation as the host app sees it. */
    @JvmStatic
    fun getVisitorChatObject(chat: SalesIQChat): VisitorChat = VisitorChat(
        chat.chid, chat.visitorid, chat.question, chat.departmentName, chat.status, chat.attenderName,
        chat.attenderid, chat.attenderEmail, chat.isBotAttender, chat.queuePosition, chat.lastmsgtime
    )

    /**
     * Tells of a chat event (for example "CHAT_MISSED"). No host chat listener exists yet, so the
     * event is logged.
     */
    @JvmStatic
    fun triggerChatListener(event: String, chat: SalesIQChat?) {
        log("$event ${chat?.chid}")
    }

    // ---- the chat the screen shows

    @Volatile
    private var currentChatId: String? = null

    @Volatile
    private var currentChatPkid: Long? = null

    /** This process's session id, sent with typing previews. */
    private val sessionId: String by lazy { UUID.randomUUID().toString() }

    /** The chat id of the chat the chat screen shows ("temp_chid" before the chat is started). */
    @JvmStatic
    fun setCurrentChatID(chatId: String?) {
        currentChatId = chatId
    }

    @JvmStatic
    fun setCurrentChatPKID(pkid: Long?) {
        currentChatPkid = pkid
    }

    @JvmStatic
    fun removeCurrentChatPKID() {
        currentChatPkid = null
    }

    /** Forgets the chat the screen shows once that chat is dismissed. */
    @JvmStatic
    fun removeActiveChatPKID() {
        currentChatPkid = null
        currentChatId = null
    }

    /** The visitor id the chat service knows this visitor by: the logged-in user's id, else the anonymous one. */
    @JvmStatic
    fun getAVUID(): String =
        preferences.getString(PreferenceKey.AuthUniqueVisitorId, null).data?.takeIf { it.isNotEmpty() } ?: getAnnonID()

    @JvmStatic
    fun getSID(): String = sessionId

    /** The name the visitor gave (in the chat form or from the host app), or null. */
    @JvmStatic
    fun getVisitorName(): String? = preferences.getString(PreferenceKey.VisitorName, null).data?.takeIf { it.isNotBlank() }

    /** Tells the launcher that the unread count changed, so its badge shows the new count. */
    @JvmStatic
    fun updateBadgeListener(count: Int) {
        log("unread count $count")
        LauncherUtil.refreshLauncher()
    }

    // ---- the app's settings: forms, departments, consent and features

    private fun getSettingsObject(name: String): JsonObject? =
        getAppStatus()?.get(name)?.takeIf { it.isJsonObject }?.asJsonObject

    private fun JsonObject?.flag(name: String): Boolean? = this?.get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean

    private fun JsonObject?.text(name: String): String? =
        this?.get(name)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }

    private fun JsonObject?.number(name: String): Long? =
        this?.get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asLong

    /** Whether the "features" of the app's settings turn on the feature of this name. */
    @JvmStatic
    fun isFeatureEnabled(name: String): Boolean = getSettingsObject("features").flag(name) == true

    /** The enabled chat form of the app's settings, or null when the form is off or missing. */
    @JvmStatic
    fun getFormSettings(): SalesIQForm? {
        val form = getSettingsObject("form")?.takeIf { it.flag("enabled") == true } ?: return null
        val fields = form.getAsJsonArray("fields")?.mapNotNull { field -> field.takeIf { it.isJsonPrimitive }?.asString }.orEmpty()
        return SalesIQForm(form.text("display_name"), form.text("title"), fields, form.flag("conversational") == true)
    }

    // Questions of the form in progress answered without a visitor detail to keep (a skip, a campaign choice, a department)
    private val answeredFormFields: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    /**
     * The form's answer [answer] reached the chat service. An answer the visitor's details now hold was kept
     * there by its input card; any other answer (a skip, a campaign choice, a department) answers the open question.
     */
    @JvmStatic
    fun setFormQuestionAnswered(answer: String?) {
        val kept = answer != null && answer in listOf(getVisitorName(), ZohoLiveChat.Visitor.getEmail(), ZohoLiveChat.Visitor.getContactNumber())
        val open = getFormSettings()?.let { getNextFormMessage(it) } ?: return
        if (!kept) answeredFormFields += open.field
    }

    /** The pre-chat form screen answered these [fields] (an optional one may be left empty). */
    @JvmStatic
    fun setFormFieldsAnswered(fields: List<String>) {
        answeredFormFields += fields
    }

    private fun isFormFieldAnswered(field: String): Boolean = field in answeredFormFields || when (field) {
        "name" -> getVisitorName() != null
        "email" -> !ZohoLiveChat.Visitor.getEmail().isNullOrBlank()
        "phone" -> !ZohoLiveChat.Visitor.getContactNumber().isNullOrBlank()
        else -> false
    }

    /**
     * The question a conversational form asks next: its first field that the visitor has not
     * answered yet (the department and a "campaign" choice are asked in each form); null when every
     * field is answered. Email and phone answers are checked, and refused with the form's error.
     */
    @JvmStatic
    fun getNextFormMessage(form: SalesIQForm): SalesIQFormMessage? {
        val field = form.fields.firstOrNull { !isFormFieldAnswered(it) } ?: return null
        val context = MobilistenInitProvider.application()
        val validation = when (field) {
            "email" -> Message.Meta.DisplayCard.Validation(type = "email", error = context?.getString(R.string.siq_form_error_email))
            "phone" -> Message.Meta.DisplayCard.Validation(type = "phone", error = context?.getString(R.string.siq_form_error_phone))
            else -> null
        }
        val meta = when (field) {
            "department" -> Message.Meta(
                isFormMessage = true,
                suggestions = DepartmentsUtil.getValidDepartments(false, null, null).mapNotNull { it.name }
            )
            "campaign" -> Message.Meta(
                isFormMessage = true,
                suggestions = listOfNotNull(context?.getString(R.string.siq_form_campaign_yes), context?.getString(R.string.siq_form_campaign_no))
            )
            else -> Message.Meta(
                isFormMessage = true, inputCard = Message.Meta.InputCard(type = "visitor_$field"),
                displayCard = validation?.let { Message.Meta.DisplayCard(validation = it) }
            )
        }
        val stringResourceId = when (field) {
            "name" -> R.string.siq_form_question_name
            "email" -> R.string.siq_form_question_email
            "phone" -> R.string.siq_form_question_phone
            "campaign" -> R.string.siq_form_question_campaign
            else -> R.string.siq_form_question_department
        }
        return SalesIQFormMessage(field, form.dname, null, meta, stringResourceId)
    }

    @JvmStatic
    fun isFormEnabled(): Boolean {
        SalesIQCache.refreshForm()
        return getFormSettings() != null
    }

    /** Loads the app's settings again from the chat service, then runs onSynced on the main thread. */
    @JvmStatic
    fun syncFormConfiguration(onSynced: () -> Unit) {
        Thread {
            GetAppStatus(getAppID()).run()
            SalesIQCache.refreshForm()
            Handler(Looper.getMainLooper()).post(onSynced)
        }.start()
    }

    private fun getFormFields(form: Any?): List<String> = when (form) {
        is SalesIQForm -> form.fields
        is SalesIQFormMessage -> listOf(form.field)
        else -> emptyList()
    }

    /** Whether the form (or the form question) asks only for the department. */
    @JvmStatic
    fun hasOnlyDepartmentsSuggestions(form: SalesIQForm?): Boolean = getFormFields(form) == listOf("department")

    @JvmStatic
    fun hasOnlyDepartmentsSuggestions(formMessage: SalesIQFormMessage?): Boolean = getFormFields(formMessage) == listOf("department")

    /**
     * Whether the form asks only for the department while one department alone can be chosen, so
     * the form has nothing to ask; with includeOfflineDepartments the offline ones count too.
     */
    @JvmStatic
    fun hasOnlySingleDepartment(form: SalesIQForm?, includeOfflineDepartments: Boolean, conversationId: String?): Boolean =
        hasOnlyDepartmentsSuggestions(form) && DepartmentsUtil.getValidDepartments(includeOfflineDepartments, null, conversationId).size == 1

    @JvmStatic
    fun hasOnlySingleDepartment(conversationId: String?, form: SalesIQForm?): Boolean =
        hasOnlySingleDepartment(form, false, conversationId)

    @JvmStatic
    fun hasOnlySingleDepartment(conversationId: String?, formMessage: SalesIQFormMessage?): Boolean =
        hasOnlyDepartmentsSuggestions(formMessage) && DepartmentsUtil.getValidDepartments(false, null, conversationId).size == 1

    // Form context: whether the visitor is in the middle of the chat form (kept for the process).
    @Volatile
    private var formContextStarted = false

    @Volatile
    private var proActiveFormContextStarted = false

    @JvmStatic
    fun isFormContextStarted(): Boolean = formContextStarted

    @JvmStatic
    fun setFormContextStarted() {
        formContextStarted = true
    }

    /** The form is done: neither the chat's nor a proactive chat's form is running any more. */
    @JvmStatic
    fun setFormContextCompleted() {
        answeredFormFields.clear()
        formContextStarted = false
        proActiveFormContextStarted = false
    }

    @JvmStatic
    fun isProActiveFormContextStarted(): Boolean = proActiveFormContextStarted

    /** A proactive chat's form has started; [setFormContextCompleted] ends it. */
    @JvmStatic
    fun setProActiveFormContextStarted() {
        proActiveFormContextStarted = true
    }

    /** 1 when the settings ask for the visitor's consent before a chat starts, else 0. */
    @JvmStatic
    fun getChatConsentConfig(): Int = if (getSettingsObject("consent").flag("chat_consent_required") == true) 1 else 0

    /** Whether a chat must wait for the visitor's consent: the settings ask for it and it is not given yet. */
    @JvmStatic
    fun requireChatGDPRConsent(): Boolean =
        getChatConsentConfig() == 1 && DeviceConfig.getPreferences()?.getBoolean("chat_gdpr_consent", false) != true

    @JvmStatic
    fun getChatConsentPolicyUrl(): String? = getSettingsObject("consent").text("chat_consent_policy_url")

    /** The settings' consent text; empty when they have none (the dialog then shows its own). */
    @JvmStatic
    fun getChatConsentContent(): String = getSettingsObject("consent").text("chat_consent_text").orEmpty()

    @JvmStatic
    fun getChatConsentPositiveButtonContent(): String? = getSettingsObject("consent").text("chat_consent_accept_text")

    @JvmStatic
    fun getChatConsentNegativeButtonContent(): String? = getSettingsObject("consent").text("chat_consent_decline_text")

    /** How the translation consent is kept: 2 when the chat service must be told the visitor's answer. */
    @JvmStatic
    fun getGoogleTranslateConsentConfig(): Int = getSettingsObject("consent").number("translation_consent_config")?.toInt() ?: 0

    @JvmStatic
    fun getGoogleTranslateConsentPolicyUrl(): String? = getSettingsObject("consent").text("translation_consent_policy_url")

    /** In seconds: how long a visitor waits for an operator before the chat is left for later (0: no limit). */
    @JvmStatic
    fun getChatWaitingTime(): Long =
        getAppStatus().number("chat_waiting_time") ?: preferences.getWaitingTime().data ?: 0L

    /** In seconds: what is left of endTime seconds counted from startTime (server time, in milliseconds). */
    @JvmStatic
    fun getTimeRemaining(startTime: Long, endTime: Int): Long = endTime - (LDChatConfig.getServerTime() - startTime) / 1000

    @JvmStatic
    fun getInteger(value: Number?): Int = value?.toInt() ?: 0

    @JvmStatic
    fun getLong(value: Number?): Long = value?.toLong() ?: 0L

    @JvmStatic
    fun getString(value: Any?): String = value?.toString() ?: ""

    @JvmStatic
    fun isReopenEnabled(): Boolean = isFeatureEnabled("reopen")

    /** Whether the app keeps the visitor's conversations (the list of past chats). */
    @JvmStatic
    fun isConversationEnabled(): Boolean = getSetting("conversations_enabled") != false

    /** Whether ended conversations are kept on the device after the chat screen closes. */
    @JvmStatic
    fun isConversationAllowedFromSalesIQ(): Boolean = isConversationEnabled()

    @JvmStatic
    fun isArticlesEnabled(): Boolean = getSetting("articles_enabled") == true

    /** Whether an operator can take the chat now: online within business hours. */
    @JvmStatic
    fun getEmbedStatus(): Boolean = isOnline() && isWithinBusinessHours()

    /** The text shown while no operator is online: the settings' own, else the default. */
    @JvmStatic
    fun getOfflineMessage(context: Context): String =
        getAppStatus().text("offline_message") ?: context.getString(R.string.siq_offline_message_default)

    @JvmStatic
    fun isEmailTranscriptOptionEnabled(): Boolean = isFeatureEnabled("email_transcript")

    /** Whether the ended chat's menu offers its transcript by email: only when the chat service can send mail. */
    @JvmStatic
    fun showEmailTranscript(): Boolean = getSetting("email_enabled") != false

    @JvmStatic
    fun isFileSharingEnabled(): Boolean = isFeatureEnabled("file_sharing")

    /** Whether the attachment menu offers files from storage besides the camera. */
    @JvmStatic
    fun showFileShare(): Boolean = isFileSharingEnabled()

    @JvmStatic
    fun canShowScreenshotOption(): Boolean = isFeatureEnabled("screenshot")

    /** Whether audio files are to be shared only as voice notes, not as attachments. */
    @JvmStatic
    fun isShareAudioAttachment(): Boolean = isFeatureEnabled("audio_as_voice_note_only")

    @JvmStatic
    fun isVoiceMessageEnabled(): Boolean = isFeatureEnabled("voice_note")

    /** Whether replies quote the visitor by name rather than as "you". */
    @JvmStatic
    fun showVisitorName(): Boolean = getSetting("show_visitor_name") == true

    @JvmStatic
    fun canShowAdvertiseBadge(): Boolean = getSetting("show_advertise_badge") == true

    @JvmStatic
    fun canShowOperatorImageInChat(): Boolean = getSetting("show_operator_image") != false

    // ---- text and view helpers

    private val creditCardNumber = Regex("""\b(?:\d[ -]?){12,18}\d\b""")

    @JvmStatic
    fun creditCardMaskEnabled(): Boolean = getSetting("credit_card_mask") == true

    @JvmStatic
    fun hasCreditCardNumberOccurrence(text: String?): Boolean =
        text != null && creditCardNumber.findAll(text).any { isLuhnValid(it.value) }

    /** The text with the digits of each card number, except its last four, written as X. */
    @JvmStatic
    fun getMaskedMessage(text: String): String = creditCardNumber.replace(text) { match ->
        if (!isLuhnValid(match.value)) return@replace match.value
        val digits = match.value.count { it.isDigit() }
        var seen = 0
        match.value.map { char -> if (char.isDigit() && ++seen <= digits - 4) 'X' else char }.joinToString("")
    }

    private fun isLuhnValid(number: String): Boolean {
        val digits = number.filter { it.isDigit() }.map { it - '0' }
        val sum = digits.reversed().mapIndexed { index, digit ->
            if (index % 2 == 1) (digit * 2).let { if (it > 9) it - 9 else it } else digit
        }.sum()
        return sum % 10 == 0
    }

    @JvmStatic
    fun unescapeHtml(text: String?): String? = text?.unEscapeHtml()

    @JvmStatic
    fun changeDrawableColor(context: Context?, drawableResourceId: Int, color: Int): Drawable? =
        context?.changeDrawableColor(drawableResourceId, color)

    /** Gives the view the theme's ripple for pressable items. */
    @JvmStatic
    fun applySelectableItemBackground(view: View?) {
        view ?: return
        val typedValue = TypedValue()
        if (view.context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)) {
            view.setBackgroundResource(typedValue.resourceId)
        }
    }

    @JvmStatic
    fun hideKeyboard(view: View?) {
        view ?: return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(view: View?) {
        view ?: return
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Opens the link in the browser, from the app's context. */
    @JvmStatic
    fun openUrl(url: String?) {
        val application = MobilistenInitProvider.application() ?: return
        url ?: return
        runCatching {
            application.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure { log(it) }
    }

    @JvmStatic
    fun copyText(text: String?) {
        val application = MobilistenInitProvider.application() ?: return
        (application.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
            ?.setPrimaryClip(ClipData.newPlainText(null, text.orEmpty()))
    }
}
