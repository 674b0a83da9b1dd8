package com.renlalio.trident.app.frameworks.mobileservices;

/**
 * Device activation status
 */
public class MSActivationResponse {
    /**
     * Return this error code if activation is not supported.
     */
    public static final int ACTIVATION_ERROR_NOT_SUPPORTED = -1;

    /**
     * Return this error code if the device is already activated
     */
    public static final int ACTIVATION_ERROR_ALREADY_ACTIVATED = -2;

    /**
     * New device created for this activation.
     * If activation failed, device value would be null.
     */
    private MSDevice device;

    /**
     * Error code specific to each device.
     */
    private int errorCode;

    /**
     * If device was activated successfully.
     */
    private boolean status;

    /**
     * Constructor for MSActivationResponse
     * @param status Device activation status
     * @param errorCode Error code specific to each device.
     * @param device New device created for this activation. If failed, device value would be null.
     */
    public MSActivationResponse(boolean status, int errorCode, MSDevice device) {
        // Values are stored exactly as passed. Nothing checks that a false status comes with a
        // null device, or that a true status has any particular error code.
        this.status = status;
        this.errorCode = errorCode;
        this.device = device;
    }

    /**
     * Gets device created for this activation.
     * @return Device instance if success. Otherwise null.
     */
    public MSDevice getDevice(){
        return device;
    }

    /**
     * Gets the error code for the device activation.
     * @return Error code specific to each device.
     */
    public int getErrorCode(){
        // May be ACTIVATION_ERROR_NOT_SUPPORTED (-1), ACTIVATION_ERROR_ALREADY_ACTIVATED (-2) or a
        // device-specific code. The only codes this class defines are the negative ones.
        return errorCode;
    }


    /**
     * Status of device activation.
     * @return True if success. False otherwise.
     */
    public boolean isActivated() {
        return status;
    }
}
