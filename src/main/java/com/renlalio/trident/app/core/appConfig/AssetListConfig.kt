/*
 * Holds one configuration of asset values as mutable strings and produces a copy in which a
 * "<locale>" placeholder is replaced by the app's locale string resource. Callers get a new
 * instance from updateLocalePlaceholders, which runs each field it rewrites through updateLocale;
 * the receiver itself is left untouched.
 */
package com.renlalio.trident.app.core.appConfig

import android.content.Context
import androidx.annotation.Keep
import com.freestylelibre3.app.de.R

/**
 *
 * Asset list configuration; values may contain a "<locale>" placeholder
 *
 * */
@Keep
data class AssetListConfig(
    var _Description: String,
    var CompatibleDevices: String,
    var Configuration: String,
    var Hipaa: String,
    var HipaaVersion: String,
    var ManualMg: String,
    var ManualMgVersion: String,
    var ManualMmol: String,
    var ManualMmolVersion: String,
    var PrivacyNotice: String,
    var PrivacyNoticeVersion: String,
    var ProductInsert: String,
    var ProductInsertVersion: String,
    var QuickReferenceGuide: String,
    var QuickReferenceGuideVersion: String,
    var QuickStartGuide: String,
    var QuickStartGuideVersion: String,
    var SafetyInformation: String,
    var SafetyInformationVersion: String,
    var TermsOfUse: String,
    var TermsOfUseVersion: String,
    var PhoneWarnings: String,
    var PhoneWarningsVersion: String,
    var Braze: String,
) {




  /**
   * Reads R.string.appLocale anew on every call, so one pass over the fields does this lookup once
   * per field. String.replace substitutes every occurrence, so a value "a/<locale>/b/<locale>"
   * with a locale "xx" becomes "a/xx/b/xx". A value without the placeholder, including an empty
   * string, is returned as the same instance.
   */
  private fun updateLocale(value: String, ctx : Context): String {
        val locale = ctx.getString(R.string.appLocale)
        return if (value.indexOf("<locale>") != -1) {
            value.replace("<locale>", locale)
        } else value
    }

    /**
     * The Context must be able to resolve R.string.appLocale, since each rewritten field triggers
     * that lookup.
     */
    fun updateLocalePlaceholders(context : Context): AssetListConfig {
        // Inside apply the unqualified property names refer to the copy, so each line reads the
        // copied value and assigns the replaced one back onto the copy, never the original.
        return copy().apply {
            _Description = updateLocale(_Description, context)
            Configuration = updateLocale(Configuration, context)
            Hipaa = updateLocale(Hipaa, context)
            HipaaVersion = updateLocale(HipaaVersion, context)
            ManualMg = updateLocale(ManualMg, context)
            ManualMgVersion = updateLocale(ManualMgVersion, context)
            ManualMmol = updateLocale(ManualMmol, context)
            ManualMmolVersion = updateLocale(ManualMmolVersion, context)
            PrivacyNotice = updateLocale(PrivacyNotice, context)
            PrivacyNoticeVersion = updateLocale(PrivacyNoticeVersion, context)
            ProductInsert = updateLocale(ProductInsert, context)
            ProductInsertVersion = updateLocale(ProductInsertVersion, context)
            QuickReferenceGuide = updateLocale(QuickReferenceGuide, context)
            QuickReferenceGuideVersion = updateLocale(QuickReferenceGuideVersion, context)
            QuickStartGuide = updateLocale(QuickStartGuide, context)
            QuickStartGuideVersion = updateLocale(QuickStartGuideVersion, context)
            SafetyInformation = updateLocale(SafetyInformation, context)
            SafetyInformationVersion = updateLocale(SafetyInformationVersion, context)
            TermsOfUse = updateLocale(TermsOfUse, context)
            TermsOfUseVersion = updateLocale(TermsOfUseVersion, context)
            PhoneWarnings = updateLocale(PhoneWarnings, context)
            PhoneWarningsVersion = updateLocale(PhoneWarningsVersion, context)
            Braze = updateLocale(Braze, context)
        }
    }
}
