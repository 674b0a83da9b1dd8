/*
 * Holds typed references to the views of the apply-sensor screen: inflate builds the view tree and
 * hands its root to bind, which finds a page indicator, a ViewPager2 and an included toolbar by
 * id. It wraps them in one immutable holder. bind can also be called alone on a root that is
 * already inflated, and getRoot gives back that same root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.freestylelibre3.app.de.R;

import me.relex.circleindicator.CircleIndicator3;

public final class ApplySensorBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleIndicator3 applySensorIndicator;

  @NonNull
  public final ViewPager2 applySensorViewPager;

  /**
   * This is a nested binding built from the included toolbar view, so the toolbar's own children
   * are reached through it.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private ApplySensorBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleIndicator3 applySensorIndicator, @NonNull ViewPager2 applySensorViewPager,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.applySensorIndicator = applySensorIndicator;
    this.applySensorViewPager = applySensorViewPager;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApplySensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false lets the root's layout params be resolved for
    // that parent while still returning the layout root, which bind needs; attaching during
    // inflation would return parent instead. A true attachToParent therefore requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_apply_sensor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplySensorBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error with its resource name.
    int id;
    missingId: {
      id = R.id.applySensorIndicator;
      CircleIndicator3 applySensorIndicator = ViewBindings.findChildViewById(rootView, id);
      if (applySensorIndicator == null) {
        break missingId;
      }

      id = R.id.applySensorViewPager;
      ViewPager2 applySensorViewPager = ViewBindings.findChildViewById(rootView, id);
      if (applySensorViewPager == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast runs only after every lookup has succeeded, so a root that is not a
      // ConstraintLayout fails here with ClassCastException rather than with the missing-view
      // error.
      return new ApplySensorBinding((ConstraintLayout) rootView, applySensorIndicator,
          applySensorViewPager, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
