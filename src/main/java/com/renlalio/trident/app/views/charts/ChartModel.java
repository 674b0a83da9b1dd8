package com.renlalio.trident.app.views.charts;

/**
 * Marker interface for chart models.
 */

public interface ChartModel {
}
