/*
 * Binds the alarm reminder configuration layout: a repeat switch, a row of eight repeat checkboxes
 * (one for all days and one per weekday), done and cancel buttons, a name field, a time label, a
 * spacer view and an included toolbar. inflate creates the tree and passes it to bind. bind
 * resolves sixteen children by id, wrapping the toolbar in a nested ToolbarBinding. It returns an
 * instance only when all are found, otherwise it throws with the name of the first missing id.
 * Each reference is final and points into the tree returned by getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

public final class ReminderConfigAlarmBinding {
  /**
   * Private root of the screen, typed ConstraintLayout to match the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat alarmRepeatSwitch;

  /**
   * Container for the repeat checkboxes; the checkboxes are also bound directly, so callers need
   * not search this layout for them.
   */
  @NonNull
  public final LinearLayout alarmRepeatTable;

  @NonNull
  public final AbbottButtonView btnAlarmDone;

  @NonNull
  public final AbbottButtonView btnCancelAlarm;

  @NonNull
  public final CheckBox chkAlarmRepeatAll;

  @NonNull
  public final CheckBox chkAlarmRepeatFri;

  @NonNull
  public final CheckBox chkAlarmRepeatMon;

  @NonNull
  public final CheckBox chkAlarmRepeatSat;

  @NonNull
  public final CheckBox chkAlarmRepeatSun;

  @NonNull
  public final CheckBox chkAlarmRepeatThur;

  @NonNull
  public final CheckBox chkAlarmRepeatTues;

  @NonNull
  public final CheckBox chkAlarmRepeatWed;

  @NonNull
  public final EditText editAlarmName;

  /**
   * Held as a plain View because only its id and presence are checked; no widget type is required.
   */
  @NonNull
  public final View spaceBar;

  /**
   * Nested binding for the included toolbar rather than the raw view.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtAlarmTime;

  private ReminderConfigAlarmBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat alarmRepeatSwitch, @NonNull LinearLayout alarmRepeatTable,
      @NonNull AbbottButtonView btnAlarmDone, @NonNull AbbottButtonView btnCancelAlarm,
      @NonNull CheckBox chkAlarmRepeatAll, @NonNull CheckBox chkAlarmRepeatFri,
      @NonNull CheckBox chkAlarmRepeatMon, @NonNull CheckBox chkAlarmRepeatSat,
      @NonNull CheckBox chkAlarmRepeatSun, @NonNull CheckBox chkAlarmRepeatThur,
      @NonNull CheckBox chkAlarmRepeatTues, @NonNull CheckBox chkAlarmRepeatWed,
      @NonNull EditText editAlarmName, @NonNull View spaceBar, @NonNull ToolbarBinding toolbar,
      @NonNull TextView txtAlarmTime) {
    this.rootView = rootView;
    this.alarmRepeatSwitch = alarmRepeatSwitch;
    this.alarmRepeatTable = alarmRepeatTable;
    this.btnAlarmDone = btnAlarmDone;
    this.btnCancelAlarm = btnCancelAlarm;
    this.chkAlarmRepeatAll = chkAlarmRepeatAll;
    this.chkAlarmRepeatFri = chkAlarmRepeatFri;
    this.chkAlarmRepeatMon = chkAlarmRepeatMon;
    this.chkAlarmRepeatSat = chkAlarmRepeatSat;
    this.chkAlarmRepeatSun = chkAlarmRepeatSun;
    this.chkAlarmRepeatThur = chkAlarmRepeatThur;
    this.chkAlarmRepeatTues = chkAlarmRepeatTues;
    this.chkAlarmRepeatWed = chkAlarmRepeatWed;
    this.editAlarmName = editAlarmName;
    this.spaceBar = spaceBar;
    this.toolbar = toolbar;
    this.txtAlarmTime = txtAlarmTime;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReminderConfigAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout parameters while attachment waits for the check below, so bind
    // always receives the layout's own root. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_reminder_config_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReminderConfigAlarmBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.alarmRepeatSwitch;
      // Every lookup searches below rootView only and yields null for an absent id; the break
      // keeps that id for the error message.
      SwitchCompat alarmRepeatSwitch = ViewBindings.findChildViewById(rootView, id);
      if (alarmRepeatSwitch == null) {
        break missingId;
      }

      id = R.id.alarmRepeatTable;
      LinearLayout alarmRepeatTable = ViewBindings.findChildViewById(rootView, id);
      if (alarmRepeatTable == null) {
        break missingId;
      }

      id = R.id.btnAlarmDone;
      AbbottButtonView btnAlarmDone = ViewBindings.findChildViewById(rootView, id);
      if (btnAlarmDone == null) {
        break missingId;
      }

      id = R.id.btnCancelAlarm;
      AbbottButtonView btnCancelAlarm = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelAlarm == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatAll;
      // The checkboxes are checked in alphabetical order of their ids (All, Fri, Mon, Sat, Sun,
      // Thur, Tues, Wed), not weekday order. If both chkAlarmRepeatMon and chkAlarmRepeatFri were
      // missing, the exception would name chkAlarmRepeatFri, since it is checked first.
      CheckBox chkAlarmRepeatAll = ViewBindings.findChildViewById(rootView, id);
      if (chkAlarmRepeatAll == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatFri;
      CheckBox chkAlarmRepeatFri = ViewBindings.findChildViewById(rootView, id);
      if (chkAlarmRepeatFri == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatMon;
      CheckBox chkAlarmRepeatMon = ViewBindings.findChildViewById(rootView, id);
      if (chkAlarmRepeatMon == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatSat;
      CheckBox chkAlarmRepeatSat = ViewBindings.findChildViewById(rootView, id);
      if (chkAlarmRepeatSat == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatSun;
      CheckBox chkAlarmRepeatSun = ViewBindings.findChildViewById(rootView, id);
      if (chkAlarmRepeatSun == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatThur;
      CheckBox chkAlarmRepeatThur = ViewBindings.findChildViewById(rootView, id);
      if (chkAlarmRepeatThur == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatTues;
      CheckBox chkAlarmRepeatTues = ViewBindings.findChildViewById(rootView, id);
      if (chkAlarmRepeatTues == null) {
        break missingId;
      }

      id = R.id.chkAlarmRepeatWed;
      CheckBox chkAlarmRepeatWed = ViewBindings.findChildViewById(rootView, id);
      if (chkAlarmRepeatWed == null) {
        break missingId;
      }

      id = R.id.editAlarmName;
      EditText editAlarmName = ViewBindings.findChildViewById(rootView, id);
      if (editAlarmName == null) {
        break missingId;
      }

      id = R.id.spaceBar;
      // Any view type is accepted for this id, since the result is kept as a View.
      View spaceBar = ViewBindings.findChildViewById(rootView, id);
      if (spaceBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Found as a plain View; only its presence is checked before it is handed to
      // ToolbarBinding.bind.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Created before txtAlarmTime is checked. If that label is missing, the exception names it
      // and this nested binding goes unused.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtAlarmTime;
      TextView txtAlarmTime = ViewBindings.findChildViewById(rootView, id);
      if (txtAlarmTime == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed. The cast then throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new ReminderConfigAlarmBinding((ConstraintLayout) rootView, alarmRepeatSwitch,
          alarmRepeatTable, btnAlarmDone, btnCancelAlarm, chkAlarmRepeatAll, chkAlarmRepeatFri,
          chkAlarmRepeatMon, chkAlarmRepeatSat, chkAlarmRepeatSun, chkAlarmRepeatThur,
          chkAlarmRepeatTues, chkAlarmRepeatWed, editAlarmName, spaceBar, binding_toolbar,
          txtAlarmTime);
    }
    // Turns the stored id into a name such as package:id/chkAlarmRepeatWed for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
