/*
 * build returns whatever AppUtils.PreferencesProvider gives, on each call; the outer class itself
 * has no members.
 */
package com.renlalio.trident.app.util

import android.content.SharedPreferences

/**
 * Gives the app's default shared preferences through a builder.
 */
class PreferencesProvider {
    class Builder {
        fun build(): SharedPreferences = AppUtils.PreferencesProvider().sharedPreferences
    }
}
