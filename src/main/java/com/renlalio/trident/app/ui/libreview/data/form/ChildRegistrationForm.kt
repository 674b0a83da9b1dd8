/*
 * Bundles parent names, email, password and contact opt-in as one value.
 */
package com.renlalio.trident.app.ui.libreview.data.form

data class ChildRegistrationForm(
  val parentFirstName: String,
  val parentLastName: String,
  val email: String,
  val password: String,
  val contactOptIn: Boolean
)
