/*
 * Holds typed references to the two children of the noteicon layout, an image view and a text
 * view, under a FrameLayout root. inflate builds the layout and passes the root to bind. bind
 * looks up both children and builds the object. The root is kept only in a private field, and no
 * getRoot method is declared.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.freestylelibre3.app.de.R;

public final class NoteIconBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AbbottImageView imgBadgeIcon;

  @NonNull
  public final TextView txtViewBadge;

  private NoteIconBinding(@NonNull FrameLayout rootView, @NonNull AbbottImageView imgBadgeIcon,
      @NonNull TextView txtViewBadge) {
    this.rootView = rootView;
    this.imgBadgeIcon = imgBadgeIcon;
    this.txtViewBadge = txtViewBadge;
  }

  @NonNull
  public static NoteIconBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params only; when attachToParent is true, the root is added by
    // hand below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.noteicon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteIconBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // A failed lookup breaks out of this labeled block, leaving id at the ID that was not found.
    missingId: {
      id = R.id.imgBadgeIcon;
      AbbottImageView imgBadgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgBadgeIcon == null) {
        break missingId;
      }

      id = R.id.txtViewBadge;
      TextView txtViewBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtViewBadge == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a FrameLayout throws ClassCastException
      // after both children were found.
      return new NoteIconBinding((FrameLayout) rootView, imgBadgeIcon, txtViewBadge);
    }
    // For example, with no txtViewBadge, id is still R.id.txtViewBadge and the message names it in
    // full.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
