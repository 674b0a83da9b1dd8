/*
 * Exercise intensity levels, each tied to the string resource id for its display text; NONE maps
 * to the not-chosen string. $ENTRIES holds Kotlin's entries list built from values().
 */
package app.insulin.model;

import com.freestylelibre3.app.de.R;

public enum ExerciseIntensity {
    NONE(R.string.noExerciseTypeChosen),
    LOW(R.string.lowIntensity),
    MEDIUM(R.string.mediumIntensity),
    HIGH(R.string.highIntensity);

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final int stringResId;

    ExerciseIntensity(int stringResId) {
        this.stringResId = stringResId;
    }

    public final int getStringResId() {
        return this.stringResId;
    }
}
