/*
 * A tag handler function that ignores every tag passed in.
 */
package com.renlalio.trident.app.activities

import android.nfc.Tag

internal object NoOpNfcTagHandler : (Tag) -> Unit {
    override fun invoke(tag: Tag) {}
}
