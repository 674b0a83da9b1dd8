/*
 * Binds the children of a toolbar view whose root is an AppToolbar. The bindings here call bind on
 * the toolbar view they find, so its checks run inside theirs; it has no inflate method. bind
 * looks up five image and text children by id, casts the root to AppToolbar, and throws a
 * NullPointerException naming the first missing child.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.renlalio.trident.app.ui.widgets.AppToolbar;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class ToolbarBinding {
  public final AppCompatImageView actionIconImageView;

  public final AppCompatImageView navigationIconImageView;

  public final AppCompatImageView pageImage;

  public final AppCompatTextView pageTitle;

  private final AppToolbar rootView;

  public final AppCompatTextView skipCreateAnAccountTextView;

  /**
   * The same object as rootView; it is the cast root, not a looked-up child.
   */
  public final AppToolbar toolbarLayout;

  /**
   * bind passes toolbarLayout for both rootView and toolbarLayout.
   */
  private ToolbarBinding(AppToolbar rootView,
      AppCompatImageView actionIconImageView,
      AppCompatImageView navigationIconImageView, AppCompatImageView pageImage,
      AppCompatTextView pageTitle, AppCompatTextView skipCreateAnAccountTextView,
      AppToolbar toolbarLayout) {
    this.rootView = rootView;
    this.actionIconImageView = actionIconImageView;
    this.navigationIconImageView = navigationIconImageView;
    this.pageImage = pageImage;
    this.pageTitle = pageTitle;
    this.skipCreateAnAccountTextView = skipCreateAnAccountTextView;
    this.toolbarLayout = toolbarLayout;
  }

  public AppToolbar getRoot() {
    return rootView;
  }

  public static ToolbarBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in declaration order. If pageTitle is the first absent child, id holds
    // pageTitle's id when the block is left and the error names it.
    missingId: {
      id = R.id.actionIconImageView;
      AppCompatImageView actionIconImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (actionIconImageView == null) {
        break missingId;
      }

      id = R.id.navigationIconImageView;
      AppCompatImageView navigationIconImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (navigationIconImageView == null) {
        break missingId;
      }

      id = R.id.pageImage;
      AppCompatImageView pageImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (pageImage == null) {
        break missingId;
      }

      id = R.id.pageTitle;
      AppCompatTextView pageTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      id = R.id.skipCreateAnAccountTextView;
      AppCompatTextView skipCreateAnAccountTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (skipCreateAnAccountTextView == null) {
        break missingId;
      }

      // Cast only after all five children are found, so a root that is not an AppToolbar and also
      // lacks a child fails with NullPointerException, not ClassCastException.
      AppToolbar toolbarLayout = (AppToolbar) rootView;

      return new ToolbarBinding(toolbarLayout, actionIconImageView,
          navigationIconImageView, pageImage, pageTitle, skipCreateAnAccountTextView,
          toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
