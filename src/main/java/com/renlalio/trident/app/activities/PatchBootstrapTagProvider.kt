/*
 * Returns one constant descriptive string each time it is invoked.
 */
package com.renlalio.trident.app.activities

internal object PatchBootstrapTagProvider : () -> Any {
    override fun invoke(): Any =
        "TridentMainActivity processTridentMainActivityEvent checkPatchBootstrap"
}
