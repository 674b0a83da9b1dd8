/*
 * Holds typed references to the two children of the fragment_help layout, a RecyclerView and a
 * toolbar binding, plus the root. inflate builds the layout and passes the root to bind. bind
 * looks up both children in turn and wraps the toolbar view before constructing the object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.freestylelibre3.app.de.R;

public final class HelpBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView helpRecyclerView;

  @NonNull
  public final ToolbarBinding toolbar;

  private HelpBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView helpRecyclerView,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.helpRecyclerView = helpRecyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with the parent only for layout params and attaches separately, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.helpRecyclerView;
      RecyclerView helpRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (helpRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Built before the object exists; if the toolbar is missing, the labeled break above skips
      // this line.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root cast comes last, so a root that is not a ConstraintLayout throws
      // ClassCastException only after both children were found.
      return new HelpBinding((ConstraintLayout) rootView, helpRecyclerView, binding_toolbar);
    }
    // For example, with no helpRecyclerView, id is still R.id.helpRecyclerView and the message
    // names it in full.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
