/*
 * Supplies a constant log message as a zero-argument function object.
 */
package com.renlalio.trident.app.activities

internal object OnResumeLogMessage : () -> String {
    override fun invoke(): String {
        return "TridentMainActivity onResume"
    }
}
