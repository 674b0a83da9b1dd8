/*
 * Holds typed references to the views of the fragment_alarm_add_reminder layout: a title, two
 * buttons, a divider, a number picker and a toolbar binding. inflate builds the layout and hands
 * the root to bind. bind looks each child up in a fixed order and passes them to the private
 * constructor. The root itself also fills the public alarmAddReminderConstraintLayout field. A
 * missing child makes bind throw NullPointerException naming that child's resource ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.NonWrappingNumberPicker;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

public final class AlarmAddReminderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addAlarmReminderTitle;

  /**
   * The same object as rootView, because bind takes the root itself for this field.
   */
  @NonNull
  public final ConstraintLayout alarmAddReminderConstraintLayout;

  @NonNull
  public final AbbottButtonView buttonCancel;

  @NonNull
  public final AbbottButtonView buttonContinue;

  @NonNull
  public final View horizontalDividerLine;

  @NonNull
  public final NonWrappingNumberPicker reminderIntervalPicker;

  @NonNull
  public final ToolbarBinding toolbar;

  private AlarmAddReminderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addAlarmReminderTitle,
      @NonNull ConstraintLayout alarmAddReminderConstraintLayout,
      @NonNull AbbottButtonView buttonCancel, @NonNull AbbottButtonView buttonContinue,
      @NonNull View horizontalDividerLine,
      @NonNull NonWrappingNumberPicker reminderIntervalPicker, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.addAlarmReminderTitle = addAlarmReminderTitle;
    this.alarmAddReminderConstraintLayout = alarmAddReminderConstraintLayout;
    this.buttonCancel = buttonCancel;
    this.buttonContinue = buttonContinue;
    this.horizontalDividerLine = horizontalDividerLine;
    this.reminderIntervalPicker = reminderIntervalPicker;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmAddReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params; attaching is left to the flag check
    // below, which needs a non-null parent when true.
    View root = inflater.inflate(R.layout.fragment_alarm_add_reminder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmAddReminderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // Each failed lookup breaks out of this labeled block, and id keeps the ID that was being
    // searched for the error message.
    missingId: {
      id = R.id.addAlarmReminderTitle;
      TextView addAlarmReminderTitle = ViewBindings.findChildViewById(rootView, id);
      if (addAlarmReminderTitle == null) {
        break missingId;
      }

      // The root view itself is this layout.
      ConstraintLayout alarmAddReminderConstraintLayout = (ConstraintLayout) rootView;

      // The root is cast right after the first lookup, so a root that is not a ConstraintLayout
      // throws ClassCastException before the buttons are searched. A missing buttonCancel is
      // therefore only reported once the root type is correct.
      id = R.id.buttonCancel;
      AbbottButtonView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonContinue;
      AbbottButtonView buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.horizontalDividerLine;
      View horizontalDividerLine = ViewBindings.findChildViewById(rootView, id);
      if (horizontalDividerLine == null) {
        break missingId;
      }

      id = R.id.reminderIntervalPicker;
      NonWrappingNumberPicker reminderIntervalPicker = ViewBindings.findChildViewById(rootView, id);
      if (reminderIntervalPicker == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Kept as a plain View because it is only handed to ToolbarBinding.bind, never stored.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root is passed twice, once for the private rootView returned by getRoot and once for
      // the public field, so both name one object.
      return new AlarmAddReminderBinding(alarmAddReminderConstraintLayout, addAlarmReminderTitle,
          alarmAddReminderConstraintLayout, buttonCancel, buttonContinue, horizontalDividerLine,
          reminderIntervalPicker, binding_toolbar);
    }
    // For example, if reminderIntervalPicker is absent, id is still R.id.reminderIntervalPicker.
    // The message then ends with that ID's full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
