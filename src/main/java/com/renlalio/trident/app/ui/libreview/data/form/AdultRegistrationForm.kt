/*
 * Bundles email, password and contact opt-in as one immutable value.
 */
package com.renlalio.trident.app.ui.libreview.data.form

data class AdultRegistrationForm(
  val email: String,
  val password: String,
  val contactOptIn: Boolean
)
