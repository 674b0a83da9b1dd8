/*
 * Gives one object holding the login screen's views: three custom buttons, the email and password
 * fields with their TextInputLayout wrappers, a progress bar, the toolbar and the header text.
 * inflate creates the layout and passes its root to bind. bind looks up ten views by id in order
 * and returns the binding only if every one exists. Otherwise it throws a NullPointerException
 * naming the first id not found, so a partly filled binding is never returned.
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

import androidx.viewbinding.ViewBindings;

public final class LoginBinding {
    /**
     * Top view of the layout, exposed only through getRoot, which the caller uses as the screen's
     * content view.
     */
    private final ConstraintLayout rootView;

    public final AbbottButtonView btnForgotPassword;

    public final AbbottButtonView btnLoginCreateAccount;

    public final AbbottButtonView btnLoginSignIn;

    public final TextInputEditText edtEmail;

    public final TextInputEditText edtPassword;

    /**
     * Wrapper of the email field; it has its own id and is looked up separately from edtEmail, so
     * each can be missing on its own.
     */
    public final TextInputLayout emailInPutLayout;

    public final TextInputLayout passwordInPutLayout;

    public final ContentLoadingProgressBar progressBar;

    /**
     * Nested binding for the included toolbar, built from the view found under the toolbar id.
     */
    public final ToolbarBinding toolbar;

    public final TextView txtLoginHeader;

    private LoginBinding(ConstraintLayout rootView, AbbottButtonView btnForgotPassword,
            AbbottButtonView btnLoginCreateAccount, AbbottButtonView btnLoginSignIn,
            TextInputEditText edtEmail, TextInputEditText edtPassword,
            TextInputLayout emailInPutLayout, TextInputLayout passwordInPutLayout,
            ContentLoadingProgressBar progressBar, ToolbarBinding toolbar,
            TextView txtLoginHeader) {
        this.rootView = rootView;
        this.btnForgotPassword = btnForgotPassword;
        this.btnLoginCreateAccount = btnLoginCreateAccount;
        this.btnLoginSignIn = btnLoginSignIn;
        this.edtEmail = edtEmail;
        this.edtPassword = edtPassword;
        this.emailInPutLayout = emailInPutLayout;
        this.passwordInPutLayout = passwordInPutLayout;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
        this.txtLoginHeader = txtLoginHeader;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout parameters during inflation while attaching is done by hand
        // below; passing true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.fragment_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginBinding bind(@NonNull View rootView) {
        // Keeps the id of the current lookup outside the labeled block so the code after a break
        // can name the view that was missing.
        int id;
        missingId: {
            id = R.id.btnForgotPassword;
            // Returns null if no view under rootView has this id, which leads to the break; a view
            // of another type makes the cast throw ClassCastException instead.
            AbbottButtonView btnForgotPassword = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
            if (btnForgotPassword == null) {
                break missingId;
            }

            id = R.id.btnLoginCreateAccount;
            AbbottButtonView btnLoginCreateAccount = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
            if (btnLoginCreateAccount == null) {
                break missingId;
            }

            id = R.id.btnLoginSignIn;
            AbbottButtonView btnLoginSignIn = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
            if (btnLoginSignIn == null) {
                break missingId;
            }

            id = R.id.edtEmail;
            TextInputEditText edtEmail = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (edtEmail == null) {
                break missingId;
            }

            id = R.id.edtPassword;
            TextInputEditText edtPassword = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (edtPassword == null) {
                break missingId;
            }

            id = R.id.emailInPutLayout;
            TextInputLayout emailInPutLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (emailInPutLayout == null) {
                break missingId;
            }

            id = R.id.passwordInPutLayout;
            TextInputLayout passwordInPutLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (passwordInPutLayout == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The toolbar lookup yields a plain View, turned into its own binding before the
            // header text is checked.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.txtLoginHeader;
            TextView txtLoginHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtLoginHeader == null) {
                break missingId;
            }

            // Built only when all ten lookups succeed, so no public field of a returned binding is
            // null; the root cast fails if the top view is not a ConstraintLayout.
            return new LoginBinding((ConstraintLayout) rootView, btnForgotPassword,
                    btnLoginCreateAccount, btnLoginSignIn, edtEmail, edtPassword, emailInPutLayout,
                    passwordInPutLayout, progressBar, binding_toolbar, txtLoginHeader);
        }
        // Example: if the three buttons are found but edtEmail is not, id holds R.id.edtEmail, and
        // the message ends with a resource name of the form package:id/edtEmail.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
