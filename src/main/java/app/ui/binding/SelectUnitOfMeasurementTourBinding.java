/*
 * Binds a unit-selection layout: a next button, an image, a progress container with a loading bar,
 * a radio group, radio buttons named mgPerDeciliter and mmolPerLiter, two text views and a nested
 * toolbar binding. inflate produces the tree from its layout resource and passes it to bind; bind
 * resolves the ten children by id in declared order and throws a NullPointerException naming the
 * first one missing. Only a complete set reaches the private constructor, so all fields are
 * non-null and share the tree returned by getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

public final class SelectUnitOfMeasurementTourBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnUnitMeasurementNext;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout linearProgress;

  @NonNull
  public final ContentLoadingProgressBar loadingProgressBar;

  @NonNull
  public final RadioButton mgPerDeciliter;

  @NonNull
  public final RadioButton mmolPerLiter;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final TextView textView;

  /**
   * A nested binding built from the toolbar view, not the view itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView topText;

  /**
   * Private, so only bind creates instances, after each view has passed its null check.
   */
  private SelectUnitOfMeasurementTourBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnUnitMeasurementNext, @NonNull ImageView imageView,
      @NonNull LinearLayout linearProgress, @NonNull ContentLoadingProgressBar loadingProgressBar,
      @NonNull RadioButton mgPerDeciliter, @NonNull RadioButton mmolPerLiter,
      @NonNull RadioGroup radioGroup, @NonNull TextView textView, @NonNull ToolbarBinding toolbar,
      @NonNull TextView topText) {
    this.rootView = rootView;
    this.btnUnitMeasurementNext = btnUnitMeasurementNext;
    this.imageView = imageView;
    this.linearProgress = linearProgress;
    this.loadingProgressBar = loadingProgressBar;
    this.mgPerDeciliter = mgPerDeciliter;
    this.mmolPerLiter = mmolPerLiter;
    this.radioGroup = radioGroup;
    this.textView = textView;
    this.toolbar = toolbar;
    this.topText = topText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectUnitOfMeasurementTourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent given only so the root gets matching layout params.
    View root = inflater.inflate(R.layout.fragment_select_unit_of_measurement_tour, parent, false);
    // parent must be non-null whenever this flag is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectUnitOfMeasurementTourBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // Each break exits with id set to the failing lookup; with mmolPerLiter absent, for example,
    // the first five lookups succeed and id is left at R.id.mmolPerLiter.
    missingId: {
      id = R.id.btnUnitMeasurementNext;
      AbbottButtonView btnUnitMeasurementNext = ViewBindings.findChildViewById(rootView, id);
      if (btnUnitMeasurementNext == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.linearProgress;
      LinearLayout linearProgress = ViewBindings.findChildViewById(rootView, id);
      if (linearProgress == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ContentLoadingProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.mgPerDeciliter;
      RadioButton mgPerDeciliter = ViewBindings.findChildViewById(rootView, id);
      if (mgPerDeciliter == null) {
        break missingId;
      }

      id = R.id.mmolPerLiter;
      RadioButton mmolPerLiter = ViewBindings.findChildViewById(rootView, id);
      if (mmolPerLiter == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is wrapped before topText is looked up, so a toolbar problem surfaces first.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.topText;
      TextView topText = ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the top view is not a ConstraintLayout.
      return new SelectUnitOfMeasurementTourBinding((ConstraintLayout) rootView,
          btnUnitMeasurementNext, imageView, linearProgress, loadingProgressBar, mgPerDeciliter,
          mmolPerLiter, radioGroup, textView, binding_toolbar, topText);
    }
    // The integer id becomes a readable package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
