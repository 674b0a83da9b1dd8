package app.mapping

/**
 * Units that may be unset.
 */
object UnitMapper {
    /**
     * The unit, or the default when it is null.
     */
    fun <T> mapUnit(unit: T?, default: T): T = unit ?: default
}
