/*
 * Collects typed references to every view of the profile update layout: text input layouts and
 * edit fields for names, parent names, date of birth, country, email and password, plus a submit
 * button, a progress bar, a header text and a nested toolbar. inflate builds the layout and hands
 * its root to bind. bind finds each view by ID in a fixed order and throws at the first one that
 * is absent. The private constructor runs only when all twenty lookups succeed, so every public
 * field is non-null for the life of an instance. getRoot returns the scrolling root to display.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

public final class AccountProfileUpdateBinding {
    @NonNull
    private final ScrollView rootView;

    /**
     * Each TextInputLayout field and each TextInputEditText field is bound from its own ID. The
     * two kinds are looked up independently, so both must exist in the layout for bind to succeed.
     */
    @NonNull
    public final TextInputLayout accountSettingsEmailLayout;

    @NonNull
    public final TextInputLayout accountSettingsPasswordLayout;

    @NonNull
    public final AbbottButtonView btnSubmitUpdateProfile;

    @NonNull
    public final TextInputLayout countryLabelLayout;

    @NonNull
    public final TextInputLayout dobInputLayout;

    @NonNull
    public final TextInputEditText edtUpdateProfileCountryName;

    @NonNull
    public final TextInputEditText edtUpdateProfileDateOfBirth;

    @NonNull
    public final TextInputEditText edtUpdateProfileEmail;

    @NonNull
    public final TextInputEditText edtUpdateProfileFirstName;

    @NonNull
    public final TextInputEditText edtUpdateProfileLastName;

    @NonNull
    public final TextInputEditText edtUpdateProfileParentFirstName;

    @NonNull
    public final TextInputEditText edtUpdateProfileParentLastName;

    @NonNull
    public final TextInputEditText edtUpdateProfilePassword;

    @NonNull
    public final TextInputLayout firstNameLayout;

    @NonNull
    public final TextInputLayout lastNameLayout;

    @NonNull
    public final TextInputLayout parentFirstNameLayout;

    @NonNull
    public final TextInputLayout parentLastNameLayout;

    @NonNull
    public final ContentLoadingProgressBar progressBar;

    /**
     * The field holds a ToolbarBinding, not a View, so callers reach the toolbar's inner views
     * through that nested binding.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final TextView txtChangePasswordHeader;

    /**
     * Receives every view already found by bind. Sixteen of the parameters share just two types,
     * so arguments passed out of order would still compile and attach the wrong views to fields.
     * The call at the end of bind therefore follows this order exactly.
     */
    private AccountProfileUpdateBinding(@NonNull ScrollView rootView,
            @NonNull TextInputLayout accountSettingsEmailLayout,
            @NonNull TextInputLayout accountSettingsPasswordLayout,
            @NonNull AbbottButtonView btnSubmitUpdateProfile,
            @NonNull TextInputLayout countryLabelLayout, @NonNull TextInputLayout dobInputLayout,
            @NonNull TextInputEditText edtUpdateProfileCountryName,
            @NonNull TextInputEditText edtUpdateProfileDateOfBirth,
            @NonNull TextInputEditText edtUpdateProfileEmail,
            @NonNull TextInputEditText edtUpdateProfileFirstName,
            @NonNull TextInputEditText edtUpdateProfileLastName,
            @NonNull TextInputEditText edtUpdateProfileParentFirstName,
            @NonNull TextInputEditText edtUpdateProfileParentLastName,
            @NonNull TextInputEditText edtUpdateProfilePassword,
            @NonNull TextInputLayout firstNameLayout, @NonNull TextInputLayout lastNameLayout,
            @NonNull TextInputLayout parentFirstNameLayout,
            @NonNull TextInputLayout parentLastNameLayout,
            @NonNull ContentLoadingProgressBar progressBar, @NonNull ToolbarBinding toolbar,
            @NonNull TextView txtChangePasswordHeader) {
        this.rootView = rootView;
        this.accountSettingsEmailLayout = accountSettingsEmailLayout;
        this.accountSettingsPasswordLayout = accountSettingsPasswordLayout;
        this.btnSubmitUpdateProfile = btnSubmitUpdateProfile;
        this.countryLabelLayout = countryLabelLayout;
        this.dobInputLayout = dobInputLayout;
        this.edtUpdateProfileCountryName = edtUpdateProfileCountryName;
        this.edtUpdateProfileDateOfBirth = edtUpdateProfileDateOfBirth;
        this.edtUpdateProfileEmail = edtUpdateProfileEmail;
        this.edtUpdateProfileFirstName = edtUpdateProfileFirstName;
        this.edtUpdateProfileLastName = edtUpdateProfileLastName;
        this.edtUpdateProfileParentFirstName = edtUpdateProfileParentFirstName;
        this.edtUpdateProfileParentLastName = edtUpdateProfileParentLastName;
        this.edtUpdateProfilePassword = edtUpdateProfilePassword;
        this.firstNameLayout = firstNameLayout;
        this.lastNameLayout = lastNameLayout;
        this.parentFirstNameLayout = parentFirstNameLayout;
        this.parentLastNameLayout = parentLastNameLayout;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
        this.txtChangePasswordHeader = txtChangePasswordHeader;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static AccountProfileUpdateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes the inflater return the layout root itself,
        // which bind needs. The parent, if given, still shapes the layout params, and adding to it
        // is done explicitly only when attachToParent is set.
        View root = inflater.inflate(R.layout.fragment_account_profile_update, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccountProfileUpdateBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets every failed lookup jump to the shared error after it. id is
        // updated before each lookup, so after a break it holds exactly the ID that came back
        // null.
        missingId: {
            id = R.id.accountSettingsEmailLayout;
            // The cast runs before the null check, so a null result passes through it. A view with
            // this ID but of another class throws ClassCastException here instead of the
            // missing-view error.
            TextInputLayout accountSettingsEmailLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (accountSettingsEmailLayout == null) {
                break missingId;
            }

            id = R.id.accountSettingsPasswordLayout;
            TextInputLayout accountSettingsPasswordLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (accountSettingsPasswordLayout == null) {
                break missingId;
            }

            id = R.id.btnSubmitUpdateProfile;
            AbbottButtonView btnSubmitUpdateProfile = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
            if (btnSubmitUpdateProfile == null) {
                break missingId;
            }

            id = R.id.countryLabelLayout;
            TextInputLayout countryLabelLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (countryLabelLayout == null) {
                break missingId;
            }

            id = R.id.dobInputLayout;
            TextInputLayout dobInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (dobInputLayout == null) {
                break missingId;
            }

            id = R.id.edtUpdateProfileCountryName;
            TextInputEditText edtUpdateProfileCountryName = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (edtUpdateProfileCountryName == null) {
                break missingId;
            }

            id = R.id.edtUpdateProfileDateOfBirth;
            TextInputEditText edtUpdateProfileDateOfBirth = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (edtUpdateProfileDateOfBirth == null) {
                break missingId;
            }

            id = R.id.edtUpdateProfileEmail;
            TextInputEditText edtUpdateProfileEmail = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            // A break skips all later lookups. For example, if both edtUpdateProfileEmail and
            // progressBar were absent, only edtUpdateProfileEmail is reported, because it is tried
            // first.
            if (edtUpdateProfileEmail == null) {
                break missingId;
            }

            id = R.id.edtUpdateProfileFirstName;
            TextInputEditText edtUpdateProfileFirstName = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (edtUpdateProfileFirstName == null) {
                break missingId;
            }

            id = R.id.edtUpdateProfileLastName;
            TextInputEditText edtUpdateProfileLastName = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (edtUpdateProfileLastName == null) {
                break missingId;
            }

            id = R.id.edtUpdateProfileParentFirstName;
            TextInputEditText edtUpdateProfileParentFirstName = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (edtUpdateProfileParentFirstName == null) {
                break missingId;
            }

            id = R.id.edtUpdateProfileParentLastName;
            TextInputEditText edtUpdateProfileParentLastName = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (edtUpdateProfileParentLastName == null) {
                break missingId;
            }

            id = R.id.edtUpdateProfilePassword;
            TextInputEditText edtUpdateProfilePassword = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (edtUpdateProfilePassword == null) {
                break missingId;
            }

            id = R.id.firstNameLayout;
            TextInputLayout firstNameLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (firstNameLayout == null) {
                break missingId;
            }

            id = R.id.lastNameLayout;
            TextInputLayout lastNameLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (lastNameLayout == null) {
                break missingId;
            }

            id = R.id.parentFirstNameLayout;
            TextInputLayout parentFirstNameLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (parentFirstNameLayout == null) {
                break missingId;
            }

            id = R.id.parentLastNameLayout;
            TextInputLayout parentLastNameLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (parentLastNameLayout == null) {
                break missingId;
            }

            id = R.id.progressBar;
            // The view under this ID must be a ContentLoadingProgressBar or a subclass, or the
            // cast fails.
            ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Binding the toolbar view yields a nested binding that is stored in place of the
            // view.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.txtChangePasswordHeader;
            TextView txtChangePasswordHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtChangePasswordHeader == null) {
                break missingId;
            }

            // The root is cast rather than searched for, so it is never checked by ID. If the
            // layout root is not a ScrollView, this cast throws ClassCastException after all child
            // lookups have already passed.
            return new AccountProfileUpdateBinding((ScrollView) rootView,
                    accountSettingsEmailLayout, accountSettingsPasswordLayout, btnSubmitUpdateProfile,
                    countryLabelLayout, dobInputLayout, edtUpdateProfileCountryName,
                    edtUpdateProfileDateOfBirth, edtUpdateProfileEmail, edtUpdateProfileFirstName,
                    edtUpdateProfileLastName, edtUpdateProfileParentFirstName,
                    edtUpdateProfileParentLastName, edtUpdateProfilePassword, firstNameLayout,
                    lastNameLayout, parentFirstNameLayout, parentLastNameLayout, progressBar,
                    binding_toolbar, txtChangePasswordHeader);
        }
        // Only a break reaches this point. getResourceName turns the numeric id into a name of the
        // form package:id/entry, for example ending in id/progressBar, and the message prefixes it
        // with Missing required view with ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
