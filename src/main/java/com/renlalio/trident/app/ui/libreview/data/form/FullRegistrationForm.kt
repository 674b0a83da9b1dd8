/*
 * Holds every field as nullable except the required contact opt-in; birth date is a Joda LocalDate
 * and extra details a GenderPOBDetails.
 */
package com.renlalio.trident.app.ui.libreview.data.form

import com.renlalio.trident.app.ui.libreview.data.GenderPOBDetails
import org.joda.time.LocalDate

data class FullRegistrationForm(
  val firstName: String?,
  val lastName: String?,
  val parentFirstName: String?,
  val parentLastName: String?,
  val password: String?,
  val email: String?,
  val dateOfBirth: LocalDate?,
  val countryCode: String?,
  val contactOptIn: Boolean,
  val details: GenderPOBDetails?
)
