/*
 * Gives typed access to the views of the fragment_reporting_limit layout, whose root must be a
 * ConstraintLayout. inflate builds the tree without attaching it in the inflater, optionally adds
 * it to the parent, and hands the root to bind. bind finds each required child by id, wraps the
 * toolbar child in a nested ToolbarBinding and constructs the binding. The low and high range
 * pickers, the save button and the text views are then read from public final fields. A missing
 * child makes bind throw a NullPointerException naming the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.NonWrappingNumberPicker;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class ReportingLimitBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottTextView bottomTextView;

  @NonNull
  public final AbbottButtonView btnReportSettingsSave;

  @NonNull
  public final AbbottTextView rangeSeparator;

  @NonNull
  public final NonWrappingNumberPicker reportRangeHigh;

  @NonNull
  public final NonWrappingNumberPicker reportRangeLow;

  /**
   * A nested binding over the toolbar child, not a view; the toolbar's own children are reached
   * through it.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtReportSettingHeader;

  @NonNull
  public final AbbottTextView units;

  /**
   * reportRangeHigh and reportRangeLow share a type, as do several text fields. Their positions
   * here and in bind's final call must stay in step, because a swap still compiles but binds the
   * wrong view.
   */
  private ReportingLimitBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottTextView bottomTextView, @NonNull AbbottButtonView btnReportSettingsSave,
      @NonNull AbbottTextView rangeSeparator, @NonNull NonWrappingNumberPicker reportRangeHigh,
      @NonNull NonWrappingNumberPicker reportRangeLow, @NonNull ToolbarBinding toolbar,
      @NonNull TextView txtReportSettingHeader, @NonNull AbbottTextView units) {
    this.rootView = rootView;
    this.bottomTextView = bottomTextView;
    this.btnReportSettingsSave = btnReportSettingsSave;
    this.rangeSeparator = rangeSeparator;
    this.reportRangeHigh = reportRangeHigh;
    this.reportRangeLow = reportRangeLow;
    this.toolbar = toolbar;
    this.txtReportSettingHeader = txtReportSettingHeader;
    this.units = units;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportingLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's root, which bind needs. A true
    // attachToParent with a null parent makes the addView below throw.
    View root = inflater.inflate(R.layout.fragment_reporting_limit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportingLimitBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.bottomTextView;
      AbbottTextView bottomTextView = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (bottomTextView == null) {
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

      // Lookups follow alphabetical field order, so with both reportRangeHigh and units absent,
      // only reportRangeHigh is reported.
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
      // The toolbar binding is built before txtReportSettingHeader and units are checked.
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

      // The root's class is checked only by this cast, after every child has been found.
      return new ReportingLimitBinding((ConstraintLayout) rootView, bottomTextView,
          btnReportSettingsSave, rangeSeparator, reportRangeHigh, reportRangeLow, binding_toolbar,
          txtReportSettingHeader, units);
    }
    // getResourceName turns the failing id into its full package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
