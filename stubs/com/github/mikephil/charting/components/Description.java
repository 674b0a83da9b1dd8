/*
 * Stand-in for MPAndroidChart's Description (the chart library is not served by Maven Central):
 * the app only clears it; this stand-in draws no description.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
