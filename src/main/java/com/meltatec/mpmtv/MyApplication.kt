/*
 * Keeps a static handle to the Application and tracks the latest created or resumed activity
 * through its own lifecycle callbacks. Code without a Context can reach the app context or the
 * foreground activity through instance.
 */
package com.meltatec.mpmtv

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * The app's Application: a static handle for code without a Context (SharedPrefs, LocaleUtils),
 * and the activity currently on top.
 */
class MyApplication : Application(), Application.ActivityLifecycleCallbacks {

    private var currentActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()
        // instance is lateinit, so reading it before this assignment throws.
        instance = this
        registerActivityLifecycleCallbacks(this)
    }

    fun getAppContext(): Context = applicationContext

    /**
     * Null before any activity is created and after the tracked one is destroyed.
     */
    fun getCurrentContext(): Context? = currentActivity

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is the tracked one, so an older activity
        // finishing does not wipe a newer one.
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        lateinit var instance: MyApplication
    }
}
