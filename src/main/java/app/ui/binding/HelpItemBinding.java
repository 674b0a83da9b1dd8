/*
 * Binds a help list row whose root is itself the title layout, holding one required child text
 * view; inflate builds the row and bind resolves that child or throws naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

public final class HelpItemBinding {
  private final ConstraintLayout rootView;

  public final ConstraintLayout titleLayout;

  public final AbbottTextView txtChildRow;

  private HelpItemBinding(ConstraintLayout rootView,
      ConstraintLayout titleLayout, AbbottTextView txtChildRow) {
    this.rootView = rootView;
    this.titleLayout = titleLayout;
    this.txtChildRow = txtChildRow;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static HelpItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_help_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HelpItemBinding bind(View rootView) {
    // The title layout is the root itself, taken by cast rather than lookup because
    // ViewBindings.findChildViewById searches only below the root; rootView and titleLayout end up
    // the same object.
    ConstraintLayout titleLayout = (ConstraintLayout) rootView;

    int id = R.id.txtChildRow;
    AbbottTextView txtChildRow = ViewBindings.findChildViewById(rootView, id);
    // With only one required child there is no labeled block; the error is thrown inline with the
    // same message form used elsewhere.
    if (txtChildRow == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new HelpItemBinding(titleLayout, titleLayout, txtChildRow);
  }
}
