/*
 * Checks GlucoseUnit conversions in both directions, the null case and each unit's label, with the
 * labels read through the Robolectric application context.
 */
package app.units

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlucoseUnitTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun convertsBetweenUnitsWithTheirLabels() {
        // An exact match: 100 mg/dL divided by 18 is 5.555…, which must come back rounded to 5.6,
        // and 5.5 × 18 gives the 99.0 below.
        assertEquals(5.6, GlucoseUnit.MMOL_PER_LITER.convert(100, GlucoseUnit.MG_PER_DECILITER), 0.0)
        assertEquals(99.0, GlucoseUnit.MG_PER_DECILITER.convert(5.5, GlucoseUnit.MMOL_PER_LITER), 0.0)
        // A null value converts to 0.0 rather than throwing.
        assertEquals(0.0, GlucoseUnit.MG_PER_DECILITER.convert(null, GlucoseUnit.MMOL_PER_LITER), 0.0)
        assertEquals("mmol/L", GlucoseUnit.MMOL_PER_LITER_APPROXIMATE.getLabel(context))
        assertEquals("mg/dL", GlucoseUnit.MG_PER_DECILITER.getLabel(context))
    }
}
