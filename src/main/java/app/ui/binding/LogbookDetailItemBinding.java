/*
 * Gives typed access to the views of the logbook_detail_list_item layout, whose root must be a
 * ConstraintLayout. inflate builds the tree and passes its root to bind. bind finds the two
 * required children by id and passes them, together with the root, to the private constructor. If
 * a child is absent, bind throws a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class LogbookDetailItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottTextView btnLogCreatedTime;

  @NonNull
  public final LinearLayout layoutNoteDescription;

  /**
   * Refers to the same object as rootView, because bind takes it from the root rather than looking
   * it up.
   */
  @NonNull
  public final ConstraintLayout logbookDetailLayout;

  @NonNull
  public final AbbottTextView txtNotesComments;

  private LogbookDetailItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottTextView btnLogCreatedTime, @NonNull LinearLayout layoutNoteDescription,
      @NonNull ConstraintLayout logbookDetailLayout, @NonNull AbbottTextView txtNotesComments) {
    this.rootView = rootView;
    this.btnLogCreatedTime = btnLogCreatedTime;
    this.layoutNoteDescription = layoutNoteDescription;
    this.logbookDetailLayout = logbookDetailLayout;
    this.txtNotesComments = txtNotesComments;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LogbookDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the new root rather than parent. Attaching
    // happens below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.logbook_detail_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogbookDetailItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.btnLogCreatedTime;
      AbbottTextView btnLogCreatedTime = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (btnLogCreatedTime == null) {
        break missingId;
      }

      id = R.id.layoutNoteDescription;
      LinearLayout layoutNoteDescription = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutNoteDescription == null) {
        break missingId;
      }

      // Not looked up, because findChildViewById searches only below the root. This entry can
      // therefore never be the reported missing id. A root of another class throws
      // ClassCastException here, before txtNotesComments is checked.
      ConstraintLayout logbookDetailLayout = (ConstraintLayout) rootView;

      id = R.id.txtNotesComments;
      AbbottTextView txtNotesComments = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtNotesComments == null) {
        break missingId;
      }

      return new LogbookDetailItemBinding((ConstraintLayout) rootView, btnLogCreatedTime,
          layoutNoteDescription, logbookDetailLayout, txtNotesComments);
    }
    // If btnLogCreatedTime is found but layoutNoteDescription is not, id is
    // R.id.layoutNoteDescription and the message ends in id/layoutNoteDescription.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
