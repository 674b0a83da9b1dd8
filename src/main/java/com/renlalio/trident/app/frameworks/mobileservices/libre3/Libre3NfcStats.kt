package com.renlalio.trident.app.frameworks.mobileservices.libre3

/**
 * Aggregated stats collected during NFC scanning.
 */
data class Libre3NfcStats(
    /**
     * Whether the NFC connection was established.
     */
    val connect: Boolean,
    /**
     * Whether the NFC connection was closed.
     */
    val close: Boolean,
    /**
     * Number of successful transceive responses.
     */
    val transceiveSuccess: Int,
    /**
     * Number of transceive responses with a wrong length.
     */
    val transceiveWrongLength: Int,
    /**
     * Number of failed transceive responses.
     */
    val transceiveFail: Int,
    val durationMillis: Long
)
