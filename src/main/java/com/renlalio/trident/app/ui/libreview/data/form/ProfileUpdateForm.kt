/*
 * Immutable profile values in which only password and dateOfBirth are required and every other
 * field may be null.
 */
package com.renlalio.trident.app.ui.libreview.data.form

import java.util.Date

data class ProfileUpdateForm(
    val firstName: String?,
    val lastName: String?,
    val parentFirstName: String?,
    val parentLastName: String?,
    val password: String,
    val email: String?,
    val dateOfBirth: Date,
    val countryCode: String?
)
