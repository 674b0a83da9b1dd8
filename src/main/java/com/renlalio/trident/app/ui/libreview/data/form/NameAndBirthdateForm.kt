/*
 * Immutable value holding first and last name, an optional birth date, a minor-user flag and
 * optional GenderPOBDetails.
 */
package com.renlalio.trident.app.ui.libreview.data.form

import com.renlalio.trident.app.ui.libreview.data.GenderPOBDetails
import org.joda.time.LocalDate

data class NameAndBirthdateForm(
    val firstname: String,
    val lastname: String,
    val birthDate: LocalDate?,
    val isMinorUser: Boolean,
    val details: GenderPOBDetails?,
)
