/*
 * Single-method callback that hands a UserConsentsStatus result back to its caller.
 */
package com.renlalio.trident.app.ui.agreements.data;

import com.renlalio.trident.app.ui.libreview.data.UserConsentsStatus;

public interface ResultCallback {
	void onResult(UserConsentsStatus result);
}
