/*
 * Carries descriptive data about a sensor, copied from the constructor arguments into private
 * fields. Only the device address, wear duration and serial number can be read back. The class is
 * open, but subclasses also reach the data only through those three getters.
 */
package app.glucose3

import java.time.ZonedDateTime

open class SensorInfo(
    serialNumber: String,
    deviceAddress: String,
    productType: Int,
    localization: Int,
    generation: Int,
    hardwareVersion: String,
    softwareVersion: String,
    norreNixTimestampUTC: ZonedDateTime,
    wearDuration: Int,
    currentLifeCount: Int,
    status: Int
) {
    private var serialNumber="";
    private var deviceAddress="";
    private var productType: Int=0
    private var localization: Int=0
    private var generation: Int=0
    /**
     * No constructor argument sets this, so it stays 0.
     */
    private var validityTime: Int=0
    private var hardwareVersion ="";
    private var softwareVersion: String=""
    /**
     * init replaces the now() default with the argument.
     */
    private var norreNixTimestampUTC: ZonedDateTime=ZonedDateTime.now();
    private var wearDuration: Int=0
    private var currentLifeCount: Int=0
    private var status: Int=0
    /**
     * Runs after the field defaults above, so each passed value replaces its default.
     */
    init{
        this.serialNumber=serialNumber;
        this.deviceAddress=deviceAddress;
        this.productType=productType;
        this.localization=localization;
        this.generation=generation;
        this.hardwareVersion=hardwareVersion;
        this.softwareVersion=softwareVersion;
        this.norreNixTimestampUTC=norreNixTimestampUTC;
        this.wearDuration=wearDuration;
        this.currentLifeCount=currentLifeCount;
        this.status=status;
    }

    fun getDeviceAddress(): String {
        return deviceAddress
    }
    fun getWearDuration(): Int {
        return wearDuration
    }

    fun getSerialNumber(): String {
        return serialNumber
    }

}
