/*
 * Binds the views of the new-sensor apply layout: a badge, several text views, an image, the next
 * button and the toolbar. inflate creates the tree from fragment_newsensor_apply and hands the
 * root to bind. bind looks up each required child by id, stopping at the first that is absent and
 * throwing a NullPointerException with its resource name. The root is exposed twice, privately
 * through getRoot and publicly as newSensorApplyConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class NewSensorApplyBinding {
  public final FrameLayout alarmUnavailableBadge;

  public final AppCompatTextView alarmUnavailableText;

  public final TextView applyNewSensorBottomDetailText;

  public final TextView applyNewSensorDetailText;

  public final TextView applyNewSensorLabel;

  public final AppCompatImageView applySensorStep10ImageView;

  public final TextView howToApplySensorLabel;

  /**
   * The same object as rootView. bind does not look it up by id but casts the root itself, so it
   * can never be reported missing.
   */
  public final ConstraintLayout newSensorApplyConstraintLayout;

  private final ConstraintLayout rootView;

  public final AbbottButtonView nextBtn;

  public final ToolbarBinding toolbar;

  /**
   * Private, with bind as the only caller after every lookup succeeds, so no field is null.
   */
  private NewSensorApplyBinding(ConstraintLayout rootView,
      FrameLayout alarmUnavailableBadge,
      AppCompatTextView alarmUnavailableText,
      TextView applyNewSensorBottomDetailText, TextView applyNewSensorDetailText,
      TextView applyNewSensorLabel, AppCompatImageView applySensorStep10ImageView,
      TextView howToApplySensorLabel,
      ConstraintLayout newSensorApplyConstraintLayout, AbbottButtonView nextBtn,
      ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.alarmUnavailableBadge = alarmUnavailableBadge;
    this.alarmUnavailableText = alarmUnavailableText;
    this.applyNewSensorBottomDetailText = applyNewSensorBottomDetailText;
    this.applyNewSensorDetailText = applyNewSensorDetailText;
    this.applyNewSensorLabel = applyNewSensorLabel;
    this.applySensorStep10ImageView = applySensorStep10ImageView;
    this.howToApplySensorLabel = howToApplySensorLabel;
    this.newSensorApplyConstraintLayout = newSensorApplyConstraintLayout;
    this.nextBtn = nextBtn;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Attaches manually after inflating with false, because inflate with true returns the parent
   * rather than the new root. A null parent with attachToParent true fails at addView.
   */
  public static NewSensorApplyBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_newsensor_apply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NewSensorApplyBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in declaration order and each sets id first, so the error names the earliest
    // absent view. If alarmUnavailableBadge and nextBtn were both missing, only
    // alarmUnavailableBadge would be reported.
    missingId: {
      id = R.id.alarmUnavailableBadge;
      FrameLayout alarmUnavailableBadge = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (alarmUnavailableBadge == null) {
        break missingId;
      }

      id = R.id.alarmUnavailableText;
      AppCompatTextView alarmUnavailableText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (alarmUnavailableText == null) {
        break missingId;
      }

      id = R.id.applyNewSensorBottomDetailText;
      TextView applyNewSensorBottomDetailText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (applyNewSensorBottomDetailText == null) {
        break missingId;
      }

      id = R.id.applyNewSensorDetailText;
      TextView applyNewSensorDetailText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (applyNewSensorDetailText == null) {
        break missingId;
      }

      id = R.id.applyNewSensorLabel;
      TextView applyNewSensorLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (applyNewSensorLabel == null) {
        break missingId;
      }

      id = R.id.applySensorStep10ImageView;
      AppCompatImageView applySensorStep10ImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (applySensorStep10ImageView == null) {
        break missingId;
      }

      id = R.id.howToApplySensorLabel;
      TextView howToApplySensorLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (howToApplySensorLabel == null) {
        break missingId;
      }

      // No lookup here, because the root itself is this layout, so this step cannot break. The
      // cast throws ClassCastException if the root is another view type.
      ConstraintLayout newSensorApplyConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.nextBtn;
      AbbottButtonView nextBtn = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Checks the toolbar's children in turn; a failure there throws from ToolbarBinding.bind
      // with the toolbar child's id.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Casts the root again for the private rootView field, so both references point at one view.
      return new NewSensorApplyBinding((ConstraintLayout) rootView, alarmUnavailableBadge,
          alarmUnavailableText, applyNewSensorBottomDetailText,
          applyNewSensorDetailText, applyNewSensorLabel, applySensorStep10ImageView,
          howToApplySensorLabel, newSensorApplyConstraintLayout, nextBtn, binding_toolbar);
    }
    // Runs only after a break, with id left on the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
