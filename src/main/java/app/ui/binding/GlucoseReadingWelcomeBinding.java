/*
 * Holds typed references to a screen layout with a next button, an animation view, two text views
 * and a nested toolbar binding. inflate builds the tree from its layout resource and passes it to
 * bind; bind checks the five children by id in order and stops at the first absent one, reporting
 * its resource name in a NullPointerException. A built instance therefore has every field
 * non-null, each pointing into the tree that getRoot returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre3.app.de.R;

public final class GlucoseReadingWelcomeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnNext;

  /**
   * Animation view from the Lottie library; this class only holds the reference, and starting or
   * configuring the animation is up to the caller.
   */
  @NonNull
  public final LottieAnimationView lottieAnimationView;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtGlucoseTutorialHeader;

  @NonNull
  public final AbbottTextView txtMyGlucoseTitle;

  private GlucoseReadingWelcomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnNext, @NonNull LottieAnimationView lottieAnimationView,
      @NonNull ToolbarBinding toolbar, @NonNull AbbottTextView txtGlucoseTutorialHeader,
      @NonNull AbbottTextView txtMyGlucoseTitle) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.lottieAnimationView = lottieAnimationView;
    this.toolbar = toolbar;
    this.txtGlucoseTutorialHeader = txtGlucoseTutorialHeader;
    this.txtMyGlucoseTitle = txtMyGlucoseTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GlucoseReadingWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that attaching happens in one place below; parent is still
    // passed so layout params match it.
    View root = inflater.inflate(R.layout.fragment_glucose_reading_welcome, parent, false);
    // A true flag requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GlucoseReadingWelcomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // A break skips the return and leaves id at the failed lookup; with btnNext absent, id stays
    // R.id.btnNext and that resource name ends up in the message.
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
      // The toolbar child becomes a ToolbarBinding before the two text lookups run.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtGlucoseTutorialHeader;
      AbbottTextView txtGlucoseTutorialHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtGlucoseTutorialHeader == null) {
        break missingId;
      }

      id = R.id.txtMyGlucoseTitle;
      AbbottTextView txtMyGlucoseTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtMyGlucoseTitle == null) {
        break missingId;
      }

      // Casting the root here throws ClassCastException if the layout's top view is not a
      // ConstraintLayout.
      return new GlucoseReadingWelcomeBinding((ConstraintLayout) rootView, btnNext,
          lottieAnimationView, binding_toolbar, txtGlucoseTutorialHeader, txtMyGlucoseTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
