/*
 * Wraps a UserSettings value as a no-argument function whose body runs in native code.
 * Construction first calls `$xuywzfrcxt$B74f9b7fc` with the settings, then init passes the new
 * object and the returned array to `$xuywzfrcxt$E74f9b7fc`.
 */
package com.renlalio.trident.app

import com.renlalio.trident.app.core.appConfig.UserSettings
import kotlin.jvm.internal.Lambda
import app.branorex.Loader
import app.branorex.Value

/**
 * Function over the user settings whose body is provided by the native library.
 */
internal class UserSettingsSupplier private constructor(
    private val staticAppConfigValues: UserSettings,
    state: Array<Any?>
) : Lambda<Any?>((state[1] as Value).i), () -> Any? {

    /**
     * Element 1 of the returned array must be a Value, and its i becomes the Lambda arity. A
     * shorter array or another type there throws.
     */
    internal constructor(staticAppConfigValues: UserSettings) :
        this(staticAppConfigValues, `$xuywzfrcxt$B74f9b7fc`(staticAppConfigValues))

    init {
        `$xuywzfrcxt$E74f9b7fc`(this, state)
    }

    external override fun invoke(): Any?

    companion object {
        init {
            // This runs once when the class loads, before any external method here is called.
            Loader.l(-841235416)
        }

        @JvmStatic
        private external fun `$xuywzfrcxt$B74f9b7fc`(settings: UserSettings): Array<Any?>

        @JvmStatic
        private external fun `$xuywzfrcxt$E74f9b7fc`(p0: Any?, p1: Any?)
    }
}
