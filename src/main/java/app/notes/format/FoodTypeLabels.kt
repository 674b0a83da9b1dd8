/*
 * Maps each MealType to a string resource and turns it into text through the given Context. The
 * `when` is an exhaustive expression, so a new MealType will not compile until it is mapped here.
 */
package app.notes.format

import android.content.Context
import app.insulin.model.MealType
import com.freestylelibre3.app.de.R

object FoodTypeLabels {
    fun getFoodTypeStringRes(foodType: MealType): Int {
        return when (foodType) {
            MealType.NONE -> R.string.meal
            MealType.BREAKFAST -> R.string.breakfast
            MealType.LUNCH -> R.string.lunch
            MealType.DINNER -> R.string.dinner
            MealType.SNACK -> R.string.snack
        }
    }

    fun getFoodTypeLabel(context: Context, foodType: MealType): String {
        return context.getString(getFoodTypeStringRes(foodType))
    }
}
