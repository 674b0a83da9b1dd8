/*
 * Holds the views of the unit-of-measurement settings layout: the confirm button, the toolbar's
 * nested binding, and three text views for the country, the header and the units. inflate builds
 * the tree and hands its root to bind, which finds all five children by id and creates the
 * instance only when none is missing. Otherwise it throws with the name of the first missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@code fragment_unit_of_measurement_settings.xml}.
 */
public final class FragmentUnitOfMeasurementSettingsBinding {

    /**
     * The root view.
     */
    private final ConstraintLayout rootView;
    /**
     * Exposed view bindings.
     */
    public final AbbottButtonView btnUnitMeasurementOk;
    /**
     * Nested binding built by ToolbarBinding.bind from the view with id toolbar.
     */
    public final ToolbarBinding toolbar;
    public final AbbottTextView txtCountryName;
    public final TextView txtMeasurementHeader;
    public final AbbottTextView txtUnits;

    /**
     * Private; only bind calls it, with every argument non-null. txtCountryName and txtUnits share
     * a type, so swapping them compiles but wires each to the other's view.
     */
    private FragmentUnitOfMeasurementSettingsBinding(
            ConstraintLayout rootView,
            AbbottButtonView btnUnitMeasurementOk,
            ToolbarBinding toolbar,
            AbbottTextView txtCountryName,
            TextView txtMeasurementHeader,
            AbbottTextView txtUnits
    ) {
        this.rootView = rootView;
        this.btnUnitMeasurementOk = btnUnitMeasurementOk;
        this.toolbar = toolbar;
        this.txtCountryName = txtCountryName;
        this.txtMeasurementHeader = txtMeasurementHeader;
        this.txtUnits = txtUnits;
    }


    /**
     * Returns the root passed to bind, cast to ConstraintLayout.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentUnitOfMeasurementSettingsBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates without attaching so the layout's own root comes back, while parent supplies
        // its layout params. With attachToParent true, parent must be non-null because addView is
        // called on it.
        View root = inflater.inflate(R.layout.fragment_unit_of_measurement_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in the order below; a failure stops the method, so only the first missing id is
     * reported.
     */
    public static FragmentUnitOfMeasurementSettingsBinding bind(View rootView) {
        // Leaving the block means a required view was not found; id holds its resource id.
        int id;
        // A break leaves this labeled block with id set to the view just sought; the code after it
        // reports that id.
        missingId:
        {
            id = R.id.btnUnitMeasurementOk;
            AbbottButtonView btnUnitMeasurementOk = ViewBindings.findChildViewById(rootView, id);
            if (btnUnitMeasurementOk == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The toolbar's nested binding is built before the three text views are checked.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.txtCountryName;
            AbbottTextView txtCountryName = ViewBindings.findChildViewById(rootView, id);
            if (txtCountryName == null) {
                break missingId;
            }

            id = R.id.txtMeasurementHeader;
            TextView txtMeasurementHeader = ViewBindings.findChildViewById(rootView, id);
            if (txtMeasurementHeader == null) {
                break missingId;
            }

            id = R.id.txtUnits;
            // Worked case: if only txtUnits is absent, the four earlier lookups succeed, id
            // becomes R.id.txtUnits, and the break leads to an exception naming it.
            AbbottTextView txtUnits = ViewBindings.findChildViewById(rootView, id);
            if (txtUnits == null) {
                break missingId;
            }

            // The cast throws ClassCastException when the root is not a ConstraintLayout.
            return new FragmentUnitOfMeasurementSettingsBinding(
                    (ConstraintLayout) rootView,
                    btnUnitMeasurementOk,
                    binding_toolbar,
                    txtCountryName,
                    txtMeasurementHeader,
                    txtUnits
            );
        }
        // getResourceName turns the numeric id into its full resource name so the message names
        // the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
