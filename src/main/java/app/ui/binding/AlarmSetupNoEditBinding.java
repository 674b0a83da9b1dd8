/*
 * Holds typed references to fifteen children of the alarm setup layout: ten text views, two
 * ConstraintLayout and two LinearLayout containers, and an included toolbar kept as a
 * ToolbarBinding. inflate creates the layout from its resource and bind resolves the children by
 * id in field order, wrapping the toolbar view as soon as it is found. If any lookup returns null,
 * bind stops there and throws a NullPointerException naming that id, so a layout change that drops
 * or renames a view fails at bind time rather than on first use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.freestylelibre3.app.de.R;

public final class AlarmSetupNoEditBinding {
  private final ConstraintLayout rootView;

  public final TextView alarm;

  public final ConstraintLayout alarmGlucoseActionView;

  public final TextView alarmName;

  public final ConstraintLayout alarmOnOffAction;

  public final TextView alarmStatus;

  public final TextView alarmToneTextView;

  /**
   * Looked up under the id dnd_override_status; the snake_case id differs from this camelCase
   * field, so searching layouts by the field name will not find it.
   */
  public final TextView dndOverrideStatus;

  public final TextView glucoseValueStateText;

  public final TextView glucoseValueTextView;

  public final LinearLayout setupAlarmAction;

  public final LinearLayout setupSoundAction;

  public final TextView sounds;

  public final ToolbarBinding toolbar;

  public final TextView topText;

  /**
   * A separate view from dndOverrideStatus under its own id txtDNDOverRide; both must be present
   * in the layout or bind fails.
   */
  public final TextView txtDNDOverRide;

  /**
   * Private so that instances come only from bind, which has checked every argument for null
   * before calling it.
   */
  private AlarmSetupNoEditBinding(ConstraintLayout rootView, TextView alarm,
      ConstraintLayout alarmGlucoseActionView, TextView alarmName,
      ConstraintLayout alarmOnOffAction, TextView alarmStatus,
      TextView alarmToneTextView, TextView dndOverrideStatus,
      TextView glucoseValueStateText, TextView glucoseValueTextView,
      LinearLayout setupAlarmAction, LinearLayout setupSoundAction,
      TextView sounds, ToolbarBinding toolbar, TextView topText,
      TextView txtDNDOverRide) {
    this.rootView = rootView;
    this.alarm = alarm;
    this.alarmGlucoseActionView = alarmGlucoseActionView;
    this.alarmName = alarmName;
    this.alarmOnOffAction = alarmOnOffAction;
    this.alarmStatus = alarmStatus;
    this.alarmToneTextView = alarmToneTextView;
    this.dndOverrideStatus = dndOverrideStatus;
    this.glucoseValueStateText = glucoseValueStateText;
    this.glucoseValueTextView = glucoseValueTextView;
    this.setupAlarmAction = setupAlarmAction;
    this.setupSoundAction = setupSoundAction;
    this.sounds = sounds;
    this.toolbar = toolbar;
    this.topText = topText;
    this.txtDNDOverRide = txtDNDOverRide;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AlarmSetupNoEditBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only to build the root's layout params; with attachToParent
    // true and a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_alarm_setup_no_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlarmSetupNoEditBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Lookups follow the field order, so the thrown message names the first absent view in that
      // sequence, for example alarm when none of the expected views are present.
      id = R.id.alarm;
      TextView alarm = ViewBindings.findChildViewById(rootView, id);
      if (alarm == null) {
        break missingId;
      }

      id = R.id.alarmGlucoseActionView;
      ConstraintLayout alarmGlucoseActionView = ViewBindings.findChildViewById(rootView, id);
      if (alarmGlucoseActionView == null) {
        break missingId;
      }

      id = R.id.alarmName;
      TextView alarmName = ViewBindings.findChildViewById(rootView, id);
      if (alarmName == null) {
        break missingId;
      }

      id = R.id.alarmOnOffAction;
      ConstraintLayout alarmOnOffAction = ViewBindings.findChildViewById(rootView, id);
      if (alarmOnOffAction == null) {
        break missingId;
      }

      id = R.id.alarmStatus;
      TextView alarmStatus = ViewBindings.findChildViewById(rootView, id);
      if (alarmStatus == null) {
        break missingId;
      }

      id = R.id.alarmToneTextView;
      TextView alarmToneTextView = ViewBindings.findChildViewById(rootView, id);
      if (alarmToneTextView == null) {
        break missingId;
      }

      id = R.id.dnd_override_status;
      TextView dndOverrideStatus = ViewBindings.findChildViewById(rootView, id);
      if (dndOverrideStatus == null) {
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

      // The toolbar is fetched as a plain View and wrapped at once; the constructor only ever gets
      // binding_toolbar, not the raw view.
      id = R.id.toolbar;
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

      // The root cast throws ClassCastException if the layout root is not a ConstraintLayout, even
      // after all fifteen lookups succeed.
      return new AlarmSetupNoEditBinding((ConstraintLayout) rootView, alarm, alarmGlucoseActionView,
          alarmName, alarmOnOffAction, alarmStatus, alarmToneTextView, dndOverrideStatus,
          glucoseValueStateText, glucoseValueTextView, setupAlarmAction, setupSoundAction, sounds,
          binding_toolbar, topText, txtDNDOverRide);
    }
    // id holds the lookup that broke out; getResourceName gives the package:id/name form, for
    // example ending id/dnd_override_status when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
