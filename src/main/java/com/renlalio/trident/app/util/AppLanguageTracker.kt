/*
 * Reports the app language to analytics from the first configured locale, sending US English
 * instead when that locale is not supported.
 */
package com.renlalio.trident.app.util

import android.content.res.Resources
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.Properties
import java.util.Locale

class AppLanguageTracker {

    companion object {

        fun reportAppLanguage(resources: Resources) {
            // Only locales[0], the highest-priority locale, is checked; a supported "de_DE" is
            // sent as "de-DE".
            if (AppUtils.isSupportedLocale(resources.configuration.locales[0].toString())) {
                ServiceDirectory.INSTANCE.analyticsManager.property(
                    Properties.AppLanguage.APP_LANGUAGE.key,
                    resources.configuration.locales[0].toString().replace('_', '-')
                )
            } else {
                // Locale.US gives "en_US", sent as "en-US".
                ServiceDirectory.INSTANCE.analyticsManager.property(
                    Properties.AppLanguage.APP_LANGUAGE.key,
                    Locale.US.toString().replace('_', '-')
                )
            }
        }
    }
}
