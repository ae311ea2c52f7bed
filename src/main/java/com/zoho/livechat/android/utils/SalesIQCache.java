package com.zoho.livechat.android.utils;

import android.net.Uri;

import com.zoho.livechat.android.models.SalesIQForm;
import com.zoho.livechat.android.models.SalesIQFormMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlinx.coroutines.Job;

/**
 * What the library keeps in memory for the running process: the picture being taken, the running uploads, the
 * launcher's dismissed flag, the state of the visitor's requests and of the chat form.
 */
public class SalesIQCache {
    public static final SalesIQCache instance = new SalesIQCache();

    /** Where the camera writes the picture that is being taken. */
    public static Uri cameraimageuri;

    /** The running send and upload jobs, keyed "chatId_messageId", so that a transfer can be cancelled. */
    public static final Map<String, Job> uploadJobs = new ConcurrentHashMap<>();

    private static boolean noFormFields = false;

    private static boolean floatingChatButtonVisibility = true;

    private static boolean hideChatButton = false;

    private static boolean joinProactiveRequested = false;

    private static String onGoingAddVisitRequestId;

    /**
     * The app's pre-chat form when it is enabled and shown as one form; null otherwise. Read as a field or
     * through {@link #getSalesIQForm()}; both hold the value of the last {@link #refreshForm()}.
     */
    public static SalesIQForm salesIQForm;

    /**
     * The question the enabled conversational form asks next; null when it has no more to ask or the form is
     * not conversational. Read as a field or through {@link #getCurrentSalesIQFormMessage()}.
     */
    public static SalesIQFormMessage currentSalesIQFormMessage;

    private static boolean showOfflineMessage = true;

    private boolean launcherIconDismissed = false;

    public boolean isLauncherIconDismissed() {
        return launcherIconDismissed;
    }

    public void setLauncherIconDismissed(boolean launcherIconDismissed) {
        this.launcherIconDismissed = launcherIconDismissed;
    }

    public static boolean isNoFormFields() {
        return noFormFields;
    }

    public static void setNoFormFields(boolean noFormFields) {
        SalesIQCache.noFormFields = noFormFields;
    }

    public static boolean getFloatingChatButtonVisibility() {
        return floatingChatButtonVisibility;
    }

    public static boolean isHideChatbutton() {
        return hideChatButton;
    }

    public static boolean isJoinProactiveRequested() {
        return joinProactiveRequested;
    }

    public static void clearOnGoingAddVisitRequestId() {
        onGoingAddVisitRequestId = null;
    }

    /**
     * Reads the form state again from the app's settings and what the visitor has answered. The getters below,
     * {@link LiveChatUtil#isFormEnabled()} and the visitor's setters call it, so the fields stay current. A form
     * shown as one form asks the visitor's details on its screen; its department is then asked in the chat.
     */
    public static synchronized void refreshForm() {
        SalesIQForm form = LiveChatUtil.getFormSettings();
        salesIQForm = form != null && !form.isConversational() ? form : null;
        SalesIQFormMessage next = form != null ? LiveChatUtil.getNextFormMessage(form) : null;
        currentSalesIQFormMessage = next != null && (form.isConversational() || LiveChatUtil.hasOnlyDepartmentsSuggestions(next)) ? next : null;
    }

    public static SalesIQForm getSalesIQForm() {
        refreshForm();
        return salesIQForm;
    }

    public static SalesIQFormMessage getCurrentSalesIQFormMessage() {
        refreshForm();
        return currentSalesIQFormMessage;
    }

    /** The enabled form as the settings give it, whether it is shown as one form or asked in the chat. */
    public static SalesIQForm getSalesIQFormResult() {
        return LiveChatUtil.getFormSettings();
    }

    /** Whether the chat screen may show the offline message when no operator is online. */
    public static boolean canShowOfflineMessage() {
        return showOfflineMessage;
    }

    /** Whether a file may be shared before the visitor has sent any text, that is when no chat has started. */
    public static boolean canAllowFileSharingAsFirstMessage() {
        return false;
    }
}
