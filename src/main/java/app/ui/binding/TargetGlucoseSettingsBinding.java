/*
 * Binds the views of the target-glucose settings layout: two number pickers, reportRangeHigh and
 * reportRangeLow, a save button, several text views and the toolbar. bind looks up each child by
 * id in a fixed order and builds the instance only if all are found. inflate, declared after bind,
 * creates the tree from fragment_target_glucose_settings and then calls bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.NonWrappingNumberPicker;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class TargetGlucoseSettingsBinding {
  public final AbbottTextView bottomTextView;

  public final AbbottTextView btnOpenReportingLimit;

  public final AbbottButtonView btnReportSettingsSave;

  private final ConstraintLayout rootView;

  public final AbbottTextView rangeSeparator;

  public final NonWrappingNumberPicker reportRangeHigh;

  public final NonWrappingNumberPicker reportRangeLow;

  /**
   * A nested binding whose own child views were already checked when bind created it.
   */
  public final ToolbarBinding toolbar;

  public final TextView txtReportSettingHeader;

  public final AbbottTextView units;

  /**
   * Only bind calls this, once every lookup succeeded, so no field is ever null.
   */
  private TargetGlucoseSettingsBinding(ConstraintLayout rootView,
      AbbottTextView bottomTextView, AbbottTextView btnOpenReportingLimit,
      AbbottButtonView btnReportSettingsSave, AbbottTextView rangeSeparator,
      NonWrappingNumberPicker reportRangeHigh,
      NonWrappingNumberPicker reportRangeLow, ToolbarBinding toolbar,
      TextView txtReportSettingHeader, AbbottTextView units) {
    this.rootView = rootView;
    this.bottomTextView = bottomTextView;
    this.btnOpenReportingLimit = btnOpenReportingLimit;
    this.btnReportSettingsSave = btnReportSettingsSave;
    this.rangeSeparator = rangeSeparator;
    this.reportRangeHigh = reportRangeHigh;
    this.reportRangeLow = reportRangeLow;
    this.toolbar = toolbar;
    this.txtReportSettingHeader = txtReportSettingHeader;
    this.units = units;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TargetGlucoseSettingsBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each lookup sets id before searching, so the break carries the failing id out of the block.
    // With units as the only missing view, the eight checks before it pass and the message names
    // units.
    missingId: {
      id = R.id.bottomTextView;
      AbbottTextView bottomTextView = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (bottomTextView == null) {
        break missingId;
      }

      id = R.id.btnOpenReportingLimit;
      // Found as an AbbottTextView; the cast throws ClassCastException if that id is on another
      // view type.
      AbbottTextView btnOpenReportingLimit = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (btnOpenReportingLimit == null) {
        break missingId;
      }

      id = R.id.btnReportSettingsSave;
      AbbottButtonView btnReportSettingsSave = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
      if (btnReportSettingsSave == null) {
        break missingId;
      }

      id = R.id.rangeSeparator;
      AbbottTextView rangeSeparator = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (rangeSeparator == null) {
        break missingId;
      }

      id = R.id.reportRangeHigh;
      NonWrappingNumberPicker reportRangeHigh = (NonWrappingNumberPicker) ViewBindings.findChildViewById(rootView, id);
      if (reportRangeHigh == null) {
        break missingId;
      }

      id = R.id.reportRangeLow;
      NonWrappingNumberPicker reportRangeLow = (NonWrappingNumberPicker) ViewBindings.findChildViewById(rootView, id);
      if (reportRangeLow == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Failing here throws from ToolbarBinding.bind, naming the toolbar's missing child, before
      // txtReportSettingHeader and units are checked.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtReportSettingHeader;
      TextView txtReportSettingHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtReportSettingHeader == null) {
        break missingId;
      }

      id = R.id.units;
      AbbottTextView units = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (units == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless the root is a ConstraintLayout.
      return new TargetGlucoseSettingsBinding((ConstraintLayout) rootView, bottomTextView,
          btnOpenReportingLimit, btnReportSettingsSave, rangeSeparator, reportRangeHigh,
          reportRangeLow, binding_toolbar, txtReportSettingHeader, units);
    }
    // Only a break reaches this, and id is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * The layout is inflated with attachToParent false, so the new root rather than parent is
   * returned and passed to bind. When attachToParent is true, parent must be non-null for addView.
   */
  public static TargetGlucoseSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_target_glucose_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
