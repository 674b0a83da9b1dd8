/*
 * Wraps the my-glucose tutorial layout in typed fields: inflate creates the tree and passes its
 * root to bind. bind finds a button, an image, an included toolbar and two text views in that
 * order and returns them with the root in one immutable holder. Only the toolbar is a nested
 * binding; the rest are the views themselves.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

public final class MyGlucoseTutorialBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnNext;

  @NonNull
  public final AbbottImageView imgMyGlucoseBg;

  /**
   * This is built by ToolbarBinding.bind from the included toolbar view, so the toolbar's children
   * are reached through this nested object.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtBGGlucoseTitle;

  @NonNull
  public final AbbottTextView txtGlucoseTutorialHeader;

  private MyGlucoseTutorialBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnNext, @NonNull AbbottImageView imgMyGlucoseBg,
      @NonNull ToolbarBinding toolbar, @NonNull AbbottTextView txtBGGlucoseTitle,
      @NonNull AbbottTextView txtGlucoseTutorialHeader) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.imgMyGlucoseBg = imgMyGlucoseBg;
    this.toolbar = toolbar;
    this.txtBGGlucoseTitle = txtBGGlucoseTitle;
    this.txtGlucoseTutorialHeader = txtGlucoseTutorialHeader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyGlucoseTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false returns the layout root for bind, and the manual addView below attaches it when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_my_glucose_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyGlucoseTutorialBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error with its resource name.
    int id;
    // The first lookup that returns null sets the reported id. For example, if txtBGGlucoseTitle
    // is absent, then btnNext, imgMyGlucoseBg and the toolbar are already resolved, id is
    // R.id.txtBGGlucoseTitle, and txtGlucoseTutorialHeader is never looked up.
    missingId: {
      id = R.id.btnNext;
      AbbottButtonView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.imgMyGlucoseBg;
      AbbottImageView imgMyGlucoseBg = ViewBindings.findChildViewById(rootView, id);
      if (imgMyGlucoseBg == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtBGGlucoseTitle;
      AbbottTextView txtBGGlucoseTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtBGGlucoseTitle == null) {
        break missingId;
      }

      id = R.id.txtGlucoseTutorialHeader;
      AbbottTextView txtGlucoseTutorialHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtGlucoseTutorialHeader == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all five children have been found.
      return new MyGlucoseTutorialBinding((ConstraintLayout) rootView, btnNext, imgMyGlucoseBg,
          binding_toolbar, txtBGGlucoseTitle, txtGlucoseTutorialHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
