/*
 * Pairs a sensor serial with its factory data bytes. The constructor keeps the array reference as
 * given, and getFactoryData returns that same array, so changes made through either side are
 * shared.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3FactoryDataEvent extends MSLibre3Event {


    private byte[] factoryData;
    private String serialNumber;

    static {
        Loader.l(-1251477641);
    }


    public MSLibre3FactoryDataEvent(String serialNumber, byte[] factoryData) {
        this.serialNumber = serialNumber;
        this.factoryData = factoryData;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public byte[] getFactoryData() {
        return factoryData;
    }


}
