/*
 * Binds a layout holding a next button, an animation view, header, title and subtitle text views
 * and a nested toolbar binding to typed fields. inflate creates the views from the layout resource
 * and delegates to bind, while bind accepts a tree the caller already has. bind resolves the six
 * children in declared order, wraps the toolbar in its own binding, and constructs the object only
 * when none is missing, so every public field is non-null.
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
import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre3.app.de.R;

public final class GlucoseSettingsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnNext;

  @NonNull
  public final LottieAnimationView lottieAnimationView;

  /**
   * A nested binding rather than a view; the toolbar's children are reached through it.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtGlucoseAlarmHeader;

  @NonNull
  public final TextView txtGlucoseAlarmSubTitle;

  @NonNull
  public final TextView txtGlucoseAlarmTitle;

  private GlucoseSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnNext, @NonNull LottieAnimationView lottieAnimationView,
      @NonNull ToolbarBinding toolbar, @NonNull TextView txtGlucoseAlarmHeader,
      @NonNull TextView txtGlucoseAlarmSubTitle, @NonNull TextView txtGlucoseAlarmTitle) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.lottieAnimationView = lottieAnimationView;
    this.toolbar = toolbar;
    this.txtGlucoseAlarmHeader = txtGlucoseAlarmHeader;
    this.txtGlucoseAlarmSubTitle = txtGlucoseAlarmSubTitle;
    this.txtGlucoseAlarmTitle = txtGlucoseAlarmTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GlucoseSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params for that parent without
    // adding it yet.
    View root = inflater.inflate(R.layout.fragment_glucose_settings, parent, false);
    // With attachToParent true, parent must be non-null, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GlucoseSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // Code after this block runs only after a break, with id naming the first child that was not
    // found.
    missingId: {
      id = R.id.btnNext;
      AbbottButtonView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.lottieAnimationView;
      LottieAnimationView lottieAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Wrapped before the three text lookups, so a toolbar problem is raised ahead of them.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtGlucoseAlarmHeader;
      TextView txtGlucoseAlarmHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtGlucoseAlarmHeader == null) {
        break missingId;
      }

      id = R.id.txtGlucoseAlarmSubTitle;
      TextView txtGlucoseAlarmSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtGlucoseAlarmSubTitle == null) {
        break missingId;
      }

      id = R.id.txtGlucoseAlarmTitle;
      TextView txtGlucoseAlarmTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtGlucoseAlarmTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the top view is not a ConstraintLayout.
      return new GlucoseSettingsBinding((ConstraintLayout) rootView, btnNext, lottieAnimationView,
          binding_toolbar, txtGlucoseAlarmHeader, txtGlucoseAlarmSubTitle, txtGlucoseAlarmTitle);
    }
    // getResourceName turns the id into package:type/entry, so a missing txtGlucoseAlarmTitle is
    // reported by a name ending in id/txtGlucoseAlarmTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
