/*
 * A singleton answers two NFC questions for a Context. "Available" needs only a default adapter,
 * while "enabled" also needs the adapter to be switched on. A static override flag makes both
 * answers true.
 */
package com.renlalio.trident.app.util;

import android.content.Context;
import android.nfc.NfcAdapter;

public final class NfcSupport {
    public static final NfcSupport INSTANCE = new NfcSupport();

    private NfcSupport(){
    }

    /**
     * When true, both methods return true without asking the adapter.
     */
    private static boolean overrideForceNFCEnabled;


    public final boolean isNfcEnabled(Context context) {
        if (overrideForceNFCEnabled)
        {
            return true;
        }

        // On a device with no NFC hardware, getDefaultAdapter returns null, so the null check
        // yields false.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    public final boolean isNfcAvailable(Context context) {
        if (overrideForceNFCEnabled)
        {
            return true;
        }

        // This checks only that an adapter exists; an adapter that is switched off still counts as
        // available.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        return nfcAdapter != null;
    }

}
