/*
 * Gives typed access to the views of the fragment_fixed_unit_of_measurement_tour layout, whose
 * root must be a ConstraintLayout. inflate builds the tree, and bind finds the next button, the
 * toolbar and three text views by id, wrapping the toolbar in a ToolbarBinding. A missing child
 * makes bind throw a NullPointerException naming the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class UnitOfMeasurementTourBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnUnitMeasurementNext;

  /**
   * A nested binding over the toolbar child rather than a view; its children are reached through
   * it.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtCountryName;

  @NonNull
  public final TextView txtMeasurementHeader;

  @NonNull
  public final TextView txtUnits;

  /**
   * txtCountryName, txtMeasurementHeader and txtUnits are all TextView, so their order here and in
   * bind's final call must match the fields exactly.
   */
  private UnitOfMeasurementTourBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnUnitMeasurementNext, @NonNull ToolbarBinding toolbar,
      @NonNull TextView txtCountryName, @NonNull TextView txtMeasurementHeader,
      @NonNull TextView txtUnits) {
    this.rootView = rootView;
    this.btnUnitMeasurementNext = btnUnitMeasurementNext;
    this.toolbar = toolbar;
    this.txtCountryName = txtCountryName;
    this.txtMeasurementHeader = txtMeasurementHeader;
    this.txtUnits = txtUnits;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnitOfMeasurementTourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the new root. Attaching is done by hand below
    // and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_fixed_unit_of_measurement_tour, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnitOfMeasurementTourBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.btnUnitMeasurementNext;
      AbbottButtonView btnUnitMeasurementNext = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
      if (btnUnitMeasurementNext == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Built right after the toolbar view is found, before the three text views are checked.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtCountryName;
      TextView txtCountryName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtCountryName == null) {
        break missingId;
      }

      id = R.id.txtMeasurementHeader;
      TextView txtMeasurementHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtMeasurementHeader == null) {
        break missingId;
      }

      id = R.id.txtUnits;
      TextView txtUnits = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtUnits == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; a root that is not a ConstraintLayout fails at
      // this cast.
      return new UnitOfMeasurementTourBinding((ConstraintLayout) rootView, btnUnitMeasurementNext,
          binding_toolbar, txtCountryName, txtMeasurementHeader, txtUnits);
    }
    // With btnUnitMeasurementNext and the toolbar present but txtCountryName absent, id is
    // R.id.txtCountryName and the message ends in id/txtCountryName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
