/*
 * Formats one byte as two lowercase hex digits, so 10 gives "0a".
 */
package com.renlalio.trident.app.database

internal object ByteHexFormatter: (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence =
        String.format("%02x", b)
}
