/*
 * Wraps the view tree of the alarm tutorial row layout and holds final references to its six named
 * child views, so callers reach them without repeated lookups. inflate builds the tree from the
 * layout resource and passes it to bind. bind can also be called on a tree that already exists.
 * bind looks up each child by id in a fixed order and creates the instance only when every one is
 * found; otherwise it throws, so a binding is never partly filled.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre3.app.de.R;

public final class AlarmTutorialRowBinding {
  /**
   * Private and reached through getRoot; it is typed as ConstraintLayout because bind casts the
   * given root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout alarmImageLayout;

  @NonNull
  public final AbbottImageView imgAlarmImage;

  @NonNull
  public final LottieAnimationView lottieAnimationView;

  @NonNull
  public final TextView txtAlarmSubTitle;

  @NonNull
  public final TextView txtAlarmSubTitleOne;

  @NonNull
  public final AbbottTextView txtAlarmTitle;

  private AlarmTutorialRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout alarmImageLayout, @NonNull AbbottImageView imgAlarmImage,
      @NonNull LottieAnimationView lottieAnimationView, @NonNull TextView txtAlarmSubTitle,
      @NonNull TextView txtAlarmSubTitleOne, @NonNull AbbottTextView txtAlarmTitle) {
    this.rootView = rootView;
    this.alarmImageLayout = alarmImageLayout;
    this.imgAlarmImage = imgAlarmImage;
    this.lottieAnimationView = lottieAnimationView;
    this.txtAlarmSubTitle = txtAlarmSubTitle;
    this.txtAlarmSubTitleOne = txtAlarmSubTitleOne;
    this.txtAlarmTitle = txtAlarmTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmTutorialRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attaching is off lets the inflater build layout parameters for that
    // parent without adding the view, so bind always receives the row root itself. When
    // attachToParent is true, parent must be non-null because addView is then called on it.
    View root = inflater.inflate(R.layout.alarm_tutorial_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmTutorialRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.alarmImageLayout;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when no view has the id; each null check below depends on that.
      FrameLayout alarmImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (alarmImageLayout == null) {
        break missingId;
      }

      id = R.id.imgAlarmImage;
      AbbottImageView imgAlarmImage = ViewBindings.findChildViewById(rootView, id);
      if (imgAlarmImage == null) {
        break missingId;
      }

      id = R.id.lottieAnimationView;
      LottieAnimationView lottieAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationView == null) {
        break missingId;
      }

      id = R.id.txtAlarmSubTitle;
      TextView txtAlarmSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtAlarmSubTitle == null) {
        break missingId;
      }

      id = R.id.txtAlarmSubTitleOne;
      TextView txtAlarmSubTitleOne = ViewBindings.findChildViewById(rootView, id);
      if (txtAlarmSubTitleOne == null) {
        break missingId;
      }

      id = R.id.txtAlarmTitle;
      AbbottTextView txtAlarmTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtAlarmTitle == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout, so a different root type fails
      // with ClassCastException even when all six children were found.
      return new AlarmTutorialRowBinding((ConstraintLayout) rootView, alarmImageLayout,
          imgAlarmImage, lottieAnimationView, txtAlarmSubTitle, txtAlarmSubTitleOne,
          txtAlarmTitle);
    }
    // The resource name, in the form package:id/imgAlarmImage, makes the message readable, unlike
    // a raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
