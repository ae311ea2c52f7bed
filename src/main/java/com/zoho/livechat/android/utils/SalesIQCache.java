package com.zoho.livechat.android.utils;

import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlinx.coroutines.Job;

/**
 * What the library keeps in memory for the running process: the picture being taken, the running uploads, the
 * launcher's dismissed flag and the state of the visitor's requests.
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
}
