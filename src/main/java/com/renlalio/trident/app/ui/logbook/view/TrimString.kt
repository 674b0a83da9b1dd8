/*
 * Strips leading and trailing whitespace from a string, as a function object.
 */
package com.renlalio.trident.app.ui.logbook.view

object TrimString : (String) -> String {
    override fun invoke(str: String): String = str.trim()
}
