/*
 * Event carrying the LibreViewUploadError given at construction. The field is final, so
 * getFailureReason always returns that same value.
 */
package com.renlalio.trident.app.upload.libreView;

import errors.LibreViewUploadError;

public final class LVUploadFailedEvent extends LVEvent {

    private final LibreViewUploadError failureReason;

    public LVUploadFailedEvent(LibreViewUploadError failureReason) {
        super();
        this.failureReason = failureReason;
    }

    public final LibreViewUploadError getFailureReason() {
        return failureReason;
    }
}
