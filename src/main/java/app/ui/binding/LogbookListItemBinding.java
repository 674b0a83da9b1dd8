/*
 * Gives typed access to the views of one logbook list row: note icon frames, a scan timestamp row,
 * a GlucoseStateLayout, a LogbookItemView, a NoteIconView, an image view and three text views.
 * inflate creates the row and passes its root to bind. bind looks up ten children by ID, stopping
 * at the first one missing, and treats the root as one of the named fields. getRoot returns that
 * same root for an adapter or parent to display.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.AutoSizeTextView;
import com.renlalio.trident.app.ui.widgets.LogbookItemView;
import com.renlalio.trident.app.ui.widgets.glucose.GlucoseStateLayout;
import com.renlalio.trident.app.ui.widgets.notes.NoteIconView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class LogbookListItemBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout frmIcNoteActionable;

    @NonNull
    public final FrameLayout frmNoteIcon;

    @NonNull
    public final LinearLayout lnrScanTimeStamp;

    @NonNull
    public final GlucoseStateLayout logbookItemGlucoseState;

    @NonNull
    public final LogbookItemView logbookItemView;

    /**
     * Holds the same object as rootView. Both fields are set from the root in bind, so either may
     * be used to reach the row container.
     */
    @NonNull
    public final ConstraintLayout logbookListLayout;

    @NonNull
    public final NoteIconView logbookNotesItem;

    @NonNull
    public final ImageView nonactionableIcon;

    @NonNull
    public final TextView txtLogbookListDate;

    @NonNull
    public final TextView txtLogbookListDateType;

    @NonNull
    public final AutoSizeTextView txtLogbookNote;

    private LogbookListItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout frmIcNoteActionable, @NonNull FrameLayout frmNoteIcon,
            @NonNull LinearLayout lnrScanTimeStamp,
            @NonNull GlucoseStateLayout logbookItemGlucoseState,
            @NonNull LogbookItemView logbookItemView,
            @NonNull ConstraintLayout logbookListLayout, @NonNull NoteIconView logbookNotesItem,
            @NonNull ImageView nonactionableIcon, @NonNull TextView txtLogbookListDate,
            @NonNull TextView txtLogbookListDateType,
            @NonNull AutoSizeTextView txtLogbookNote) {
        this.rootView = rootView;
        this.frmIcNoteActionable = frmIcNoteActionable;
        this.frmNoteIcon = frmNoteIcon;
        this.lnrScanTimeStamp = lnrScanTimeStamp;
        this.logbookItemGlucoseState = logbookItemGlucoseState;
        this.logbookItemView = logbookItemView;
        this.logbookListLayout = logbookListLayout;
        this.logbookNotesItem = logbookNotesItem;
        this.nonactionableIcon = nonactionableIcon;
        this.txtLogbookListDate = txtLogbookListDate;
        this.txtLogbookListDateType = txtLogbookListDateType;
        this.txtLogbookNote = txtLogbookNote;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LogbookListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater returns the row root because attachToRoot is false. A non-null parent still
        // lends its layout params, and the root is added to it only if attachToParent is true.
        View root = inflater.inflate(R.layout.logbook_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LogbookListItemBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id first, so a break from this block leaves id equal to the ID that was
        // not found.
        missingId: {
            id = R.id.frmIcNoteActionable;
            // Casting a null result is allowed, so the null check still catches a missing view. A
            // view with this ID but of a different class throws ClassCastException here instead.
            FrameLayout frmIcNoteActionable = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frmIcNoteActionable == null) {
                break missingId;
            }

            id = R.id.frmNoteIcon;
            FrameLayout frmNoteIcon = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frmNoteIcon == null) {
                break missingId;
            }

            id = R.id.lnrScanTimeStamp;
            LinearLayout lnrScanTimeStamp = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (lnrScanTimeStamp == null) {
                break missingId;
            }

            // The IDs here use underscores while the fields use camel case, so searching the
            // layout for a field name will not find these IDs.
            id = R.id.logbook_item_glucose_state;
            GlucoseStateLayout logbookItemGlucoseState = (GlucoseStateLayout) ViewBindings.findChildViewById(rootView, id);
            if (logbookItemGlucoseState == null) {
                break missingId;
            }

            id = R.id.logbook_item_view;
            LogbookItemView logbookItemView = (LogbookItemView) ViewBindings.findChildViewById(rootView, id);
            if (logbookItemView == null) {
                break missingId;
            }

            // The root itself fills this field, so no lookup is done and this entry can never
            // cause the missing-view error. id is not updated here, and a failure in the next
            // lookup still reports its own ID.
            ConstraintLayout logbookListLayout = (ConstraintLayout) rootView;

            id = R.id.logbookNotesItem;
            NoteIconView logbookNotesItem = (NoteIconView) ViewBindings.findChildViewById(rootView, id);
            if (logbookNotesItem == null) {
                break missingId;
            }

            id = R.id.nonactionable_icon;
            ImageView nonactionableIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (nonactionableIcon == null) {
                break missingId;
            }

            id = R.id.txtLogbookListDate;
            TextView txtLogbookListDate = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtLogbookListDate == null) {
                break missingId;
            }

            id = R.id.txtLogbookListDateType;
            TextView txtLogbookListDateType = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtLogbookListDateType == null) {
                break missingId;
            }

            id = R.id.txtLogbookNote;
            AutoSizeTextView txtLogbookNote = (AutoSizeTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtLogbookNote == null) {
                break missingId;
            }

            // rootView is passed twice, once as the root and once as logbookListLayout, so both
            // fields point to the same ConstraintLayout. If the root is another type, the cast
            // already failed above.
            return new LogbookListItemBinding((ConstraintLayout) rootView, frmIcNoteActionable,
                    frmNoteIcon, lnrScanTimeStamp, logbookItemGlucoseState, logbookItemView,
                    logbookListLayout, logbookNotesItem, nonactionableIcon, txtLogbookListDate,
                    txtLogbookListDateType, txtLogbookNote);
        }
        // Only reached through a break. getResourceName yields a name of the form
        // package:id/entry, such as one ending in id/txtLogbookNote, and the exception message
        // appends it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
