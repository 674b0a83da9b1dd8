/*
 * Polling helpers for Robolectric tests. until alternates running the main looper's queued tasks
 * with short sleeps, so background threads can progress. awaitValue and appConfigLoaded are waits
 * built on it.
 */
package com.renlalio.trident.app

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.lifecycle.LiveData
import app.norrenix.StartUpManager
import org.robolectric.Shadows.shadowOf

/** Runs the main thread until [condition] holds, as the phone would meanwhile; fails after [seconds]. */
fun until(what: String, seconds: Int = 30, condition: () -> Boolean) {
    // A wall-clock deadline; the Long multiplication avoids Int overflow for large timeouts.
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // Checked after every idle, so a condition that is already true returns without a sleep,
        // even at zero seconds.
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** The view the activity shows under [id]. */
fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

/** The value of [live] once [done] holds for it (see [until]). */
fun <T> awaitValue(live: LiveData<T>, done: (T?) -> Boolean): T? {
    until("a value") { done(live.value) }
    return live.value
}

/** The app configuration that the main activity's start loads from the server: its loader has moved on. */
fun appConfigLoaded() = until("the app configuration") { StartUpManager.INSTANCE.startUpStage != StartUpManager.StartUpStage.LoadingAppConfig }
