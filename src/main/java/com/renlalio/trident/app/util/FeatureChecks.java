package com.renlalio.trident.app.util;

/**
 * Most checks come as a pair: a general form and a per-key form.
 */
public interface FeatureChecks {
    public boolean isAvailable();

    public boolean isAvailableFor(String key);

    public boolean isEnabledFor(String key);

    public boolean isEnabled();

    public boolean isActiveFor(String key);

    public boolean isActive();

    public boolean isAllowedFor(String key);

    public boolean isAllowed();

    public boolean isSupportedFor(String key);

    public boolean isSupported();
}
