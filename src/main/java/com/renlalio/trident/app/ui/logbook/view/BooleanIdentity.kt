/*
 * Returns the given Boolean passed through wrap, as a reusable function object.
 */
package com.renlalio.trident.app.ui.logbook.view

import common.wrap

object BooleanIdentity : (Boolean) -> Boolean {
    override fun invoke(bool: Boolean): Boolean = bool.wrap()
}
