/*
 * Copies fields from web API authentication and profile results into the app's own account and
 * profile objects, one field at a time. toAccountInfo chooses which of two account ID fields to
 * read from the API name it is given. toProfileInfo writes the guardian names into the parent name
 * setters and turns a missing minor rule into 0.
 */
package com.renlalio.trident.app.ui.libreview.data

import com.renlalio.trident.app.services.numera.NumeraWebApi

object LibreAccountMapper {
    fun toAccountInfo(
        authenticationResult: NumeraWebApi.AuthenticationResult,
        apiName: String
    ): AccountProfilePayload {
        // Only the exact string "registerUser" reads accountID; any other name, including one that
        // differs only in letter case, reads accountId.
        val apiCheckAccountId =
            if (apiName == "registerUser") authenticationResult.accountID else authenticationResult.accountId
        val accountInfo = AccountProfilePayload()
        accountInfo.userToken = authenticationResult.userToken
        accountInfo.accountId = apiCheckAccountId
        accountInfo.firstName = authenticationResult.firstName
        accountInfo.lastName = authenticationResult.lastName
        accountInfo.parentFirstName = authenticationResult.parentFirstName
        accountInfo.parentLastName = authenticationResult.parentLastName
        accountInfo.userName = authenticationResult.userName
        accountInfo.email = authenticationResult.email
        accountInfo.country = authenticationResult.country
        accountInfo.dateOfBirth = authenticationResult.dateOfBirth
        accountInfo.culture = authenticationResult.culture
        accountInfo.timeZone = authenticationResult.timeZone
        accountInfo.domainData = authenticationResult.domainData
        accountInfo.minorRule = authenticationResult.minorRule
        accountInfo.consents = authenticationResult.consents
        return accountInfo
    }

    fun toProfileInfo(profileFetchResult: NumeraWebApi.ProfileFetchResult2): UserProfile {
        val profile = UserProfile()
        profile.setAccountId(profileFetchResult.accountId)
        profile.setFirstName(profileFetchResult.firstName)
        profile.setLastName(profileFetchResult.lastName)
        // The guardian fields of the profile result go into the parent name fields of UserProfile.
        profile.setParentFirstName(profileFetchResult.guardianFirstName)
        profile.setParentLastName(profileFetchResult.guardianLastName)
        profile.setUserName(profileFetchResult.userName)
        profile.setEmail(profileFetchResult.email)
        profile.setCountry(profileFetchResult.country)
        profile.setDateOfBirth(profileFetchResult.dateOfBirth)
        profile.setCulture(profileFetchResult.culture)
        // A null minor rule becomes 0 here, while toAccountInfo copies minorRule as it is, null
        // included.
        profile.setMinorRule(profileFetchResult.minorRule ?: 0)
        profile.setUserToken(profileFetchResult.userToken)
        return profile
    }
}
