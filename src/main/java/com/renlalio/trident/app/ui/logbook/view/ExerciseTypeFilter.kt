/*
 * Predicate over exercise intensities that accepts every value, filtering nothing out.
 */
package com.renlalio.trident.app.ui.logbook.view

import app.insulin.model.ExerciseIntensity

object ExerciseTypeFilter : (ExerciseIntensity) -> Boolean {
    override fun invoke(exerciseType: ExerciseIntensity): Boolean = true
}
