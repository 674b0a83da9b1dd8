package com.renlalio.trident.app.util;

/**
 * The checks an alarms-unavailable verification runs: general ones, and per notification channel
 * ones that take the channel id.
 */
public interface FeatureChecks {
    public boolean isMusicStreamMuted();

    public boolean isAnyAlarmOverridingDnd();

    public boolean isAnyAlarmNotOverridingDnd();

    public boolean isReady();

    public boolean areNotificationsEnabled();

    public boolean isChannelBlocked(String channelId);

    public boolean isChannelBelowHighImportance(String channelId);

    public boolean isChannelHiddenOnLockScreen(String channelId);

    public boolean canChannelBypassDnd(String channelId);

    public boolean isChannelSilent(String channelId);
}
