/*
 * Supplies a constant log message as a zero-argument function object.
 */
package com.renlalio.trident.app.activities

internal object DrawerIdleLogMessage : () -> String {
    override fun invoke(): String {
        return "Drawer is idle!"
    }
}
