/*
 * Binds the delete account password screen layout, which has a password input with its wrapping
 * layout, a delete button, a progress bar, three text views and an included toolbar. inflate
 * creates the tree and hands it to bind. bind finds each child by id, wraps the toolbar view in
 * its own ToolbarBinding, and builds the instance only if every lookup succeeds. The toolbar is
 * the one member held as a nested binding rather than a view. A caller reaches the toolbar's own
 * views through that binding, while getRoot returns the screen's ConstraintLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;
import com.google.android.material.textfield.TextInputLayout;

public final class DeleteAccountPasswordBinding {
  /**
   * Private root of the whole screen, checked as a ConstraintLayout by the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputLayout accountPasswordEntryLayout;

  @NonNull
  public final AbbottButtonView btnDeleteAccount;

  @NonNull
  public final EditText edtDeleteAccountPassword;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  /**
   * Holds a ToolbarBinding built from the included toolbar view instead of the view itself, so the
   * toolbar's inner views are reached through this object.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtDeleteAccountPasswordMessage;

  @NonNull
  public final AbbottTextView txtDeleteAccountWarningHeader;

  @NonNull
  public final AbbottTextView txtDeleteAccountWarningNote;

  private DeleteAccountPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputLayout accountPasswordEntryLayout,
      @NonNull AbbottButtonView btnDeleteAccount, @NonNull EditText edtDeleteAccountPassword,
      @NonNull ContentLoadingProgressBar progressBar, @NonNull ToolbarBinding toolbar,
      @NonNull AbbottTextView txtDeleteAccountPasswordMessage,
      @NonNull AbbottTextView txtDeleteAccountWarningHeader,
      @NonNull AbbottTextView txtDeleteAccountWarningNote) {
    this.rootView = rootView;
    this.accountPasswordEntryLayout = accountPasswordEntryLayout;
    this.btnDeleteAccount = btnDeleteAccount;
    this.edtDeleteAccountPassword = edtDeleteAccountPassword;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.txtDeleteAccountPasswordMessage = txtDeleteAccountPasswordMessage;
    this.txtDeleteAccountWarningHeader = txtDeleteAccountWarningHeader;
    this.txtDeleteAccountWarningNote = txtDeleteAccountWarningNote;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteAccountPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters while attachment is deferred to the check below, so
    // bind always gets the layout's own root. attachToParent true requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_delete_account_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteAccountPasswordBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.accountPasswordEntryLayout;
      // Each lookup searches only below rootView and yields null when the id is absent. The break
      // then leaves id holding that id for the error below.
      TextInputLayout accountPasswordEntryLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountPasswordEntryLayout == null) {
        break missingId;
      }

      id = R.id.btnDeleteAccount;
      AbbottButtonView btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccount == null) {
        break missingId;
      }

      id = R.id.edtDeleteAccountPassword;
      EditText edtDeleteAccountPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtDeleteAccountPassword == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Found as a plain View because only its id is checked here; ToolbarBinding.bind then wraps
      // it.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested binding is built before the three text views are checked. If one of those is
      // then missing, this toolbar binding is discarded and the exception names the text view.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtDeleteAccountPasswordMessage;
      AbbottTextView txtDeleteAccountPasswordMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtDeleteAccountPasswordMessage == null) {
        break missingId;
      }

      id = R.id.txtDeleteAccountWarningHeader;
      AbbottTextView txtDeleteAccountWarningHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtDeleteAccountWarningHeader == null) {
        break missingId;
      }

      id = R.id.txtDeleteAccountWarningNote;
      AbbottTextView txtDeleteAccountWarningNote = ViewBindings.findChildViewById(rootView, id);
      if (txtDeleteAccountWarningNote == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; passes the nested toolbar binding in place of the raw
      // toolbar view.
      return new DeleteAccountPasswordBinding((ConstraintLayout) rootView, accountPasswordEntryLayout, btnDeleteAccount, edtDeleteAccountPassword, progressBar, binding_toolbar, txtDeleteAccountPasswordMessage, txtDeleteAccountWarningHeader, txtDeleteAccountWarningNote);
    }
    // getResourceName turns the stored id into a name such as package:id/progressBar, so the
    // message points at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
