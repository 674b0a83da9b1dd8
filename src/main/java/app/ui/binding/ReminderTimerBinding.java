/*
 * Binds the views of a reminder timer layout: an image, a switch, a countdown text view and a
 * label text view. It offers only bind, with no inflate or getRoot, so callers must already hold
 * the inflated root. bind checks each child by id and throws a NullPointerException naming the
 * first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.CountDownTextView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class ReminderTimerBinding {
  public final ImageView imgRepeatTimer;

  /**
   * The root view itself, not a child. bind uses the cast root for both this field and the private
   * rootView.
   */
  public final ConstraintLayout reminderTimerConstraintLayout;

  /**
   * Private and without a getter, so the root is reachable only through
   * reminderTimerConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final SwitchCompat timerSwitch;

  public final CountDownTextView txtTimerCountDown;

  public final AbbottTextView txtTimerLabel;

  private ReminderTimerBinding(ConstraintLayout rootView,
      ImageView imgRepeatTimer,
      ConstraintLayout reminderTimerConstraintLayout, SwitchCompat timerSwitch,
      CountDownTextView txtTimerCountDown, AbbottTextView txtTimerLabel) {
    this.rootView = rootView;
    this.imgRepeatTimer = imgRepeatTimer;
    this.reminderTimerConstraintLayout = reminderTimerConstraintLayout;
    this.timerSwitch = timerSwitch;
    this.txtTimerCountDown = txtTimerCountDown;
    this.txtTimerLabel = txtTimerLabel;
  }

  public static ReminderTimerBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // If imgRepeatTimer is found but timerSwitch is not, id still holds timerSwitch's id at the
    // break and the error names it.
    missingId: {
      id = R.id.imgRepeatTimer;
      ImageView imgRepeatTimer = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgRepeatTimer == null) {
        break missingId;
      }

      // Casting rather than looking up means this step never breaks; a root that is not a
      // ConstraintLayout throws ClassCastException.
      ConstraintLayout reminderTimerConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.timerSwitch;
      SwitchCompat timerSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (timerSwitch == null) {
        break missingId;
      }

      id = R.id.txtTimerCountDown;
      CountDownTextView txtTimerCountDown = (CountDownTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtTimerCountDown == null) {
        break missingId;
      }

      id = R.id.txtTimerLabel;
      AbbottTextView txtTimerLabel = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtTimerLabel == null) {
        break missingId;
      }

      return new ReminderTimerBinding(reminderTimerConstraintLayout, imgRepeatTimer,
          reminderTimerConstraintLayout, timerSwitch, txtTimerCountDown, txtTimerLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
