/*
 * Collects the eighteen child views of the minor-registration form into one immutable holder
 * together with its root. inflate creates the tree, and bind walks a fixed list of ids against the
 * root, stopping at the first one that is absent. The form pairs TextInputLayout wrappers with
 * TextInputEditText fields, keeps yes and no radio buttons beside their RadioGroup, and carries a
 * ContentLoadingProgressBar and an included toolbar. Callers work with the views directly through
 * the public fields; the holder keeps no other state.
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

public final class MinorRegistrationBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The group is found by its own id, just like the yes and no buttons, so the holder exposes the
   * group and both buttons as separate fields.
   */
  @NonNull
  public final RadioGroup accountContactOptIn;

  @NonNull
  public final AbbottButtonView btnCreateAccount;

  /**
   * Each TextInputEditText is looked up by its own id across the whole root, not inside the
   * matching TextInputLayout, so the pairing of, say, edtGuardianEmail with guardianEmail rests on
   * the layout alone.
   */
  @NonNull
  public final TextInputEditText edtGuardianEmail;

  @NonNull
  public final TextInputEditText edtGuardianFirstName;

  @NonNull
  public final TextInputEditText edtGuardianLastName;

  @NonNull
  public final TextInputEditText edtMinorConfirmPassword;

  @NonNull
  public final TextInputEditText edtMinorPassword;

  /**
   * A TextInputLayout is the Material wrapper that shows the hint and error state, while the
   * matching edit-text field above holds the entered text.
   */
  @NonNull
  public final TextInputLayout guardianEmail;

  @NonNull
  public final TextInputLayout guardianFirstName;

  @NonNull
  public final TextInputLayout guardianLastName;

  @NonNull
  public final TextInputLayout minorConfirmPassword;

  @NonNull
  public final TextInputLayout minorPassword;

  @NonNull
  public final RadioButton no;

  /**
   * ContentLoadingProgressBar applies a minimum delay before showing and a minimum time before
   * hiding, which avoids brief flashes of the bar.
   */
  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final LinearLayout radioGroupLayout;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtAdultRegistrationHeader;

  @NonNull
  public final RadioButton yes;

  /**
   * The constructor is private, so instances come only from bind, which has checked every argument
   * for null before calling it.
   */
  private MinorRegistrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioGroup accountContactOptIn, @NonNull AbbottButtonView btnCreateAccount,
      @NonNull TextInputEditText edtGuardianEmail,
      @NonNull TextInputEditText edtGuardianFirstName,
      @NonNull TextInputEditText edtGuardianLastName,
      @NonNull TextInputEditText edtMinorConfirmPassword,
      @NonNull TextInputEditText edtMinorPassword, @NonNull TextInputLayout guardianEmail,
      @NonNull TextInputLayout guardianFirstName, @NonNull TextInputLayout guardianLastName,
      @NonNull TextInputLayout minorConfirmPassword, @NonNull TextInputLayout minorPassword,
      @NonNull RadioButton no, @NonNull ContentLoadingProgressBar progressBar,
      @NonNull LinearLayout radioGroupLayout, @NonNull ToolbarBinding toolbar,
      @NonNull TextView txtAdultRegistrationHeader, @NonNull RadioButton yes) {
    this.rootView = rootView;
    this.accountContactOptIn = accountContactOptIn;
    this.btnCreateAccount = btnCreateAccount;
    this.edtGuardianEmail = edtGuardianEmail;
    this.edtGuardianFirstName = edtGuardianFirstName;
    this.edtGuardianLastName = edtGuardianLastName;
    this.edtMinorConfirmPassword = edtMinorConfirmPassword;
    this.edtMinorPassword = edtMinorPassword;
    this.guardianEmail = guardianEmail;
    this.guardianFirstName = guardianFirstName;
    this.guardianLastName = guardianLastName;
    this.minorConfirmPassword = minorConfirmPassword;
    this.minorPassword = minorPassword;
    this.no = no;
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
  public static MinorRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root itself. When attachToParent is true the
    // root is added to parent afterwards, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_minor_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MinorRegistrationBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error with its resource name.
    int id;
    // Lookups run in the same order as the constructor's parameters, and id is reassigned before
    // each one, so the error after the block names the first missing view. For example, with the
    // first six views present and edtMinorPassword absent, id holds R.id.edtMinorPassword and none
    // of the eleven later lookups run.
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

      id = R.id.edtGuardianEmail;
      TextInputEditText edtGuardianEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtGuardianEmail == null) {
        break missingId;
      }

      id = R.id.edtGuardianFirstName;
      TextInputEditText edtGuardianFirstName = ViewBindings.findChildViewById(rootView, id);
      if (edtGuardianFirstName == null) {
        break missingId;
      }

      id = R.id.edtGuardianLastName;
      TextInputEditText edtGuardianLastName = ViewBindings.findChildViewById(rootView, id);
      if (edtGuardianLastName == null) {
        break missingId;
      }

      id = R.id.edtMinorConfirmPassword;
      TextInputEditText edtMinorConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtMinorConfirmPassword == null) {
        break missingId;
      }

      id = R.id.edtMinorPassword;
      TextInputEditText edtMinorPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtMinorPassword == null) {
        break missingId;
      }

      id = R.id.guardianEmail;
      TextInputLayout guardianEmail = ViewBindings.findChildViewById(rootView, id);
      if (guardianEmail == null) {
        break missingId;
      }

      id = R.id.guardianFirstName;
      TextInputLayout guardianFirstName = ViewBindings.findChildViewById(rootView, id);
      if (guardianFirstName == null) {
        break missingId;
      }

      id = R.id.guardianLastName;
      TextInputLayout guardianLastName = ViewBindings.findChildViewById(rootView, id);
      if (guardianLastName == null) {
        break missingId;
      }

      id = R.id.minorConfirmPassword;
      TextInputLayout minorConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (minorConfirmPassword == null) {
        break missingId;
      }

      id = R.id.minorPassword;
      TextInputLayout minorPassword = ViewBindings.findChildViewById(rootView, id);
      if (minorPassword == null) {
        break missingId;
      }

      // The no and yes buttons are found at different points in the sequence, no here and yes
      // last, so a layout missing both reports no.
      id = R.id.no;
      RadioButton no = ViewBindings.findChildViewById(rootView, id);
      if (no == null) {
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

      // The toolbar is found as a plain View and handed to ToolbarBinding.bind, which resolves its
      // own children and can throw its own error before the remaining two lookups run.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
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

      // All eighteen children are non-null here, and the cast of the root to ConstraintLayout is
      // the last step that can fail, with ClassCastException.
      return new MinorRegistrationBinding((ConstraintLayout) rootView, accountContactOptIn,
          btnCreateAccount, edtGuardianEmail, edtGuardianFirstName, edtGuardianLastName,
          edtMinorConfirmPassword, edtMinorPassword, guardianEmail, guardianFirstName,
          guardianLastName, minorConfirmPassword, minorPassword, no, progressBar, radioGroupLayout,
          binding_toolbar, txtAdultRegistrationHeader, yes);
    }
    // getResourceName turns the numeric id into its full package, type and entry name, so the
    // message identifies the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
