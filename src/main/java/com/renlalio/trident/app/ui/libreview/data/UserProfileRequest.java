/*
 * Request body built through setters and turned into JSON by Gson. Each @SerializedName sets the
 * exact JSON key, so renaming a Java field leaves the wire format unchanged, but changing an
 * annotation changes it. Under Gson's default settings, fields left null are omitted from the
 * output. The birth date is a Joda LocalDate written by a dedicated adapter.
 */
package com.renlalio.trident.app.ui.libreview.data;

import com.renlalio.trident.app.services.numera.NumeraWebApi;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import org.joda.time.LocalDate;

public final class UserProfileRequest {
    @SerializedName("AccountId")
    private String accountId;
    @SerializedName("Country")
    private String country;
    /**
     * NumeraWebApi.LocalDateJsonAdapter writes this field in place of Gson's default handling of a
     * LocalDate object.
     */
    @JsonAdapter(NumeraWebApi.LocalDateJsonAdapter.class)
    @SerializedName("DateOfBirth")
    private LocalDate dateOfBirth;

    @SerializedName("Email")
    private String email;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    /**
     * Because this is a plain int, it is always written out, with 0 when it was never assigned.
     */
    @SerializedName("MinorRule")
    private int minorRule;
    /**
     * The JSON keys say Guardian even though the Java fields say parent. Only the annotation
     * strings decide what is sent.
     */
    @SerializedName("GuardianFirstName")
    private String parentFirstName;
    @SerializedName("GuardianLastName")
    private String parentLastName;
    @SerializedName("Culture")
    private String culture;
    /**
     * The JSON key is Timezone with a lower-case z, unlike the Java field name timeZone.
     */
    @SerializedName("Timezone")
    private String timeZone;
    @SerializedName("UserName")
    private String userName;

    public final String getAccountId() {
        return this.accountId;
    }

    public final void setAccountId(String value) {
        this.accountId = value;
    }

    public final void setCountry(String value) {
        this.country = value;
    }

    public final void setDateOfBirth(LocalDate dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public final void setEmail(String value) {
        this.email = value;
    }

    public final void setFirstName(String value) {
        this.firstName = value;
    }

    public final void setLastName(String value) {
        this.lastName = value;
    }

    public final void setParentFirstName(String value) {
        this.parentFirstName = value;
    }

    public final void setParentLastName(String value) {
        this.parentLastName = value;
    }

    public final void setTimeZone(String value) {
        this.timeZone = value;
    }

    public final void setUserName(String value) {
        this.userName = value;
    }
}
