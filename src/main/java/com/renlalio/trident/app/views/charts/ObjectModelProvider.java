package com.renlalio.trident.app.views.charts;

// A model provider for chart models.
public interface ObjectModelProvider extends ModelProvider<ChartModel> {
}
