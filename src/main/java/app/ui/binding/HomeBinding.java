/*
 * Binds the home layout: a FrameLayout content host, a ViewStub, an included toolbar, and the root
 * ConstraintLayout exposed a second time under its own field. bind resolves the children by id and
 * throws naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.freestylelibre3.app.de.R;

public final class HomeBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout homeContent;

  /**
   * Same object as rootView; it is taken by cast because the child lookup searches below the root
   * and never matches the root itself.
   */
  public final ConstraintLayout homeFragmentLayout;

  /**
   * The ViewStub as found at bind time; inflating a stub removes it from its parent, so bind must
   * run before that or the lookup by newsensor_stub fails.
   */
  public final ViewStub newsensorStub;

  public final ToolbarBinding toolbar;

  private HomeBinding(ConstraintLayout rootView, FrameLayout homeContent,
      ConstraintLayout homeFragmentLayout, ViewStub newsensorStub,
      ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.homeContent = homeContent;
    this.homeFragmentLayout = homeFragmentLayout;
    this.newsensorStub = newsensorStub;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static HomeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HomeBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.homeContent;
      FrameLayout homeContent = ViewBindings.findChildViewById(rootView, id);
      if (homeContent == null) {
        break missingId;
      }

      // No null check is needed because this is the root passed in; the cast throws
      // ClassCastException if it is not a ConstraintLayout.
      ConstraintLayout homeFragmentLayout = (ConstraintLayout) rootView;

      id = R.id.newsensor_stub;
      ViewStub newsensorStub = ViewBindings.findChildViewById(rootView, id);
      if (newsensorStub == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new HomeBinding((ConstraintLayout) rootView, homeContent, homeFragmentLayout,
          newsensorStub, binding_toolbar);
    }
    // Reached only through a break, with id set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
