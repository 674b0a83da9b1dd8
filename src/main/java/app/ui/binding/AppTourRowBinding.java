/*
 * Gives typed access to the views of the app tour row layout, whose ConstraintLayout root holds a
 * LinearLayout section, a nested ConstraintLayout section, four images and a title. Control runs
 * from inflate, which creates the tree and optionally adds it to a parent, into bind. bind
 * resolves all seven children by id and either returns a fully populated instance or throws naming
 * the first id it could not find. Instances are immutable, and every field refers to a view inside
 * the tree returned by getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.freestylelibre3.app.de.R;

public final class AppTourRowBinding {
  /**
   * Private so callers go through getRoot; bind guarantees by its cast that it is a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout appTourFirstLayout;

  /**
   * Because this is a ConstraintLayout, bind finds it by id among the root's descendants, just
   * like the leaf views, rather than treating it as the root.
   */
  @NonNull
  public final ConstraintLayout appTourSecondLayout;

  @NonNull
  public final ImageView imgAppTour;

  @NonNull
  public final ImageView imgAppTourFirstLogo;

  @NonNull
  public final ImageView imgAppTourSensor;

  @NonNull
  public final ImageView imgTourFirstStyleFreeLogo;

  @NonNull
  public final TextView txtAppTourTitle;

  private AppTourRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout appTourFirstLayout, @NonNull ConstraintLayout appTourSecondLayout,
      @NonNull ImageView imgAppTour, @NonNull ImageView imgAppTourFirstLogo,
      @NonNull ImageView imgAppTourSensor, @NonNull ImageView imgTourFirstStyleFreeLogo,
      @NonNull TextView txtAppTourTitle) {
    this.rootView = rootView;
    this.appTourFirstLayout = appTourFirstLayout;
    this.appTourSecondLayout = appTourSecondLayout;
    this.imgAppTour = imgAppTour;
    this.imgAppTourFirstLogo = imgAppTourFirstLogo;
    this.imgAppTourSensor = imgAppTourSensor;
    this.imgTourFirstStyleFreeLogo = imgTourFirstStyleFreeLogo;
    this.txtAppTourTitle = txtAppTourTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppTourRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent only for layout parameters and attaches in a separate step, so the
    // returned binding wraps the row root whether or not it is attached. attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.app_tour_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppTourRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.appTourFirstLayout;
      // Lookups run in this order, and the first null stops the search. If both imgAppTour and
      // txtAppTourTitle are absent, the exception names imgAppTour, because it is checked earlier.
      LinearLayout appTourFirstLayout = ViewBindings.findChildViewById(rootView, id);
      if (appTourFirstLayout == null) {
        break missingId;
      }

      id = R.id.appTourSecondLayout;
      ConstraintLayout appTourSecondLayout = ViewBindings.findChildViewById(rootView, id);
      if (appTourSecondLayout == null) {
        break missingId;
      }

      id = R.id.imgAppTour;
      ImageView imgAppTour = ViewBindings.findChildViewById(rootView, id);
      if (imgAppTour == null) {
        break missingId;
      }

      id = R.id.imgAppTourFirstLogo;
      ImageView imgAppTourFirstLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgAppTourFirstLogo == null) {
        break missingId;
      }

      id = R.id.imgAppTourSensor;
      ImageView imgAppTourSensor = ViewBindings.findChildViewById(rootView, id);
      if (imgAppTourSensor == null) {
        break missingId;
      }

      id = R.id.imgTourFirstStyleFreeLogo;
      ImageView imgTourFirstStyleFreeLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgTourFirstStyleFreeLogo == null) {
        break missingId;
      }

      id = R.id.txtAppTourTitle;
      TextView txtAppTourTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtAppTourTitle == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The cast then fails with ClassCastException
      // if the root is not a ConstraintLayout.
      return new AppTourRowBinding((ConstraintLayout) rootView, appTourFirstLayout,
          appTourSecondLayout, imgAppTour, imgAppTourFirstLogo, imgAppTourSensor,
          imgTourFirstStyleFreeLogo, txtAppTourTitle);
    }
    // Converts the integer id left in id into its resource name, so the message shows which entry
    // of the layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
