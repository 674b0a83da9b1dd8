/*
 * Settings contract for account and onboarding state. It covers sign-in type and account stage,
 * tokens and account ids, agreement acceptances, research consent, tutorial and onboarding
 * completion, and feature switches. Many values come in separate variants for signed-in and
 * accountless users. Agreement and consent values are boxed Booleans, so null can travel alongside
 * true and false. Implementations decide how these are stored and what each query derives from
 * them.
 */
package com.renlalio.trident.app.ui.libreview.data;

import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager.AccountStage;

public interface LibreViewSettings {
    public void setSignInType(String signInType);

    public void setAccountStage(AccountStage accountStage);

    /**
     * Alarm tutorial completion is kept separately for signed-in and accountless users.
     * setAccountlessUserCompletedAlarmsTutorial is the accountless counterpart, and the same split
     * applies to units of measure and glucose reading.
     */
    public void setSignInUserCompletedAlarmsTutorial(boolean completed);

    public void updateReceiverId(boolean useAccountId);

    public void setUserAccountMode(String userAccountMode);

    public void setUserToken(String userToken);

    /**
     * Takes a Boolean, so the implementation decides what null maps to.
     */
    public void setCreateAnAccount(Boolean createAnAccount);

    public void setAccountlessUserCompletedAlarmsTutorial(boolean completed);

    public void setUserEmailId(String userEmailId);

    /**
     * Terms, privacy, HIPAA and phone-warning acceptances use Boolean in both setter and getter,
     * so a null passed in can be read back as null.
     */
    public void setTermsOfUseNoticeAccepted(Boolean accepted);

    public void setSkipCreateAnAccountSelected(Boolean skipCreateAnAccountSelected);

    public boolean shouldShowTermsOfUse();

    public boolean isLastLoginAccountOrNone();

    public boolean isSymptomsDoNotMatchEnabled();

    public boolean isLoggedIn();

    public boolean hasAccountActiveSensor();

    public boolean isRweOptional();

    public boolean isNonActionableIconEnabled();

    public boolean shouldShowResearchConsent();

    public void setNonActionableIconEnabled(boolean enabled);

    /**
     * Takes a Boolean, so the implementation decides what null maps to.
     */
    public void setAccountlessResearchConsent(Boolean consent);

    public boolean isRemembered();

    public String getAccountId();

    /**
     * Returns an account profile payload, and switchToAccount takes the same type to make another
     * account current.
     */
    public AccountProfilePayload getAccountLoginInfo();

    public void switchToAccount(AccountProfilePayload accountLoginInfo);

    public DomainData getDomainDataSignInAccount();

    public void setRemembered(boolean value);

    public void completeAlarmsTutorial();

    public Boolean getLandingScreenGetStartedNow();

    public void setPhoneWarningsNoticeAccepted(Boolean accepted);

    public Boolean getPhoneWarningsNoticeAccepted();

    public void setHipaaNoticeAccepted(Boolean accepted);

    public Boolean getHipaaNoticeAccepted();

    public AccountStage getAccountStage();

    public Boolean getAccountlessResearchConsent();

    public void setSignInUserCompletedUnitsOfMeasure(boolean value);

    public void setSignInUserCompletedGlucoseReading(boolean value);

    public void setAccountlessUserCompletedUnitsOfMeasure(boolean value);

    public void setUserAcceptedAgreements(boolean value);

    public void setAccountlessUserCompletedGlucoseReading(boolean completed);

    public void setResearchConsent(Boolean consent);

    public Boolean getTermsOfUseNoticeAccepted();

    public void setPrivacyNoticeAccepted(Boolean accepted);

    public Boolean getPrivacyNoticeAccepted();

    public boolean hasLastLoginAccountId();

    public boolean isAccountlessMode();

    public boolean wasLastAccountModeAccountless();

    public boolean shouldShowPrivacyNotice();

    public boolean isLowAlertEnabled();

    public Boolean getSkipCreateAnAccountSelected();

    public boolean isSignInOptional();

    public boolean isLastLoginAccount();

    public boolean isVitaminCWarningActivationEnabled();

    public boolean isVitaminCWarningFirstStartEnabled();
}
