package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.ISecurityContext;

/**
 * Interface for libre3 sensor specific commands
 */
public interface ILibre3Sensor {

    /**
     * Checks authorization of the sensor.
     *
     * @param authData Authorization flag
     */
    void checkAuthorization(boolean authData);

    /**
     * Scans for the sensor.
     * @return Scan status.
     */
    boolean scanForSensor();

    /**
     * Connect to sensor over BLE.
     *
     * @param reconnect Reconnection flag
     * @return Connect to sensor over BLE.
     */
    boolean connect(boolean reconnect);

    /**
     * Disconnect BLE
     *
     * @return Disconnect BLE status.
     */
    boolean disconnect();

    /**
     * Enable BLE notification
     * @return Enable BLE notification status.
     */
    boolean enableNotification();

    /**
     * Enables BLE notification for security events.
     *
     * @return Notification registration status.
     */
    boolean enableSecurityNotifications();

    /**
     * Notifies end of usage and closes all resources.
     */
    void endSession();

    /**
     * Closes BLE device.
     *
     * @return True if success. False otherwise.
     */
    boolean closeDevice();

    /**
     * Marks authorization as complete.
     */
    void setAuthorizationComplete(ISecurityContext ctx, byte[] data);

    /**
     * Marks authentication as complete.
     */
    void setAuthenticationComplete();

    /**
     * Sends security certificate.
     *
     * @param data Certificate data
     * @return Certificate sending status.
     */
    boolean sendSecurityCert(byte[] data);

    /**
     * Sends security commands with data to sensor
     * @param command Command to be sent to sensor.
     * @param data Data to be sent to sensor.
     * @return Command sending status.
     */
    boolean sendSecurityCommand(byte command, byte[] data);

    /**
     * Sends challenge data to sensor.
     *
     * @param data Challenge data
     * @return Challenge sending status.
     */
    boolean sendChallengeData(byte[] data);
    /**
     * Unlike the send and get methods, this returns no status, so a caller cannot tell from the
     * call itself whether anything was sent.
     */
    void bleRetryOnReceive();

    /**
     * Gets value of first lifecount
     *
     * @return Value of first lifecount
     */
    int getStartingLifeCount();

    /**
     * Sends get patch status command.
     * @return Patch status sending status.
     */
    boolean getPatchStatus();

    /**
     * Get sensors preauthorisation code
     * @return Preauthorisation code
     */
    byte[] getPatchPreAuthorization();

    /**
     * Get sensor serial number
     *
     * @return Sensor serial number
     */
    String getSerialNumber();

    /**
     * Get sensors PIN request
     * @return Sensor PIN
     */
    byte[] getPatchPIN();

    /**
     * Sends get factory data command.
     * @return Get factory data status.
     */
    boolean getFactoryData();

    /**
     * Sends get backfill data command.
     * @return Get backfill data status.
     */
    boolean getBackFillData();

    /**
     * Sends get event log data.
     * @return Get event log data status.
     */
    boolean getEventLog();

    /**
     * Sends get historical record command for given lifecount and count.
     *
     * @param lifeCount Lifecount
     * @param count     Count for the given history record.
     * @return Get historical records command status.
     */
    boolean getHistoricRecords(int lifeCount, int count);

}
