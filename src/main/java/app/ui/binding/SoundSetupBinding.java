/*
 * Binds the alarm sound setup screen: a sound list, a bottom action bar with cancel and save
 * buttons, a top text and an included toolbar. inflate creates the layout unattached, adds it to
 * the parent only on request, and then calls bind. bind resolves each child by id in order, wraps
 * the toolbar in ToolbarBinding and throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

public final class SoundSetupBinding {
	private final ConstraintLayout rootView;

	@NonNull
	public final ConstraintLayout bottomActionbar;

	@NonNull
	public final AbbottButtonView cancelAction;

	@NonNull
	public final AbbottButtonView saveAction;

	@NonNull
	public final RecyclerView soundListView;

	@NonNull
	public final ToolbarBinding toolbar;

	@NonNull
	public final TextView topText;

	/**
	 * Private, so instances exist only after bind has found all six views.
	 */
	private SoundSetupBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout bottomActionbar,
			@NonNull AbbottButtonView cancelAction, @NonNull AbbottButtonView saveAction,
			@NonNull RecyclerView soundListView, @NonNull ToolbarBinding toolbar, @NonNull TextView topText) {
		this.rootView = rootView;
		this.bottomActionbar = bottomActionbar;
		this.cancelAction = cancelAction;
		this.saveAction = saveAction;
		this.soundListView = soundListView;
		this.toolbar = toolbar;
		this.topText = topText;
	}

	@NonNull
	public ConstraintLayout getRootView() {
		return rootView;
	}

	@NonNull
	public static SoundSetupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Passing false keeps inflate returning the layout root instead of parent, which bind
		// needs for its child lookups and its root cast.
		View root = inflater.inflate(R.layout.fragment_alarm_setup_sound, parent, false);
		if (attachToParent) {
			// A null parent combined with attachToParent true throws a NullPointerException here.
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static SoundSetupBinding bind(@NonNull View rootView) {
		// Holds the id of the lookup in progress so the failure message can name the missing view.
		int id;
		missingId: {
			id = R.id.bottomActionbar;
			ConstraintLayout bottomActionbar = ViewBindings.findChildViewById(rootView, id);
			if (bottomActionbar == null) {
				break missingId;
			}

			id = R.id.cancelAction;
			AbbottButtonView cancelAction = ViewBindings.findChildViewById(rootView, id);
			if (cancelAction == null) {
				break missingId;
			}

			id = R.id.saveAction;
			AbbottButtonView saveAction = ViewBindings.findChildViewById(rootView, id);
			if (saveAction == null) {
				break missingId;
			}

			id = R.id.soundListView;
			RecyclerView soundListView = ViewBindings.findChildViewById(rootView, id);
			if (soundListView == null) {
				break missingId;
			}

			id = R.id.toolbar;
			// The toolbar is an included layout, so it is fetched as a plain View and then bound
			// through its own binding class.
			View toolbar = ViewBindings.findChildViewById(rootView, id);
			if (toolbar == null) {
				break missingId;
			}
			ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

			id = R.id.topText;
			TextView topText = ViewBindings.findChildViewById(rootView, id);
			if (topText == null) {
				break missingId;
			}

			// Unchecked cast: a root that is not a ConstraintLayout throws ClassCastException only
			// after all six lookups succeed.
			return new SoundSetupBinding((ConstraintLayout) rootView, bottomActionbar, cancelAction, saveAction,
					soundListView, binding_toolbar, topText);
		}
		// Reached only through a break, with id still naming the lookup that returned null.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
