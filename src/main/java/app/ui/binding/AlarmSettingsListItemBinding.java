/*
 * Holds typed references to one alarm-settings list row and its image and three text views.
 * inflate builds the row from its layout and passes it to bind, which looks up each child by id in
 * a fixed order and either returns the holder or throws naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.freestylelibre3.app.de.R;

public final class AlarmSettingsListItemBinding {
  private final ConstraintLayout rootView;

  public final AbbottImageView imageNext;

  public final TextView textGlucoseAlarm;

  public final TextView textRowName;

  public final TextView textState;

  private AlarmSettingsListItemBinding(ConstraintLayout rootView,
      AbbottImageView imageNext, TextView textGlucoseAlarm,
      TextView textRowName, TextView textState) {
    this.rootView = rootView;
    this.imageNext = imageNext;
    this.textGlucoseAlarm = textGlucoseAlarm;
    this.textRowName = textRowName;
    this.textState = textState;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AlarmSettingsListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only to build layout params for the row, and attaching happens
    // below; a null parent therefore works only with attachToParent false, since addView would
    // otherwise throw NullPointerException.
    View root = inflater.inflate(R.layout.row_alarm_settings_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlarmSettingsListItemBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are absent the error names the first of
      // imageNext, textGlucoseAlarm, textRowName and textState that is missing.
      id = R.id.imageNext;
      AbbottImageView imageNext = ViewBindings.findChildViewById(rootView, id);
      if (imageNext == null) {
        break missingId;
      }

      id = R.id.textGlucoseAlarm;
      TextView textGlucoseAlarm = ViewBindings.findChildViewById(rootView, id);
      if (textGlucoseAlarm == null) {
        break missingId;
      }

      id = R.id.textRowName;
      TextView textRowName = ViewBindings.findChildViewById(rootView, id);
      if (textRowName == null) {
        break missingId;
      }

      id = R.id.textState;
      TextView textState = ViewBindings.findChildViewById(rootView, id);
      if (textState == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout, even
      // after all four lookups succeed.
      return new AlarmSettingsListItemBinding((ConstraintLayout) rootView, imageNext,
          textGlucoseAlarm, textRowName, textState);
    }
    // id holds the lookup that failed; if only textState is absent, the message ends with its
    // resource name in package:id/textState form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
