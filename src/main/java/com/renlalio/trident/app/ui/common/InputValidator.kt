package com.renlalio.trident.app.ui.common

import android.content.Context
import android.util.Patterns
import com.freestylelibre3.app.de.R
import java.util.regex.Matcher
import java.util.regex.Pattern

object InputValidator {

    /**
     * Ensures that an email address is formatted correctly. Not foolproof, but should be a good
     * sanity check to ensure correctness.
     *
     * @param email A email address to validate
     * @param context The application or activity's context. This is only needed by the Validator
     * for the retrieval of the internationalized error message string.
     * @return A [ValidationResult] signifying the state of the provided string's correctness
     */
    fun validateEmail(email: String, context: Context): ValidationResult =
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ValidationResult.Valid
        } else ValidationResult.Invalid(
            errorMsg = context.getString(R.string.invalidEmailAddressErrorMessage)
        )

    /**
     * Ensures that a zip code is formatted correctly. Currently this function only accepts 5 digit
     * zip codes separated by an optional space.
     *
     * @param zipCode An entered zip code number
     * @return A [ValidationResult] signifying the state of the provided string's correctness
     */
    fun validateZipCode(zipCode: String, context: Context): ValidationResult =
        if (Pattern.matches("\\d{2}[ ]?\\d{3}", zipCode)) {
            ValidationResult.Valid
        } else ValidationResult.Invalid(
            errorMsg = context.getString(R.string.invalidZipCodeErrorMessage)
        )

    /**
     * Ensures that a password is 12 to 36 characters long and contains at least one uppercase
     * letter, one lowercase letter and one digit.
     *
     * @param password An entered password
     * @return A [ValidationResult] signifying the state of the provided string's correctness
     */
    fun validatePassword(password: String, context: Context): ValidationResult {
        // Each lookahead needs one ASCII uppercase letter, lowercase letter and digit anywhere in
        // the input, so accented capitals do not count. The length counts every character:
        // "Abcdefghijk1" (12) passes, "abcdefghijk1" fails for lacking an uppercase letter. A line
        // break anywhere fails.
        val p: Pattern = Pattern.compile("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9]).{12,36}\$")
        val m: Matcher = p.matcher(password)
        return if (m.matches()) {
            ValidationResult.Valid
        } else ValidationResult.Invalid(
            errorMsg = context.getString(R.string.invalidPasswordErrorMessage)
        )
    }

    /**
     * An enumeration of values returned from Validator functions. All functions returning a result
     * must do so in the form of this enumeration.
     */
    sealed class ValidationResult {
        object Valid : ValidationResult()

        /**
         * @property errorMsg Should a result be deemed invalid, an error message can be
         * delivered here
         */
        class Invalid(val errorMsg: String) : ValidationResult()
    }
}
