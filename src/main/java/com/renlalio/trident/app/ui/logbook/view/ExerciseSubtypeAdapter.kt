/*
 * Adapter over MealType values that labels each one with the fragment's string for its
 * FoodTypeLabels resource.
 */
package com.renlalio.trident.app.ui.logbook.view

import android.content.Context
import com.renlalio.trident.app.ui.widgets.EnumAdapter
import app.notes.format.FoodTypeLabels
import app.insulin.model.MealType

class ExerciseSubtypeAdapter(
    private val fragment: NotesEntryFragment,
    context: Context?,
    enumClass: Class<MealType>,
) : EnumAdapter<MealType>(context!!, enumClass) {
    override fun label(item: MealType): String = fragment.getString(FoodTypeLabels.getFoodTypeStringRes(item))
}
