/*
 * Binds the acceptance screen's layout, with its accept button, progress bar, yes/no radio choice,
 * web view, top text and toolbar, to typed fields. inflate creates the layout and forwards its
 * root to bind. bind looks up each child in turn, wraps the toolbar in its own binding, and builds
 * the object only when all are present. Otherwise it throws, naming the ID that failed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView;
import com.freestylelibre3.app.de.R;

public final class HipaaAcceptanceBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnAccept;

  @NonNull
  public final ContentLoadingProgressBar loadingProgressBar;

  /**
   * The two radio buttons and their group are bound separately. Each is searched from the screen
   * root, so the buttons resolve wherever they sit below it, whether or not they are nested in the
   * group.
   */
  @NonNull
  public final RadioButton radioButtonHipaaNo;

  @NonNull
  public final RadioButton radioButtonHipaaYes;

  @NonNull
  public final RadioGroup radioGroupHipaa;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView topText;

  @NonNull
  public final AbbottWebView webview;

  /**
   * Positional parameters, two of which are RadioButton. Exchanging radioButtonHipaaNo and
   * radioButtonHipaaYes in the call from bind still compiles but swaps the meaning of the two
   * fields.
   */
  private HipaaAcceptanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnAccept,
      @NonNull ContentLoadingProgressBar loadingProgressBar,
      @NonNull RadioButton radioButtonHipaaNo, @NonNull RadioButton radioButtonHipaaYes,
      @NonNull RadioGroup radioGroupHipaa, @NonNull ToolbarBinding toolbar,
      @NonNull TextView topText, @NonNull AbbottWebView webview) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.loadingProgressBar = loadingProgressBar;
    this.radioButtonHipaaNo = radioButtonHipaaNo;
    this.radioButtonHipaaYes = radioButtonHipaaYes;
    this.radioGroupHipaa = radioGroupHipaa;
    this.toolbar = toolbar;
    this.topText = topText;
    this.webview = webview;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HipaaAcceptanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView gives the same tree as attaching
    // directly, but keeps the root returned here rather than the parent. A true flag requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_hipaa_acceptance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HipaaAcceptanceBinding bind(@NonNull View rootView) {
    int id;
    // The local id is rewritten before every lookup. When a break leaves this block, id still
    // holds the ID whose view was null, and that is the one the exception reports.
    missingId: {
      id = R.id.btnAccept;
      AbbottButtonView btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      // The generic lookup casts to ContentLoadingProgressBar on assignment, so a plain
      // ProgressBar under this ID fails with ClassCastException rather than the missing-view
      // error.
      ContentLoadingProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.radioButtonHipaaNo;
      RadioButton radioButtonHipaaNo = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonHipaaNo == null) {
        break missingId;
      }

      id = R.id.radioButtonHipaaYes;
      RadioButton radioButtonHipaaYes = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonHipaaYes == null) {
        break missingId;
      }

      id = R.id.radioGroupHipaa;
      RadioGroup radioGroupHipaa = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupHipaa == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar becomes its own binding before topText and webview are checked, so an
      // exception raised inside ToolbarBinding.bind stops the remaining lookups.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.topText;
      TextView topText = ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      id = R.id.webview;
      AbbottWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new HipaaAcceptanceBinding((ConstraintLayout) rootView, btnAccept, loadingProgressBar,
          radioButtonHipaaNo, radioButtonHipaaYes, radioGroupHipaa, binding_toolbar, topText,
          webview);
    }
    // Resolving the name with getResourceName gives a message such as package:id/webview instead
    // of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
