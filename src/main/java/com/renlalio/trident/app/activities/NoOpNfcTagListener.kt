/*
 * A tag listener function that does nothing when invoked.
 */
package com.renlalio.trident.app.activities

import android.nfc.Tag

internal object NoOpNfcTagListener : (Tag) -> Unit {
    override fun invoke(tag: Tag) {}
}
