package com.renlalio.trident.app.ui.libreview.data

import com.renlalio.trident.app.services.numera.NumeraWebApi
import org.joda.time.LocalDate

/**
 * Profile snapshot for one account; every field except minorRule defaults to null.
 */
class AccountProfilePayload (){

    //Primary Account Key
    @field:b6.c("AccountId")
    var accountId: String? = null

    @field:b6.c("Country")
    var country: String? = null
    @field:b6.c("Culture")
    var culture: String? = null

    @field:b6.c("Timezone")
    var timeZone: String? = null

    @field:b6.c("DomainData")
    var domainData: String? = null

    /**
     * Defaults to 0 rather than null, so an unset rule reads as 0.
     */
    @field:b6.c("MinorRule")
    var minorRule: Int = 0

    @field:b6.c("Email")
    var email: String? = null
    @field:b6.c("UserName")
    var userName: String? = null

    @field:b6.c("FirstName")
    var firstName: String? = null

    @field:b6.c("LastName")
    var lastName: String? = null

    @field:b6.c("GuardianFirstName")
    var parentFirstName: String? = null

    @field:b6.c("GuardianLastName")
    var parentLastName: String? = null

    /**
     * Holds a Joda LocalDate with no time or zone, unlike the java.util.Date kept by
     * ProfileSessionStore.
     */
    @field:b6.b(NumeraWebApi.LocalDateJsonAdapter::class)
    @field:b6.c("DateOfBirth")
    var dateOfBirth: LocalDate? = null

    //Access Token
    @field:b6.c("UserToken")
    var userToken: String? = null

    @field:b6.c("Consents")
    var consents: UserConsentsStatus? = null

    companion object {

    }
}
