/*
 * Immutable pair of the current password and the new one.
 */
package com.renlalio.trident.app.ui.libreview.data.form

data class PasswordUpdateForm(
    val currentPassword: String,
    val newPassword: String,
)
