/*
 * Wraps a sound list item layout whose only required child is the soundRadio button. inflate
 * creates it from setup_sound_list_item, and bind checks that child, throwing a
 * NullPointerException with its resource name if it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class SetupSoundListItemBinding {
  private final ConstraintLayout rootView;

  public final AppCompatRadioButton soundRadio;

  private SetupSoundListItemBinding(ConstraintLayout rootView,
      AppCompatRadioButton soundRadio) {
    this.rootView = rootView;
    this.soundRadio = soundRadio;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent false so parent only supplies layout parameters, then adds the
   * root itself when attachToParent is true.
   */
  public static SetupSoundListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setup_sound_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SetupSoundListItemBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.soundRadio;
      AppCompatRadioButton soundRadio = (AppCompatRadioButton) ViewBindings.findChildViewById(rootView, id);
      if (soundRadio == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or the cast throws ClassCastException.
      return new SetupSoundListItemBinding((ConstraintLayout) rootView, soundRadio);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
