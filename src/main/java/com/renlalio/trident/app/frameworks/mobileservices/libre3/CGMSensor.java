/*
 * Drives one sensor connection and its security handshake. Each step builds a command from
 * Libre3Commands for the device type, hands it to the wrapped ILibre3Sensor, and returns whether
 * sendCommand accepted it. connect chains the steps and stops at the first failure. The other
 * handshake methods are called one by one and share per-session values held here (nonce1, r1, r2,
 * kEnc, ivEnc, patchEphemeral), which endSession clears; exportedKAuth survives across sessions.
 * All cryptographic work is delegated to the ILibre3CryptoLib passed in.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.ILibre3CryptoLib;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.ISecurityContext;

import java.security.SecureRandom;
import java.util.Collections;

public class CGMSensor {

    /**
     * Passed with kEnc to the key-derivation calls and cleared by endSession.
     */
    private byte ivEnc[];
    /**
     * Set by generateJpakeSessionKeyAndKEnc in verifyPatchChallengeResponse, read by generateKAuth
     * and sendChallengeLoadDone, and cleared by endSession.
     */
    private byte kEnc[];

    private String TAG;

    private ILibre3Sensor sensor;
    private int deviceType;

    private ISecurityContext securityContext;
    private ILibre3CryptoLib cryptoLib;

    private Boolean isPreAuthorized = false;
    private Boolean isSecurityLibInitialized = false;

    /**
     * Set to 2 by startAuthentication. checkAuthorization sends the app challenge only when it
     * equals 2, so on a fresh object connected outside pair mode the field is still 0 and that
     * step is skipped.
     */
    private int securityVersion;

    /**
     * Length of both nonce1 and the random app challenge drawn in checkAuthorization.
     */
    private int NONCE1_SIZE;
    private byte[] nonce1;

    private int NONCE_ENC_SIZE;

    /**
     * Length of the random r1 and r2 values drawn in generateKAuth and sendChallengeLoadDone.
     */
    private int R_VALUE_SIZE;
    private byte[] r1;
    private byte[] r2;

    private int SESSION_KEY_SIZE;


    // Data that needs to be persisted:
    private byte[] exportedKAuth;

    /**
     * Stored by setPatchEphemeral, passed to exportPatchEphemeralKey in sendEphemeralKey, and
     * cleared by endSession.
     */
    private byte[] patchEphemeral;

    /**
     * The crypto library arrives as an Object and is cast, so anything that is not an
     * ILibre3CryptoLib throws ClassCastException here.
     */
    public CGMSensor(ILibre3Sensor sensor, int deviceType, Object cryptoLib) {
        this.sensor = sensor;
        this.deviceType = deviceType;
        this.cryptoLib = (ILibre3CryptoLib)cryptoLib;
    }

    public ILibre3Sensor getSensor() {
        return sensor;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setPatchEphemeral(byte[] patchEphemeral) {
        this.patchEphemeral = patchEphemeral;
    }

    public boolean setPatchChallenge(byte[] patchChallenge) {
        // the security context is created on first use
        if (securityContext == null) {
            securityContext = cryptoLib.getSecurityContext(this);
        }
        securityContext.setPatchChallenge(patchChallenge);
        return true;
    }

    // App Logic
    // ---------------------------------------------
    public boolean loadCertificate() {
        return cryptoLib.loadCertificate(sensor);
    }

    public boolean getHistoricRecords() {
        // Like the other read methods, this returns only whether sendCommand succeeded, not the
        // data read.
        IReadHistoricRecordsCommand cmd = Libre3Commands.getInstance(deviceType).createReadHistoricRecordsCommand();
        return sensor.sendCommand(cmd);
    }

    public boolean getBackFillData() {
        IReadBackFillDataCommand cmd = Libre3Commands.getInstance(deviceType).createReadBackFillDataCommand();
        return sensor.sendCommand(cmd);
    }

    public boolean getFactoryData() {
        IReadFactoryDataCommand cmd = Libre3Commands.getInstance(deviceType).createReadFactoryDataCommand();
        return sensor.sendCommand(cmd);
    }

    public boolean getEventLog() {
        IReadEventLogCommand cmd = Libre3Commands.getInstance(deviceType).createReadEventLogCommand();
        return sensor.sendCommand(cmd);
    }

    public boolean startAuthentication() {
        // store security version
        securityVersion = 2;

        // The version is stored before sending so that checkAuthorization can branch on it later.
        IStartAuthenticationCommand cmd = Libre3Commands.getInstance(deviceType).createStartAuthenticationCommand();
        cmd.setSecurityVersion(securityVersion);
        return sensor.sendCommand(cmd);
    }

    public boolean getPatchStatus() {
        IGetPatchStatusCommand cmd = Libre3Commands.getInstance(deviceType).createGetPatchStatusCommand();
        return sensor.sendCommand(cmd);
    }

    public boolean scanForSensor() {
        IScanForSensorConnectionCommand cmd = Libre3Commands.getInstance(deviceType).createScanForSensorConnectionCommand();
        return sensor.sendCommand(cmd);
    }

    public boolean connect(boolean pairMode) {

        boolean passed = false;

        // Suspension is lifted before any step runs and stays lifted even if a later step fails.
        sensor.setSuspended(false);

        // Pair mode runs scan, patch status and authentication start, each only if the previous
        // send succeeded; a reconnect skips all three and starts with passed set to true.
        if (pairMode) {
            passed = scanForSensor();

            if (passed) {
                passed = getPatchStatus();
            }

            if (passed) {
                passed = startAuthentication();
            }

        } else {
            passed = true;
        }

        if (passed) {

            // Services are enabled only when pairing, while security services are enabled in both
            // modes.
            if (pairMode) {
                passed = enableServices();
            }

            if (passed) {
                passed = enableSecurityServices();
            }

        }

        if (passed) {
            // Example: on a reconnect, passed starts true, so enableSecurityServices,
            // checkAuthorization and getFactoryData run in that order, and a false from any one
            // skips the rest.
            passed = checkAuthorization();
        }

        if (passed) {
            passed = getFactoryData();
        }

        return passed;

    }

    public boolean disconnect() {
        // No peripheral means nothing is connected, which counts as a successful disconnect.
        if (sensor.getPeripheral() == null) {
            return true;
        }

        return sensor.disconnect();
    }

    public boolean closeDevice() {
        boolean result = sensor.closeDevice();
        // The peripheral is dropped even when closeDevice fails, so a later disconnect returns
        // true at once.
        sensor.setPeripheral(null);
        return result;

    }

    public void endSession() {
        // drop the session security material
        kEnc = null;
        // exportedKAuth, securityVersion and the security context are not reset here, so they
        // carry over into the next session.
        ivEnc = null;
        nonce1 = null;
        r1 = null;
        r2 = null;
        patchEphemeral = null;
    }

    public boolean checkAuthorization() {

        // The pre-patch challenge is read from a static on StartAuthenticationCommand before
        // anything is sent, so it is whatever that class holds at this moment.
        byte[] prePatchChallenge = StartAuthenticationCommand.getEncryptedPrePatchChallenge();

        // Under security version 2 a fresh random app challenge is loaded first, and a failed send
        // returns before session authentication.
        if (securityVersion == 2) {
            byte[] appChallenge = new byte[NONCE1_SIZE];
            new SecureRandom().nextBytes(appChallenge);

            StartAuthenticationCommand cmd = cryptoLib.loadChallenge(sensor, appChallenge);
            if (!sensor.sendCommand(cmd)) {
                return false;
            }
        }

        IAuthorizeNCCPPatchChallengeCommand challengeCommand = cryptoLib.authenticateSession(sensor, prePatchChallenge);

        return sensor.sendCommand(challengeCommand);

    }

    public boolean sendChallengeResponse() {
        IAuthorizeNCCPPatchChallengeCommand authCommand = cryptoLib.generateChallenge(sensor);
        return sensor.sendCommand(authCommand);
    }

    public boolean generateKAuth() {

        // The previous exportedKAuth is passed in and replaced by the result, so each call builds
        // on the last.
        exportedKAuth = cryptoLib.generateKAuth(sensor, exportedKAuth);

        // generate your own r1
        r1 = new byte[R_VALUE_SIZE];
        new SecureRandom().nextBytes(r1);

        // the command carries r1 followed by the encrypted nonce
        ChallengeLoadDoneCommand cmd = Libre3Commands.getInstance(deviceType).createChallengeLoadDoneCommand();
        // kEnc and nonce1 come from verifyPatchChallengeResponse, so that method must succeed
        // first; after endSession both are null when passed here.
        cmd.setData(cryptoLib.generateKEnc(sensor, kEnc, ivEnc, nonce1, r1));
        return sensor.sendCommand(cmd);

    }

    public boolean sendChallengeLoadDone() {
        // r2 is drawn fresh, and the session-key call uses it together with r1 from generateKAuth,
        // so generateKAuth must run first.
        r2 = new byte[R_VALUE_SIZE];
        new SecureRandom().nextBytes(r2);

        cryptoLib.generateSessionKey(sensor, kEnc, r1, r2, ivEnc);

        sendKeyAgreementCommand();

        // Reports true whatever the key-agreement send returned.
        return true;
    }

    public boolean sendCertificateLoadDoneCommand() {
        CertificateLoadDoneCommand cmd = Libre3Commands.getInstance(deviceType).createCertificateLoadDoneCommand();
        return sensor.sendCommand(cmd);
    }

    public boolean sendKeyAgreementCommand() {
        KeyAgreementCommand cmd = Libre3Commands.getInstance(deviceType).createKeyAgreementCommand();
        cmd.setData(cryptoLib.generateExportedCert(sensor, 1));
        return sensor.sendCommand(cmd);
    }

    public boolean sendEphemeralKey() {
        cryptoLib.exportPatchEphemeralKey(sensor, patchEphemeral);
        // Reports true without checking the export.
        return true;
    }

    public boolean sendAppCertificate() {
        AppCertCommand cmd = Libre3Commands.getInstance(deviceType).createAppCertCommand();
        cmd.setData(cryptoLib.exportAppCertificate(sensor, false));
        return sensor.sendCommand(cmd);
    }

    public boolean sendGetPatchCertificateRequest() {

        // Only the certificate's length goes into the command.
        SecurityServices securityServices = Libre3Services.getInstance(deviceType).getSecurityServices(sensor);
        byte[] patchCertificate = securityServices.getPatchCertificate();

        GetPatchCertificateCommand cmd = Libre3Commands.getInstance(deviceType).createGetPatchCertificateCommand();
        cmd.setSize(patchCertificate.length);
        return sensor.sendCommand(cmd);
    }

    public boolean validatePatchCertificate(byte[] patchPublicKey) {

        // A null export fails validation. Otherwise the serial from the sensor's patch info, not
        // the exported one, is registered with Libre3DataService.
        byte[] exportedSerialNumber = cryptoLib.exportSerialNumberFromPatchSessionKey(patchPublicKey);
        if (exportedSerialNumber == null) {
            return false;
        }

        String serialNumber = sensor.getPatchInfo().getSerialNumber();

        Libre3DataService.getInstance().addConnectedSensor(sensor, serialNumber);

        return true;
    }

    public boolean verifyPatchChallengeResponse(byte[] patchChallengeResponse) {

        // On success a fresh nonce1 is drawn and kEnc is derived from it for generateKAuth and
        // sendChallengeLoadDone. On failure nothing is sent and the stored values are unchanged.
        boolean passes = cryptoLib.verifyPatchChallengeResponse(sensor, patchChallengeResponse);
        if (passes) {

            nonce1 = new byte[NONCE1_SIZE];
            new SecureRandom().nextBytes(nonce1);

            kEnc = cryptoLib.generateJpakeSessionKeyAndKEnc(sensor, nonce1);

            ChallengeLoadDoneCommand cmd = Libre3Commands.getInstance(deviceType).createChallengeLoadDoneCommand();
            // The command carries the patch's own challenge response as its payload.
            cmd.setData(patchChallengeResponse);

            return sensor.sendCommand(cmd);
        }

        return false;
    }

    public boolean sendEphemeralDoneCommand() {
        EphemeralKeyDoneCommand cmd = Libre3Commands.getInstance(deviceType).createEphemeralKeyDoneCommand();
        return sensor.sendCommand(cmd);
    }

    public boolean startAuthorization() {

        String serialNumber = sensor.getSerialNumber();

        // Without an adapter or an LE scanner no scan can start, so this fails before any settings
        // are built.
        if (sensor.getBleAdapter() == null || sensor.getBleAdapter().getBluetoothLeScanner() == null) {
            return false;
        }

        // Low-latency, aggressive matching that reports one advertisement per match, so the sensor
        // is reported as soon as it is seen.
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                .build();

        // Matches only advertisements whose device name equals the serial number.
        ScanFilter scanFilter = new ScanFilter.Builder().setDeviceName(serialNumber).build();

        // the scan callback of the sensor handles the advertisement
        sensor.getBleAdapter().getBluetoothLeScanner().startScan(Collections.singletonList(scanFilter),
                scanSettings, sensor.getScanCallback());
        // True means only that the scan was started.
        return true;

    }

    public boolean enableServices() {
        EnableServicesCommand cmd = Libre3Commands.getInstance(deviceType).createEnableServicesCommand();
        return sensor.sendCommand(cmd);
    }

    public boolean enableSecurityServices() {
        EnableSecurityServicesCommand cmd = Libre3Commands.getInstance(deviceType).createEnableSecurityServicesCommand();
        return sensor.sendCommand(cmd);
    }
}
