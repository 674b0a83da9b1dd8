/*
 * Formats a byte as two lowercase hex digits; -1 gives "ff".
 */
package com.renlalio.trident.app.database

internal object ByteHexFormatterAlt : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence =
        String.format("%02x", b)
}
