/*
 * Binds a single row layout whose root is a LinearLayout holding an image, a Lottie animation view
 * and a title text. inflate creates the row, adds it to parent if asked, and passes the root to
 * bind. bind finds the three children in order and returns them in one immutable holder. Nothing
 * here is a nested binding.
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
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre3.app.de.R;

public final class SensorStartRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgSensorImage;

  @NonNull
  public final LottieAnimationView lottieAnimationView;

  @NonNull
  public final TextView txtSensorTitle;

  private SensorStartRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgSensorImage,
      @NonNull LottieAnimationView lottieAnimationView, @NonNull TextView txtSensorTitle) {
    this.rootView = rootView;
    this.imgSensorImage = imgSensorImage;
    this.lottieAnimationView = lottieAnimationView;
    this.txtSensorTitle = txtSensorTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorStartRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the row the parent's layout params while still
    // returning the row itself. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.sensor_start_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorStartRowBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error with its resource name.
    int id;
    // Each lookup runs only when every earlier one succeeded. For example, if imgSensorImage is
    // absent, the error names it and the animation and title lookups are skipped.
    missingId: {
      id = R.id.imgSensorImage;
      ImageView imgSensorImage = ViewBindings.findChildViewById(rootView, id);
      if (imgSensorImage == null) {
        break missingId;
      }

      id = R.id.lottieAnimationView;
      LottieAnimationView lottieAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationView == null) {
        break missingId;
      }

      id = R.id.txtSensorTitle;
      TextView txtSensorTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSensorTitle == null) {
        break missingId;
      }

      // Casting the root to LinearLayout comes last, so a wrong root type fails with
      // ClassCastException only after all three children have been found.
      return new SensorStartRowBinding((LinearLayout) rootView, imgSensorImage, lottieAnimationView,
          txtSensorTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
