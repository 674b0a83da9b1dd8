package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import java.util.Date;

/**
 * The Java surface of the sensor's data-processing library. The library is outside code and not
 * in the tree, so its members stay native.
 */
public class libre3DPCRLInterface {

    private static final libre3DPCRLInterface instance = new libre3DPCRLInterface();

    public static libre3DPCRLInterface getInstance() {
        return instance;
    }

    /**
     * The warranty code of a sensor, as About shows it for the last sensors.
     */
    public native String getWarrantyCode(String serialNumber, int productType, Date activationDate,
                                         Date endDate, Date currentDate, boolean endedEarly);
}
