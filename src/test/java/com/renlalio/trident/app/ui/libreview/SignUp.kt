/*
 * Helper that registers an account through the sign-up view model in the order its screens use:
 * name and birth date first, then address and password. It fails unless registration reports
 * success.
 */
package com.renlalio.trident.app.ui.libreview

import com.renlalio.trident.app.awaitValue
import com.renlalio.trident.app.ui.libreview.data.form.AdultRegistrationForm
import com.renlalio.trident.app.ui.libreview.data.form.NameAndBirthdateForm
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountSignupViewModel
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountSignupViewModel.AdultRegistrationEvent
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals

/** A new adult account on the server, made as the sign-up screens make it, and signed in. */
fun signUp(email: String, password: String, firstName: String = "Ada", lastName: String = "Lovelace") {
    val signup = LibreAccountSignupViewModel()
    signup.onNameAndBirthdateSubmit(NameAndBirthdateForm(firstName, lastName, LocalDate(1980, 1, 2), false, null))
    signup.btnCreateAdultAccountClick(AdultRegistrationForm(email, password, false))
    // Skips null and in-progress events, so outcome is the first finished result, whether success
    // or error.
    val outcome = awaitValue(signup.adultRegistrationEvents) {
        it != null && it.peekContent() !is AdultRegistrationEvent.AdultRegistrationInProgressEvent
    }?.peekContent()
    // When registration fails, the error event's errorInfo becomes the assertion message, so the
    // failure shows the server's reason.
    assertEquals((outcome as? AdultRegistrationEvent.AdultRegistrationErrorEvent)?.errorInfo, AdultRegistrationEvent.AdultRegistrationSuccessEvent, outcome)
}
