/*
 * Binds the settings screen's layout to typed fields for its section headers, text rows, row
 * containers, dividers and toolbar. inflate creates the layout and passes its root to bind. bind
 * walks through every required ID in a fixed order, resolving each view below the root, and builds
 * the binding only when none is missing. A missing view aborts with an exception naming its ID.
 * Callers read the public final fields directly and attach getRoot to the screen.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

public final class SettingsBinding {
  /**
   * Private; only getRoot exposes it. bind casts the given root to this type, so the layout's top
   * element must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Dividers are declared as plain View, so the lookup accepts any view class under their IDs;
   * only the ConstraintLayout and custom text view fields add a type check when bind assigns them.
   */
  @NonNull
  public final View accountSettingHeaderDivider;

  @NonNull
  public final View accountSettingsDivider;

  @NonNull
  public final View appSettingsDivider;

  @NonNull
  public final View carbohydrateUnitsDivider;

  @NonNull
  public final ConstraintLayout carbohydrateUnitsLayout;

  @NonNull
  public final ConstraintLayout reportSettingsLayout;

  @NonNull
  public final AbbottTextView settingsGlucoseUnitText;

  @NonNull
  public final View signOutDivider;

  /**
   * A nested binding rather than a raw view; its own fields give access to the toolbar's children.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtAccountPassword;

  @NonNull
  public final AbbottTextView txtAccountSettings;

  /**
   * Declared as plain View like the other dividers, so any view class under this ID satisfies the
   * lookup.
   */
  @NonNull
  public final View txtAccountSettingsDivider;

  @NonNull
  public final AbbottTextView txtAccountSettingsHeader;

  @NonNull
  public final AbbottTextView txtAppSettings;

  @NonNull
  public final AbbottTextView txtCarbohydrateUnits;

  @NonNull
  public final AbbottTextView txtCarbohydratesValues;

  @NonNull
  public final AbbottTextView txtReportSettings;

  @NonNull
  public final AbbottTextView txtSettingAccountOptions;

  @NonNull
  public final AbbottTextView txtTargetGlucoseRange;

  @NonNull
  public final AbbottTextView txtUnitOfMeasurement;

  @NonNull
  public final View unitMeasurementDivider;

  @NonNull
  public final ConstraintLayout unitMeasurementLayout;

  /**
   * Every argument is positional, and most share the type View or the custom text view type.
   * Reordering arguments in the call from bind therefore compiles but binds the wrong widgets;
   * parameters must follow the field order exactly.
   */
  private SettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull View accountSettingHeaderDivider, @NonNull View accountSettingsDivider,
      @NonNull View appSettingsDivider, @NonNull View carbohydrateUnitsDivider,
      @NonNull ConstraintLayout carbohydrateUnitsLayout,
      @NonNull ConstraintLayout reportSettingsLayout,
      @NonNull AbbottTextView settingsGlucoseUnitText, @NonNull View signOutDivider,
      @NonNull ToolbarBinding toolbar, @NonNull AbbottTextView txtAccountPassword,
      @NonNull AbbottTextView txtAccountSettings, @NonNull View txtAccountSettingsDivider,
      @NonNull AbbottTextView txtAccountSettingsHeader, @NonNull AbbottTextView txtAppSettings,
      @NonNull AbbottTextView txtCarbohydrateUnits, @NonNull AbbottTextView txtCarbohydratesValues,
      @NonNull AbbottTextView txtReportSettings, @NonNull AbbottTextView txtSettingAccountOptions,
      @NonNull AbbottTextView txtTargetGlucoseRange, @NonNull AbbottTextView txtUnitOfMeasurement,
      @NonNull View unitMeasurementDivider, @NonNull ConstraintLayout unitMeasurementLayout) {
    this.rootView = rootView;
    this.accountSettingHeaderDivider = accountSettingHeaderDivider;
    this.accountSettingsDivider = accountSettingsDivider;
    this.appSettingsDivider = appSettingsDivider;
    this.carbohydrateUnitsDivider = carbohydrateUnitsDivider;
    this.carbohydrateUnitsLayout = carbohydrateUnitsLayout;
    this.reportSettingsLayout = reportSettingsLayout;
    this.settingsGlucoseUnitText = settingsGlucoseUnitText;
    this.signOutDivider = signOutDivider;
    this.toolbar = toolbar;
    this.txtAccountPassword = txtAccountPassword;
    this.txtAccountSettings = txtAccountSettings;
    this.txtAccountSettingsDivider = txtAccountSettingsDivider;
    this.txtAccountSettingsHeader = txtAccountSettingsHeader;
    this.txtAppSettings = txtAppSettings;
    this.txtCarbohydrateUnits = txtCarbohydrateUnits;
    this.txtCarbohydratesValues = txtCarbohydratesValues;
    this.txtReportSettings = txtReportSettings;
    this.txtSettingAccountOptions = txtSettingAccountOptions;
    this.txtTargetGlucoseRange = txtTargetGlucoseRange;
    this.txtUnitOfMeasurement = txtUnitOfMeasurement;
    this.unitMeasurementDivider = unitMeasurementDivider;
    this.unitMeasurementLayout = unitMeasurementLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only lets the inflater pick matching layout params; attachment is done
    // afterward by addView. With attachToParent true, a null parent makes addView throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives every lookup one exit: a null result breaks out with id still naming
    // the failing entry. For example, if all views down to txtAppSettings exist but
    // txtCarbohydrateUnits is missing, the exception names id/txtCarbohydrateUnits, and later IDs
    // are not checked.
    missingId: {
      id = R.id.accountSettingHeaderDivider;
      // findChildViewById searches the root's descendants and returns null when no match exists.
      // For typed fields the result is cast on assignment, so a view of the wrong class throws
      // ClassCastException before the null check.
      View accountSettingHeaderDivider = ViewBindings.findChildViewById(rootView, id);
      if (accountSettingHeaderDivider == null) {
        break missingId;
      }

      id = R.id.accountSettingsDivider;
      View accountSettingsDivider = ViewBindings.findChildViewById(rootView, id);
      if (accountSettingsDivider == null) {
        break missingId;
      }

      id = R.id.appSettingsDivider;
      View appSettingsDivider = ViewBindings.findChildViewById(rootView, id);
      if (appSettingsDivider == null) {
        break missingId;
      }

      id = R.id.carbohydrateUnitsDivider;
      View carbohydrateUnitsDivider = ViewBindings.findChildViewById(rootView, id);
      if (carbohydrateUnitsDivider == null) {
        break missingId;
      }

      id = R.id.carbohydrateUnitsLayout;
      ConstraintLayout carbohydrateUnitsLayout = ViewBindings.findChildViewById(rootView, id);
      if (carbohydrateUnitsLayout == null) {
        break missingId;
      }

      id = R.id.reportSettingsLayout;
      ConstraintLayout reportSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportSettingsLayout == null) {
        break missingId;
      }

      id = R.id.settingsGlucoseUnitText;
      AbbottTextView settingsGlucoseUnitText = ViewBindings.findChildViewById(rootView, id);
      if (settingsGlucoseUnitText == null) {
        break missingId;
      }

      id = R.id.signOutDivider;
      View signOutDivider = ViewBindings.findChildViewById(rootView, id);
      if (signOutDivider == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View because it is handed to ToolbarBinding.bind instead of being
      // stored directly.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Any exception from ToolbarBinding.bind propagates from here, so the lookups from
      // txtAccountPassword onward are not run in that case.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtAccountPassword;
      AbbottTextView txtAccountPassword = ViewBindings.findChildViewById(rootView, id);
      if (txtAccountPassword == null) {
        break missingId;
      }

      id = R.id.txtAccountSettings;
      AbbottTextView txtAccountSettings = ViewBindings.findChildViewById(rootView, id);
      if (txtAccountSettings == null) {
        break missingId;
      }

      id = R.id.txtAccountSettingsDivider;
      View txtAccountSettingsDivider = ViewBindings.findChildViewById(rootView, id);
      if (txtAccountSettingsDivider == null) {
        break missingId;
      }

      id = R.id.txtAccountSettingsHeader;
      AbbottTextView txtAccountSettingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtAccountSettingsHeader == null) {
        break missingId;
      }

      id = R.id.txtAppSettings;
      AbbottTextView txtAppSettings = ViewBindings.findChildViewById(rootView, id);
      if (txtAppSettings == null) {
        break missingId;
      }

      id = R.id.txtCarbohydrateUnits;
      AbbottTextView txtCarbohydrateUnits = ViewBindings.findChildViewById(rootView, id);
      if (txtCarbohydrateUnits == null) {
        break missingId;
      }

      id = R.id.txtCarbohydratesValues;
      AbbottTextView txtCarbohydratesValues = ViewBindings.findChildViewById(rootView, id);
      if (txtCarbohydratesValues == null) {
        break missingId;
      }

      id = R.id.txtReportSettings;
      AbbottTextView txtReportSettings = ViewBindings.findChildViewById(rootView, id);
      if (txtReportSettings == null) {
        break missingId;
      }

      id = R.id.txtSettingAccountOptions;
      AbbottTextView txtSettingAccountOptions = ViewBindings.findChildViewById(rootView, id);
      if (txtSettingAccountOptions == null) {
        break missingId;
      }

      id = R.id.txtTargetGlucoseRange;
      AbbottTextView txtTargetGlucoseRange = ViewBindings.findChildViewById(rootView, id);
      if (txtTargetGlucoseRange == null) {
        break missingId;
      }

      id = R.id.txtUnitOfMeasurement;
      AbbottTextView txtUnitOfMeasurement = ViewBindings.findChildViewById(rootView, id);
      if (txtUnitOfMeasurement == null) {
        break missingId;
      }

      id = R.id.unitMeasurementDivider;
      View unitMeasurementDivider = ViewBindings.findChildViewById(rootView, id);
      if (unitMeasurementDivider == null) {
        break missingId;
      }

      id = R.id.unitMeasurementLayout;
      ConstraintLayout unitMeasurementLayout = ViewBindings.findChildViewById(rootView, id);
      if (unitMeasurementLayout == null) {
        break missingId;
      }

      // The root cast runs only after all child lookups succeed. A root that is not a
      // ConstraintLayout therefore fails with ClassCastException even though every child was
      // found.
      return new SettingsBinding((ConstraintLayout) rootView, accountSettingHeaderDivider,
          accountSettingsDivider, appSettingsDivider, carbohydrateUnitsDivider,
          carbohydrateUnitsLayout, reportSettingsLayout, settingsGlucoseUnitText, signOutDivider,
          binding_toolbar, txtAccountPassword, txtAccountSettings, txtAccountSettingsDivider,
          txtAccountSettingsHeader, txtAppSettings, txtCarbohydrateUnits, txtCarbohydratesValues,
          txtReportSettings, txtSettingAccountOptions, txtTargetGlucoseRange, txtUnitOfMeasurement,
          unitMeasurementDivider, unitMeasurementLayout);
    }
    // The numeric ID becomes its package:type/entry name for the message. A NullPointerException
    // rather than a null result means callers never see a partly filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
