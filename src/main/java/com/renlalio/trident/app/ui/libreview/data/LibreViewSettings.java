package com.renlalio.trident.app.ui.libreview.data;

import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager.AccountStage;

/**
 * Settings contract. Some members use boxed Boolean and some primitive boolean, so only the
 * Boolean ones can carry null.
 */
public interface LibreViewSettings {
    public void setAccountId(String accountId);

    public void setDisplayFormat(AccountStage displayFormat);

    public void setEmailVerified(boolean emailVerified);

    public void setOnboardingComplete(boolean onboardingComplete);

    public void setSessionToken(String sessionToken);

    public void setLocale(String locale);

    /**
     * The setter takes a Boolean while isAlarmsEnabled returns boolean, so the implementation
     * decides what null maps to.
     */
    public void setAlarmsEnabled(Boolean alarmsEnabled);

    public void setTrendArrowEnabled(boolean trendArrowEnabled);

    public void setCountryCode(String countryCode);

    public void setPreferredTimeFormat(Boolean enabled);

    public void setLowAlertLevel(Boolean lowAlertLevel);

    public boolean isTrendArrowEnabled();

    public boolean isLastLoginAccountOrNone();

    public boolean isOnboardingComplete();

    public boolean isLoggedIn();

    public boolean hasAccountActiveSensor();

    public boolean isAlarmsEnabled();

    public boolean isSoundEnabled();

    public boolean isVibrationEnabled();

    public void setSoundEnabled(boolean enabled);

    /**
     * The same Boolean-in, boolean-out split as alarms: the implementation maps null.
     */
    public void setVibrationEnabled(Boolean enabled);

    public boolean isRemembered();

    public String getLocale();

    public AccountProfilePayload getAccountLoginInfo();

    public void switchToAccount(AccountProfilePayload accountLoginInfo);

    public DomainData getDomainDataSignInAccount();

    public void setRemembered(boolean value);

    public void clearSession();

    public Boolean getPreferredTimeFormat();

    public void setNotificationLevel(Boolean notificationsLevel);

    public Boolean getNotificationLevel();

    public void setDataSharingLevel(Boolean dataSharingLevel);

    public Boolean getDataSharingLevel();

    public AccountStage getDisplayFormat();

    public Boolean getLowAlertLevel();

    public void setSharingEnabled(boolean value);

    public void setPredictiveEnabled(boolean value);

    public void setRapidChangeEnabled(boolean value);

    public void setHighAlertEnabled(boolean value);

    public void setHighAlertLevel(Boolean highLevel);

    public void setLowAlertEnabled(boolean lowAlertLevel);

    public void setUrgentAlertEnabled(Boolean urgentLevel);

    public Boolean getUrgentAlertLevel();

    public void setSnoozeMinutes(Boolean minutes);

    public Boolean getSnoozeMinutes();

    public boolean isSharingEnabled();

    public boolean isPredictiveEnabled();

    public boolean isRapidChangeEnabled();

    public boolean isHighAlertEnabled();

    public boolean isLowAlertEnabled();

    public Boolean getHighAlertLevel();

    public boolean isEmailVerified();

    public boolean isLastLoginAccount();

    public boolean isFollowerAccessEnabled();

    public boolean isBiometricEnabled();
}
