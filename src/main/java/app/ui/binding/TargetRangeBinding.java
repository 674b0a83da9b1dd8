/*
 * Binds an existing view tree whose root is a LinearLayout holding the above-target-range and
 * below-target-range text views. There is no inflate, so the caller must supply the tree to bind.
 * bind finds both text views, casts the root, and throws naming the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

public final class TargetRangeBinding {
  /**
   * Typed LinearLayout because bind casts the root to it; other root types fail with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AbbottTextView txtAboveTargetRange;

  @NonNull
  public final AbbottTextView txtBelowTargetRange;

  private TargetRangeBinding(@NonNull LinearLayout rootView,
      @NonNull AbbottTextView txtAboveTargetRange, @NonNull AbbottTextView txtBelowTargetRange) {
    this.rootView = rootView;
    this.txtAboveTargetRange = txtAboveTargetRange;
    this.txtBelowTargetRange = txtBelowTargetRange;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TargetRangeBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.txtAboveTargetRange;
      // Searched only among descendants of rootView. When both are absent, the exception names
      // txtAboveTargetRange, since it is checked first.
      AbbottTextView txtAboveTargetRange = ViewBindings.findChildViewById(rootView, id);
      if (txtAboveTargetRange == null) {
        break missingId;
      }

      id = R.id.txtBelowTargetRange;
      AbbottTextView txtBelowTargetRange = ViewBindings.findChildViewById(rootView, id);
      if (txtBelowTargetRange == null) {
        break missingId;
      }

      return new TargetRangeBinding((LinearLayout) rootView, txtAboveTargetRange,
          txtBelowTargetRange);
    }
    // Gives the resource name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
