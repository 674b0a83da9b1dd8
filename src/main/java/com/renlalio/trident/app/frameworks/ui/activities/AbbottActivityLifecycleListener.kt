/*
 * Callbacks for the app opening or closing and for moves between foreground and background.
 * Implementers receive them.
 */
package com.renlalio.trident.app.frameworks.ui.activities

/**
 * Told when the app's first activity is created or the last one destroyed, and when the app goes to
 * the foreground or the background.
 */
interface AbbottActivityLifecycleListener {
    fun onAppOpened()
    fun onAppClosed()
    fun onAppGotoForeground()
    fun onAppGotoBackground()
}
