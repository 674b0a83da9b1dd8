/*
 * Wraps a layout whose root is a single TextView: bind rejects null, casts the root, and uses that
 * one view both as the root and as notEnoughData.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class NotEnoughDataBinding {
	private final TextView rootView;

	@NonNull
	public final TextView notEnoughData;

	private NotEnoughDataBinding(@NonNull TextView rootView, @NonNull TextView notEnoughData) {
		this.rootView = rootView;
		this.notEnoughData = notEnoughData;
	}

	@NonNull
	public static NotEnoughDataBinding bind(@NonNull View rootView) {
		if (rootView == null) {
			throw new NullPointerException("rootView");
		}

		// A root of any type other than TextView fails here with ClassCastException.
		TextView notEnoughData = (TextView) rootView;

		return new NotEnoughDataBinding((TextView) rootView, notEnoughData);
	}
}
