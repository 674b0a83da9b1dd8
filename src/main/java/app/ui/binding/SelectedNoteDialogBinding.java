/*
 * Binds a dialog layout with a button, a divider view and a RecyclerView, all under a
 * ConstraintLayout root that is also exposed as fragmentSelectNoteDialog. inflate creates the tree
 * and delegates to bind; bind looks the three children up by their snake_case ids, stored under
 * camel-case field names, and throws a NullPointerException naming the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.freestylelibre3.app.de.R;

public final class SelectedNoteDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView: bind casts the root and passes it twice.
   */
  @NonNull
  public final ConstraintLayout fragmentSelectNoteDialog;

  @NonNull
  public final Button selectNoteDialogButton;

  /**
   * Typed as a plain View, so any view type with this id satisfies the lookup.
   */
  @NonNull
  public final View selectNoteDialogDivider;

  @NonNull
  public final RecyclerView selectNoteDialogRecyclerview;

  private SelectedNoteDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fragmentSelectNoteDialog, @NonNull Button selectNoteDialogButton,
      @NonNull View selectNoteDialogDivider, @NonNull RecyclerView selectNoteDialogRecyclerview) {
    this.rootView = rootView;
    this.fragmentSelectNoteDialog = fragmentSelectNoteDialog;
    this.selectNoteDialogButton = selectNoteDialogButton;
    this.selectNoteDialogDivider = selectNoteDialogDivider;
    this.selectNoteDialogRecyclerview = selectNoteDialogRecyclerview;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectedNoteDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so layout params fit parent, and attached only below when asked.
    View root = inflater.inflate(R.layout.fragment_selected_note_dialog, parent, false);
    // attachToParent true requires a non-null parent, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectedNoteDialogBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a non-ConstraintLayout root fails with
    // ClassCastException first.
    ConstraintLayout fragmentSelectNoteDialog = (ConstraintLayout) rootView;

    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // A break leaves id holding the failed lookup; finishing all three lookups reaches the return
    // and skips the code after the block.
    missingId: {
      id = R.id.select_note_dialog_button;
      Button selectNoteDialogButton = ViewBindings.findChildViewById(rootView, id);
      if (selectNoteDialogButton == null) {
        break missingId;
      }

      id = R.id.select_note_dialog_divider;
      View selectNoteDialogDivider = ViewBindings.findChildViewById(rootView, id);
      if (selectNoteDialogDivider == null) {
        break missingId;
      }

      id = R.id.select_note_dialog_recyclerview;
      RecyclerView selectNoteDialogRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (selectNoteDialogRecyclerview == null) {
        break missingId;
      }

      return new SelectedNoteDialogBinding((ConstraintLayout) rootView, fragmentSelectNoteDialog,
          selectNoteDialogButton, selectNoteDialogDivider, selectNoteDialogRecyclerview);
    }
    // Looks up the resource name for the failed id, in package:type/entry form, such as one ending
    // in id/select_note_dialog_divider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
