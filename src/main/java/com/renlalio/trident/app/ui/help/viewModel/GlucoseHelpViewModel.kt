/*
 * Builds the ordered list of help pages that explain a glucose reading, each page being a
 * drawable, a title and a body text taken from string resources. Four fixed pages are created
 * along with the view model. On the first read of uiModel, three flags from LibreAccountManager
 * decide which treatment-decision pages and which vitamin C warning page are appended after them.
 * The result is the same mutable list that holds the fixed pages.
 */
package com.renlalio.trident.app.ui.help.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import model.GlucoseReadingItem
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.freestylelibre3.app.de.R

class GlucoseHelpViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds the LibreAccountManager object, whose non-actionable, symptoms-mismatch and vitamin C
     * flags choose the extra pages.
     */
    private val libreAccountManager = LibreAccountManager
    /**
     * The lazy block runs once, on first read, with no locking, so uiModel should be read from a
     * single thread. Because it is lazy, glucoseReadingList, declared below, is already set up
     * when the block runs. The block adds items to that list in place.
     */
    val uiModel: ArrayList<GlucoseReadingItem> by lazy(LazyThreadSafetyMode.NONE) {
        // treatment non actionable and no symptoms
        if (libreAccountManager.isNonActionableIconEnabled() && !libreAccountManager.isSymptomsDoNotMatchEnabled()) {
            // The list holds exactly four items at this point, so index 4 appends. With
            // non-actionable on and symptoms off, the list ends up with 5 items, or 6 if the
            // vitamin C flag is on.
            glucoseReadingList.add(4, GlucoseReadingItem(R.drawable.ic_treatment_decisions_graphic_mgd, getApplication<Application>().getString(R.string.treatmentDecisions), getApplication<Application>().getString(R.string.check_bg_tutorial_msg)))
            // vit c warning
            if (libreAccountManager.isVitaminCWarningActivationEnabled()) {
                glucoseReadingList.add(5, GlucoseReadingItem(0, "", getApplication<Application>().getString(R.string.vitaminCWarning)))
            }
        }
        // treatment symtomps and NO non actionale
        if (libreAccountManager.isSymptomsDoNotMatchEnabled() && !libreAccountManager.isNonActionableIconEnabled()) {
            // This condition and the one above exclude each other, so at most one of them runs and
            // index 4 is still the end of the list.
            glucoseReadingList.add(4, GlucoseReadingItem(R.drawable.ic_glucose_reading_step_5, getApplication<Application>().getString(R.string.treatmentDecisions), getApplication<Application>().getString(R.string.treatmentDecisionsTest)))
            // vit c warning
            if (libreAccountManager.isVitaminCWarningActivationEnabled()) {
                glucoseReadingList.add(5, GlucoseReadingItem(0, "", getApplication<Application>().getString(R.string.vitaminCWarning)))
            }
        }
        // treatment symptomps AND non actional
        if (libreAccountManager.isNonActionableIconEnabled() && libreAccountManager.isSymptomsDoNotMatchEnabled()) {
            // no vit c warning
            if(!libreAccountManager.isVitaminCWarningActivationEnabled()){
                // add treatment desc new gr
                glucoseReadingList.add(4, GlucoseReadingItem(R.drawable.ic_treatment_decisions_graphic_mgd, getApplication<Application>().getString(R.string.treatmentDecisions), getApplication<Application>().getString(R.string.check_bg_tutorial_msg)))
                // add treatment desc text only
                glucoseReadingList.add(5, GlucoseReadingItem(R.drawable.ic_glucose_reading_step_5, getApplication<Application>().getString(R.string.treatmentDecisions), getApplication<Application>().getString(R.string.treatmentDecisionsTest)))

            }
            else{
                // With both flags on and the vitamin C warning enabled, pages are added at 4, 5
                // and 6, giving 7 items in all.
                glucoseReadingList.add(4, GlucoseReadingItem(R.drawable.ic_treatment_decisions_graphic_mgd, getApplication<Application>().getString(R.string.treatmentDecisions), getApplication<Application>().getString(R.string.check_bg_tutorial_msg)))
                // add treatment desc text only
                glucoseReadingList.add(5, GlucoseReadingItem(R.drawable.ic_glucose_reading_step_5, getApplication<Application>().getString(R.string.treatmentDecisions), getApplication<Application>().getString(R.string.treatmentDecisionsTest)))
                // yes vit c warning
                glucoseReadingList.add(6, GlucoseReadingItem(0, "", getApplication<Application>().getString(R.string.vitaminCWarning)))

            }

        }
        // just the vit c warning
        if (libreAccountManager.isVitaminCWarningActivationEnabled()) {
            if(glucoseReadingList != null){
                // The size is still 4 only when neither flag added treatment pages. In every other
                // case the warning, if enabled, was already added inside its branch, and this
                // check keeps it from being added twice.
                if(glucoseReadingList.size == 4){
                    glucoseReadingList.add(4, GlucoseReadingItem(0, "", getApplication<Application>().getString(R.string.vitaminCWarning)))
                }
            }

        }
        // Returns the base list itself rather than a copy.
        glucoseReadingList
    }
    /**
     * The four base pages at indices 0 to 3. The fixed insert positions used in uiModel depend on
     * this count being exactly four.
     */
    private val glucoseReadingList =
        arrayListOf(
            GlucoseReadingItem(
                R.drawable.ic_glucose_reading_step_1,
                getApplication<Application>().getString(R.string.continuousReadingsTitle),
                getApplication<Application>().getString(R.string.continuousReadingsDetail)
            ),
            GlucoseReadingItem(
                R.drawable.my_glucose_graphic_mg,
                getApplication<Application>().getString(R.string.myGlucoseExplanationTopText),
                getApplication<Application>().getString(R.string.myGlucoseExplanationResultCallouts),
            ),
            GlucoseReadingItem(
                R.drawable.applysensor_step1,
                getApplication<Application>().getString(R.string.backgroundGlucoseColorsTitle),
                getApplication<Application>().getString(R.string.backgroundGlucoseColorsDetail)
            ),
            GlucoseReadingItem(
                R.drawable.applysensor_step1,
                getApplication<Application>().getString(R.string.trendExplanationTitle),
                getApplication<Application>().getString(R.string.trendExplanationTopText)
            )
        )




}
