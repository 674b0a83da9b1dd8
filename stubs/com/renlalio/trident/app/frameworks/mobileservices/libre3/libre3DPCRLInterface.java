package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Java surface of the sensor's data-processing library (outside code, not in the tree):
 * the warranty code that About shows for each of the last sensors, made from the sensor's product type,
 * its state (A in use, E ended early, X past its end date) and the whole days it has been worn.
 */
public class libre3DPCRLInterface {

    private static final libre3DPCRLInterface instance = new libre3DPCRLInterface();

    public static libre3DPCRLInterface getInstance() {
        return instance;
    }

    public String getWarrantyCode(String serialNumber, int productType, Date activationDate,
                                  Date endDate, Date currentDate, boolean endedEarly) {
        char state = endedEarly ? 'E' : currentDate.after(endDate) ? 'X' : 'A';
        long wornUntil = Math.min(currentDate.getTime(), endDate.getTime());
        long days = Math.max(0, (wornUntil - activationDate.getTime()) / (24 * 60 * 60 * 1000L));
        return String.format(Locale.US, "%d%c%d", productType, state, days);
    }
}
