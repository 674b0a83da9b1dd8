/*
 * Replaces NONE with the fallback; any other unit passes through unchanged.
 */
package ranges

import app.units.CarbUnit

/** The carb unit that an input rule is chosen for: a unit left unset (NONE) takes the fallback. */
object UnitMapper {
    fun convert(unit: CarbUnit, fallback: CarbUnit): CarbUnit = if (unit == CarbUnit.NONE) fallback else unit
}
