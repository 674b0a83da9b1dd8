/*
 * Base for the upload events; its string form is the bare class name.
 */
package com.renlalio.trident.app.upload.libreView

import com.renlalio.trident.app.frameworks.eventbus.Event

open class LVEvent : Event() {
    override fun toString(): String {
        return javaClass.simpleName
    }
}
