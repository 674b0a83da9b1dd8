/*
 * Lists application states, each paired with a stored string, and maps such a string back to its
 * state.
 */
package com.renlalio.trident.app.core.state.application

enum class ApplicationStatus (val rawValue: String) {

    APPSTATEFIRSTINIT("APP_STATE_INIT_FIRST"),
    APPSTATELOGGEDIN("APP_STATE_INIT_LOGGED_IN"),
    APPSTATELOGGEDOUT("APP_STATE_INIT_LOGGED_OUT"),
    APPSTATENOPATCH("APP_STATE_NO_PATCH"),
    APPSTATEPATCHWARMUP("APP_STATE_PATCH_WARMUP"),
    APPSTATEPATCHENDED("APP_STATE_PATCH_ENDED"),
    APPSTATEPATCHERROR("APP_STATE_PATCH_ERROR"),
    APPSTATEPATCHPAIRED("APP_STATE_PATCH_PAIRED");

    companion object {
        /**
         * Compares state against every rawValue in declaration order and returns the first match.
         * A null or unmatched string yields APPSTATEFIRSTINIT; for example, "APP_STATE_NO_PATCH"
         * returns APPSTATENOPATCH.
         */
        fun getApplicationStatus(state: String?):ApplicationStatus {

            ApplicationStatus.values().forEach {
                if (it.rawValue == state) return it
            }
            return APPSTATEFIRSTINIT
        }
    }
}
