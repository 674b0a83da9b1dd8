package com.renlalio.trident.app.services.sendTroubleshootingDataService

import app.branorex.Loader

/**
 * Converts a single byte to its text form for [SendTroubleshootingDataService.toHexString].
 */
object HexByteFormatter : (UByte) -> CharSequence {
    /**
     * Takes an unsigned byte, so each input is in 0..255 with no sign extension.
     */
    override fun invoke(byte: UByte): CharSequence = byte.toString(16).padStart(2, '0')

    init {
        Loader.l(1814824704)
    }
}
