/*
 * Result of loading configuration JSON: success, or a local or remote failure with its cause.
 */
package com.renlalio.trident.app.core.appConfig

sealed class AppConfigJsonResult {
    class Failure(val throwable: Throwable) : AppConfigJsonResult()
    class FailureRemote(val throwable: Throwable) : AppConfigJsonResult()
    object Success : AppConfigJsonResult()
}
