/*
 * Binds the views of R.layout.fragment_webview: a web view, its frame container, a loading
 * progress bar and a nested toolbar binding. The root layout also fills the background field.
 * inflate creates the tree and delegates to bind, which throws on the first required view it
 * cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView;
import com.freestylelibre3.app.de.R;

public final class WebViewBinding {
  private final ConstraintLayout rootView;

  public final AbbottWebView abbottWebView;

  /**
   * Same object as rootView; it is not looked up by ID.
   */
  public final ConstraintLayout abbottWebViewBackground;

  public final FrameLayout abbottWebViewContainer;

  public final ContentLoadingProgressBar loadingProgressBar;

  public final ToolbarBinding toolbar;

  private WebViewBinding(ConstraintLayout rootView, AbbottWebView abbottWebView,
      ConstraintLayout abbottWebViewBackground,
      FrameLayout abbottWebViewContainer,
      ContentLoadingProgressBar loadingProgressBar, ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.abbottWebView = abbottWebView;
    this.abbottWebViewBackground = abbottWebViewBackground;
    this.abbottWebViewContainer = abbottWebViewContainer;
    this.loadingProgressBar = loadingProgressBar;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static WebViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used only for layout params. The attach happens below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WebViewBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.abbottWebView;
      AbbottWebView abbottWebView = (AbbottWebView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (abbottWebView == null) {
        break missingId;
      }

      // The root is cast before the remaining lookups, so a root that is not a ConstraintLayout
      // fails here with ClassCastException even if later views exist. id is not updated because no
      // lookup happens.
      ConstraintLayout abbottWebViewBackground = (ConstraintLayout) rootView;

      id = R.id.abbottWebViewContainer;
      FrameLayout abbottWebViewContainer = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (abbottWebViewContainer == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ContentLoadingProgressBar loadingProgressBar = (ContentLoadingProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Stores the nested binding instead of the raw toolbar view.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The background layout is passed for both the root and the background field.
      return new WebViewBinding(abbottWebViewBackground, abbottWebView,
          abbottWebViewBackground, abbottWebViewContainer, loadingProgressBar, binding_toolbar);
    }
    // id names the last lookup attempted, which is the missing one. For example, a missing
    // loadingProgressBar gives a message ending in :id/loadingProgressBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
