/*
 * Gives typed access to the views of the account options layout: two divider views, two custom
 * text views and a nested toolbar. inflate builds the layout and passes its root to bind. bind
 * looks up each required child by ID and calls the private constructor only after every lookup
 * succeeds, so an instance never exists with a missing view. getRoot hands back the root for a
 * fragment or parent to show.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class AccountOptionsBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View deleteAccountDivider;

    @NonNull
    public final View signOutDivider;

    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final AbbottTextView txtDeleteAccount;

    @NonNull
    public final AbbottTextView txtSignOut;

    private AccountOptionsBinding(@NonNull ConstraintLayout rootView,
            @NonNull View deleteAccountDivider, @NonNull View signOutDivider,
            @NonNull ToolbarBinding toolbar, @NonNull AbbottTextView txtDeleteAccount,
            @NonNull AbbottTextView txtSignOut) {
        this.rootView = rootView;
        this.deleteAccountDivider = deleteAccountDivider;
        this.signOutDivider = signOutDivider;
        this.toolbar = toolbar;
        this.txtDeleteAccount = txtDeleteAccount;
        this.txtSignOut = txtSignOut;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AccountOptionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater returns the layout's own root, not the parent, and
        // bind needs that root. A non-null parent still supplies layout params, and attaching is
        // then done by hand.
        View root = inflater.inflate(R.layout.fragment_account_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccountOptionsBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup breaks out of this labeled block to the error below. id always holds
        // the last ID tried, so the message names the first view found missing, in the order shown
        // here.
        missingId: {
            id = R.id.deleteAccountDivider;
            View deleteAccountDivider = ViewBindings.findChildViewById(rootView, id);
            if (deleteAccountDivider == null) {
                break missingId;
            }

            id = R.id.signOutDivider;
            View signOutDivider = ViewBindings.findChildViewById(rootView, id);
            if (signOutDivider == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The toolbar's children are bound through ToolbarBinding.bind, and the field keeps
            // that nested binding rather than the raw view.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.txtDeleteAccount;
            AbbottTextView txtDeleteAccount = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtDeleteAccount == null) {
                break missingId;
            }

            id = R.id.txtSignOut;
            AbbottTextView txtSignOut = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtSignOut == null) {
                break missingId;
            }

            // The root is cast, not looked up, so a root that is not a ConstraintLayout throws
            // ClassCastException here.
            return new AccountOptionsBinding((ConstraintLayout) rootView, deleteAccountDivider,
                    signOutDivider, binding_toolbar, txtDeleteAccount, txtSignOut);
        }
        // Reached only through a break. getResourceName returns the full name in the form
        // package:id/txtSignOut, and the exception message ends with it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
