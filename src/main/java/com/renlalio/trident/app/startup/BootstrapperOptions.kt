/*
 * Lets callers switch the Bluetooth foreground service on or off; Bootstrapper implements it.
 */
package com.renlalio.trident.app.startup

interface BootstrapperOptions {
    fun setForegroundServiceEnabled(enabled: Boolean)
}
