package crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.support.a_2

/**
 * Returns the shared default FirebaseCrashlytics instance on every access. The receiver is never
 * used.
 */
val a_2.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
