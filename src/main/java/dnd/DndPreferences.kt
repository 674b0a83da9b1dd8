/*
 * Stores three boolean flags under fixed keys in the bootstrapper's shared preferences. The
 * setters write asynchronously with apply, and only the tutorial flag is read back here. An unset
 * key counts as false, so a fresh install is first-time.
 */
package dnd

import com.renlalio.trident.app.startup.Bootstrapper

/**
 * The app's Do Not Disturb settings and the alarms tutorial progress, kept in the shared
 * preferences.
 */
object DndPreferences {
    private const val PREF_DND_ENABLED = "DND_PREF_ENABLED"
    private const val PREF_FIRST_TIME_TUTORIAL_COMPLETED = "DND_PREF_FIRST_TIME_TUTORIAL_COMPLETED"
    private const val PREF_GLUCOSE_ALARMS_TUTORIAL_STARTED = "DND_PREF_GLUCOSE_ALARMS_TUTORIAL_STARTED"

    /**
     * A getter, so every call uses the preferences Bootstrapper holds at that moment.
     */
    private val pref get() = Bootstrapper.sharedPreferences

    /** True until the first-time alarms tutorial has been completed. */
    fun isFirstTime(): Boolean = !pref.getBoolean(PREF_FIRST_TIME_TUTORIAL_COMPLETED, false)

    fun setFirstTimeTutorialCompleted(completed: Boolean) {
        pref.edit().putBoolean(PREF_FIRST_TIME_TUTORIAL_COMPLETED, completed).apply()
    }

    fun setEnabled(enabled: Boolean) {
        pref.edit().putBoolean(PREF_DND_ENABLED, enabled).apply()
    }

    fun setGlucoseAlarmsTutorialStarted(started: Boolean) {
        pref.edit().putBoolean(PREF_GLUCOSE_ALARMS_TUTORIAL_STARTED, started).apply()
    }
}
