/*
 * Wraps the inflated change-password layout in an object whose final fields hold each required
 * child view, so callers reach the views without repeating id lookups. A caller either uses
 * inflate, which builds the view tree from the layout resource and passes its root to bind, or
 * calls bind directly on a root it already has. bind resolves every field once, in a fixed order,
 * and stops with a NullPointerException naming the first id it cannot find, so a constructed
 * instance never holds a missing view. The toolbar is held as a nested binding built from the
 * included toolbar view, not as a plain view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * ViewBinding for fragment_change_password.xml.
 */
public final class ChangePasswordBinding {

    /**
     * Root of the bound tree, returned by getRoot; it is the very view passed to bind, cast to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AbbottButtonView btnChangePasswordCancel;

    @NonNull
    public final AbbottButtonView btnChangePasswordSubmit;

    @NonNull
    public final TextInputLayout confirmPasswordLayout;

    @NonNull
    public final TextInputLayout currentPasswordLayout;

    @NonNull
    public final TextInputEditText edtConfirmPassword;

    @NonNull
    public final TextInputEditText edtCurrentPassword;

    @NonNull
    public final TextInputEditText edtNewPassword;

    @NonNull
    public final TextInputLayout newPasswordLayout;

    @NonNull
    public final ContentLoadingProgressBar progressBar;

    /**
     * Nested binding rather than a view: bind finds the toolbar's root by id and leaves the rest
     * of its lookups to ToolbarBinding.bind.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final TextView txtChangePasswordHeader;

    /**
     * Private, so instances come only from bind, which has already found every argument; the
     * references are stored without further checks.
     */
    private ChangePasswordBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AbbottButtonView btnChangePasswordCancel,
            @NonNull AbbottButtonView btnChangePasswordSubmit,
            @NonNull TextInputLayout confirmPasswordLayout,
            @NonNull TextInputLayout currentPasswordLayout,
            @NonNull TextInputEditText edtConfirmPassword,
            @NonNull TextInputEditText edtCurrentPassword,
            @NonNull TextInputEditText edtNewPassword,
            @NonNull TextInputLayout newPasswordLayout,
            @NonNull ContentLoadingProgressBar progressBar,
            @NonNull ToolbarBinding toolbar,
            @NonNull TextView txtChangePasswordHeader) {
        this.rootView = rootView;
        this.btnChangePasswordCancel = btnChangePasswordCancel;
        this.btnChangePasswordSubmit = btnChangePasswordSubmit;
        this.confirmPasswordLayout = confirmPasswordLayout;
        this.currentPasswordLayout = currentPasswordLayout;
        this.edtConfirmPassword = edtConfirmPassword;
        this.edtCurrentPassword = edtCurrentPassword;
        this.edtNewPassword = edtNewPassword;
        this.newPasswordLayout = newPasswordLayout;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
        this.txtChangePasswordHeader = txtChangePasswordHeader;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout's own root; a non-null parent
        // only supplies layout parameters, and attaching is done separately below.
        View root = inflater.inflate(R.layout.fragment_change_password, parent, false);
        // When attachToParent is true the parent must be non-null, because addView is called on it
        // directly; with false, a null parent is accepted.
        if (attachToParent) {
            parent.addView(root);
        }
        // The lookups run after the optional attach, so a missing view throws from bind even
        // though the root may already sit inside the parent.
        return bind(root);
    }

    @NonNull
    public static ChangePasswordBinding bind(@NonNull View rootView) {
        // Updated before each search so that, on failure, the message after the block names
        // exactly the view that was missing.
        int id;
        // Labeled block used as a single failure exit: every missing view breaks out to the throw
        // below, while the success path returns from inside, so the throw is reached only on
        // failure.
        missingId: {
            id = R.id.btnChangePasswordCancel;
            // The cast assumes the layout declares this id on a view of this type; a mismatch
            // surfaces as ClassCastException, not the NullPointerException below.
            AbbottButtonView btnChangePasswordCancel = (AbbottButtonView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (btnChangePasswordCancel == null) {
                break missingId;
            }

            id = R.id.btnChangePasswordSubmit;
            AbbottButtonView btnChangePasswordSubmit = (AbbottButtonView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (btnChangePasswordSubmit == null) {
                break missingId;
            }

            id = R.id.confirmPasswordLayout;
            TextInputLayout confirmPasswordLayout = (TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (confirmPasswordLayout == null) {
                break missingId;
            }

            id = R.id.currentPasswordLayout;
            TextInputLayout currentPasswordLayout = (TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (currentPasswordLayout == null) {
                break missingId;
            }

            id = R.id.edtConfirmPassword;
            TextInputEditText edtConfirmPassword = (TextInputEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (edtConfirmPassword == null) {
                break missingId;
            }

            id = R.id.edtCurrentPassword;
            TextInputEditText edtCurrentPassword = (TextInputEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (edtCurrentPassword == null) {
                break missingId;
            }

            id = R.id.edtNewPassword;
            TextInputEditText edtNewPassword = (TextInputEditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (edtNewPassword == null) {
                break missingId;
            }

            id = R.id.newPasswordLayout;
            TextInputLayout newPasswordLayout = (TextInputLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (newPasswordLayout == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Runs before the header lookup, so if the header is missing this toolbar binding is
            // built and then dropped; nothing here catches what ToolbarBinding.bind throws.
            ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);

            id = R.id.txtChangePasswordHeader;
            TextView txtChangePasswordHeader = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (txtChangePasswordHeader == null) {
                break missingId;
            }

            // Reached only after all eleven id lookups succeeded; a root that is not a
            // ConstraintLayout fails here with ClassCastException.
            return new ChangePasswordBinding(
                    (ConstraintLayout) rootView,
                    btnChangePasswordCancel,
                    btnChangePasswordSubmit,
                    confirmPasswordLayout,
                    currentPasswordLayout,
                    edtConfirmPassword,
                    edtCurrentPassword,
                    edtNewPassword,
                    newPasswordLayout,
                    progressBar,
                    toolbarBinding,
                    txtChangePasswordHeader);
        }
        // getResourceName turns the numeric id back into its package:type/entry name, so the
        // message ends in txtChangePasswordHeader when the header was the first view not found.
        throw new NullPointerException("Missing required view with ID: " +
                rootView.getResources().getResourceName(id));
    }
}
