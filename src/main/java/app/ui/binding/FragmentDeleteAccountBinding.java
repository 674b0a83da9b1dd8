/*
 * Binds the account-deletion screen's layout. inflate creates the views detached, optionally adds
 * them to a parent, then calls bind. bind finds seven required children of the ConstraintLayout
 * root and wraps the toolbar child in its own ToolbarBinding. Lookups run in a fixed order and
 * stop at the first missing view, whose id the thrown exception names.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

public final class FragmentDeleteAccountBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AbbottButtonView btnDeleteAccountNo;

    @NonNull
    public final AbbottButtonView btnDeleteAccountYes;

    @NonNull
    public final AbbottTextView deleteAccountWarningText;

    /**
     * Nested binding for the included toolbar, created from the view found under R.id.toolbar.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final AbbottTextView txtDeleteYourText;

    @NonNull
    public final AbbottTextView txtDeleteYourTextThree;

    @NonNull
    public final AbbottTextView txtDeleteYourTextTwo;

    private FragmentDeleteAccountBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AbbottButtonView btnDeleteAccountNo,
            @NonNull AbbottButtonView btnDeleteAccountYes,
            @NonNull AbbottTextView deleteAccountWarningText,
            @NonNull ToolbarBinding toolbar,
            @NonNull AbbottTextView txtDeleteYourText,
            @NonNull AbbottTextView txtDeleteYourTextThree,
            @NonNull AbbottTextView txtDeleteYourTextTwo
    ) {
        this.rootView = rootView;
        this.btnDeleteAccountNo = btnDeleteAccountNo;
        this.btnDeleteAccountYes = btnDeleteAccountYes;
        this.deleteAccountWarningText = deleteAccountWarningText;
        this.toolbar = toolbar;
        this.txtDeleteYourText = txtDeleteYourText;
        this.txtDeleteYourTextThree = txtDeleteYourTextThree;
        this.txtDeleteYourTextTwo = txtDeleteYourTextTwo;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentDeleteAccountBinding bind(@NonNull View rootView) {
        // Lookups go in the order shown. With both txtDeleteYourTextThree and txtDeleteYourTextTwo
        // missing, the error names txtDeleteYourTextThree because it is checked first.
        int id = R.id.btnDeleteAccountNo;
        AbbottButtonView btnDeleteAccountNo = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
        if (btnDeleteAccountNo != null) {
            id = R.id.btnDeleteAccountYes;
            AbbottButtonView btnDeleteAccountYes = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
            if (btnDeleteAccountYes != null) {
                id = R.id.deleteAccountWarningText;
                AbbottTextView deleteAccountWarningText = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
                if (deleteAccountWarningText != null) {
                    id = R.id.toolbar;
                    View toolbarView = ViewBindings.findChildViewById(rootView, id);
                    if (toolbarView != null) {
                        // The toolbar's own lookups happen here, before the text views below are
                        // searched for.
                        ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);

                        id = R.id.txtDeleteYourText;
                        AbbottTextView txtDeleteYourText = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
                        if (txtDeleteYourText != null) {
                            id = R.id.txtDeleteYourTextThree;
                            AbbottTextView txtDeleteYourTextThree = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
                            if (txtDeleteYourTextThree != null) {
                                id = R.id.txtDeleteYourTextTwo;
                                AbbottTextView txtDeleteYourTextTwo = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
                                if (txtDeleteYourTextTwo != null) {
                                    // The root is cast only now, after all children are found, so
                                    // a root of the wrong type fails with ClassCastException
                                    // instead of the missing-view error.
                                    return new FragmentDeleteAccountBinding((ConstraintLayout) rootView, btnDeleteAccountNo, btnDeleteAccountYes, deleteAccountWarningText, toolbar, txtDeleteYourText, txtDeleteYourTextThree, txtDeleteYourTextTwo);
                                }
                            }
                        }
                    }
                }
            }
        }

        // getResourceName gives the full resource name of id, which is the last id assigned before
        // the null result.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentDeleteAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so inflate returns the layout's own root while parent still
        // supplies its layout params.
        View root = inflater.inflate(R.layout.fragment_delete_account, parent, false);

        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true and parent is null. The view
            // is added before bind, so it stays in the parent even if bind then throws.
            parent.addView(root);
        }

        return bind(root);
    }
}
