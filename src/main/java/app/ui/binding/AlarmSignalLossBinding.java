/*
 * Holds typed references to the views of the alarm signal-loss configuration layout, so callers do
 * not have to look them up repeatedly. inflate builds the layout, optionally attaches it, and
 * hands the root to bind. bind looks up each required child by id in a fixed order and wraps the
 * included toolbar in its own binding. It fails fast with the resource name of the first id it
 * cannot find. Instances come only from bind, and the public fields are final once constructed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.freestylelibre3.app.de.R;

public final class AlarmSignalLossBinding {
	private final ConstraintLayout rootView;

	@NonNull
	public final ConstraintLayout alarmSignalActionView;

	@NonNull
	public final Switch alarmSwitch;

	@NonNull
	public final TextView alarmToneTextView;

	@NonNull
	public final Switch dndOverrideSwitch;

	@NonNull
	public final LinearLayout setupSoundAction;

	@NonNull
	public final ConstraintLayout signalOnOffAction;

	@NonNull
	public final TextView sounds;

	/**
	 * Binding of the included toolbar layout rather than a raw view, so its children are reached
	 * through this object.
	 */
	@NonNull
	public final ToolbarBinding toolbar;

	@NonNull
	public final TextView topText;

	@NonNull
	public final TextView txtDNDOverRide;

	/**
	 * Private so that every instance is built by bind, which has already checked that each
	 * reference is non-null.
	 */
	private AlarmSignalLossBinding(@NonNull ConstraintLayout rootView,
			@NonNull ConstraintLayout alarmSignalActionView, @NonNull Switch alarmSwitch,
			@NonNull TextView alarmToneTextView, @NonNull Switch dndOverrideSwitch,
			@NonNull LinearLayout setupSoundAction, @NonNull ConstraintLayout signalOnOffAction,
			@NonNull TextView sounds, @NonNull ToolbarBinding toolbar, @NonNull TextView topText,
			@NonNull TextView txtDNDOverRide) {
		this.rootView = rootView;
		this.alarmSignalActionView = alarmSignalActionView;
		this.alarmSwitch = alarmSwitch;
		this.alarmToneTextView = alarmToneTextView;
		this.dndOverrideSwitch = dndOverrideSwitch;
		this.setupSoundAction = setupSoundAction;
		this.signalOnOffAction = signalOnOffAction;
		this.sounds = sounds;
		this.toolbar = toolbar;
		this.topText = topText;
		this.txtDNDOverRide = txtDNDOverRide;
	}

	@NonNull
	public ConstraintLayout getRootView() {
		return rootView;
	}

	@NonNull
	public static AlarmSignalLossBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Inflates with attachToRoot false and adds the view by hand afterwards, because inflating
		// attached would return the parent instead of this layout's root, and bind needs the root
		// itself.
		View root = inflater.inflate(R.layout.fragment_alarm_signal_loss_configuration, parent, false);
		if (attachToParent) {
			// parent is annotated nullable, but with attachToParent true it is dereferenced here,
			// so it must then be non-null or a NullPointerException follows.
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static AlarmSignalLossBinding bind(@NonNull View rootView) {
		// Holds the id of the lookup in progress, so after a break out of the labelled block it
		// still names exactly the view that was missing.
		int id;
		// Each lookup leaves this block on null; reaching the return at its end means all ten
		// required child views were found.
		missingId: {
			id = R.id.alarmSignalActionView;
			ConstraintLayout alarmSignalActionView = ViewBindings.findChildViewById(rootView, id);
			if (alarmSignalActionView == null) {
				break missingId;
			}

			id = R.id.alarmSwitch;
			Switch alarmSwitch = ViewBindings.findChildViewById(rootView, id);
			if (alarmSwitch == null) {
				break missingId;
			}

			id = R.id.alarmToneTextView;
			TextView alarmToneTextView = ViewBindings.findChildViewById(rootView, id);
			if (alarmToneTextView == null) {
				break missingId;
			}

			id = R.id.dnd_override_switch;
			Switch dndOverrideSwitch = ViewBindings.findChildViewById(rootView, id);
			if (dndOverrideSwitch == null) {
				break missingId;
			}

			id = R.id.setupSoundAction;
			LinearLayout setupSoundAction = ViewBindings.findChildViewById(rootView, id);
			if (setupSoundAction == null) {
				break missingId;
			}

			id = R.id.signalOnOffAction;
			ConstraintLayout signalOnOffAction = ViewBindings.findChildViewById(rootView, id);
			if (signalOnOffAction == null) {
				break missingId;
			}

			id = R.id.sounds;
			TextView sounds = ViewBindings.findChildViewById(rootView, id);
			if (sounds == null) {
				break missingId;
			}

			id = R.id.toolbar;
			// Fetched as a plain View because it is the root of an included layout whose own
			// children ToolbarBinding resolves.
			View toolbar = ViewBindings.findChildViewById(rootView, id);
			if (toolbar == null) {
				break missingId;
			}
			// Runs before the remaining lookups, so any exception raised while binding the toolbar
			// surfaces before topText and txtDNDOverRide are checked.
			ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

			id = R.id.topText;
			TextView topText = ViewBindings.findChildViewById(rootView, id);
			if (topText == null) {
				break missingId;
			}

			id = R.id.txtDNDOverRide;
			TextView txtDNDOverRide = ViewBindings.findChildViewById(rootView, id);
			if (txtDNDOverRide == null) {
				break missingId;
			}

			// The root is cast without a check, so a root that is not a ConstraintLayout throws
			// ClassCastException here, after every lookup has succeeded.
			return new AlarmSignalLossBinding((ConstraintLayout) rootView, alarmSignalActionView, alarmSwitch,
					alarmToneTextView, dndOverrideSwitch, setupSoundAction, signalOnOffAction, sounds, binding_toolbar,
					topText, txtDNDOverRide);
		}
		// Reached only through a break; getResourceName turns the numeric id left in id into its
		// full resource name for the message, e.g. a missing sounds view yields a name ending in
		// id/sounds.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
