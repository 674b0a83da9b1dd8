/*
 * Gives typed access to the views of the fragment_eventlog layout: a troubleshooting-data button,
 * a RecyclerView for events, an empty-list text view and an included toolbar. bind finds each view
 * below the root and converts the toolbar view into a ToolbarBinding. It returns a binding only
 * when all four views are present and otherwise throws with the first missing id's name. inflate
 * is the shortcut that creates the layout before calling bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

@SuppressWarnings("unused")
public final class EventLogBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AbbottButtonView btnTroubleshootingData;

    /**
     * List view for event entries. This class sets no adapter or layout manager on it.
     */
    @NonNull
    public final RecyclerView eventLogRecyclerView;

    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final TextView txtEventListEmpty;

    private EventLogBinding(@NonNull final ConstraintLayout rootView,
                            @NonNull final AbbottButtonView btnTroubleshootingData,
                            @NonNull final RecyclerView eventLogRecyclerView,
                            @NonNull final ToolbarBinding toolbar,
                            @NonNull final TextView txtEventListEmpty) {
        this.rootView = rootView;
        this.btnTroubleshootingData = btnTroubleshootingData;
        this.eventLogRecyclerView = eventLogRecyclerView;
        this.toolbar = toolbar;
        this.txtEventListEmpty = txtEventListEmpty;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EventLogBinding inflate(@NonNull final LayoutInflater inflater,
                                          @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating with parent but not attaching gives the root layout params from parent.
        // Attaching happens below only on request, and a null parent would fail there.
        final View root = inflater.inflate(R.layout.fragment_eventlog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EventLogBinding bind(@NonNull final View rootView) {
        // The first missing view breaks out of the block with its id.
        int id;
        missingId:
        {
            id = R.id.btnTroubleshootingData;
            final AbbottButtonView btnTroubleshootingData = ViewBindings.findChildViewById(rootView, id);
            if (btnTroubleshootingData == null) {
                break missingId;
            }

            id = R.id.eventLogRecyclerView;
            final RecyclerView eventLogRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (eventLogRecyclerView == null) {
                break missingId;
            }

            // The toolbar lookup happens before txtEventListEmpty, so a layout missing both
            // reports toolbar. ToolbarBinding.bind is then called only with a non-null view.
            id = R.id.toolbar;
            final View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            final ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);

            id = R.id.txtEventListEmpty;
            final TextView txtEventListEmpty = ViewBindings.findChildViewById(rootView, id);
            if (txtEventListEmpty == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or the cast throws ClassCastException.
            return new EventLogBinding((ConstraintLayout) rootView, btnTroubleshootingData, eventLogRecyclerView, toolbarBinding, txtEventListEmpty);
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
