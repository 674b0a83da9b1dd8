/*
 * Wraps a row layout whose whole content is a single TextView, exposing that view both as the root
 * and as txtNoteDescription, with no child lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.freestylelibre3.app.de.R;

public final class NoteTypeRowBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same reference as rootView; the row has no other views to bind.
   */
  @NonNull
  public final TextView txtNoteDescription;

  private NoteTypeRowBinding(@NonNull TextView rootView, @NonNull TextView txtNoteDescription) {
    this.rootView = rootView;
    this.txtNoteDescription = txtNoteDescription;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteTypeRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.note_type_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteTypeRowBinding bind(@NonNull View rootView) {
    // A null argument fails here with the message rootView instead of at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    TextView txtNoteDescription = (TextView) rootView;

    return new NoteTypeRowBinding((TextView) rootView, txtNoteDescription);
  }
}
