package calculator

/**
 * Counts the glucose views of the sensor usage report; the report takes one by default.
 */
interface CurrentGlucoseViewsCalculator

class GlucoseViewsCalculator : CurrentGlucoseViewsCalculator
