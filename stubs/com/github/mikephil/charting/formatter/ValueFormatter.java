/*
 * Stand-in for MPAndroidChart's ValueFormatter (the chart library is not served by Maven
 * Central): the base of value formatters, which the app only names as a parameter type.
 */
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter implements IValueFormatter {
}
