package com.renlalio.trident.app.util;

/**
 * The checks an alarms-unavailable verification runs: general ones, and per notification channel
 * ones that take the channel id.
 */
public interface FeatureChecks {
    public boolean isAvailable();

    public boolean isEnabled();

    public boolean isActive();

    public boolean isReady();

    public boolean isConnected();

    public boolean isAllowed(String channelId);

    public boolean isSupported(String channelId);

    public boolean isRequired(String channelId);

    public boolean isPermitted(String channelId);

    public boolean isSet(String channelId);
}
