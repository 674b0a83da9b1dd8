/*
 * Immutable value carrying the login email and password together with two boolean options.
 */
package com.renlalio.trident.app.ui.libreview.data.form

data class LoginForm(
    val email: String,
    val password: String,
    val setDevice: Boolean,
    val changeUser: Boolean,
)
