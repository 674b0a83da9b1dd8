/*
 * Binds the note-entry layout's views to final fields: the food, fast-insulin, slow-insulin and
 * exercise groups with their checkboxes, text fields, spinners and number pickers, plus the
 * buttons and comment field. inflate creates the view tree and passes its root to bind. bind finds
 * each child by id in a fixed order and turns three included subtrees (a note detail header, a
 * scan result item and the toolbar) into nested bindings as it reaches them. The instance is built
 * only after every lookup succeeds; otherwise bind throws and nothing is returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.BetterNumberPicker;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.de.R;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for {@code fragment_notes_entry.xml}.
 */
public final class FragmentNotesEntryBinding {

    /**
     * The root view.
     */
    private final ConstraintLayout rootView;
    /**
     * Exposed view bindings.
     */
    public final AbbottButtonView btnNoteDiscard;
    public final AbbottButtonView btnNoteDone;
    public final CheckBox chkFoodNote;
    /**
     * Typed as plain View, so any kind of view with this id satisfies the lookup.
     */
    public final View dividerLine;
    public final EditText edtFastInsulinField;
    public final EditText edtFoodCarb;
    public final EditText edtNotesComments;
    public final EditText edtSlowInsulinField;
    public final CheckBox exerciseCheckBox;
    /**
     * The only RelativeLayout here; the other groups are LinearLayouts, and each lookup casts to
     * its declared type.
     */
    public final RelativeLayout exerciseGroup;
    /**
     * Hours and minutes use separate pickers, found under separate ids; both are required.
     */
    public final BetterNumberPicker exerciseHoursPicker;
    public final BetterNumberPicker exerciseMinutesPicker;
    public final LinearLayout exerciseTimeGroup;
    public final CheckBox fastInsulinCheckbox;
    public final LinearLayout fastInsulinGroup;
    public final LinearLayout foodCarbGroup;
    public final LinearLayout foodGroupLayout;
    /**
     * Nested binding for the included header, built from the view with id noteDetailHeader.
     */
    public final NoteDetailHeaderBinding noteDetailHeader;
    /**
     * Nested binding built from the view with id scanResultStateLayout; it is distinct from
     * scanResultStateLinearLayout below, which stays a plain LinearLayout.
     */
    public final ScanResultItemBinding scanResultStateLayout;
    public final LinearLayout scanResultStateLinearLayout;
    public final CheckBox slowInsulinCheckbox;
    public final LinearLayout slowInsulinGroup;
    public final Spinner spnrExerciseIntensity;
    public final Spinner spnrFoodType;
    /**
     * Nested binding built from the view with id toolbar.
     */
    public final ToolbarBinding toolbar;
    public final TextView txtCarbType;

    /**
     * Private; only bind calls it, after all twenty-six lookups succeed. Several parameters share
     * a type (four EditTexts, four CheckBoxes, six LinearLayouts, two Spinners, two pickers), so
     * swapping two of them compiles but silently wires a field to the wrong view.
     */
    private FragmentNotesEntryBinding(
            ConstraintLayout rootView,
            AbbottButtonView btnNoteDiscard,
            AbbottButtonView btnNoteDone,
            CheckBox chkFoodNote,
            View dividerLine,
            EditText edtFastInsulinField,
            EditText edtFoodCarb,
            EditText edtNotesComments,
            EditText edtSlowInsulinField,
            CheckBox exerciseCheckBox,
            RelativeLayout exerciseGroup,
            BetterNumberPicker exerciseHoursPicker,
            BetterNumberPicker exerciseMinutesPicker,
            LinearLayout exerciseTimeGroup,
            CheckBox fastInsulinCheckbox,
            LinearLayout fastInsulinGroup,
            LinearLayout foodCarbGroup,
            LinearLayout foodGroupLayout,
            NoteDetailHeaderBinding noteDetailHeader,
            ScanResultItemBinding scanResultStateLayout,
            LinearLayout scanResultStateLinearLayout,
            CheckBox slowInsulinCheckbox,
            LinearLayout slowInsulinGroup,
            Spinner spnrExerciseIntensity,
            Spinner spnrFoodType,
            ToolbarBinding toolbar,
            TextView txtCarbType
    ) {
        // Every field is assigned exactly once, and bind passes no null value, so each public
        // field can be used without null checks.
        this.rootView = rootView;
        this.btnNoteDiscard = btnNoteDiscard;
        this.btnNoteDone = btnNoteDone;
        this.chkFoodNote = chkFoodNote;
        this.dividerLine = dividerLine;
        this.edtFastInsulinField = edtFastInsulinField;
        this.edtFoodCarb = edtFoodCarb;
        this.edtNotesComments = edtNotesComments;
        this.edtSlowInsulinField = edtSlowInsulinField;
        this.exerciseCheckBox = exerciseCheckBox;
        this.exerciseGroup = exerciseGroup;
        this.exerciseHoursPicker = exerciseHoursPicker;
        this.exerciseMinutesPicker = exerciseMinutesPicker;
        this.exerciseTimeGroup = exerciseTimeGroup;
        this.fastInsulinCheckbox = fastInsulinCheckbox;
        this.fastInsulinGroup = fastInsulinGroup;
        this.foodCarbGroup = foodCarbGroup;
        this.foodGroupLayout = foodGroupLayout;
        this.noteDetailHeader = noteDetailHeader;
        this.scanResultStateLayout = scanResultStateLayout;
        this.scanResultStateLinearLayout = scanResultStateLinearLayout;
        this.slowInsulinCheckbox = slowInsulinCheckbox;
        this.slowInsulinGroup = slowInsulinGroup;
        this.spnrExerciseIntensity = spnrExerciseIntensity;
        this.spnrFoodType = spnrFoodType;
        this.toolbar = toolbar;
        this.txtCarbType = txtCarbType;
    }


