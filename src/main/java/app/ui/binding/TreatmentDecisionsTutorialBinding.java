/*
 * Binds the treatment-decisions tutorial layout: inflate builds the view tree from its resource
 * and passes the root to bind, which finds the button, image, toolbar, header and body text by id
 * in that order. A missing id stops binding with a NullPointerException naming that id, so a
 * returned instance has every field set.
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
import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

/**
 * ViewBinding for fragment_treatment_decisions_tutorial.xml.
 */
public final class TreatmentDecisionsTutorialBinding {

    /**
     * The view passed to bind, cast to ConstraintLayout, and returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AbbottButtonView btnNext;

    @NonNull
    public final AbbottImageView imgTreatmentDecisions;

    /**
     * Nested binding for the included toolbar, built by ToolbarBinding.bind from the toolbar's
     * root view.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final AbbottTextView txtTDTutorialHeader;

    @NonNull
    public final TextView txtTreatmentDecisionsTutorial;

    private TreatmentDecisionsTutorialBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AbbottButtonView btnNext,
            @NonNull AbbottImageView imgTreatmentDecisions,
            @NonNull ToolbarBinding toolbar,
            @NonNull AbbottTextView txtTDTutorialHeader,
            @NonNull TextView txtTreatmentDecisionsTutorial) {
        this.rootView = rootView;
        this.btnNext = btnNext;
        this.imgTreatmentDecisions = imgTreatmentDecisions;
        this.toolbar = toolbar;
        this.txtTDTutorialHeader = txtTDTutorialHeader;
        this.txtTreatmentDecisionsTutorial = txtTreatmentDecisionsTutorial;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TreatmentDecisionsTutorialBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the layout root is returned; a given parent only supplies
        // layout parameters.
        View root = inflater.inflate(R.layout.fragment_treatment_decisions_tutorial, parent, false);
        // With the flag true the parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TreatmentDecisionsTutorialBinding bind(@NonNull View rootView) {
        // Holds the id being searched so the throw after the block can name the missing view.
        int id;
        // A missing view breaks out of this labeled block to the throw; success returns from
        // inside it.
        missingId: {
            id = R.id.btnNext;
            AbbottButtonView btnNext = (AbbottButtonView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.imgTreatmentDecisions;
            AbbottImageView imgTreatmentDecisions = (AbbottImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (imgTreatmentDecisions == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Runs before the header and text lookups, so if either is missing this nested binding
            // is built and then dropped.
            ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);

            id = R.id.txtTDTutorialHeader;
            AbbottTextView txtTDTutorialHeader = (AbbottTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (txtTDTutorialHeader == null) {
                break missingId;
            }

            id = R.id.txtTreatmentDecisionsTutorial;
            TextView txtTreatmentDecisionsTutorial = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (txtTreatmentDecisionsTutorial == null) {
                break missingId;
            }

            // Reached only after all five id lookups found their views; a root that is not a
            // ConstraintLayout fails here with ClassCastException.
            return new TreatmentDecisionsTutorialBinding(
                    (ConstraintLayout) rootView,
                    btnNext,
                    imgTreatmentDecisions,
                    toolbarBinding,
                    txtTDTutorialHeader,
                    txtTreatmentDecisionsTutorial);
        }
        // Converts the failing numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: " +
                rootView.getResources().getResourceName(id));
    }
}
