/*
 * Pairs a page model with an optional band graph configuration.
 */
package com.renlalio.trident.app.views.charts

class GraphModelPair(
        val model : BandGraphConfig?,
        val pageModel : PageModel)
