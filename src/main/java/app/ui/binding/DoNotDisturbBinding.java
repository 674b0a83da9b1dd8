/*
 * Binds the do-not-disturb screen layout: a next button, an image, a Lottie animation view, an
 * included toolbar, and header, title and subtitle text. inflate builds the tree from the layout
 * resource and delegates to bind, which checks each child id in sequence. bind wraps the toolbar
 * in a nested ToolbarBinding and returns an immutable instance only when nothing is missing. A
 * missing view leads to a NullPointerException carrying the resource name of the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre3.app.de.R;

public final class DoNotDisturbBinding {
  /**
   * Private so the only access is getRoot; the cast in bind fixes its type as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnNext;

  @NonNull
  public final ImageView imgDoNotDisturb;

  @NonNull
  public final LottieAnimationView lottieAnimationView;

  /**
   * A nested binding wrapping the included toolbar view, not the view itself, so its children are
   * reached through it.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView txtDoNotDisturbHeader;

  @NonNull
  public final TextView txtDoNotDisturbSubTitle;

  @NonNull
  public final AbbottTextView txtDoNotDisturbTitle;

  private DoNotDisturbBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnNext, @NonNull ImageView imgDoNotDisturb,
      @NonNull LottieAnimationView lottieAnimationView, @NonNull ToolbarBinding toolbar,
      @NonNull AbbottTextView txtDoNotDisturbHeader,
      @NonNull TextView txtDoNotDisturbSubTitle, @NonNull AbbottTextView txtDoNotDisturbTitle) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.imgDoNotDisturb = imgDoNotDisturb;
    this.lottieAnimationView = lottieAnimationView;
    this.toolbar = toolbar;
    this.txtDoNotDisturbHeader = txtDoNotDisturbHeader;
    this.txtDoNotDisturbSubTitle = txtDoNotDisturbSubTitle;
    this.txtDoNotDisturbTitle = txtDoNotDisturbTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DoNotDisturbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives correct layout parameters and keeps
    // the returned root the layout's own root. A true attachToParent needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.fragment_donot_disturb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DoNotDisturbBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnNext;
      // findChildViewById looks only among descendants of rootView and gives null when the id is
      // not there; the checks run in this order, so the first absent id is the one reported.
      AbbottButtonView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.imgDoNotDisturb;
      ImageView imgDoNotDisturb = ViewBindings.findChildViewById(rootView, id);
      if (imgDoNotDisturb == null) {
        break missingId;
      }

      id = R.id.lottieAnimationView;
      LottieAnimationView lottieAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Found as a plain View; only its presence is checked before ToolbarBinding.bind takes it
      // over.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Built before the three text views are looked up. A later missing text view still throws,
      // and this nested binding is discarded.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtDoNotDisturbHeader;
      AbbottTextView txtDoNotDisturbHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtDoNotDisturbHeader == null) {
        break missingId;
      }

      id = R.id.txtDoNotDisturbSubTitle;
      TextView txtDoNotDisturbSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDoNotDisturbSubTitle == null) {
        break missingId;
      }

      id = R.id.txtDoNotDisturbTitle;
      AbbottTextView txtDoNotDisturbTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDoNotDisturbTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException if the root has another type, after
      // all children were found.
      return new DoNotDisturbBinding((ConstraintLayout) rootView, btnNext, imgDoNotDisturb,
          lottieAnimationView, binding_toolbar, txtDoNotDisturbHeader, txtDoNotDisturbSubTitle,
          txtDoNotDisturbTitle);
    }
    // Resolves the stored id to a name such as package:id/btnNext for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
