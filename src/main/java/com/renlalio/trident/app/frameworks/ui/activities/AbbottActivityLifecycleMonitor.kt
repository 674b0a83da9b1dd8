/*
 * Tracks whether the app has any live activities and any started ones by counting Application
 * activity callbacks, and reports open, close, foreground and background transitions to an
 * optional listener. The Builder registers the callback object with the Application and wraps it,
 * and isOpened and isForeground read its flags. Increments happen at once, while decrements are
 * posted to the main looper with a short delay, so a destroy or stop quickly followed by a create
 * or start emits no close or background event.
 */
package com.renlalio.trident.app.frameworks.ui.activities

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class AbbottActivityLifecycleMonitor private constructor(private val impl: ActivityLifecycleCallbackImpl) {

    val isOpened: Boolean get() = impl.isOpened
    val isForeground: Boolean get() = impl.isForeground

    class Builder(private val app: Application) {

        var abbottActivityLifecycleListener: AbbottActivityLifecycleListener? = null

        fun withListener(abbottActivityLifecycleListener: AbbottActivityLifecycleListener): Builder {
            this.abbottActivityLifecycleListener = abbottActivityLifecycleListener
            return this
        }

        fun build(): AbbottActivityLifecycleMonitor {
            return ActivityLifecycleCallbackImpl(abbottActivityLifecycleListener).also {
                app.registerActivityLifecycleCallbacks(it)
            }.let { AbbottActivityLifecycleMonitor(it) }
        }
    }

    private class ActivityLifecycleCallbackImpl(
        private val abbottActivityLifecycleListener: AbbottActivityLifecycleListener? = null
    ): Application.ActivityLifecycleCallbacks {

        private var activityCreatedCount = 0
        private var activityStartedCount = 0

        internal var isForeground = false
        internal var isOpened = false

        /**
         * Delay in milliseconds before a destroy or stop is counted. For a rotation, stop and
         * destroy post decrements, then create and start raise the counts from 1 to 2 without an
         * event, and the delayed decrements bring them back to 1.
         */
        private val ActivityStackTransitionDebounceMillis: Long = 10

        private val mainHandler = Handler(Looper.getMainLooper())

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // The flag makes onAppOpened fire once per move away from zero activities.
            if (activityCreatedCount == 0 && !isOpened) {
                isOpened = true
                abbottActivityLifecycleListener?.onAppOpened()
            }
            activityCreatedCount++
        }

        override fun onActivityDestroyed(activity: Activity) {
            mainHandler.postDelayed({
                // The guard keeps the count from going negative when an activity created before
                // registration is destroyed.
                if (activityCreatedCount > 0) activityCreatedCount--
                if (activityCreatedCount == 0 && isOpened) {
                    isOpened = false
                    abbottActivityLifecycleListener?.onAppClosed()
                }
            }, ActivityStackTransitionDebounceMillis)
        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityResumed(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityStarted(activity: Activity) {
            if (activityStartedCount == 0 && !isForeground) {
                isForeground = true
                abbottActivityLifecycleListener?.onAppGotoForeground()
            }
            activityStartedCount++
        }

        override fun onActivityStopped(activity: Activity) {
            mainHandler.postDelayed({
                if (activityStartedCount > 0) activityStartedCount--
                if (activityStartedCount == 0 && isForeground) {
                    isForeground = false
                    abbottActivityLifecycleListener?.onAppGotoBackground()
                }
            }, ActivityStackTransitionDebounceMillis)
        }
    }
}
