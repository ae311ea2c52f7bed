/*
 * Tracks the last two different activities resumed, as Application lifecycle callbacks, behind one
 * lazily built instance; it acts only on resume and destroy events.
 */
package com.zoho.livechat.android.modules.common.ui.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Remembers the activity shown before the current one.
 */
internal class SalesIQActivitiesManager private constructor() : Application.ActivityLifecycleCallbacks {
    /**
     * Weak references, so remembering an activity does not keep it alive.
     */
    private var current = WeakReference<Activity>(null)
    private var previous = WeakReference<Activity>(null)

    val previousActivity: Activity?
        get() = previous.get()

    override fun onActivityResumed(activity: Activity) {
        // Resuming the current activity again leaves both slots as they are. After A and then B,
        // previous is A; going back to A makes previous B.
        if (current.get() !== activity) {
            previous = current
            current = WeakReference(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only previous is cleared here; current is left to its weak reference.
        if (previous.get() === activity) previous = WeakReference(null)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    companion object {
        private val activitiesManager by lazy { SalesIQActivitiesManager() }

        @JvmStatic
        fun getInstance(): SalesIQActivitiesManager = activitiesManager
    }
}
