package com.renlalio.trident.app.views.charts;

/**
 * Binds a view model to a presentation model.
 *
 * @param <VM> The type of the view model, a {@link ModelProvider}.
 * @param <PVM> The type of the presentation model, an {@link ObjectModelProvider}.
 */
public interface ChartBinding<VM extends ModelProvider<ChartModel>, PVM extends ObjectModelProvider> {
    public VM getViewModel();

    public PVM getPresentationModel();
}
