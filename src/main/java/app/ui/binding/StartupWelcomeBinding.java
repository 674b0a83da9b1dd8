/*
 * Binds the startup welcome layout, whose root is a FrameLayout rather than a ConstraintLayout: a
 * Lottie animation, a ViewPager2 with a CircleIndicator3, two buttons and two container layouts.
 * inflate creates the layout from its resource and bind resolves each of the seven children by id
 * in field order, throwing with the first missing id's resource name. getRoot therefore returns a
 * FrameLayout, and callers that take the root must accept that type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottLayout;
import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre3.app.de.R;

import me.relex.circleindicator.CircleIndicator3;

public final class StartupWelcomeBinding {
  /**
   * Typed as FrameLayout; bind casts to it, so a layout whose root changes type fails with
   * ClassCastException.
   */
  private final FrameLayout rootView;

  public final LottieAnimationView abbottLogoAnimation;

  public final CircleIndicator3 appTourIndicator;

  public final AbbottButtonView btnAppTourSignIn;

  public final AbbottButtonView btnGetStartedNow;

  /**
   * Looked up under the id main_app_tour_content; the id is snake_case while the field is
   * camelCase.
   */
  public final LinearLayout mainAppTourContent;

  public final AbbottLayout signContentLayout;

  public final ViewPager2 welcomeViewPager;

  private StartupWelcomeBinding(FrameLayout rootView,
      LottieAnimationView abbottLogoAnimation, CircleIndicator3 appTourIndicator,
      AbbottButtonView btnAppTourSignIn, AbbottButtonView btnGetStartedNow,
      LinearLayout mainAppTourContent, AbbottLayout signContentLayout,
      ViewPager2 welcomeViewPager) {
    this.rootView = rootView;
    this.abbottLogoAnimation = abbottLogoAnimation;
    this.appTourIndicator = appTourIndicator;
    this.btnAppTourSignIn = btnAppTourSignIn;
    this.btnGetStartedNow = btnGetStartedNow;
    this.mainAppTourContent = mainAppTourContent;
    this.signContentLayout = signContentLayout;
    this.welcomeViewPager = welcomeViewPager;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static StartupWelcomeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the new root rather than parent, which bind
    // needs; addView below attaches it when requested and throws NullPointerException if parent is
    // null.
    View root = inflater.inflate(R.layout.fragment_startup_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StartupWelcomeBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // The lookup order sets which id is reported when several are missing: abbottLogoAnimation
      // first and welcomeViewPager last.
      id = R.id.abbottLogoAnimation;
      LottieAnimationView abbottLogoAnimation = ViewBindings.findChildViewById(rootView, id);
      if (abbottLogoAnimation == null) {
        break missingId;
      }

      id = R.id.appTourIndicator;
      CircleIndicator3 appTourIndicator = ViewBindings.findChildViewById(rootView, id);
      if (appTourIndicator == null) {
        break missingId;
      }

      id = R.id.btnAppTourSignIn;
      AbbottButtonView btnAppTourSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnAppTourSignIn == null) {
        break missingId;
      }

      id = R.id.btnGetStartedNow;
      AbbottButtonView btnGetStartedNow = ViewBindings.findChildViewById(rootView, id);
      if (btnGetStartedNow == null) {
        break missingId;
      }

      id = R.id.main_app_tour_content;
      LinearLayout mainAppTourContent = ViewBindings.findChildViewById(rootView, id);
      if (mainAppTourContent == null) {
        break missingId;
      }

      id = R.id.signContentLayout;
      AbbottLayout signContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (signContentLayout == null) {
        break missingId;
      }

      id = R.id.welcomeViewPager;
      ViewPager2 welcomeViewPager = ViewBindings.findChildViewById(rootView, id);
      if (welcomeViewPager == null) {
        break missingId;
      }

      // Reached only after all seven lookups return non-null, so every public field is set.
      return new StartupWelcomeBinding((FrameLayout) rootView, abbottLogoAnimation, appTourIndicator,
          btnAppTourSignIn, btnGetStartedNow, mainAppTourContent, signContentLayout,
          welcomeViewPager);
    }
    // id still holds the failed lookup; with no pager present, the message ends
    // id/welcomeViewPager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
