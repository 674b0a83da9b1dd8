/*
 * Binds the alarm setup screen's layout, with its on/off and do-not-disturb switches, tone and
 * glucose texts, action rows and toolbar, to public final fields. inflate builds the tree from the
 * layout and delegates to bind. bind looks up every required child under the root in a fixed order
 * and hands the results to the private constructor. The first lookup that comes back empty aborts
 * the whole bind with an exception naming that ID, so a partial binding is never returned.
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

public final class AlarmSetupBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alarm;

  @NonNull
  public final ConstraintLayout alarmGlucoseActionView;

  @NonNull
  public final ConstraintLayout alarmOnOffAction;

  @NonNull
  public final Switch alarmSwitch;

  @NonNull
  public final TextView alarmToneTextView;

  /**
   * The lookup in bind uses the resource ID dnd_override_switch, not the camelCase field name, so
   * renaming the ID in the layout means changing that lookup, not this field.
   */
  @NonNull
  public final Switch dndOverrideSwitch;

  @NonNull
  public final TextView glucoseValueStateText;

  @NonNull
  public final TextView glucoseValueTextView;

  @NonNull
  public final LinearLayout setupAlarmAction;

  @NonNull
  public final LinearLayout setupSoundAction;

  @NonNull
  public final TextView sounds;

  /**
   * Holds the toolbar's own binding, built from the raw view found under R.id.toolbar.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView topText;

  @NonNull
  public final TextView txtDNDOverRide;

  /**
   * Arguments are positional and many share the type TextView, ConstraintLayout or Switch, so
   * swapping two at the call in bind still compiles but wires the wrong widgets to the fields.
   */
  private AlarmSetupBinding(@NonNull ConstraintLayout rootView, @NonNull TextView alarm,
      @NonNull ConstraintLayout alarmGlucoseActionView,
      @NonNull ConstraintLayout alarmOnOffAction, @NonNull Switch alarmSwitch,
      @NonNull TextView alarmToneTextView, @NonNull Switch dndOverrideSwitch,
      @NonNull TextView glucoseValueStateText, @NonNull TextView glucoseValueTextView,
      @NonNull LinearLayout setupAlarmAction, @NonNull LinearLayout setupSoundAction,
      @NonNull TextView sounds, @NonNull ToolbarBinding toolbar, @NonNull TextView topText,
      @NonNull TextView txtDNDOverRide) {
    this.rootView = rootView;
    this.alarm = alarm;
    this.alarmGlucoseActionView = alarmGlucoseActionView;
    this.alarmOnOffAction = alarmOnOffAction;
    this.alarmSwitch = alarmSwitch;
    this.alarmToneTextView = alarmToneTextView;
    this.dndOverrideSwitch = dndOverrideSwitch;
    this.glucoseValueStateText = glucoseValueStateText;
    this.glucoseValueTextView = glucoseValueTextView;
    this.setupAlarmAction = setupAlarmAction;
    this.setupSoundAction = setupSoundAction;
    this.sounds = sounds;
    this.toolbar = toolbar;
    this.topText = topText;
    this.txtDNDOverRide = txtDNDOverRide;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to size layout params; attaching happens separately. That split
    // means attachToParent true with a null parent ends in a NullPointerException from addView.
    View root = inflater.inflate(R.layout.fragment_alarm_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmSetupBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump to the shared error path with id still holding
    // the failing ID. Lookups run top to bottom, so when several views are missing only the first
    // in this order is reported.
    missingId: {
      id = R.id.alarm;
      // findChildViewById searches the root's descendants and returns null when nothing matches.
      // The result is cast to the declared type on assignment, so a view of another class under
      // this ID throws ClassCastException instead of reaching the null check.
      TextView alarm = ViewBindings.findChildViewById(rootView, id);
      if (alarm == null) {
        break missingId;
      }

      id = R.id.alarmGlucoseActionView;
      ConstraintLayout alarmGlucoseActionView = ViewBindings.findChildViewById(rootView, id);
      if (alarmGlucoseActionView == null) {
        break missingId;
      }

      id = R.id.alarmOnOffAction;
      ConstraintLayout alarmOnOffAction = ViewBindings.findChildViewById(rootView, id);
      if (alarmOnOffAction == null) {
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

      id = R.id.glucoseValueStateText;
      TextView glucoseValueStateText = ViewBindings.findChildViewById(rootView, id);
      if (glucoseValueStateText == null) {
        break missingId;
      }

      id = R.id.glucoseValueTextView;
      TextView glucoseValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (glucoseValueTextView == null) {
        break missingId;
      }

      id = R.id.setupAlarmAction;
      LinearLayout setupAlarmAction = ViewBindings.findChildViewById(rootView, id);
      if (setupAlarmAction == null) {
        break missingId;
      }

      id = R.id.setupSoundAction;
      LinearLayout setupSoundAction = ViewBindings.findChildViewById(rootView, id);
      if (setupSoundAction == null) {
        break missingId;
      }

      id = R.id.sounds;
      TextView sounds = ViewBindings.findChildViewById(rootView, id);
      if (sounds == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View because it is only passed on to ToolbarBinding.bind. Any exception
      // from that call propagates before topText and txtDNDOverRide are looked up, so those are
      // not checked in that case.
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

      id = R.id.txtDNDOverRide;
      TextView txtDNDOverRide = ViewBindings.findChildViewById(rootView, id);
      if (txtDNDOverRide == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a ConstraintLayout; otherwise
      // ClassCastException is thrown here, after every child lookup has already succeeded.
      return new AlarmSetupBinding((ConstraintLayout) rootView, alarm, alarmGlucoseActionView,
          alarmOnOffAction, alarmSwitch, alarmToneTextView, dndOverrideSwitch,
          glucoseValueStateText, glucoseValueTextView, setupAlarmAction, setupSoundAction, sounds,
          binding_toolbar, topText, txtDNDOverRide);
    }
    // Throwing rather than returning null means callers never test the result; they must catch
    // NullPointerException if they want to tolerate a mismatched layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
