/*
 * Adapter over ExerciseIntensity values that labels each item with the fragment's string for its
 * stringResId.
 */
package com.renlalio.trident.app.ui.logbook.view

import android.content.Context
import com.renlalio.trident.app.ui.widgets.EnumAdapter
import app.insulin.model.ExerciseIntensity

class ExerciseTypeAdapter(
    private val fragment: NotesEntryFragment,
    context: Context?,
    enumClass: Class<ExerciseIntensity>,
) : EnumAdapter<ExerciseIntensity>(context!!, enumClass) {
    override fun label(item: ExerciseIntensity): String = fragment.getString(item.stringResId)
}
