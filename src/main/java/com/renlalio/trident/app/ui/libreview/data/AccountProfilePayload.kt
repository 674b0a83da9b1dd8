/*
 * Holds an account profile as Gson reads it from JSON, each property bound to a capitalised key
 * through SerializedName. ProfileSessionStore.restoreFromAccount takes one of these but uses only
 * its accountId and email, keeping them as the last account's id and email. Every other session
 * value it reloads from app config instead.
 */
package com.renlalio.trident.app.ui.libreview.data

import com.renlalio.trident.app.services.numera.NumeraWebApi
import org.joda.time.LocalDate

class AccountProfilePayload (){

    //Primary Account Key
    @field:com.google.gson.annotations.SerializedName("AccountId")
    var accountId: String? = null

    @field:com.google.gson.annotations.SerializedName("Country")
    var country: String? = null
    @field:com.google.gson.annotations.SerializedName("Culture")
    var culture: String? = null

    @field:com.google.gson.annotations.SerializedName("Timezone")
    var timeZone: String? = null

    @field:com.google.gson.annotations.SerializedName("DomainData")
    var domainData: String? = null

    /**
     * Gson runs the empty constructor, so this stays 0 when the JSON has no MinorRule key.
     */
    @field:com.google.gson.annotations.SerializedName("MinorRule")
    var minorRule: Int = 0

    @field:com.google.gson.annotations.SerializedName("Email")
    var email: String? = null
    @field:com.google.gson.annotations.SerializedName("UserName")
    var userName: String? = null

    @field:com.google.gson.annotations.SerializedName("FirstName")
    var firstName: String? = null

    @field:com.google.gson.annotations.SerializedName("LastName")
    var lastName: String? = null

    /**
     * The JSON Guardian keys fill the parent properties here, while ProfileSessionStore keeps the
     * same values under its guardian fields.
     */
    @field:com.google.gson.annotations.SerializedName("GuardianFirstName")
    var parentFirstName: String? = null

    @field:com.google.gson.annotations.SerializedName("GuardianLastName")
    var parentLastName: String? = null

    /**
     * DateOfBirth is read through NumeraWebApi.LocalDateJsonAdapter into a Joda LocalDate rather
     * than by Gson's own handling.
     */
    @field:com.google.gson.annotations.JsonAdapter(NumeraWebApi.LocalDateJsonAdapter::class)
    @field:com.google.gson.annotations.SerializedName("DateOfBirth")
    var dateOfBirth: LocalDate? = null

    //Access Token
    @field:com.google.gson.annotations.SerializedName("UserToken")
    var userToken: String? = null

    @field:com.google.gson.annotations.SerializedName("Consents")
    var consents: UserConsentsStatus? = null

    companion object {

    }
}
