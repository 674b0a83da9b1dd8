/*
 * Binds the sign-out layout: a button, a ContentLoadingProgressBar, three text views and an
 * included toolbar wrapped as a ToolbarBinding. inflate creates the layout from its resource and
 * passes it to bind, which looks up the six children in field order and either builds the holder
 * or throws naming the first absent id. All fields are final and set once in the private
 * constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

public final class SignOutBinding {
  private final ConstraintLayout rootView;

  public final AbbottButtonView btnSignOut;

  public final ContentLoadingProgressBar progressBar;

  /**
   * Binding wrapper around the included toolbar, made in bind from the view found under the
   * toolbar id.
   */
  public final ToolbarBinding toolbar;

  public final TextView txtSignOutBottomContent;

  public final TextView txtSignOutHeader;

  public final TextView txtSignOutTopHeader;

  private SignOutBinding(ConstraintLayout rootView, AbbottButtonView btnSignOut,
      ContentLoadingProgressBar progressBar, ToolbarBinding toolbar,
      TextView txtSignOutBottomContent, TextView txtSignOutHeader,
      TextView txtSignOutTopHeader) {
    this.rootView = rootView;
    this.btnSignOut = btnSignOut;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.txtSignOutBottomContent = txtSignOutBottomContent;
    this.txtSignOutHeader = txtSignOutHeader;
    this.txtSignOutTopHeader = txtSignOutTopHeader;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SignOutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; a null parent is fine unless attachToParent is true,
    // in which case addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_signout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SignOutBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // This is the first lookup, so if the layout holds none of the expected views, btnSignOut is
      // the id reported.
      id = R.id.btnSignOut;
      AbbottButtonView btnSignOut = ViewBindings.findChildViewById(rootView, id);
      if (btnSignOut == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Wrapped immediately so that the constructor gets the binding, not the raw View.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtSignOutBottomContent;
      TextView txtSignOutBottomContent = ViewBindings.findChildViewById(rootView, id);
      if (txtSignOutBottomContent == null) {
        break missingId;
      }

      id = R.id.txtSignOutHeader;
      TextView txtSignOutHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtSignOutHeader == null) {
        break missingId;
      }

      id = R.id.txtSignOutTopHeader;
      TextView txtSignOutTopHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtSignOutTopHeader == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new SignOutBinding((ConstraintLayout) rootView, btnSignOut, progressBar, binding_toolbar,
          txtSignOutBottomContent, txtSignOutHeader, txtSignOutTopHeader);
    }
    // id holds the lookup that failed; if only txtSignOutTopHeader is missing, the message ends
    // id/txtSignOutTopHeader.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
