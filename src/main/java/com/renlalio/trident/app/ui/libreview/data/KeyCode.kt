/*
 * Pair of id and key strings; GenderOptions stores a value and its label here.
 */
package com.renlalio.trident.app.ui.libreview.data

data class KeyCode(
    val id: String,
    val key: String,
)
