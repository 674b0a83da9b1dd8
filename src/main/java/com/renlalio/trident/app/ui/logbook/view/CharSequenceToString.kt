/*
 * Converts any CharSequence to a String as a reusable function object.
 */
package com.renlalio.trident.app.ui.logbook.view

object CharSequenceToString : (CharSequence) -> String {
    override fun invoke(request: CharSequence): String = request.toString()
}
