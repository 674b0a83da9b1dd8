package applystate

/**
 * The updated agreement the new-sensor apply screen sends the user to before a sensor is started.
 */
sealed class ApplyNavigationState {
    object TermsOfUseNavigationState : ApplyNavigationState()
    object PrivacyNoticeNavigationState : ApplyNavigationState()
    object PhoneWarningsNavigationState : ApplyNavigationState()
}
