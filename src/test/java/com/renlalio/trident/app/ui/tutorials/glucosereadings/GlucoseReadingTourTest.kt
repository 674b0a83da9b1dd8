/*
 * Walks the glucose reading tour in Robolectric and checks that each screen records its own stage
 * in GlucoseReadingTourManager. The press helper waits for a button to show and clicks it. It then
 * waits for both the destination and the manager's stage, since either may change after the click
 * returns. Four forward presses reach the trend arrows screen. Two presses on the navigation icon
 * then go back one screen each, and the stage has to follow them back.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings

import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.until
import com.renlalio.trident.app.util.AppNavigation
import glucosetour.GlucoseReadingTourManager
import glucosetour.GlucoseReadingTourManager.GlucoseReadingTourStage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The glucose reading tour from the main activity: each screen stores its stage, back steps to the screen before. */
@RunWith(RobolectricTestRunner::class)
class GlucoseReadingTourTest {

    /**
     * stage is nullable, so a step could expect no stage at all. Kotlin's == is equals and matches
     * null with null. The first wait's label prints the current destination's label, or "null" if
     * it has none.
     */
    private fun TridentMainActivity.press(id: Int, nav: NavController, next: Int, stage: GlucoseReadingTourStage?) {
        until("the button on ${nav.currentDestination?.label}") { findViewById<View>(id)?.isShown == true }
        findViewById<View>(id)!!.performClick()
        until("screen ${resources.getResourceEntryName(next)}") { nav.currentDestination?.id == next }
        until("its stage $stage") { GlucoseReadingTourManager.currentStage() == stage }
    }

    @Test
    fun theTourGoesScreenByScreenToTheTrendArrowsAndBackFromThem() {
        AppHost.bindServices()
        val activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        AppNavigation.navigateToTutorialAppTour(nav, "WELCOME_TUTORIAL_FRAGMENT")
        until("the welcome tutorial") { nav.currentDestination?.id == R.id.welcomeTutorialFragment }
        // Checked directly, not waited for, so the stage must already be set by the time the
        // welcome destination is current.
        assertEquals(GlucoseReadingTourStage.NavigateWelcomeTutorialFragment, GlucoseReadingTourManager.currentStage())

        // Only the first step uses btnGetStarted; the others use btnNext. Each pair fixes the
        // tour's order, for example myGlucoseTutorialFragment goes with
        // NavigateCurrentGlucoseReading.
        activity.press(R.id.btnGetStarted, nav, R.id.glucoseReadingWelcomeTutorialFragment, GlucoseReadingTourStage.NavigateContinuousGlucoseReading)
        activity.press(R.id.btnNext, nav, R.id.myGlucoseTutorialFragment, GlucoseReadingTourStage.NavigateCurrentGlucoseReading)
        activity.press(R.id.btnNext, nav, R.id.glucoseBGColorTutorialFragment, GlucoseReadingTourStage.NavigateGlucoseBGColorTutorialFragment)
        activity.press(R.id.btnNext, nav, R.id.trendArrowTutorialFragment, GlucoseReadingTourStage.NavigateGlucoseTrendArrow)
        // Back from the trend arrows returns to the background colours, the screen before.
        activity.press(R.id.navigationIconImageView, nav, R.id.glucoseBGColorTutorialFragment, GlucoseReadingTourStage.NavigateGlucoseBGColorTutorialFragment)
        // A second back step shows that the stage is restored on every back, not only on the first
        // one.
        activity.press(R.id.navigationIconImageView, nav, R.id.myGlucoseTutorialFragment, GlucoseReadingTourStage.NavigateCurrentGlucoseReading)
    }
}
