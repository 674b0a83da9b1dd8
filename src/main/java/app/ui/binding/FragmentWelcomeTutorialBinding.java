/*
 * Typed view holder for the welcome-tutorial layout. inflate creates the ConstraintLayout tree
 * detached, optionally adds it to parent, and passes it to bind. bind searches for four required
 * children in a fixed order. It either builds the holder or throws a NullPointerException naming
 * the first child it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

public final class FragmentWelcomeTutorialBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AbbottButtonView btnGetStarted;

    @NonNull
    public final AbbottImageView imgFirstWelcomeLogo;

    @NonNull
    public final AbbottTextView txtFirstWelcomeDesc;

    /**
     * Typed as the AppCompat text view, unlike the type used for txtFirstWelcomeDesc.
     */
    @NonNull
    public final AppCompatTextView txtSafetyInformation;

    private FragmentWelcomeTutorialBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AbbottButtonView btnGetStarted,
            @NonNull AbbottImageView imgFirstWelcomeLogo,
            @NonNull AbbottTextView txtFirstWelcomeDesc,
            @NonNull AppCompatTextView txtSafetyInformation
    ) {
        this.rootView = rootView;
        this.btnGetStarted = btnGetStarted;
        this.imgFirstWelcomeLogo = imgFirstWelcomeLogo;
        this.txtFirstWelcomeDesc = txtFirstWelcomeDesc;
        this.txtSafetyInformation = txtSafetyInformation;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentWelcomeTutorialBinding bind(@NonNull View rootView) {
        // The order sets which id the error names: with btnGetStarted and txtSafetyInformation
        // both absent, the message names btnGetStarted.
        int id = R.id.btnGetStarted;
        AbbottButtonView btnGetStarted = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
        if (btnGetStarted != null) {
            id = R.id.imgFirstWelcomeLogo;
            AbbottImageView imgFirstWelcomeLogo = (AbbottImageView) ViewBindings.findChildViewById(rootView, id);
            if (imgFirstWelcomeLogo != null) {
                id = R.id.txtFirstWelcomeDesc;
                AbbottTextView txtFirstWelcomeDesc = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
                if (txtFirstWelcomeDesc != null) {
                    id = R.id.txtSafetyInformation;
                    // A view of another class under this id fails the cast with ClassCastException
                    // rather than being treated as missing.
                    AppCompatTextView txtSafetyInformation = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                    if (txtSafetyInformation != null) {
                        // The root is cast to ConstraintLayout only after all four children are
                        // found.
                        return new FragmentWelcomeTutorialBinding((ConstraintLayout) rootView, btnGetStarted, imgFirstWelcomeLogo, txtFirstWelcomeDesc, txtSafetyInformation);
                    }
                }
            }
        }

        // The message uses the full resource name of id, as last assigned before the failing
        // lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentWelcomeTutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false yields the layout's own root, with layout params based
        // on parent.
        View root = inflater.inflate(R.layout.fragment_welcome_tutorial, parent, false);

        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true; the view is attached before
            // bind can throw.
            parent.addView(root);
        }

        return bind(root);
    }
}
