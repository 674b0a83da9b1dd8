/*
 * Gives typed access to the views of the fragment_research_acceptance layout, whose root must be a
 * ConstraintLayout. inflate builds the tree and passes its root to bind. bind finds the two
 * buttons, the title and description, the progress bar, an inner ConstraintLayout, the top text
 * and the toolbar by id. It then wraps the toolbar in a ToolbarBinding and returns the finished
 * binding. A missing child stops bind with a NullPointerException naming the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class ResearchAcceptanceBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnDecline;

  @NonNull
  public final AbbottButtonView btnOptIn;

  @NonNull
  public final AbbottTextView makingAnImpactTitle;

  /**
   * Typed as ContentLoadingProgressBar, so the layout must use that class under this id or the
   * cast in bind fails.
   */
  @NonNull
  public final ContentLoadingProgressBar progressBar;

  /**
   * Found by id among the root's descendants, so it is a separate object from rootView.
   */
  @NonNull
  public final ConstraintLayout researchConstraintLayout;

  @NonNull
  public final AbbottTextView researchDescription;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView topText;

  /**
   * Only bind calls this, after every lookup has succeeded. btnDecline and btnOptIn share a type,
   * so swapping them in the argument list would still compile but bind the wrong buttons.
   */
  private ResearchAcceptanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnDecline, @NonNull AbbottButtonView btnOptIn,
      @NonNull AbbottTextView makingAnImpactTitle, @NonNull ContentLoadingProgressBar progressBar,
      @NonNull ConstraintLayout researchConstraintLayout,
      @NonNull AbbottTextView researchDescription, @NonNull ToolbarBinding toolbar,
      @NonNull TextView topText) {
    this.rootView = rootView;
    this.btnDecline = btnDecline;
    this.btnOptIn = btnOptIn;
    this.makingAnImpactTitle = makingAnImpactTitle;
    this.progressBar = progressBar;
    this.researchConstraintLayout = researchConstraintLayout;
    this.researchDescription = researchDescription;
    this.toolbar = toolbar;
    this.topText = topText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResearchAcceptanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's root, not parent. A true
    // attachToParent needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fragment_research_acceptance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResearchAcceptanceBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.btnDecline;
      AbbottButtonView btnDecline = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
      if (btnDecline == null) {
        break missingId;
      }

      id = R.id.btnOptIn;
      AbbottButtonView btnOptIn = (AbbottButtonView) ViewBindings.findChildViewById(rootView, id);
      if (btnOptIn == null) {
        break missingId;
      }

      id = R.id.makingAnImpactTitle;
      AbbottTextView makingAnImpactTitle = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (makingAnImpactTitle == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so this id must sit on a descendant; on
      // the root itself the lookup would return null and bind would throw.
      id = R.id.researchConstraintLayout;
      ConstraintLayout researchConstraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (researchConstraintLayout == null) {
        break missingId;
      }

      id = R.id.researchDescription;
      AbbottTextView researchDescription = (AbbottTextView) ViewBindings.findChildViewById(rootView, id);
      if (researchDescription == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Created before topText is checked; the toolbar is fetched as a plain View because only
      // ToolbarBinding needs its class.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.topText;
      TextView topText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      // The root is cast only here, after all children are found, so a root of another class fails
      // with ClassCastException at this point.
      return new ResearchAcceptanceBinding((ConstraintLayout) rootView, btnDecline, btnOptIn,
          makingAnImpactTitle, progressBar, researchConstraintLayout, researchDescription,
          binding_toolbar, topText);
    }
    // If btnDecline is found and btnOptIn is not, id is R.id.btnOptIn and the message ends in
    // id/btnOptIn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
