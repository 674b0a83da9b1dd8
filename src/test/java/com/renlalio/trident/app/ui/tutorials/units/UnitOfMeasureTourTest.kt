/*
 * Checks UnitOfMeasureTourViewModel without any screen. Saving a unit writes it straight to
 * UnitSettings, and navigateAfterTour posts the carbohydrates-tour-ready event and moves the
 * start-up stage past the unit tutorial.
 */
package com.renlalio.trident.app.ui.tutorials.units

import app.norrenix.StartUpManager
import app.units.GlucoseUnit
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.ui.tutorials.units.viewModel.UnitOfMeasureTourViewModel
import com.renlalio.trident.app.ui.tutorials.units.viewModel.UnitOfMeasureTourViewModel.CarbohydratesTourEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TridentMainApplication::class)
class UnitOfMeasureTourTest {

    @Test
    fun theChosenUnitIsStoredAndTheTourMovesOnAfterTheCarbohydrateStep() {
        val viewModel = UnitOfMeasureTourViewModel()
        // The stage is set beforehand so that the final assertNotEquals shows navigateAfterTour
        // moved it on.
        StartUpManager.INSTANCE.setStartUpStage(StartUpManager.StartUpStage.NavigateTutorialUnitOfMeasure)

        viewModel.saveSelectedGlucoseUnit(GlucoseUnit.MG_PER_DECILITER)
        assertEquals(GlucoseUnit.MG_PER_DECILITER, UnitSettings.glucoseUnit)
        // The second save must overwrite the first, so a unit that stuck from the first save fails
        // this check.
        viewModel.saveSelectedGlucoseUnit(GlucoseUnit.MMOL_PER_LITER)
        assertEquals(GlucoseUnit.MMOL_PER_LITER, UnitSettings.glucoseUnit)

        viewModel.navigateAfterTour()
        assertEquals(CarbohydratesTourEvent.CarbohydratesTourReady, viewModel.carbohydratesTourLiveEventWrapper.value)
        assertNotEquals(StartUpManager.StartUpStage.NavigateTutorialUnitOfMeasure, StartUpManager.INSTANCE.startUpStage)
    }
}
