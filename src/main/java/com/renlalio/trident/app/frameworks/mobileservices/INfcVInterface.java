package com.renlalio.trident.app.frameworks.mobileservices;

import android.nfc.tech.NfcV;

/**
 * Interface for activating nfc tag
 */
public interface INfcVInterface {

    /**
     * Connects to a particular tag
     *
     * @param nfcTag nfcV tag
     * @return true if connected, false otherwise
     */
    boolean connectTag(NfcV nfcTag);

    /**
     * Disconnect the NFC tag.
     *
     * @param nfcTag nfcV tag
     */
    void disconnectTag(NfcV nfcTag);

    /**
     * Sends a command to the tag and returns its response.
     *
     * @param nfcTag NFC_V tag
     * @param command command
     * @param executeResponseTimeoutMs number of attempts.
     * @return response for executing the command
     */
    byte[] executeNfcCommand(NfcV nfcTag, byte[] command, int executeResponseTimeoutMs);

}
