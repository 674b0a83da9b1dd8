/*
 * Binds the views of R.layout.fragment_os_compatibility to typed fields, using the same
 * inflate-then-bind flow. inflate creates the tree and passes its root to bind, which resolves
 * each required child by ID and throws naming the first one absent. One field is the root itself
 * rather than a child, so the instance holds the root under two names. The toolbar is kept as a
 * nested ToolbarBinding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

public final class OsCompatibilityBinding {
  private final ConstraintLayout rootView;

  public final AbbottButtonView btnNextOSCompatibility;

  /**
   * Typed as the custom text view class, not the button class its name suggests.
   */
  public final AbbottTextView btnOpenDetailCompatibilityGuide;

  public final AbbottImageView imageCompatibility;

  /**
   * Same object as rootView; bind sets it from the root rather than by an ID lookup.
   */
  public final ConstraintLayout osCompatibilityFragmentConstraintLayout;

  public final ContentLoadingProgressBar progressBar;

  public final ToolbarBinding toolbar;

  public final AbbottTextView txtCompatibilityGoodBad;

  public final AbbottTextView txtCompatibilityRemember;

  private OsCompatibilityBinding(ConstraintLayout rootView,
      AbbottButtonView btnNextOSCompatibility,
      AbbottTextView btnOpenDetailCompatibilityGuide,
      AbbottImageView imageCompatibility,
      ConstraintLayout osCompatibilityFragmentConstraintLayout,
      ContentLoadingProgressBar progressBar, ToolbarBinding toolbar,
      AbbottTextView txtCompatibilityGoodBad,
      AbbottTextView txtCompatibilityRemember) {
    this.rootView = rootView;
    this.btnNextOSCompatibility = btnNextOSCompatibility;
    this.btnOpenDetailCompatibilityGuide = btnOpenDetailCompatibilityGuide;
    this.imageCompatibility = imageCompatibility;
    this.osCompatibilityFragmentConstraintLayout = osCompatibilityFragmentConstraintLayout;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.txtCompatibilityGoodBad = txtCompatibilityGoodBad;
    this.txtCompatibilityRemember = txtCompatibilityRemember;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static OsCompatibilityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching and makes it return the new root; parent only
    // supplies layout params here.
    View root = inflater.inflate(R.layout.fragment_os_compatibility, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  public static OsCompatibilityBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btnNextOSCompatibility;
      AbbottButtonView btnNextOSCompatibility = (AbbottButtonView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (btnNextOSCompatibility == null) {
        break missingId;
      }

      id = R.id.btnOpenDetailCompatibilityGuide;
      AbbottTextView btnOpenDetailCompatibilityGuide = (AbbottTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (btnOpenDetailCompatibilityGuide == null) {
        break missingId;
      }

      // Resource IDs keep their underscore names while fields use camel case. Search for
      // image_compatibility to find the layout entry, and for imageCompatibility to find the
      // field.
      id = R.id.image_compatibility;
      AbbottImageView imageCompatibility = (AbbottImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imageCompatibility == null) {
        break missingId;
      }

      // No lookup and no null check happen here: the root itself is used for this field, and id
      // keeps its previous value. If the root is not a ConstraintLayout, a ClassCastException is
      // thrown at this point, before the remaining views are checked.
      ConstraintLayout osCompatibilityFragmentConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Stores the nested binding instead of the raw toolbar view.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txt_compatibility_good_bad;
      AbbottTextView txtCompatibilityGoodBad = (AbbottTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (txtCompatibilityGoodBad == null) {
        break missingId;
      }

      id = R.id.txt_compatibility_remember;
      AbbottTextView txtCompatibilityRemember = (AbbottTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (txtCompatibilityRemember == null) {
        break missingId;
      }

      // The root cast above is passed twice, once as the root and once for the layout field, so
      // getRoot and that field return the same object.
      return new OsCompatibilityBinding(osCompatibilityFragmentConstraintLayout, btnNextOSCompatibility,
          btnOpenDetailCompatibilityGuide, imageCompatibility,
          osCompatibilityFragmentConstraintLayout, progressBar, binding_toolbar,
          txtCompatibilityGoodBad, txtCompatibilityRemember);
    }
    // After a break, id holds the failed lookup. For example, a missing txt_compatibility_remember
    // gives a message ending in :id/txt_compatibility_remember.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
