/*
 * Activation result for a Libre3 device. The failure constructors carry a success flag, an error
 * code and optional NFC stats. The full constructor marks success with ERROR_CODE_NONE and records
 * the patch state, warmup and wear durations, activation time, and whether an already activated
 * sensor was joined. getRemainingWarmup derives from these how many whole minutes of warmup are
 * left.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import com.renlalio.trident.app.frameworks.mobileservices.MSActivationResponse;
import com.renlalio.trident.app.frameworks.mobileservices.MSConstants;
import com.renlalio.trident.app.frameworks.mobileservices.MSDevice;

import java.util.Date;

public class MSLibre3ActivationResponse extends MSActivationResponse {

    private Date activationTime;
    private int warmupDuration, wearDuration;
    private boolean joinedAlreadyActivatedSensor;
    private int patchState;
    public Libre3NfcStats nfcStats;

    public static int LIBRE3_ACTIVATION_ERROR_SENSOR_ERROR;
    public static int LIBRE3_ACTIVATION_ERROR_TERMINATED;
    public static int LIBRE3_ACTIVATION_ERROR_NOT_YOURS;
    public static int LIBRE3_ACTIVATION_ERROR_SENSOR_EXPIRED;
    public static int LIBRE3_ACTIVATION_ERROR_INCOMPATIBLE;

    public static int LIBRE3_ACTIVATION_ERROR_SCAN_ERROR;
    public static int LIBRE3_ACTIVATION_ERROR_INSERTION_FAILED;

    public MSLibre3ActivationResponse(boolean success, int error, MSDevice device) {
        super(success, error, device);
    }

    public MSLibre3ActivationResponse(boolean success, int error, MSDevice device, Libre3NfcStats nfcStats) {
        super(success, error, device);
        this.nfcStats = nfcStats;
    }

    public MSLibre3ActivationResponse(MSDevice device, int patchState, int warmupDuration, int wearDuration, Date activationTime, boolean joinedAlreadyActivatedSensor,  Libre3NfcStats nfcStats) {
        super(true,MSConstants.ERROR_CODE_NONE, device);
        this.patchState = patchState;
        this.warmupDuration = warmupDuration;
        this.wearDuration = wearDuration;
        this.activationTime = activationTime;
        this.joinedAlreadyActivatedSensor = joinedAlreadyActivatedSensor;
        this.nfcStats = nfcStats;
    }

    public int getRemainingWarmup() {
        // Returns zero when the patch is not in a warmup state or the activation time is unknown.
        if (!isPatchInWarmup() || activationTime == null) {
            return 0;
        }

        // Example: with warmupDuration 60 and activation at time T, the end is T + 3,600,000 ms,
        // so 25 minutes after T the difference is 35 minutes. The 60L factor keeps the product in
        // long arithmetic.
        long warmupCompleteTime = activationTime.getTime() + warmupDuration * 60L * 1000L;
        long diffTime = (warmupCompleteTime - System.currentTimeMillis()) / (60L * 1000L);
        // Division truncates toward zero, so under a minute left shows as 0, and a deadline
        // already passed is clamped to 0.
        return (int)(diffTime) < 0 ? 0 : (int)(diffTime);
    }

    public boolean isPatchInWarmup() {
        // A2,A3 are state during warmup.
        return patchState == 0xA2 || patchState ==  0xA3;
    }

    public int getPatchState() {
        return patchState;
    }

    public int getWarmupDuration() {
        return warmupDuration;
    }

    public int getWearDuration() {
        return wearDuration;
    }

    public Date getActivationTime() {
        return activationTime;
    }

    public boolean hasJoinedActivatedSensor() {
        return joinedAlreadyActivatedSensor;
    }
}
