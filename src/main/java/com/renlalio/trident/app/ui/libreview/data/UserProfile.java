/*
 * Mutable profile bean filled through setters, with no logic beyond field access. Names, contact
 * details, birth date, minor rule, parent names, token and account identifiers all sit in
 * independent fields. Nothing checks that they are consistent with one another.
 */
package com.renlalio.trident.app.ui.libreview.data;

import java.util.Date;

public final class UserProfile {
	private String country;
	
	/**
	 * The getter returns this same Date instance. Changing the returned object therefore changes
	 * the profile too.
	 */
	private Date dateOfBirth;

	private String email;
	
	private String firstName;

	private String lastName;
	
	/**
	 * Stored as a plain int, so an unset value reads as 0 rather than null.
	 */
	private int minorRule;

	/**
	 * Parent names are stored next to minorRule. No code here links them or requires them to be
	 * set together.
	 */
	private String parentFirstName;
	
	private String parentLastName;

	/**
	 * The token is held in plain memory with a getter and a setter.
	 */
	private String userToken;

	private String accountId;

	private String userName;

	private String culture;

	private String timeZone;

	public final String getCountry() {
		return this.country;
	}

	public final Date getDateOfBirth() {
		return this.dateOfBirth;
	}

	public final String getEmail() {
		return this.email;
	}

	public final String getFirstName() {
		return this.firstName;
	}

	public final String getLastName() {
		return this.lastName;
	}

	public final int getMinorRule() {
		return this.minorRule;
	}

	public final String getParentFirstName() {
		return this.parentFirstName;
	}

	public final String getParentLastName() {
		return this.parentLastName;
	}

	public final String getUserToken() {
		return this.userToken;
	}

	public final void setAccountId(String value) {
		this.accountId = value;
	}

	public final void setCountry(String value) {
		this.country = value;
	}

	public final void setCulture(String value) {
		this.culture = value;
	}

	public final void setDateOfBirth(Date value) {
		this.dateOfBirth = value;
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

	public final void setMinorRule(int value) {
		this.minorRule = value;
	}

	public final void setParentFirstName(String value) {
		this.parentFirstName = value;
	}

	public final void setParentLastName(String value) {
		this.parentLastName = value;
	}

	public final void setUserName(String value) {
		this.userName = value;
	}

	public final void setUserToken(String value) {
		this.userToken = value;
	}
}
