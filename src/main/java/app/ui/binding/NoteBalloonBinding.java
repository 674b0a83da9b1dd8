/*
 * Binds an existing view tree whose root is a NoteBalloonFrame, giving typed access to its scroll
 * view and the content layout. There is no inflate method, so callers must supply an already built
 * root to bind. bind finds the two children and stores the root twice. A missing child makes bind
 * throw NullPointerException naming its resource ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widget.mpchart.datadecorators.NoteBalloonFrame;
import com.freestylelibre3.app.de.R;

public final class NoteBalloonBinding {
  @NonNull
  private final NoteBalloonFrame rootView;

  @NonNull
  public final LinearLayout balloonContents;

  @NonNull
  public final ScrollView balloonScroll;

  /**
   * The same object as rootView; bind casts the root once for each field.
   */
  @NonNull
  public final NoteBalloonFrame noteBalloonFrame;

  private NoteBalloonBinding(@NonNull NoteBalloonFrame rootView,
      @NonNull LinearLayout balloonContents, @NonNull ScrollView balloonScroll,
      @NonNull NoteBalloonFrame noteBalloonFrame) {
    this.rootView = rootView;
    this.balloonContents = balloonContents;
    this.balloonScroll = balloonScroll;
    this.noteBalloonFrame = noteBalloonFrame;
  }

  @NonNull
  public static NoteBalloonBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported below.
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the ID being searched.
    missingId: {
      id = R.id.balloon_contents;
      LinearLayout balloonContents = ViewBindings.findChildViewById(rootView, id);
      if (balloonContents == null) {
        break missingId;
      }

      id = R.id.balloon_scroll;
      ScrollView balloonScroll = ViewBindings.findChildViewById(rootView, id);
      if (balloonScroll == null) {
        break missingId;
      }

      // The cast comes after both lookups, so a missing child is reported before a root of the
      // wrong type would throw ClassCastException.
      NoteBalloonFrame noteBalloonFrame = (NoteBalloonFrame) rootView;

      return new NoteBalloonBinding((NoteBalloonFrame) rootView, balloonContents, balloonScroll,
          noteBalloonFrame);
    }
    // For example, with no balloon_scroll child, id stays R.id.balloon_scroll and the message
    // gives its full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
