/*
 * Wraps the logbook list screen's views in one object. inflate builds the layout from its resource
 * and passes the root to bind, which finds ten views by id in a fixed order. bind either
 * constructs the binding with all of them or throws a NullPointerException naming the first
 * missing id. The caller keeps the result, reaches the date bar buttons, the list, the loading
 * spinner and the empty text through the public fields, and takes getRoot as the view to show.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class LogbookListBinding {
    /**
     * Top view of the inflated layout; it is not among the public fields and is reached only
     * through getRoot.
     */
    private final ConstraintLayout rootView;

    public final ImageButton backButton;

    public final Button btnAddNoteLogBook;

    public final ImageButton forwardButton;

    public final ConstraintLayout logBookDateBar;

    public final LinearLayout logBookNoteBarLayout;

    public final RecyclerView rvLogBookList;

    public final ContentLoadingProgressBar spinnerLoadNotes;

    /**
     * Nested binding for the included toolbar, so its child views are reached through it rather
     * than through this class.
     */
    public final ToolbarBinding toolbar;

    public final TextView txtLogBookDate;

    public final TextView txtLogBookEmpty;

    private LogbookListBinding(ConstraintLayout rootView, ImageButton backButton,
            Button btnAddNoteLogBook, ImageButton forwardButton,
            ConstraintLayout logBookDateBar, LinearLayout logBookNoteBarLayout,
            RecyclerView rvLogBookList, ContentLoadingProgressBar spinnerLoadNotes,
            ToolbarBinding toolbar, TextView txtLogBookDate, TextView txtLogBookEmpty) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.btnAddNoteLogBook = btnAddNoteLogBook;
        this.forwardButton = forwardButton;
        this.logBookDateBar = logBookDateBar;
        this.logBookNoteBarLayout = logBookNoteBarLayout;
        this.rvLogBookList = rvLogBookList;
        this.spinnerLoadNotes = spinnerLoadNotes;
        this.toolbar = toolbar;
        this.txtLogBookDate = txtLogBookDate;
        this.txtLogBookEmpty = txtLogBookEmpty;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LogbookListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent with attachToParent false lets the parent's layout
        // parameters apply while the next step decides on attaching; a true flag with a null
        // parent fails at addView.
        View root = inflater.inflate(R.layout.fragment_logbook_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LogbookListBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so the error path after it can still read the id of
        // the lookup that failed.
        int id;
        missingId: {
            id = R.id.backButton;
            // findChildViewById searches below rootView and returns null when nothing matches; the
            // cast throws ClassCastException if the view with this id has another type.
            ImageButton backButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.btnAddNoteLogBook;
            Button btnAddNoteLogBook = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnAddNoteLogBook == null) {
                break missingId;
            }

            id = R.id.forwardButton;
            ImageButton forwardButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (forwardButton == null) {
                break missingId;
            }

            id = R.id.logBookDateBar;
            ConstraintLayout logBookDateBar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (logBookDateBar == null) {
                break missingId;
            }

            id = R.id.logBookNoteBarLayout;
            LinearLayout logBookNoteBarLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (logBookNoteBarLayout == null) {
                break missingId;
            }

            id = R.id.rvLogBookList;
            RecyclerView rvLogBookList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (rvLogBookList == null) {
                break missingId;
            }

            id = R.id.spinnerLoadNotes;
            ContentLoadingProgressBar spinnerLoadNotes = (ContentLoadingProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (spinnerLoadNotes == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Built as soon as the toolbar view is known to exist, before the two text views are
            // checked; if one of those is missing, the method throws and this binding is
            // discarded.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.txtLogBookDate;
            TextView txtLogBookDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtLogBookDate == null) {
                break missingId;
            }

            id = R.id.txtLogBookEmpty;
            TextView txtLogBookEmpty = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtLogBookEmpty == null) {
                break missingId;
            }

            return new LogbookListBinding((ConstraintLayout) rootView, backButton,
                    btnAddNoteLogBook, forwardButton, logBookDateBar, logBookNoteBarLayout,
                    rvLogBookList, spinnerLoadNotes, binding_toolbar, txtLogBookDate,
                    txtLogBookEmpty);
        }
        // Reached only through a break. Example: if every view up to spinnerLoadNotes is found but
        // there is no toolbar, id is still R.id.toolbar and the message ends with a name of the
        // form package:id/toolbar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
