/*
 * Immutable wrapper around one HIPAA acceptance flag. Because it is a boxed Boolean, it can also
 * hold null.
 */
package com.renlalio.trident.app.ui.agreements.data;

public final class HipaaAgreement {
	private final Boolean hipaaAccepted;

	public HipaaAgreement(Boolean hipaaAccepted) {
		this.hipaaAccepted = hipaaAccepted;
	}

	public final Boolean getHipaaAccepted() {
		return hipaaAccepted;
	}
}
