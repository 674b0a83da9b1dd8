package com.renlalio.trident.app.util;

/**
 * Contract that reports separately whether a capability is supported and whether it is ready.
 */
public interface ReadinessCheck {
    public boolean isSupported();

    public boolean isReady();
}
