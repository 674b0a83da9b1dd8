/*
 * Holds typed references to the views of the fragment_sendtroubleshootingdataoptin layout. These
 * are three button views, a nested ConstraintLayout, two text views and a toolbar binding. inflate
 * builds the layout and passes the root to bind. bind looks each child up in a fixed order, wraps
 * the toolbar view when found, and calls the private constructor only once every child exists. A
 * missing child ends bind with a NullPointerException naming that child's resource ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

public final class SendTroubleshootingDataOptinBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnAccept;

  @NonNull
  public final AbbottButtonView btnDecline;

  @NonNull
  public final AbbottButtonView btnViewPrivacyNotice;

  /**
   * A child ConstraintLayout found by its own ID, separate from rootView even though both have the
   * same type.
   */
  @NonNull
  public final ConstraintLayout layoutViewPrivacyNotice;

  @NonNull
  public final TextView logUploadOptInConfirmTextView;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtShootingDataHeader;

  private SendTroubleshootingDataOptinBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnAccept, @NonNull AbbottButtonView btnDecline,
      @NonNull AbbottButtonView btnViewPrivacyNotice,
      @NonNull ConstraintLayout layoutViewPrivacyNotice,
      @NonNull TextView logUploadOptInConfirmTextView, @NonNull ToolbarBinding toolbar,
      @NonNull TextView txtShootingDataHeader) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnDecline = btnDecline;
    this.btnViewPrivacyNotice = btnViewPrivacyNotice;
    this.layoutViewPrivacyNotice = layoutViewPrivacyNotice;
    this.logUploadOptInConfirmTextView = logUploadOptInConfirmTextView;
    this.toolbar = toolbar;
    this.txtShootingDataHeader = txtShootingDataHeader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendTroubleshootingDataOptinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; a true attachToParent then adds the root to it, so
    // the parent must not be null in that case.
    View root = inflater.inflate(R.layout.fragment_sendtroubleshootingdataoptin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendTroubleshootingDataOptinBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // A failed lookup breaks out of this labeled block, and id keeps the ID that was being
    // searched.
    missingId: {
      id = R.id.btnAccept;
      AbbottButtonView btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btnDecline;
      AbbottButtonView btnDecline = ViewBindings.findChildViewById(rootView, id);
      if (btnDecline == null) {
        break missingId;
      }

      id = R.id.btnViewPrivacyNotice;
      AbbottButtonView btnViewPrivacyNotice = ViewBindings.findChildViewById(rootView, id);
      if (btnViewPrivacyNotice == null) {
        break missingId;
      }

      id = R.id.layoutViewPrivacyNotice;
      // findChildViewById returns its result as the declared type. A view of another class under
      // this ID therefore throws ClassCastException here instead of being reported as missing.
      ConstraintLayout layoutViewPrivacyNotice = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewPrivacyNotice == null) {
        break missingId;
      }

      id = R.id.logUploadOptInConfirmTextView;
      TextView logUploadOptInConfirmTextView = ViewBindings.findChildViewById(rootView, id);
      if (logUploadOptInConfirmTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs before txtShootingDataHeader is checked, so it happens even if that last child is
      // missing.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtShootingDataHeader;
      TextView txtShootingDataHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtShootingDataHeader == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a ConstraintLayout throws
      // ClassCastException only after all lookups succeed.
      return new SendTroubleshootingDataOptinBinding((ConstraintLayout) rootView, btnAccept,
          btnDecline, btnViewPrivacyNotice, layoutViewPrivacyNotice, logUploadOptInConfirmTextView,
          binding_toolbar, txtShootingDataHeader);
    }
    // For example, if btnViewPrivacyNotice is absent, id stays R.id.btnViewPrivacyNotice. The
    // message names it in full package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
