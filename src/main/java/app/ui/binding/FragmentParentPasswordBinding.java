/*
 * Holds the parent-password screen's views: a forgot-password button, a progress bar, a password
 * field, a submit button and a nested toolbar binding. inflate creates the layout without
 * attaching it, adds it to the parent when asked, and hands it to bind. bind's lookups stop at the
 * first missing view and throw with that view's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

public final class FragmentParentPasswordBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button forgotPassword;

    @NonNull
    public final ContentLoadingProgressBar loadingProgressBar;

    @NonNull
    public final EditText password;

    @NonNull
    public final AbbottButtonView submitBtn;

    /**
     * Wraps the included toolbar view; ToolbarBinding.bind builds it during this class's bind.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    private FragmentParentPasswordBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull Button forgotPassword,
            @NonNull ContentLoadingProgressBar loadingProgressBar,
            @NonNull EditText password,
            @NonNull AbbottButtonView submitBtn,
            @NonNull ToolbarBinding toolbar
    ) {
        this.rootView = rootView;
        this.forgotPassword = forgotPassword;
        this.loadingProgressBar = loadingProgressBar;
        this.password = password;
        this.submitBtn = submitBtn;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentParentPasswordBinding bind(@NonNull View rootView) {
        // Checked first, so if every view is missing the error names forgotPassword.
        int id = R.id.forgotPassword;
        Button forgotPassword = (Button) ViewBindings.findChildViewById(rootView, id);
        if (forgotPassword != null) {
            id = R.id.loadingProgressBar;
            ContentLoadingProgressBar loadingProgressBar = (ContentLoadingProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (loadingProgressBar != null) {
                id = R.id.password;
                // Cast to EditText; a view of a different type under this id gives
                // ClassCastException, not the missing-view error.
                EditText password = (EditText) ViewBindings.findChildViewById(rootView, id);
                if (password != null) {
                    id = R.id.submitBtn;
                    AbbottButtonView submitBtn = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
                    if (submitBtn != null) {
                        id = R.id.toolbar;
                        View toolbarView = ViewBindings.findChildViewById(rootView, id);
                        if (toolbarView != null) {
                            // The toolbar is the last lookup, so its nested bind runs only after
                            // the other four views were found.
                            ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);

                            // The root cast happens only after every child lookup, so a root that
                            // is not a ConstraintLayout is detected last.
                            return new FragmentParentPasswordBinding((ConstraintLayout) rootView, forgotPassword, loadingProgressBar, password, submitBtn, toolbar);
                        }
                    }
                }
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentParentPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching returns the layout's own root, with layout
        // params derived from parent.
        View root = inflater.inflate(R.layout.fragment_parent_password, parent, false);

        if (attachToParent) {
            // parent must be non-null here when attachToParent is true.
            parent.addView(root);
        }

        return bind(root);
    }
}
