/*
 * Binds the glucose-threshold alarm setup layout: a number picker, save and cancel buttons inside
 * a bottom bar, a top text and an included toolbar. inflate creates the layout from its resource
 * and bind resolves every child by id, stopping at the first one absent and throwing with its
 * resource name. The toolbar is kept as its own ToolbarBinding rather than a raw view, so callers
 * reach the toolbar's children through that wrapper.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.NonWrappingNumberPicker;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

public final class AlarmSetupGlucoseThresholdBinding {
  private final ConstraintLayout rootView;

  public final ConstraintLayout bottomActionbar;

  public final AbbottButtonView cancelAction;

  public final NonWrappingNumberPicker glucoseValuePicker;

  public final AbbottButtonView saveAction;

  /**
   * Wrapper made by ToolbarBinding.bind from the view found under the toolbar id, not the view
   * itself.
   */
  public final ToolbarBinding toolbar;

  public final TextView topText;

  private AlarmSetupGlucoseThresholdBinding(ConstraintLayout rootView,
      ConstraintLayout bottomActionbar, AbbottButtonView cancelAction,
      NonWrappingNumberPicker glucoseValuePicker, AbbottButtonView saveAction,
      ToolbarBinding toolbar, TextView topText) {
    this.rootView = rootView;
    this.bottomActionbar = bottomActionbar;
    this.cancelAction = cancelAction;
    this.glucoseValuePicker = glucoseValuePicker;
    this.saveAction = saveAction;
    this.toolbar = toolbar;
    this.topText = topText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AlarmSetupGlucoseThresholdBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the new root rather than parent, which bind needs;
    // attaching is done by addView below only when asked.
    View root = inflater.inflate(R.layout.fragment_alarm_setup_glucose_threshold, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlarmSetupGlucoseThresholdBinding bind(View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // The order of lookups decides which id the error reports when several are missing:
      // bottomActionbar is checked first and topText last.
      id = R.id.bottomActionbar;
      ConstraintLayout bottomActionbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionbar == null) {
        break missingId;
      }

      id = R.id.cancelAction;
      AbbottButtonView cancelAction = ViewBindings.findChildViewById(rootView, id);
      if (cancelAction == null) {
        break missingId;
      }

      id = R.id.glucoseValuePicker;
      NonWrappingNumberPicker glucoseValuePicker = ViewBindings.findChildViewById(rootView, id);
      if (glucoseValuePicker == null) {
        break missingId;
      }

      id = R.id.saveAction;
      AbbottButtonView saveAction = ViewBindings.findChildViewById(rootView, id);
      if (saveAction == null) {
        break missingId;
      }

      // The toolbar is fetched as a plain View and wrapped right away; the wrapper, not the View,
      // is what the constructor receives.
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

      return new AlarmSetupGlucoseThresholdBinding((ConstraintLayout) rootView, bottomActionbar,
          cancelAction, glucoseValuePicker, saveAction, binding_toolbar, topText);
    }
    // Reached only through a break, so id is the last value assigned, the one whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
