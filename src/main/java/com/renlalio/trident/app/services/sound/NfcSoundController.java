/*
 * Declares two sound cues for NFC scans: one for success and one for error.
 */
package com.renlalio.trident.app.services.sound;

public interface NfcSoundController {
    
    public void playNfcScanSuccess();
    
    public void playNfcScanError();
}
