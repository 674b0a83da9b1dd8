/*
 * Binds the vitamin tutorial layout: inflate builds the tree and passes its root to bind, which
 * finds the next button, the toolbar and the text view by id in that order. The toolbar is a
 * nested binding, and a missing id stops binding with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

/**
 * ViewBinding for vitamin_tutorial.xml.
 */
public final class VitaminTutorialBinding {

    /**
     * The view passed to bind, cast to ConstraintLayout, and returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AbbottButtonView btnVitaminCNext;

    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final AbbottTextView txtVitaminC;

    private VitaminTutorialBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AbbottButtonView btnVitaminCNext,
            @NonNull ToolbarBinding toolbar,
            @NonNull AbbottTextView txtVitaminC) {
        this.rootView = rootView;
        this.btnVitaminCNext = btnVitaminCNext;
        this.toolbar = toolbar;
        this.txtVitaminC = txtVitaminC;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VitaminTutorialBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the layout root is returned; with the flag true the parent
        // must be non-null for addView below.
        View root = inflater.inflate(R.layout.vitamin_tutorial, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VitaminTutorialBinding bind(@NonNull View rootView) {
        // Set before each lookup so the throw after the block names the view not found.
        int id;
        missingId: {
            id = R.id.btnVitaminCNext;
            AbbottButtonView btnVitaminCNext = (AbbottButtonView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (btnVitaminCNext == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Built before the text lookup, so a missing text view leaves this nested binding
            // unused.
            ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);

            id = R.id.txtVitaminC;
            AbbottTextView txtVitaminC = (AbbottTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (txtVitaminC == null) {
                break missingId;
            }

            // Reached only after all three lookups succeeded; a root that is not a
            // ConstraintLayout fails here with ClassCastException.
            return new VitaminTutorialBinding(
                    (ConstraintLayout) rootView,
                    btnVitaminCNext,
                    toolbarBinding,
                    txtVitaminC);
        }
        // Converts the failing numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: " +
                rootView.getResources().getResourceName(id));
    }
}
