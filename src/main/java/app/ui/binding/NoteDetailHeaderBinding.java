/*
 * Binds a header view whose root is itself a ConstraintLayout to typed fields for an auto-sizing
 * text view and date and time text views. Only bind is offered, so the caller supplies a view tree
 * inflated elsewhere; the root is held privately and also exposed as noteDetailHeaderContainer.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.AutoSizeTextView;
import com.freestylelibre3.app.de.R;

public final class NoteDetailHeaderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, since bind casts the root once and passes it for both.
   */
  @NonNull
  public final ConstraintLayout noteDetailHeaderContainer;

  @NonNull
  public final AutoSizeTextView txtAutoSize;

  @NonNull
  public final TextView txtNoteDate;

  @NonNull
  public final TextView txtNoteTime;

  private NoteDetailHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout noteDetailHeaderContainer, @NonNull AutoSizeTextView txtAutoSize,
      @NonNull TextView txtNoteDate, @NonNull TextView txtNoteTime) {
    this.rootView = rootView;
    this.noteDetailHeaderContainer = noteDetailHeaderContainer;
    this.txtAutoSize = txtAutoSize;
    this.txtNoteDate = txtNoteDate;
    this.txtNoteTime = txtNoteTime;
  }

  @NonNull
  public static NoteDetailHeaderBinding bind(@NonNull View rootView) {
    // Cast before any lookup, so a root of another type fails with ClassCastException before any
    // id is checked.
    ConstraintLayout noteDetailHeaderContainer = (ConstraintLayout) rootView;

    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // Reaching the code after this block means a child was absent, and id then names it in the
    // thrown message.
    missingId: {
      id = R.id.txtAutoSize;
      AutoSizeTextView txtAutoSize = ViewBindings.findChildViewById(rootView, id);
      if (txtAutoSize == null) {
        break missingId;
      }

      id = R.id.txtNoteDate;
      TextView txtNoteDate = ViewBindings.findChildViewById(rootView, id);
      if (txtNoteDate == null) {
        break missingId;
      }

      id = R.id.txtNoteTime;
      TextView txtNoteTime = ViewBindings.findChildViewById(rootView, id);
      if (txtNoteTime == null) {
        break missingId;
      }

      return new NoteDetailHeaderBinding((ConstraintLayout) rootView, noteDetailHeaderContainer,
          txtAutoSize, txtNoteDate, txtNoteTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
