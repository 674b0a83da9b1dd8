package com.renlalio.trident.app.views.charts;

/**
 * Generic supplier whose getModel returns one model of a ChartModel subtype.
 */
public interface ModelProvider<M extends ChartModel> {
    M getModel();
}
