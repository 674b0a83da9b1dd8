/*
 * Static entry points for range and bound helpers. Each method forwards its arguments unchanged to
 * RangesBase, or to ComparableRanges for Comparable ranges, and returns that result.
 */
package ranges;

/**
 * Static methods here with the same signatures as RangesBase hide the inherited ones, so calls
 * made through RangesKt go through these forwards.
 */
public final class RangesKt extends RangesBase {

    public static ClosedRange rangeTo(Comparable start, Comparable endInclusive) {
        return ComparableRanges.rangeTo(start, endInclusive);
    }

    public static int maxOf(int a, int b) {
        return RangesBase.maxOf(a, b);
    }

    public static long maxOf(long a, long b) {
        return RangesBase.maxOf(a, b);
    }

    public static int minOf(int a, int b) {
        return RangesBase.minOf(a, b);
    }

    public static long minOf(long a, long b) {
        return RangesBase.minOf(a, b);
    }

    /**
     * Arguments reach RangesBase.coerceIn in the same order: value, then minimum, then maximum.
     */
    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        return RangesBase.coerceIn(value, minimumValue, maximumValue);
    }

    public static long coerceIn(long value, long minimumValue, long maximumValue) {
        return RangesBase.coerceIn(value, minimumValue, maximumValue);
    }

    public static IntProgression downTo(int first, int last) {
        return RangesBase.downTo(first, last);
    }

    /**
     * The progression to step is taken as the first parameter, under its name as it stands.
     */
    public static IntProgression step(IntProgression $this$step, int step) {
        return RangesBase.step($this$step, step);
    }

    public static IntRange intRange(int start, int endInclusive) {
        return RangesBase.intRange(start, endInclusive);
    }
}
