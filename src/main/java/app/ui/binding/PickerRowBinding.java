/*
 * Binds a picker row layout, made of a single filter-name text view under a ConstraintLayout root,
 * through inflate, which creates the row, and bind, which resolves the text view and throws naming
 * its ID if it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

public final class PickerRowBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottTextView txtPickerFilterName;

  private PickerRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottTextView txtPickerFilterName) {
    this.rootView = rootView;
    this.txtPickerFilterName = txtPickerFilterName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Suited to list rows: pass the list as parent with attachToParent false so layout params fit
    // it while the adapter, not this method, decides when the row is attached.
    View root = inflater.inflate(R.layout.picker_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickerRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With only one lookup, a failure always reports txtPickerFilterName.
      id = R.id.txtPickerFilterName;
      AbbottTextView txtPickerFilterName = ViewBindings.findChildViewById(rootView, id);
      if (txtPickerFilterName == null) {
        break missingId;
      }

      // Casting the root means the row's top element must be a ConstraintLayout; any other class
      // throws ClassCastException here.
      return new PickerRowBinding((ConstraintLayout) rootView, txtPickerFilterName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
