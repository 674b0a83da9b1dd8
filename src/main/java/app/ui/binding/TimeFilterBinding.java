/*
 * Binds a bar of time-range choices whose root LinearLayout is itself exposed as statsTimeBar,
 * alongside four radio buttons and their RadioGroup. There is no inflate method and no getRoot, so
 * the caller passes an existing view to bind and reaches the root through statsTimeBar.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.freestylelibre3.app.de.R;

public final class TimeFilterBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root once and passes it as both
   * constructor arguments.
   */
  @NonNull
  public final LinearLayout statsTimeBar;

  @NonNull
  public final RadioButton time14;

  @NonNull
  public final RadioButton time30;

  @NonNull
  public final RadioButton time7;

  @NonNull
  public final RadioButton time90;

  @NonNull
  public final RadioGroup timeGroup;

  private TimeFilterBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout statsTimeBar,
      @NonNull RadioButton time14, @NonNull RadioButton time30, @NonNull RadioButton time7,
      @NonNull RadioButton time90, @NonNull RadioGroup timeGroup) {
    this.rootView = rootView;
    this.statsTimeBar = statsTimeBar;
    this.time14 = time14;
    this.time30 = time30;
    this.time7 = time7;
    this.time90 = time90;
    this.timeGroup = timeGroup;
  }

  @NonNull
  public static TimeFilterBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error with its resource name.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout fails at once with
      // ClassCastException instead of reaching the missing-view error.
      LinearLayout statsTimeBar = (LinearLayout) rootView;

      id = R.id.time14;
      RadioButton time14 = ViewBindings.findChildViewById(rootView, id);
      if (time14 == null) {
        break missingId;
      }

      id = R.id.time30;
      RadioButton time30 = ViewBindings.findChildViewById(rootView, id);
      if (time30 == null) {
        break missingId;
      }

      id = R.id.time7;
      RadioButton time7 = ViewBindings.findChildViewById(rootView, id);
      if (time7 == null) {
        break missingId;
      }

      id = R.id.time90;
      RadioButton time90 = ViewBindings.findChildViewById(rootView, id);
      if (time90 == null) {
        break missingId;
      }

      // The group is looked up after its four buttons and by a separate id, so a layout missing
      // only the group still reports time_group after every button was found.
      id = R.id.time_group;
      RadioGroup timeGroup = ViewBindings.findChildViewById(rootView, id);
      if (timeGroup == null) {
        break missingId;
      }

      // The second cast repeats the first on the same object, so it cannot fail once the first one
      // has passed.
      return new TimeFilterBinding((LinearLayout) rootView, statsTimeBar, time14, time30, time7,
          time90, timeGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
