package com.zoho.livechat.android.operation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zoho.livechat.android.MbedableComponent;
import com.zoho.livechat.android.modules.common.ui.LauncherUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the host app's activities: which one is current, which came before it, and the hash codes of those
 * alive in start order. On each activity change the floating launcher is shown or removed.
 */
public class SalesIQApplicationManager {
    public static boolean channels_api_triggered = false;

    public static final List<Integer> activityHashCodes = new CopyOnWriteArrayList<>();

    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private static boolean previousActivityStopped = true;

    private static final List<View> screenshotWindows = new ArrayList<>();

    private final Application application;

    /** For each component, the activities (by canonical name) where it is shown (true) or hidden (false). */
    public final Map<MbedableComponent, Map<String, Boolean>> mbedablehiddenlist = new Hashtable<>();

    public SalesIQApplicationManager(@NonNull Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                activityHashCodes.add(activity.hashCode());
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                previousActivityStopped = false;
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                SalesIQApplicationManager.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                previousActivityStopped = true;
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                activityHashCodes.remove(Integer.valueOf(activity.hashCode()));
                LauncherUtil.removeLauncher(activity);
                if (getCurrentActivity() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    @Nullable
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static boolean isPreviousActivityStopped() {
        return previousActivityStopped;
    }

    /** A window that shows a screenshot over the host's screen; it goes with removeAllScreenshotWindows. */
    public static void addScreenshotWindow(View view) {
        screenshotWindows.add(view);
    }

    public static void removeAllScreenshotWindows() {
        for (View view : screenshotWindows) {
            try {
                ((WindowManager) view.getContext().getSystemService(android.content.Context.WINDOW_SERVICE)).removeViewImmediate(view);
            } catch (Exception ignored) {
                // already gone with its activity
            }
        }
        screenshotWindows.clear();
    }

    /** The activity on screen changed: the launcher follows it. */
    public static void onActivityResumed(@NonNull Activity activity) {
        currentActivity = new WeakReference<>(activity);
        LauncherUtil.refreshLauncher();
    }
}
