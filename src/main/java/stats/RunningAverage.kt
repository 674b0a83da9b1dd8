/*
 * Keeps a running sum and count; any Number is added as its double value, and average divides the
 * sum by the count.
 */
package stats

/**
 * The mean of the values added so far; 0 while none has been added.
 */
class RunningAverage {
    private var sum = 0.0
    private var count = 0

    fun add(value: Number) {
        sum += value.toDouble()
        count++
    }

    fun average(): Double = if (count == 0) 0.0 else sum / count
}
