/*
 * Stores one element of a note as a Realm object: a type, a subtype, a numeric value and a serving
 * size under an integer primary key.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import com.renlalio.trident.app.database.ext.RuntimeMarker
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@RuntimeMarker
@Keep
open class NoteElementEntity(
    @PrimaryKey
    var id: Int = 1,
    var noteType: Int = 0,
    var subType: Int = 0,
    var noteValue: Double = 0.0,
    var servingSize: Double = 0.0,
) : RealmObject() {
    /**
     * Lists every constructor field, so a logged instance shows its full stored state.
     */
    override fun toString(): String {
        return "NoteElementEntity(id=$id, noteType=$noteType, subType=$subType, noteValue=$noteValue, servingSize=$servingSize)"
    }
}
