/*
 * Wraps the views of one row of the note selection dialog: an edit icon, a note image, the
 * description texts, a timestamp, units and the bracket texts around them. inflate creates the row
 * and passes its root to bind. bind finds nine views by id in order and fills the timestamp layout
 * field from the root itself. It returns the binding, or throws a NullPointerException naming the
 * first id not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

public final class SelectNoteDialogItemBinding {
    /**
     * The row's top view, returned by getRoot and also stored in
     * noteDialogTimestampConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final ImageView editNoteImageView;

    public final LinearLayout layoutNoteDescription;

    public final TextView noteDialogClosingBracket;

    public final TextView noteDialogDescription;

    public final ImageView noteDialogImage;

    public final TextView noteDialogOpeningBracket;

    public final TextView noteDialogTimestamp;

    /**
     * Refers to the same object as rootView, assigned by a cast in bind, so changes made through
     * it act on the whole row.
     */
    public final ConstraintLayout noteDialogTimestampConstraintLayout;

    public final TextView noteDialogUnits;

    public final TextView noteInsulinDeviceDialogDescription;

    private SelectNoteDialogItemBinding(ConstraintLayout rootView, ImageView editNoteImageView,
            LinearLayout layoutNoteDescription, TextView noteDialogClosingBracket,
            TextView noteDialogDescription, ImageView noteDialogImage,
            TextView noteDialogOpeningBracket, TextView noteDialogTimestamp,
            ConstraintLayout noteDialogTimestampConstraintLayout, TextView noteDialogUnits,
            TextView noteInsulinDeviceDialogDescription) {
        this.rootView = rootView;
        this.editNoteImageView = editNoteImageView;
        this.layoutNoteDescription = layoutNoteDescription;
        this.noteDialogClosingBracket = noteDialogClosingBracket;
        this.noteDialogDescription = noteDialogDescription;
        this.noteDialogImage = noteDialogImage;
        this.noteDialogOpeningBracket = noteDialogOpeningBracket;
        this.noteDialogTimestamp = noteDialogTimestamp;
        this.noteDialogTimestampConstraintLayout = noteDialogTimestampConstraintLayout;
        this.noteDialogUnits = noteDialogUnits;
        this.noteInsulinDeviceDialogDescription = noteInsulinDeviceDialogDescription;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SelectNoteDialogItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against the parent for layout parameters but attaches only below;
        // attachToParent true requires a non-null parent because addView is called on it.
        View root = inflater.inflate(R.layout.select_note_dialog_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SelectNoteDialogItemBinding bind(@NonNull View rootView) {
        // Declared before the labeled block so the id of the failed lookup is still readable once
        // a break leaves it.
        int id;
        missingId: {
            id = R.id.editNoteImageView;
            // findChildViewById returns null when no view under rootView carries this id; the cast
            // throws ClassCastException when the view exists with a different type.
            ImageView editNoteImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (editNoteImageView == null) {
                break missingId;
            }

            id = R.id.layoutNoteDescription;
            LinearLayout layoutNoteDescription = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layoutNoteDescription == null) {
                break missingId;
            }

            id = R.id.noteDialogClosingBracket;
            TextView noteDialogClosingBracket = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (noteDialogClosingBracket == null) {
                break missingId;
            }

            id = R.id.noteDialogDescription;
            // Looked up independently of noteInsulinDeviceDialogDescription, so both descriptions
            // must exist in the layout even if only one is shown.
            TextView noteDialogDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (noteDialogDescription == null) {
                break missingId;
            }

            id = R.id.noteDialogImage;
            ImageView noteDialogImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (noteDialogImage == null) {
                break missingId;
            }

            id = R.id.noteDialogOpeningBracket;
            TextView noteDialogOpeningBracket = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (noteDialogOpeningBracket == null) {
                break missingId;
            }

            id = R.id.noteDialogTimestamp;
            TextView noteDialogTimestamp = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (noteDialogTimestamp == null) {
                break missingId;
            }

            // The search covers only views below the root, so this field takes the root by cast;
            // no lookup happens, and this step cannot trigger the missing-view error.
            ConstraintLayout noteDialogTimestampConstraintLayout = (ConstraintLayout) rootView;

            id = R.id.noteDialogUnits;
            TextView noteDialogUnits = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (noteDialogUnits == null) {
                break missingId;
            }

            id = R.id.noteInsulinDeviceDialogDescription;
            TextView noteInsulinDeviceDialogDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (noteInsulinDeviceDialogDescription == null) {
                break missingId;
            }

            // Reached only when all nine lookups found their view, so every public field of the
            // result is non-null; the root casts fail if the top view is not a ConstraintLayout.
            return new SelectNoteDialogItemBinding((ConstraintLayout) rootView, editNoteImageView,
                    layoutNoteDescription, noteDialogClosingBracket, noteDialogDescription,
                    noteDialogImage, noteDialogOpeningBracket, noteDialogTimestamp,
                    noteDialogTimestampConstraintLayout, noteDialogUnits,
                    noteInsulinDeviceDialogDescription);
        }
        // Example: if editNoteImageView through noteDialogTimestamp are found but noteDialogUnits
        // is not, id holds R.id.noteDialogUnits and the message ends with
        // package:id/noteDialogUnits.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
