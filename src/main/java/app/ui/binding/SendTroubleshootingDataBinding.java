/*
 * Holds typed references to the views of the fragment_send_troubleshooting_data layout: a send
 * button, two text inputs, a header, a container layout and a toolbar binding. inflate builds the
 * layout and passes the root to bind. bind searches for the children in a fixed order and wraps
 * the toolbar view as soon as it is found. It constructs the object only when all of them exist.
 * Otherwise it throws NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

public final class SendTroubleshootingDataBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnSendTroubleshootingData;

  /**
   * One of two EditText fields; bind tells them apart only by resource ID, so swapping the IDs in
   * the layout would swap these fields.
   */
  @NonNull
  public final EditText edtAccessCode;

  @NonNull
  public final EditText edtCaseNumber;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtShootingDataHeader;

  @NonNull
  public final LinearLayout verificationLayout;

  private SendTroubleshootingDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnSendTroubleshootingData, @NonNull EditText edtAccessCode,
      @NonNull EditText edtCaseNumber, @NonNull ToolbarBinding toolbar,
      @NonNull TextView txtShootingDataHeader, @NonNull LinearLayout verificationLayout) {
    this.rootView = rootView;
    this.btnSendTroubleshootingData = btnSendTroubleshootingData;
    this.edtAccessCode = edtAccessCode;
    this.edtCaseNumber = edtCaseNumber;
    this.toolbar = toolbar;
    this.txtShootingDataHeader = txtShootingDataHeader;
    this.verificationLayout = verificationLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendTroubleshootingDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params, and the root is attached below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_send_troubleshooting_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendTroubleshootingDataBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // Any failed lookup breaks out of this labeled block with id still holding the ID that was
    // searched.
    missingId: {
      id = R.id.btnSendTroubleshootingData;
      AbbottButtonView btnSendTroubleshootingData = ViewBindings.findChildViewById(rootView, id);
      if (btnSendTroubleshootingData == null) {
        break missingId;
      }

      id = R.id.edtAccessCode;
      EditText edtAccessCode = ViewBindings.findChildViewById(rootView, id);
      if (edtAccessCode == null) {
        break missingId;
      }

      id = R.id.edtCaseNumber;
      EditText edtCaseNumber = ViewBindings.findChildViewById(rootView, id);
      if (edtCaseNumber == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs before txtShootingDataHeader and verificationLayout are checked, so it happens even
      // if one of those is missing.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtShootingDataHeader;
      TextView txtShootingDataHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtShootingDataHeader == null) {
        break missingId;
      }

      id = R.id.verificationLayout;
      LinearLayout verificationLayout = ViewBindings.findChildViewById(rootView, id);
      if (verificationLayout == null) {
        break missingId;
      }

      // The root is cast only at this point, so a root that is not a ConstraintLayout throws
      // ClassCastException after every lookup has succeeded.
      return new SendTroubleshootingDataBinding((ConstraintLayout) rootView,
          btnSendTroubleshootingData, edtAccessCode, edtCaseNumber, binding_toolbar,
          txtShootingDataHeader, verificationLayout);
    }
    // For example, if edtCaseNumber is absent, id still holds R.id.edtCaseNumber. The message ends
    // with its full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