    /**
     * Returns the root passed to bind, typed as ConstraintLayout.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentNotesEntryBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates without attaching so the result is the layout's own root, while parent still
        // supplies its layout params. When attachToParent is true the root is added by hand, so
        // parent must be non-null in that case.
        View root = inflater.inflate(R.layout.fragment_notes_entry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on an already inflated tree. Lookups run in the order below and stop at the first
     * missing id; views after it are never checked.
     */
    public static FragmentNotesEntryBinding bind(View rootView) {
        // Leaving the block means a required view was not found; id holds its resource id.
        int id;
        // Labeled block: any break exits with id holding the resource id just sought, and the code
        // after the block reports it; the return inside is the only normal exit.
        missingId:
        {
            id = R.id.btnNoteDiscard;
            // The found view is cast to the declared type, so a view with this id but of another
            // class throws ClassCastException instead of reaching the null check.
            AbbottButtonView btnNoteDiscard = ViewBindings.findChildViewById(rootView, id);
            if (btnNoteDiscard == null) {
                break missingId;
            }

            id = R.id.btnNoteDone;
            AbbottButtonView btnNoteDone = ViewBindings.findChildViewById(rootView, id);
            if (btnNoteDone == null) {
                break missingId;
            }

            id = R.id.chkFoodNote;
            CheckBox chkFoodNote = ViewBindings.findChildViewById(rootView, id);
            if (chkFoodNote == null) {
                break missingId;
            }

            id = R.id.dividerLine;
            // The null check is the only test here, since the declared type is View.
            View dividerLine = ViewBindings.findChildViewById(rootView, id);
            if (dividerLine == null) {
                break missingId;
            }

            id = R.id.edtFastInsulinField;
            EditText edtFastInsulinField = ViewBindings.findChildViewById(rootView, id);
            if (edtFastInsulinField == null) {
                break missingId;
            }

            id = R.id.edtFoodCarb;
            EditText edtFoodCarb = ViewBindings.findChildViewById(rootView, id);
            if (edtFoodCarb == null) {
                break missingId;
            }

            id = R.id.edtNotesComments;
            EditText edtNotesComments = ViewBindings.findChildViewById(rootView, id);
            if (edtNotesComments == null) {
                break missingId;
            }

            id = R.id.edtSlowInsulinField;
            EditText edtSlowInsulinField = ViewBindings.findChildViewById(rootView, id);
            if (edtSlowInsulinField == null) {
                break missingId;
            }

            id = R.id.exerciseCheckBox;
            CheckBox exerciseCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (exerciseCheckBox == null) {
                break missingId;
            }

            id = R.id.exerciseGroup;
            RelativeLayout exerciseGroup = ViewBindings.findChildViewById(rootView, id);
            if (exerciseGroup == null) {
                break missingId;
            }

            id = R.id.exerciseHoursPicker;
            // The picker is cast to BetterNumberPicker, so a standard number picker under this id
            // fails with ClassCastException.
            BetterNumberPicker exerciseHoursPicker = ViewBindings.findChildViewById(rootView, id);
            if (exerciseHoursPicker == null) {
                break missingId;
            }

            id = R.id.exerciseMinutesPicker;
            BetterNumberPicker exerciseMinutesPicker = ViewBindings.findChildViewById(rootView, id);
            if (exerciseMinutesPicker == null) {
                break missingId;
            }

            id = R.id.exerciseTimeGroup;
            LinearLayout exerciseTimeGroup = ViewBindings.findChildViewById(rootView, id);
            if (exerciseTimeGroup == null) {
                break missingId;
            }

            id = R.id.fastInsulinCheckbox;
            CheckBox fastInsulinCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (fastInsulinCheckbox == null) {
                break missingId;
            }

            id = R.id.fastInsulinGroup;
            LinearLayout fastInsulinGroup = ViewBindings.findChildViewById(rootView, id);
            if (fastInsulinGroup == null) {
                break missingId;
            }

            id = R.id.foodCarbGroup;
            LinearLayout foodCarbGroup = ViewBindings.findChildViewById(rootView, id);
            if (foodCarbGroup == null) {
                break missingId;
            }

            id = R.id.foodGroupLayout;
            LinearLayout foodGroupLayout = ViewBindings.findChildViewById(rootView, id);
            if (foodGroupLayout == null) {
                break missingId;
            }

            id = R.id.noteDetailHeader;
            View noteDetailHeader = ViewBindings.findChildViewById(rootView, id);
            if (noteDetailHeader == null) {
                break missingId;
            }
            // The header's nested binding is built as soon as its view is found, before the later
            // lookups. If a later view is missing, the exception is thrown and this binding is
            // simply dropped.
            NoteDetailHeaderBinding binding_noteDetailHeader = NoteDetailHeaderBinding.bind(noteDetailHeader);

            id = R.id.scanResultStateLayout;
            View scanResultStateLayout = ViewBindings.findChildViewById(rootView, id);
            if (scanResultStateLayout == null) {
                break missingId;
            }
            // Built mid-sequence like the header binding, from the subtree found under
            // scanResultStateLayout.
            ScanResultItemBinding binding_scanResultStateLayout = ScanResultItemBinding.bind(scanResultStateLayout);

            id = R.id.scanResultStateLinearLayout;
            LinearLayout scanResultStateLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (scanResultStateLinearLayout == null) {
                break missingId;
            }

            id = R.id.slowInsulinCheckbox;
            CheckBox slowInsulinCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (slowInsulinCheckbox == null) {
                break missingId;
            }

            id = R.id.slowInsulinGroup;
            LinearLayout slowInsulinGroup = ViewBindings.findChildViewById(rootView, id);
            if (slowInsulinGroup == null) {
                break missingId;
            }

            id = R.id.spnrExerciseIntensity;
            Spinner spnrExerciseIntensity = ViewBindings.findChildViewById(rootView, id);
            if (spnrExerciseIntensity == null) {
                break missingId;
            }

            // Worked case: if spnrFoodType is absent, every earlier lookup succeeds, id becomes
            // R.id.spnrFoodType and the break fires; toolbar and txtCarbType are never looked up,
            // so the message names only spnrFoodType.
            id = R.id.spnrFoodType;
            Spinner spnrFoodType = ViewBindings.findChildViewById(rootView, id);
            if (spnrFoodType == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The toolbar's nested binding is built before txtCarbType, the last lookup, is
            // checked.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.txtCarbType;
            TextView txtCarbType = ViewBindings.findChildViewById(rootView, id);
            if (txtCarbType == null) {
                break missingId;
            }

            // The cast throws ClassCastException when the root is not a ConstraintLayout.
            return new FragmentNotesEntryBinding(
                    (ConstraintLayout) rootView,
                    btnNoteDiscard,
                    btnNoteDone,
                    chkFoodNote,
                    dividerLine,
                    edtFastInsulinField,
                    edtFoodCarb,
                    edtNotesComments,
                    edtSlowInsulinField,
                    exerciseCheckBox,
                    exerciseGroup,
                    exerciseHoursPicker,
                    exerciseMinutesPicker,
                    exerciseTimeGroup,
                    fastInsulinCheckbox,
                    fastInsulinGroup,
                    foodCarbGroup,
                    foodGroupLayout,
                    binding_noteDetailHeader,
                    binding_scanResultStateLayout,
                    scanResultStateLinearLayout,
                    slowInsulinCheckbox,
                    slowInsulinGroup,
                    spnrExerciseIntensity,
                    spnrFoodType,
                    binding_toolbar,
                    txtCarbType
            );
        }
        // Turns the id left by the break into its full resource name, one ending in "id/" plus the
        // view name, so the message names the missing view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
