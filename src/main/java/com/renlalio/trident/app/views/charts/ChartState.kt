/*
 * Pairs an optional graph model with its calendar page model.
 */
package com.renlalio.trident.app.views.charts

class ChartState(val model: GraphModel?, val pageModel: CalendarModel)
