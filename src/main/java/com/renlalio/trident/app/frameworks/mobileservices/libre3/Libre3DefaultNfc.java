/*
 * Wraps Android NfcV calls so that connect, close and command exchange report failure as false or
 * null instead of throwing. IOException and SecurityException are caught and logged at the
 * diagnostic level. Callers connect a tag, run commands with executeNfcCommand, then disconnect.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.nfc.tech.NfcV;

import com.renlalio.trident.app.frameworks.mobileservices.INfcVInterface;
import com.renlalio.trident.app.frameworks.mobileservices.MSLog;

import java.io.IOException;

/**
 * NFC error handling class
 * In case of error while NFC, the command is retried the requested number of times
 * (at least once).
 */
public class Libre3DefaultNfc implements INfcVInterface{

    /**
     * Passed as the class name on every diagnostic log entry from this class.
     */
    private static final String TAG = "com.renlalio.trident.app.frameworks.mobileservices.libre3.Libre3DefaultNfc";

    @Override
    public boolean connectTag(NfcV nfcTag) {
        try {
            nfcTag.connect();
            return true;
        } catch (IOException ioe) {
            MSLog.g(Libre3DefaultNfc.TAG, "Tag connect error: " + ioe.getMessage());
        }catch (SecurityException se){
            MSLog.g(Libre3DefaultNfc.TAG, "Tag expired: Scan again. error:" + se.getMessage());
        }
        return false;
    }

    @Override
    public void disconnectTag(NfcV nfcTag) {
        try {
            // An IOException on close is dropped without a log entry.
            nfcTag.close();
        } catch (IOException ioe) {
            // ignored
        }
        catch (SecurityException se) {
            MSLog.g(Libre3DefaultNfc.TAG, "Tag expired!" + se.getMessage());
        }
    }

    @Override
    public byte[] executeNfcCommand(NfcV nfcTag, byte[] cmd, int executeResponseTimeoutMs) {
        // The third argument is used as an attempt count, not a time: 3 allows up to three
        // transceive calls, while 0 or a negative value still allows one.
        int maxRetry = 1;
        if (executeResponseTimeoutMs > 0) {
            maxRetry = executeResponseTimeoutMs;
        }

        // The first response returned ends the loop. A call that throws either exception moves on
        // to the next attempt, and null is returned once all attempts fail.
        for (int i = 0; i < maxRetry; ++i) {
            try {
                byte[] response = nfcTag.transceive(cmd); // blocking method
                return response;
            } catch (IOException ioe) {
                MSLog.g(Libre3DefaultNfc.TAG, "executeNfcCommand : error  " + String.format("%d - Error %s", i, ioe.getMessage()));
            } catch (SecurityException se) {
                MSLog.g(Libre3DefaultNfc.TAG, "Tag expired: Scan again. error:" + se.getMessage());
            }
        }
        return null;
    }

}
