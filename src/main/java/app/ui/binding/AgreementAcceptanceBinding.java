/*
 * Holds typed references to the views of the fragment_agreement_acceptance layout, so callers
 * reach each child through a final field instead of searching by ID. inflate builds the layout and
 * passes its root to bind. bind can also be called on its own for a view that already exists. bind
 * finds the nine required children, wraps the toolbar view in a ToolbarBinding and calls the
 * private constructor. If a child is missing, bind throws instead of returning a partly filled
 * object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView;
import com.freestylelibre3.app.de.R;

public final class AgreementAcceptanceBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox bottomAcceptanceBox;

  @NonNull
  public final FrameLayout bottomAcceptanceBoxContainer;

  @NonNull
  public final AbbottButtonView btnAccept;

  @NonNull
  public final AbbottButtonView btnDecline;

  @NonNull
  public final ContentLoadingProgressBar loadingProgressBar;

  @NonNull
  public final LinearLayout scrollView;

  /**
   * Stores a binding rather than the raw view; bind passes the view found under R.id.toolbar to
   * ToolbarBinding.bind.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView topText;

  @NonNull
  public final AbbottWebView webview;

  private AgreementAcceptanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox bottomAcceptanceBox,
      @NonNull FrameLayout bottomAcceptanceBoxContainer, @NonNull AbbottButtonView btnAccept,
      @NonNull AbbottButtonView btnDecline, @NonNull ContentLoadingProgressBar loadingProgressBar,
      @NonNull LinearLayout scrollView, @NonNull ToolbarBinding toolbar, @NonNull TextView topText,
      @NonNull AbbottWebView webview) {
    this.rootView = rootView;
    this.bottomAcceptanceBox = bottomAcceptanceBox;
    this.bottomAcceptanceBoxContainer = bottomAcceptanceBoxContainer;
    this.btnAccept = btnAccept;
    this.btnDecline = btnDecline;
    this.loadingProgressBar = loadingProgressBar;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.topText = topText;
    this.webview = webview;
  }

  /**
   * Returns the same object that was passed to bind, already cast to ConstraintLayout.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AgreementAcceptanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout params from the parent without
    // attaching the root. Attaching is done by hand below, so one path serves both settings of the
    // flag.
    View root = inflater.inflate(R.layout.fragment_agreement_acceptance, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so that flag needs a non-null parent; a null one
      // fails on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AgreementAcceptanceBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // Any failed lookup breaks out of this labeled block to the error code after it, with id still
    // set to the ID being searched. For example, if btnDecline is absent, id stays R.id.btnDecline
    // and the constructor is skipped.
    missingId: {
      id = R.id.bottomAcceptanceBox;
      AppCompatCheckBox bottomAcceptanceBox = ViewBindings.findChildViewById(rootView, id);
      if (bottomAcceptanceBox == null) {
        break missingId;
      }

      id = R.id.bottomAcceptanceBoxContainer;
      FrameLayout bottomAcceptanceBoxContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomAcceptanceBoxContainer == null) {
        break missingId;
      }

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

      id = R.id.loadingProgressBar;
      ContentLoadingProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = com.google.firebase.perf.R.id.scrollView;
      LinearLayout scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs before topText and webview are checked, so this happens first even if a later child
      // is missing.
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

      // The root is cast only here, so a root of another type throws ClassCastException after
      // every child lookup has succeeded.
      return new AgreementAcceptanceBinding((ConstraintLayout) rootView, bottomAcceptanceBox,
          bottomAcceptanceBoxContainer, btnAccept, btnDecline, loadingProgressBar, scrollView,
          binding_toolbar, topText, webview);
    }
    // getResourceName gives the full package:type/entry name, so the message identifies the exact
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
