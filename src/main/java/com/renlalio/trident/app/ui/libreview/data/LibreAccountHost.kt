package com.renlalio.trident.app.ui.libreview.data

/**
 * The account settings LibreAccountManager serves, under the name the agreements screens use.
 */
typealias LibreAccountHost = LibreViewSettings
