/*
 * Immutable record of a time change at chart x, with break and display flags.
 */
package com.renlalio.trident.app.views.charts

import org.joda.time.DateTime

data class GraphTimeChangeModel(
    val from: DateTime,
    val to: DateTime,
    val x: Long,

    val isBreakRequired: Boolean,

    val isDisplayRequired: Boolean
)
