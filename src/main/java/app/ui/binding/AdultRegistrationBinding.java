/*
 * Wraps an account-registration screen layout in typed fields: email, password and confirm inputs
 * with their input layouts, an opt-in radio group with yes and no radio buttons, a create-account
 * button, a progress bar, a header and a nested toolbar binding. Callers either use inflate, which
 * builds the tree from the layout resource and hands it to bind, or call bind on a tree they
 * already hold. bind checks every child by id in a fixed order and stops at the first absent one,
 * so a constructed instance has all fields set. All fields point into the one tree that getRoot
 * returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class AdultRegistrationBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioGroup accountContactOptIn;

  @NonNull
  public final AbbottButtonView btnCreateAccount;

  @NonNull
  public final TextInputLayout confirmInputLayout;

  @NonNull
  public final TextInputEditText edtRegistrationConfirm;

  @NonNull
  public final TextInputEditText edtRegistrationEmail;

  @NonNull
  public final TextInputEditText edtRegistrationPassword;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final RadioButton no;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final LinearLayout radioGroupLayout;

  /**
   * Unlike the other fields this is a nested binding built by ToolbarBinding.bind on the view with
   * id toolbar, so the toolbar's own children are reached through it.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtAdultRegistrationHeader;

  @NonNull
  public final RadioButton yes;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null;
   * the constructor just stores them.
   */
  private AdultRegistrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioGroup accountContactOptIn, @NonNull AbbottButtonView btnCreateAccount,
      @NonNull TextInputLayout confirmInputLayout, @NonNull TextInputEditText edtRegistrationConfirm,
      @NonNull TextInputEditText edtRegistrationEmail,
      @NonNull TextInputEditText edtRegistrationPassword,
      @NonNull TextInputLayout emailInputLayout, @NonNull RadioButton no,
      @NonNull TextInputLayout passwordInputLayout,
      @NonNull ContentLoadingProgressBar progressBar, @NonNull LinearLayout radioGroupLayout,
      @NonNull ToolbarBinding toolbar, @NonNull TextView txtAdultRegistrationHeader,
      @NonNull RadioButton yes) {
    this.rootView = rootView;
    this.accountContactOptIn = accountContactOptIn;
    this.btnCreateAccount = btnCreateAccount;
    this.confirmInputLayout = confirmInputLayout;
    this.edtRegistrationConfirm = edtRegistrationConfirm;
    this.edtRegistrationEmail = edtRegistrationEmail;
    this.edtRegistrationPassword = edtRegistrationPassword;
    this.emailInputLayout = emailInputLayout;
    this.no = no;
    this.passwordInputLayout = passwordInputLayout;
    this.progressBar = progressBar;
    this.radioGroupLayout = radioGroupLayout;
    this.toolbar = toolbar;
    this.txtAdultRegistrationHeader = txtAdultRegistrationHeader;
    this.yes = yes;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdultRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, yet parent is still passed so the inflater can build layout
    // params suited to the parent, while attaching is left to the next step.
    View root = inflater.inflate(R.layout.fragment_adult_registration, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both entry points end in bind, so a layout without a required id fails here with the same
    // exception as a direct bind call.
    return bind(root);
  }

  @NonNull
  public static AdultRegistrationBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // Any break leaves this block with id still holding the failed lookup's id; only a run where
    // every lookup succeeds reaches the return inside, so the code after the block runs only on
    // failure.
    missingId: {
      id = R.id.accountContactOptIn;
      RadioGroup accountContactOptIn = ViewBindings.findChildViewById(rootView, id);
      if (accountContactOptIn == null) {
        break missingId;
      }

      id = R.id.btnCreateAccount;
      AbbottButtonView btnCreateAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateAccount == null) {
        break missingId;
      }

      id = R.id.confirmInputLayout;
      TextInputLayout confirmInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmInputLayout == null) {
        break missingId;
      }

      id = R.id.edtRegistrationConfirm;
      TextInputEditText edtRegistrationConfirm = ViewBindings.findChildViewById(rootView, id);
      if (edtRegistrationConfirm == null) {
        break missingId;
      }

      id = R.id.edtRegistrationEmail;
      TextInputEditText edtRegistrationEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtRegistrationEmail == null) {
        break missingId;
      }

      id = R.id.edtRegistrationPassword;
      TextInputEditText edtRegistrationPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtRegistrationPassword == null) {
        break missingId;
      }

      id = R.id.emailInputLayout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.no;
      RadioButton no = ViewBindings.findChildViewById(rootView, id);
      if (no == null) {
        break missingId;
      }

      id = R.id.passwordInputLayout;
      TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.radioGroupLayout;
      LinearLayout radioGroupLayout = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View because it is wrapped in its own binding below instead of being
      // stored directly.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is wrapped before the remaining lookups, so anything ToolbarBinding.bind
      // throws surfaces ahead of checks on later ids.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtAdultRegistrationHeader;
      TextView txtAdultRegistrationHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtAdultRegistrationHeader == null) {
        break missingId;
      }

      id = R.id.yes;
      RadioButton yes = ViewBindings.findChildViewById(rootView, id);
      if (yes == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so a tree whose top view is another type fails
      // with ClassCastException even when every child was found.
      return new AdultRegistrationBinding((ConstraintLayout) rootView, accountContactOptIn,
          btnCreateAccount, confirmInputLayout, edtRegistrationConfirm, edtRegistrationEmail,
          edtRegistrationPassword, emailInputLayout, no, passwordInputLayout, progressBar,
          radioGroupLayout, binding_toolbar, txtAdultRegistrationHeader, yes);
    }
    // Turns the integer id into its full resource name in the form package:type/entry; a missing
    // txtAdultRegistrationHeader, for example, gives a name ending in
    // id/txtAdultRegistrationHeader.
    String missingId = rootView.getResources().getResourceName(id);
    // When several views are absent, the lookup order above decides which one the message names.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
