/*
 * Lets the user pick a glucose unit during a tour, confirms it in a dialog, stores it, and then
 * moves on as the view model's events direct. The view model comes from the bootstrapper's
 * factory, and its live event stream drives the progress bar, the step to the carbohydrates tour
 * and the final jump to home or sensor activation. The Next button is enabled only while a radio
 * button is checked. The binding is assigned in onCreateView, and every later callback reads it,
 * so they must run after the view exists.
 */
package com.renlalio.trident.app.ui.tutorials.units.view

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.tutorials.units.viewModel.UnitOfMeasureTourViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.util.navigateToDirections
import com.renlalio.trident.app.util.setOnDebouncedClickListener
import com.renlalio.trident.app.util.ViewUtils
import com.freestylelibre3.app.de.R
import app.ui.binding.SelectUnitOfMeasurementTourBinding
import app.glucose3.GlucoseSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.norrenix.StartUpManager
import app.units.GlucoseUnit

class SelectUnitOfMeasurementTourFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: SelectUnitOfMeasurementTourBinding

    /**
     * Scoped to this fragment and built with the bootstrapper's factory, so it survives
     * configuration changes but not removal of the fragment.
     */
    private val unitOfMeasureTourViewModel: UnitOfMeasureTourViewModel by viewModels {
        Bootstrapper.unitOfMeasureTourViewModelFactory
    }
    private val viewModel: UnitOfMeasureTourViewModel
        get() = unitOfMeasureTourViewModel

    /**
     * Kept as a field so the same observer instance is registered each time the view is created.
     */
    private val selectUnitOfMeasureTourEventObserver =
        Observer<UnitOfMeasureTourViewModel.SelectUnitOfMeasureTourEvent> { event ->
            handleUiEvent(event)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tied to this fragment's lifecycle; the back button finishes the whole activity instead
        // of popping the back stack.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // Handle the back button event
            activity?.finish() // Finish the current activity
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        SelectUnitOfMeasurementTourBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.linearProgress.visibility = View.GONE

        // The initial value is loaded before the views are set up, and the observer is registered
        // before navigateToUnitOfMeasurementSelect runs. This way the view is already observing
        // when that call emits.
        viewModel.loadUserUomInitialValue()
        setupViews()

        viewModel.selectUnitOfMeasureTourLiveEvent.observe(viewLifecycleOwner, selectUnitOfMeasureTourEventObserver)
        viewModel.navigateToUnitOfMeasurementSelect()
    }

    private fun setupViews() {
        binding.toolbar.toolbarLayout.setPageTitle(getString(R.string.unitOfMeasurementTitle))
        (binding.toolbar.pageTitle.layoutParams as ConstraintLayout.LayoutParams).marginStart =
            (16 * resources.displayMetrics.density).toInt()
        // Changing the layout params in place does not trigger a layout pass by itself.
        binding.toolbar.pageTitle.requestLayout()

        // Nothing is saved until the user confirms with OK in the dialog.
        binding.btnUnitMeasurementNext.setOnDebouncedClickListener {
            val ctx = requireContext()
            ViewUtils.showDialog(ctx) {
                setMessage(buildConfirmationMessage())
                setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    saveSelectedUnit()
                }
            }
        }

        // Sets the starting enabled state before any radio change is reported.
        updateNextButtonState()

        binding.radioGroup.setOnCheckedChangeListener { group, checkedId ->
            onUnitRadioChanged(group, checkedId)
        }
    }

    private fun buildConfirmationMessage(): SpannableString {
        val basePrompt = getString(R.string.settingsUnitOfMeasureConfirmationMessage)
        // Any checked id other than mmolPerLiter gives the mg/dL label; with nothing checked the
        // button is disabled anyway.
        val selectedUnit = if (binding.radioGroup.checkedRadioButtonId == R.id.mmolPerLiter) {
            getString(R.string.mmol)
        } else {
            getString(R.string.mgdl)
        }

        val message = "$basePrompt\n$selectedUnit\n"
        val spannable = SpannableString(message)
        // With a 10-character prompt and a 5-character unit, the message is 17 characters long and
        // start is 17 - 1 - 5 = 11. That is the first character of the unit, so the bold span
        // covers the unit and its trailing newline.
        val start = spannable.length - 1 - selectedUnit.length

        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            start,
            spannable.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannable
    }

    private fun onUnitRadioChanged(group: RadioGroup, checkedId: Int) {
        updateNextButtonState()
    }

    private fun updateNextButtonState() {
        // NO_ID means no button is checked, so the button stays disabled until the user chooses.
        binding.btnUnitMeasurementNext.isEnabled =
            binding.radioGroup.checkedRadioButtonId != RadioGroup.NO_ID
    }

    private fun saveSelectedUnit() {
        // Any other checked id saves nothing, and there is no else branch.
        when (binding.radioGroup.checkedRadioButtonId) {
            R.id.mgPerDeciliter -> applyGlucoseUnit(GlucoseUnit.MG_PER_DECILITER)
            R.id.mmolPerLiter -> applyGlucoseUnit(GlucoseUnit.MMOL_PER_LITER)
        }
    }

    private fun handleUiEvent(event: UnitOfMeasureTourViewModel.SelectUnitOfMeasureTourEvent) {
        when {
            // Events are compared by equality; an event that matches no branch is ignored.
            event == UnitOfMeasureTourViewModel.SelectUnitOfMeasureTourEvent.SelectTourClosing -> {
                binding.linearProgress.visibility = View.GONE
                tridentMainViewModel.checkPatchBootstrapEvent()
                viewModel.emitSelectTour()
            }

            event == UnitOfMeasureTourViewModel.SelectUnitOfMeasureTourEvent.SelectTourEngineReset -> {
                binding.linearProgress.visibility = View.GONE
                viewModel.emitSelectTour()
            }

            event == UnitOfMeasureTourViewModel.SelectUnitOfMeasureTourEvent.SelectTourEngineResetStarted -> {
                // The progress bar stays visible until a Closing or EngineReset event hides it
                // again.
                binding.linearProgress.visibility = View.VISIBLE
            }

            event == UnitOfMeasureTourViewModel.SelectUnitOfMeasureTourEvent.SelectTourSelected -> {
                navController.navigateToDirections(UnitOfMeasureTourDirections.actionSelectUnitOfMeasurementTourFragmentToCarbohydratesTourFragment()
                )
            }

            event == UnitOfMeasureTourViewModel.SelectUnitOfMeasureTourEvent.SelectTourOpening -> {
                tridentMainViewModel.settleUiAtPostWelcome()
                // Popping up to nav_graph inclusively clears the back stack, so back cannot return
                // to the tour.
                val navOptions = NavOptions.Builder()
                    .setPopUpTo(R.id.nav_graph, true)
                    .build()

                val destinationId = StartUpManager.INSTANCE.resolveStartFragment()
                val actionTaken: Int

                // HOME_FRAGMENT goes to home with no arguments. Any other result goes to sensor
                // activation and passes the resolved id under norreNixDestination.
                val args = if (destinationId == "HOME_FRAGMENT") {
                    actionTaken = R.id.action_global_homeFragment
                    null
                } else {
                    actionTaken = R.id.action_global_sensor_activation
                    Bundle().apply {
                        putString("norreNixDestination", destinationId)
                    }
                }

                navController.navigateToAction(actionTaken,
                    args,
                    navOptions
                )
            }
        }
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    // Stores the unit on a background dispatcher and blocks until it has been saved.
    private fun applyGlucoseUnit(unit: GlucoseUnit) {
        val job = GlobalScope.launch(Dispatchers.IO) {
            // The global settings are written first and the view model is told second, one after
            // the other on the IO dispatcher.
            withContext(Dispatchers.IO) {
                GlucoseSettings.saveGlucoseUnit(unit)
                viewModel.saveSelectedGlucoseUnit(unit)
            }
        }
        // Joins the job on the calling thread, so the OK handler returns only after both saves
        // finish.
        runBlocking {
            job.join()
        }
    }
}
