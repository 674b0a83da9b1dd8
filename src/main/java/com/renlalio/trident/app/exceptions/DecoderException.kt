/*
 * Exception with no message or cause, and a fixed serial version.
 */
package com.renlalio.trident.app.exceptions

class DecoderException : Exception() {
    companion object {
        @Suppress("unused")
        private const val serialVersionUID = 1L
    }
}
