/*
 * Binds the alarm configuration screen's layout to typed references for its list, unavailable
 * badge and text, learn-more button and toolbar. inflate creates the view tree and passes its root
 * to bind. bind resolves each required child by ID, wraps the toolbar in its own binding, and
 * constructs the object only after every lookup succeeds. If any lookup fails it throws, naming
 * the ID that failed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

public final class AlarmConfigurationBinding {
  /**
   * Private and returned by getRoot; bind casts whatever root it receives to this type, so a
   * layout whose top element is another class fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView alarmMenuList;

  @NonNull
  public final FrameLayout alarmUnavailableBadge;

  @NonNull
  public final AppCompatTextView alarmUnavailableText;

  @NonNull
  public final AbbottButtonView btnLearnMore;

  /**
   * A nested binding rather than a raw view, so widgets inside the toolbar are reached through
   * this object's own fields.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private AlarmConfigurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView alarmMenuList, @NonNull FrameLayout alarmUnavailableBadge,
      @NonNull AppCompatTextView alarmUnavailableText,
      @NonNull AbbottButtonView btnLearnMore, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.alarmMenuList = alarmMenuList;
    this.alarmUnavailableBadge = alarmUnavailableBadge;
    this.alarmUnavailableText = alarmUnavailableText;
    this.btnLearnMore = btnLearnMore;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that suit it, while false keeps the
    // view detached until the manual addView below. When attachToParent is true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_alarm_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmConfigurationBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves id on the failing entry.
    // For example, if alarmMenuList is found but alarmUnavailableBadge is not, the message ends
    // with the resource name for id/alarmUnavailableBadge.
    missingId: {
      id = R.id.alarmMenuList;
      RecyclerView alarmMenuList = ViewBindings.findChildViewById(rootView, id);
      if (alarmMenuList == null) {
        break missingId;
      }

      id = R.id.alarmUnavailableBadge;
      FrameLayout alarmUnavailableBadge = ViewBindings.findChildViewById(rootView, id);
      if (alarmUnavailableBadge == null) {
        break missingId;
      }

      id = R.id.alarmUnavailableText;
      AppCompatTextView alarmUnavailableText = ViewBindings.findChildViewById(rootView, id);
      if (alarmUnavailableText == null) {
        break missingId;
      }

      id = R.id.btnLearnMore;
      AbbottButtonView btnLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnLearnMore == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new AlarmConfigurationBinding((ConstraintLayout) rootView, alarmMenuList,
          alarmUnavailableBadge, alarmUnavailableText, btnLearnMore, binding_toolbar);
    }
    // getResourceName turns the numeric ID back into its package:type/entry name, so the message
    // stays readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
