package com.renlalio.trident.app.ui.libreview.data

import com.renlalio.trident.app.services.numera.NumeraWebApi

object LibreAccountMapper {
    /**
     * Builds a new payload and copies each field straight across. Null fields from the result stay
     * null.
     */
    fun toAccountInfo(
        authenticationResult: NumeraWebApi.AuthenticationResult,
        apiName: String
    ): AccountProfilePayload {
        // Only the name "registerUser" reads getAccountID. Any other apiName, including a
        // misspelled one, falls back to getAccountId.
        val apiCheckAccountId =
            if (apiName == "registerUser") authenticationResult.getAccountID() else authenticationResult.getAccountId()
        val accountInfo = AccountProfilePayload()
        accountInfo.setUserToken(authenticationResult.getUserToken())
        accountInfo.setAccountId(apiCheckAccountId)
        accountInfo.setFirstName(authenticationResult.getFirstName())
        accountInfo.setLastName(authenticationResult.getLastName())
        accountInfo.setParentFirstName(authenticationResult.getParentFirstName())
        accountInfo.setParentLastName(authenticationResult.getParentLastName())
        accountInfo.setUserName(authenticationResult.getUserName())
        accountInfo.setEmail(authenticationResult.getEmail())
        accountInfo.setCountry(authenticationResult.getCountry())
        accountInfo.setDateOfBirth(authenticationResult.getDateOfBirth())
        accountInfo.setCulture(authenticationResult.getCulture())
        accountInfo.setTimeZone(authenticationResult.getTimeZone())
        accountInfo.setDomainData(authenticationResult.getDomainData())
        accountInfo.setMinorRule(authenticationResult.getMinorRule())
        accountInfo.setConsents(authenticationResult.getConsents())
        return accountInfo
    }

    fun toProfileInfo(profileFetchResult: NumeraWebApi.ProfileFetchResult2): UserProfile {
        val profile = UserProfile()
        profile.setAccountId(profileFetchResult.getAccountId())
        profile.setFirstName(profileFetchResult.getFirstName())
        profile.setLastName(profileFetchResult.getLastName())
        // Guardian names from the fetch result are stored as the profile's parent names.
        profile.setParentFirstName(profileFetchResult.getGuardianFirstName())
        profile.setParentLastName(profileFetchResult.getGuardianLastName())
        profile.setUserName(profileFetchResult.getUserName())
        profile.setEmail(profileFetchResult.getEmail())
        profile.setCountry(profileFetchResult.getCountry())
        profile.setDateOfBirth(profileFetchResult.getDateOfBirth())
        profile.setCulture(profileFetchResult.getCulture())
        // A missing minor rule is stored as 0, so the profile never holds null here.
        profile.setMinorRule(profileFetchResult.getMinorRule() ?: 0)
        profile.setUserToken(profileFetchResult.getUserToken())
        return profile
    }
}
