/*
 * Wraps a help-list title row whose whole layout is a single TextView, so the root and txtTitle
 * are the same object. inflate creates the row, optionally attaches it, and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.freestylelibre3.app.de.R;

public final class HelpTitleItemBinding {
	private final TextView rootView;

	@NonNull
	public final TextView txtTitle;

	private HelpTitleItemBinding(@NonNull TextView rootView, @NonNull TextView txtTitle) {
		this.rootView = rootView;
		this.txtTitle = txtTitle;
	}

	@NonNull
	public TextView getRootView() {
		return rootView;
	}

	@NonNull
	public static HelpTitleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Inflated unattached so that bind receives the TextView itself rather than the parent.
		View root = inflater.inflate(R.layout.row_help_title_item, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static HelpTitleItemBinding bind(@NonNull View rootView) {
		if (rootView == null) {
			throw new NullPointerException("rootView");
		}

		// No child lookup is made: the root is itself the title, and a root of any other type
		// fails this cast with ClassCastException.
		TextView txtTitle = (TextView) rootView;

		return new HelpTitleItemBinding((TextView) rootView, txtTitle);
	}
}
