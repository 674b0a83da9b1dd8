/*
 * Stand-in for MPAndroidChart's Legend (the chart library is not served by Maven Central): the
 * app only switches it on or off; this stand-in draws no legend.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
