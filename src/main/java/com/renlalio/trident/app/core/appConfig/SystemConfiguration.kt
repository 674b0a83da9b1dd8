/*
 * Holds the app's registration, versioning, age, serving-size and service-endpoint settings in one
 * data class, where any value may be absent.
 */
package com.renlalio.trident.app.core.appConfig

import androidx.annotation.Keep

@Keep
data class SystemConfiguration(
    var appRegistrationNumber: String?,
    var appProductStandardNumber: String?,
    var appVersionStringWhenSetKey: String?,
    var versionForRegistrationNumbers: String?,
    var appDefaultServingSize: Int?,
    var appMinimumAge: Int?,
    var newYuUrl: String?,
    var sandboxUrl: String?,
    var newYuDomain: String?,
    var newYuGateway: String?,
    var newYuApiKey: String?,
    var newYuShareUrl: String?,
    var oneStepBaseUrl: String?,
    var oneStepIssuer: String?,
    var oneStepSubject: String? ,
    var oneStepAudience: String?,
    var installationId: String?,
) {
    /** Every value absent, for readers that fill the configuration one by one. */
    constructor() : this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
}
