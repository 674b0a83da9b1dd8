/*
 * Realm-stored alarm settings row keyed by id. Every field has a default, so Realm can build it
 * with no arguments: id 1, alarm off, zero thresholds and empty soundSetting.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import com.renlalio.trident.app.database.ext.RuntimeMarker
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@RuntimeMarker
@Keep
open class AlarmConfigEntity(
    @PrimaryKey
    var id: Int = 1,
    var alarmType: Int = 0,
    var enabled: Boolean = false,
    var threshold: Double = 0.0,
    var soundType : Int = 0,
    var soundSetting : String = "",
    var tolerance : Double = 0.0,
    var f_high : Double = 0.0,
    var overrideDND : Boolean = false
) : RealmObject()
