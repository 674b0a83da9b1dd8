/*
 * Binds a layout holding a web view, a ContentLoadingProgressBar, a top text and an included
 * toolbar. inflate creates the layout from its resource and bind resolves the four children in
 * field order, wrapping the toolbar view in a ToolbarBinding, or throws naming the first missing
 * id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView;
import com.freestylelibre3.app.de.R;

public final class HipaaAuthorizationBinding {
  private final ConstraintLayout rootView;

  /**
   * ContentLoadingProgressBar applies a show delay and a minimum display time to its show and hide
   * calls instead of toggling visibility at once.
   */
  public final ContentLoadingProgressBar loadingProgressBar;

  public final ToolbarBinding toolbar;

  public final TextView topText;

  public final AbbottWebView webview;

  private HipaaAuthorizationBinding(ConstraintLayout rootView,
      ContentLoadingProgressBar loadingProgressBar, ToolbarBinding toolbar,
      TextView topText, AbbottWebView webview) {
    this.rootView = rootView;
    this.loadingProgressBar = loadingProgressBar;
    this.toolbar = toolbar;
    this.topText = topText;
    this.webview = webview;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static HipaaAuthorizationBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent false keeps inflate returning the new root rather than parent; addView below
    // attaches it when asked.
    View root = inflater.inflate(R.layout.fragment_hipaa_authorization, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HipaaAuthorizationBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.loadingProgressBar;
      ContentLoadingProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      // The toolbar id resolves to a plain View that is wrapped immediately, so the field holds
      // the binding rather than the raw view.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.topText;
      TextView topText = ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      id = R.id.webview;
      AbbottWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout root is a ConstraintLayout.
      return new HipaaAuthorizationBinding((ConstraintLayout) rootView, loadingProgressBar,
          binding_toolbar, topText, webview);
    }
    // id is left at the failed lookup; for example, with no web view the message ends in
    // id/webview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
