/*
 * Binds the glucose background tutorial layout to typed fields: inflate creates the tree and
 * passes its root to bind, which resolves seven children in a fixed order and returns one
 * immutable holder. Two of those children are included layouts wrapped in their own bindings,
 * TargetRangeBinding and GlucoseRangeBinding. The toolbar is a third nested binding, so a failure
 * inside any of them surfaces from that binding's bind call. The root must be a ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

public final class BgGlucoseTutorialBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnNext;

  /**
   * This is a nested binding over the included target-range layout, and its views are reached
   * through this object rather than as fields of this class.
   */
  @NonNull
  public final TargetRangeBinding glucoseBGTutorial;

  @NonNull
  public final LinearLayout glucoseBackGroundColorLayout;

  /**
   * This is a nested binding over the included glucose-range layout, built in bind only after the
   * background-color layout has been found.
   */
  @NonNull
  public final GlucoseRangeBinding glucoseTutorial;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtBGGlucoseTutorialHeader;

  @NonNull
  public final AbbottTextView txtGlucoseBGTutorial;

  private BgGlucoseTutorialBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnNext, @NonNull TargetRangeBinding glucoseBGTutorial,
      @NonNull LinearLayout glucoseBackGroundColorLayout,
      @NonNull GlucoseRangeBinding glucoseTutorial, @NonNull ToolbarBinding toolbar,
      @NonNull AbbottTextView txtBGGlucoseTutorialHeader,
      @NonNull AbbottTextView txtGlucoseBGTutorial) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.glucoseBGTutorial = glucoseBGTutorial;
    this.glucoseBackGroundColorLayout = glucoseBackGroundColorLayout;
    this.glucoseTutorial = glucoseTutorial;
    this.toolbar = toolbar;
    this.txtBGGlucoseTutorialHeader = txtBGGlucoseTutorialHeader;
    this.txtGlucoseBGTutorial = txtGlucoseBGTutorial;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BgGlucoseTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the returned view is the layout root, which bind needs. A true flag then
    // adds it to parent by hand, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.fragment_bg_glucose_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BgGlucoseTutorialBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error with its resource name.
    int id;
    // id always holds the last id tried, so after a break it names the view that was missing. For
    // example, if btnNext is found but glucoseBGTutorial is not, id is R.id.glucoseBGTutorial when
    // control leaves the block, and the message carries that name.
    missingId: {
      id = R.id.btnNext;
      AbbottButtonView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.glucoseBGTutorial;
      View glucoseBGTutorial = ViewBindings.findChildViewById(rootView, id);
      if (glucoseBGTutorial == null) {
        break missingId;
      }
      // TargetRangeBinding.bind throws its own error if the included layout lacks a
      // child. In that case the remaining lookups here never run.
      TargetRangeBinding binding_glucoseBGTutorial = TargetRangeBinding.bind(glucoseBGTutorial);

      id = R.id.glucoseBackGroundColorLayout;
      LinearLayout glucoseBackGroundColorLayout = ViewBindings.findChildViewById(rootView, id);
      if (glucoseBackGroundColorLayout == null) {
        break missingId;
      }

      id = R.id.glucoseTutorial;
      View glucoseTutorial = ViewBindings.findChildViewById(rootView, id);
      if (glucoseTutorial == null) {
        break missingId;
      }
      GlucoseRangeBinding binding_glucoseTutorial = GlucoseRangeBinding.bind(glucoseTutorial);

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtBGGlucoseTutorialHeader;
      AbbottTextView txtBGGlucoseTutorialHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtBGGlucoseTutorialHeader == null) {
        break missingId;
      }

      id = R.id.txtGlucoseBGTutorial;
      AbbottTextView txtGlucoseBGTutorial = ViewBindings.findChildViewById(rootView, id);
      if (txtGlucoseBGTutorial == null) {
        break missingId;
      }

      // This is reached only when all seven lookups returned non-null, so every field of the new
      // holder is set; the cast to ConstraintLayout can still fail with ClassCastException.
      return new BgGlucoseTutorialBinding((ConstraintLayout) rootView, btnNext,
          binding_glucoseBGTutorial, glucoseBackGroundColorLayout, binding_glucoseTutorial,
          binding_toolbar, txtBGGlucoseTutorialHeader, txtGlucoseBGTutorial);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
