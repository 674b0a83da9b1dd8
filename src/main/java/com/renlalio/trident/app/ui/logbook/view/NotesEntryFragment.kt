/*
 * Builds one note from the form and hands every field to the view model in a single call. In edit
 * mode the note is loaded by id and copied into the widgets before the text listeners are
 * attached. Each edit then reruns validate, which sets the three field errors and the Done button
 * together. Saving and deleting do not leave the screen themselves: it pops back when the view
 * model reports NoteSaved or Cleared.
 */
package com.renlalio.trident.app.ui.logbook.view

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import app.insulin.model.ExerciseIntensity
import app.insulin.model.MealType
import app.notes.format.CarbohydrateUnitFormatter
import app.ui.binding.FragmentNotesEntryBinding
import app.units.CarbUnit
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.database.managers.NotesManager
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.logbook.viewModel.LogbookViewModel
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.ui.widgets.AppToolbar
import org.joda.time.DateTime

/**
 * The add / edit note screen (noteEntryFragment), opened from home, the logbook list and the logbook detail. Its
 * arguments: the note's time (DATE_TIME), the page it comes from (LogBookSourcePage) and, to edit, editLogBook with
 * the note's id (NOTE). Food (meal and carbs), rapid and long-acting insulin, exercise and a comment are checked as
 * they are typed; Done saves the note through [LogbookViewModel], Discard deletes the edited note or leaves.
 */
class NotesEntryFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    lateinit var binding: FragmentNotesEntryBinding

    private val viewModel: LogbookViewModel by viewModels(FragmentViewModelsOwner(this))

    /**
     * The empty string stands for no error in every error display below.
     */
    private val noError = ""
    private var note: NotesEntity? = null
    private var isEditMode = false
    private lateinit var dateTime: DateTime
    private lateinit var carbUnit: CarbUnit
    private lateinit var carbRule: CarbsInputRule

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentNotesEntryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        isEditMode = args.getBoolean("editLogBook", false)
        // If no note is found, note stays null: nothing is filled and Discard simply leaves, while
        // the title still says edit.
        if (isEditMode) note = NotesManager.getNoteById(args.getInt("com.freestylelibre3.app.de.extras.NOTE"))
        // The time comes from the edited note first, then the argument, then now.
        dateTime = note?.entryDateTime ?: (args.getSerializable("com.freestylelibre3.app.de.extras.DATE_TIME") as? DateTime) ?: DateTime.now()

        binding.toolbar.toolbarLayout.setPageTitleRes(this, if (isEditMode) R.string.editNote else R.string.addNote, R.drawable.ic_arrow_back)
        binding.noteDetailHeader.txtNoteDate.text = DateUtils.formatDateTime(context, dateTime.millis,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_ABBREV_ALL or DateUtils.FORMAT_NO_YEAR)
        binding.noteDetailHeader.txtNoteTime.text = DateUtils.formatDateTime(context, dateTime.millis, DateUtils.FORMAT_SHOW_TIME)
        binding.scanResultStateLinearLayout.visibility = View.GONE

        binding.spnrFoodType.adapter = ExerciseSubtypeAdapter(this, context, MealType::class.java)
        binding.spnrExerciseIntensity.adapter = ExerciseTypeAdapter(this, context, ExerciseIntensity::class.java)
        // Durations range from 0:00 to 23:59, at most 1439 minutes.
        binding.exerciseHoursPicker.minValue = 0
        binding.exerciseHoursPicker.maxValue = 23
        binding.exerciseMinutesPicker.minValue = 0
        binding.exerciseMinutesPicker.maxValue = 59

        // An edited food note keeps its own unit; otherwise the unit of the settings.
        carbUnit = note?.getFoodsCarbUnit()?.takeIf { it != CarbUnit.NONE } ?: UnitSettings.getSettingsItem()
        // The input rule follows the same unit, so carbs are checked in the unit shown beside the
        // field.
        carbRule = CarbUnitMapper(carbUnit)
        binding.txtCarbType.setText(CarbohydrateUnitFormatter.getUnitResId(carbUnit))

        // Filling runs before the listeners are attached, so the setText calls here do not trigger
        // validate; the single validate at the end covers the loaded values.
        note?.let { fill(it) }

        binding.edtFoodCarb.doAfterTextChanged { validate() }
        binding.edtFastInsulinField.doAfterTextChanged { validate() }
        binding.edtSlowInsulinField.doAfterTextChanged { validate() }
        binding.btnNoteDone.setOnClickListener { save() }
        binding.btnNoteDiscard.setOnClickListener {
            // A new note, or an edit whose note was not found, only leaves without deleting
            // anything.
            if (isEditMode && note != null) viewModel.deleteNoteEntity(note) else navController.popBackStack()
        }

        viewModel.observeLogbookUiEvents().observe(viewLifecycleOwner) { event ->
            when (event) {
                is LogbookViewModel.LogbookUiEvent.NoteSaved, is LogbookViewModel.LogbookUiEvent.Cleared -> navController.popBackStack()
                else -> Unit
            }
        }
        validate()
    }

    private fun fill(note: NotesEntity) {
        binding.chkFoodNote.isChecked = note.hasFood()
        note.foodType()?.let { binding.spnrFoodType.setSelection(it.ordinal) }
        // Servings notes show the serving size, others the grams; a zero amount leaves the field
        // blank.
        val carbs = if (carbUnit == CarbUnit.SERVINGS) note.foodServingSize else note.foodGramsCarbs
        if (note.hasFood() && carbs != 0.0) binding.edtFoodCarb.setText(CarbohydrateUnitFormatter.formatAmount(carbUnit, carbs))
        binding.fastInsulinCheckbox.isChecked = note.hasRapidInsulin()
        note.fastInsulinDose?.let { binding.edtFastInsulinField.setText(it.toString()) }
        binding.slowInsulinCheckbox.isChecked = note.hasSlowInsulin()
        note.slowInsulinDose?.let { binding.edtSlowInsulinField.setText(it.toString()) }
        binding.exerciseCheckBox.isChecked = note.hasExercise()
        note.exerciseIntensity()?.let { binding.spnrExerciseIntensity.setSelection(it.ordinal) }
        // Minutes split into hours and remainder, e.g. 95 minutes gives 1 h and 35 min.
        binding.exerciseHoursPicker.value = note.exerciseDurationInMinutes / 60
        binding.exerciseMinutesPicker.value = note.exerciseDurationInMinutes % 60
        binding.edtNotesComments.setText(note.comment ?: "")
    }

    /** Shows each field's error and enables Done only while carbs and both doses are valid. */
    private fun validate() {
        // The carb text is trimmed before both checks, so surrounding spaces do not count.
        val carbText = TrimString(CharSequenceToString(binding.edtFoodCarb.text))
        // Carbs pass only when both the rule check and the range check for the current unit hold.
        val carbsValid = CarbValidator(carbText, carbRule) && CarbRangeCheck(CarbParser(carbText), CarbRangeProvider(carbUnit))
        CarbErrorDisplay(noError, this)(ErrorMessageSelector(noError)(getString(carbRule.errorMessage), carbsValid))
        val fastValid = isDoseValid(binding.edtFastInsulinField.text)
        FastInsulinErrorDisplay(noError, this)(FastDoseMessage(noError, this)(fastValid))
        val slowValid = isDoseValid(binding.edtSlowInsulinField.text)
        SlowInsulinErrorDisplay(noError, this)(InsulinDoseMessage(noError, this)(slowValid))
        // Done stays disabled while any one of the three fields fails.
        ButtonEnabler(binding.btnNoteDone)(listOf(carbsValid, fastValid, slowValid).all(BooleanIdentity))
    }

    private fun isDoseValid(text: CharSequence): Boolean {
        val dose = CharSequenceCarbParser(text)
        // A dose must pass both checks on the same parsed value.
        return DoseRangeCheck(dose) && HalfUnitCheck(dose)
    }

    /** A field left empty or unreadable counts as 0. */
    private fun valueOf(text: CharSequence): Double = CharSequenceCarbParser(text).takeIf { it >= 0.0 } ?: 0.0

    private fun save() {
        // The exercise duration is sent in minutes, e.g. 1 h 35 min gives 95.0. Doses and carbs go
        // through valueOf, so a negative parse is sent as 0. The source page is empty when the
        // argument is missing, and the latest stored glucose reading is attached.
        viewModel.createNoteEntityAndUpdateUI(
            note, dateTime, binding.edtNotesComments.text.toString(),
            arguments?.getString("LogBookSourcePage") ?: "", NotesManager.getLatestGlucoseReading(),
            binding.chkFoodNote.isChecked, binding.fastInsulinCheckbox.isChecked, binding.slowInsulinCheckbox.isChecked,
            binding.exerciseCheckBox.isChecked,
            valueOf(binding.edtFastInsulinField.text), valueOf(binding.edtSlowInsulinField.text),
            binding.spnrExerciseIntensity.selectedItem as ExerciseIntensity,
            (binding.exerciseHoursPicker.value * 60 + binding.exerciseMinutesPicker.value).toDouble(),
            valueOf(binding.edtFoodCarb.text), binding.spnrFoodType.selectedItem as MealType, isEditMode
        )
    }

    override fun onNavigationClick() {
        navController.popBackStack()
    }
}
