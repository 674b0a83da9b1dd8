package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.nfc.tech.NfcV;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Activation parameter for libre 3.
 * This holds the NFC tag and the information about previous sensor sessions.
 */
public class libre3ActivateParam {

    /**
     * Active sensor serial number
     */
    public String activeSensorSerial;

    /**
     * Tag for NFC
     */
    public NfcV nfcTag;

    /**
     * Address of the active sensor
     */
    public String activeSensorAddress;

    /**
     * Market to support region specific variations.
     */
    public int marketLevel;

    /**
     * List of used serial numbers.
     */
    public List<String> usedSerialNumbers;
    public int receiverId;
    /**
     * Like every field here it is public, so any holder can replace it, including with null.
     */
    public List<Integer> supportedPuckGenerations;

    /**
     * Parameterized constructor
     *
     * @param tag        NFC tag instance
     * @param receiverId Receiver Id for security
     * @param address    Address of sensor to identify in previous session
     * @param marketLevel Market level to know specific locale.
     */
    public libre3ActivateParam(NfcV tag, int receiverId, String address, int marketLevel) {
        // Passes a null active serial and fresh empty mutable lists, so callers can add to either
        // list without a null check.
        this(tag, receiverId, address, marketLevel, null, new LinkedList<>(), new ArrayList<>());
    }

    /**
     * Parameterized constructor
     *
     * @param tag                      NFC tag instance
     * @param receiverId               Receiver Id for security
     * @param address                  Address of sensor to identify in previous session
     * @param marketLevel              Market level to know specific locale.
     * @param activeSensorSerialNumber Active serial number of sensor to identify previous session
     * @param usedSerialNumbers        List of used serial numbers.
     * @param supportedPuckGenerations List of supported puck generations.
     */
    public libre3ActivateParam(NfcV tag, int receiverId, String address, int marketLevel, String activeSensorSerialNumber, List<String> usedSerialNumbers, List<Integer> supportedPuckGenerations) {
        this.nfcTag = tag;
        this.activeSensorAddress = address;
        // Both lists are kept by reference, not copied. Later changes by the caller show up here,
        // and the reverse.
        this.usedSerialNumbers = usedSerialNumbers;
        this.marketLevel = marketLevel;
        this.receiverId = receiverId;
        // May be null, which the four-argument constructor always passes.
        this.activeSensorSerial = activeSensorSerialNumber;
        this.supportedPuckGenerations = supportedPuckGenerations;
    }
}
