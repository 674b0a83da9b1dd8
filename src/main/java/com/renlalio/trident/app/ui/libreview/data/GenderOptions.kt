/*
 * Builds the gender choices as KeyCode pairs, matching each AppConstants gender value with its
 * localized label from string resources.
 */
package com.renlalio.trident.app.ui.libreview.data

import android.content.Context

import com.renlalio.trident.app.views.viewModels.core.AppConstants
import com.freestylelibre3.app.de.R

object GenderOptions {

    /**
     * Returns a new list on each call in the fixed order male, female, other, with labels in the
     * context's current locale.
     */
    fun getGenderOptions(context: Context): ArrayList<KeyCode> {
        val genderOptionsList = ArrayList<KeyCode>()
        genderOptionsList.add(
            KeyCode(
                AppConstants.Gender.MALE.genderValue,
                context.resources.getString(R.string.male)
            )
        )
        genderOptionsList.add(
            KeyCode(
                AppConstants.Gender.FEMALE.genderValue,
                context.resources.getString(R.string.female)
            )
        )
        genderOptionsList.add(
            KeyCode(
                AppConstants.Gender.OTHER.genderValue,
                context.resources.getString(R.string.other)
            )
        )
        return genderOptionsList
    }

}
