/*
 * Wraps the views of the confirm-country layout in final fields so callers reach them without
 * repeated lookups. inflate builds the view tree from the layout resource and hands its root to
 * bind. bind looks up each required child by id, wraps the toolbar subtree in a ToolbarBinding,
 * and calls the private constructor only when every lookup has succeeded. An instance holds no
 * other state and never changes after construction.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@code fragment_confirm_country.xml}.
 */
public final class FragmentConfirmCountryBinding {

    /**
     * The root view.
     */
    private final ConstraintLayout rootView;
    /**
     * Exposed view bindings.
     */
    public final AbbottButtonView btnConfirmCountry;
    public final TextInputLayout countryLayout;
    public final AbbottTextView countryOfOriginExplanation;
    public final TextInputEditText edtCountryName;
    public final AbbottButtonView learnMoreBtn;
    /**
     * Nested binding over the toolbar subtree rather than a raw view, so the toolbar's own
     * children are reached through it.
     */
    public final ToolbarBinding toolbar;
    public final TextView topText;

    /**
     * Private so that bind is the only way to build an instance, which means every field is
     * non-null once an instance exists.
     */
    private FragmentConfirmCountryBinding(
            ConstraintLayout rootView,
            AbbottButtonView btnConfirmCountry,
            TextInputLayout countryLayout,
            AbbottTextView countryOfOriginExplanation,
            TextInputEditText edtCountryName,
            AbbottButtonView learnMoreBtn,
            ToolbarBinding toolbar,
            TextView topText
    ) {
        this.rootView = rootView;
        this.btnConfirmCountry = btnConfirmCountry;
        this.countryLayout = countryLayout;
        this.countryOfOriginExplanation = countryOfOriginExplanation;
        this.edtCountryName = edtCountryName;
        this.learnMoreBtn = learnMoreBtn;
        this.toolbar = toolbar;
        this.topText = topText;
    }


    /**
     * Returns the same view bind received, now typed as ConstraintLayout, for use as the
     * fragment's content view.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentConfirmCountryBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflating with false keeps the returned root the layout itself rather than parent, while
        // parent still supplies its layout params. Attaching is done by hand below; with
        // attachToParent true, parent must be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.fragment_confirm_country, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on an already inflated tree. Lookups run in the order below and stop at the first
     * missing id, so only that one id is reported.
     */
    public static FragmentConfirmCountryBinding bind(View rootView) {
        // Leaving the block means a required view was not found; id holds its resource id.
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding the view just
        // sought; the return inside is its only normal exit.
        missingId:
        {
            id = R.id.btnConfirmCountry;
            // The result is cast to the declared type, so a view with this id but of another class
            // throws ClassCastException before the null check is reached.
            AbbottButtonView btnConfirmCountry = ViewBindings.findChildViewById(rootView, id);
            if (btnConfirmCountry == null) {
                break missingId;
            }

            id = R.id.countryLayout;
            TextInputLayout countryLayout = ViewBindings.findChildViewById(rootView, id);
            if (countryLayout == null) {
                break missingId;
            }

            id = R.id.countryOfOriginExplanation;
            AbbottTextView countryOfOriginExplanation = ViewBindings.findChildViewById(rootView, id);
            if (countryOfOriginExplanation == null) {
                break missingId;
            }

            id = R.id.edtCountryName;
            TextInputEditText edtCountryName = ViewBindings.findChildViewById(rootView, id);
            if (edtCountryName == null) {
                break missingId;
            }

            id = R.id.learnMoreBtn;
            AbbottButtonView learnMoreBtn = ViewBindings.findChildViewById(rootView, id);
            if (learnMoreBtn == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The toolbar is found as a plain View and then handed to ToolbarBinding.bind, which
            // builds the nested binding before topText is looked up.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.topText;
            TextView topText = ViewBindings.findChildViewById(rootView, id);
            if (topText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ConstraintLayout.
            return new FragmentConfirmCountryBinding(
                    (ConstraintLayout) rootView,
                    btnConfirmCountry,
                    countryLayout,
                    countryOfOriginExplanation,
                    edtCountryName,
                    learnMoreBtn,
                    binding_toolbar,
                    topText
            );
        }
        // getResourceName turns the numeric id into its full resource name, e.g. one ending in
        // "id/topText" when that lookup failed, so the message names the view rather than a
        // number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
