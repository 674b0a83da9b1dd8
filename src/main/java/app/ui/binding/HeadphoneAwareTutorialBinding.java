/*
 * Holds typed references to the views of the fragment_headphone_aware_tutorial layout: a next
 * button, an image, a header, two body texts and a toolbar binding. inflate builds the layout and
 * passes the root to bind. bind looks the children up in a fixed order, wraps the toolbar view,
 * and only then builds the object through the private constructor. A missing child stops bind with
 * a NullPointerException naming that child's resource ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

public final class HeadphoneAwareTutorialBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnNext;

  @NonNull
  public final AbbottImageView imgHeadphoneAudio;

  /**
   * Filled by ToolbarBinding.bind with the view found under R.id.toolbar, not by the view itself.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtHeadphoneAwareHeader;

  @NonNull
  public final TextView txtHeadphoneAwareTutorialI;

  @NonNull
  public final TextView txtHeadphoneAwareTutorialII;

  private HeadphoneAwareTutorialBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnNext, @NonNull AbbottImageView imgHeadphoneAudio,
      @NonNull ToolbarBinding toolbar, @NonNull AbbottTextView txtHeadphoneAwareHeader,
      @NonNull TextView txtHeadphoneAwareTutorialI, @NonNull TextView txtHeadphoneAwareTutorialII) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.imgHeadphoneAudio = imgHeadphoneAudio;
    this.toolbar = toolbar;
    this.txtHeadphoneAwareHeader = txtHeadphoneAwareHeader;
    this.txtHeadphoneAwareTutorialI = txtHeadphoneAwareTutorialI;
    this.txtHeadphoneAwareTutorialII = txtHeadphoneAwareTutorialII;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeadphoneAwareTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; a true attachToParent then calls addView on
    // it, so it must not be null in that case.
    View root = inflater.inflate(R.layout.fragment_headphone_aware_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeadphoneAwareTutorialBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // A failed lookup leaves this labeled block early, and id then holds the ID that was not
    // found.
    missingId: {
      id = R.id.btnNext;
      AbbottButtonView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.imgHeadphoneAudio;
      AbbottImageView imgHeadphoneAudio = ViewBindings.findChildViewById(rootView, id);
      if (imgHeadphoneAudio == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Wrapped at once, before the three text views are checked, so this call runs even when one
      // of them turns out to be missing.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtHeadphoneAwareHeader;
      AbbottTextView txtHeadphoneAwareHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtHeadphoneAwareHeader == null) {
        break missingId;
      }

      // The resource IDs end in _I and _II while the field names drop the underscore. Renaming
      // either the layout IDs or the fields means updating these lookups together.
      id = R.id.txtHeadphoneAwareTutorial_I;
      TextView txtHeadphoneAwareTutorialI = ViewBindings.findChildViewById(rootView, id);
      if (txtHeadphoneAwareTutorialI == null) {
        break missingId;
      }

      id = R.id.txtHeadphoneAwareTutorial_II;
      TextView txtHeadphoneAwareTutorialII = ViewBindings.findChildViewById(rootView, id);
      if (txtHeadphoneAwareTutorialII == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root of another type throws
      // ClassCastException rather than the missing-view error.
      return new HeadphoneAwareTutorialBinding((ConstraintLayout) rootView, btnNext,
          imgHeadphoneAudio, binding_toolbar, txtHeadphoneAwareHeader, txtHeadphoneAwareTutorialI,
          txtHeadphoneAwareTutorialII);
    }
    // For example, if txtHeadphoneAwareHeader is absent, id still holds
    // R.id.txtHeadphoneAwareHeader. The message names it in full package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
