package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import com.renlalio.trident.app.database.ext.RuntimeMarker
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * A sensor the app has started. Defaults on every field give Realm its no-argument constructor.
 */
@RuntimeMarker
@Keep
open class SensorEntity(
    @PrimaryKey
    var id: Long = 1,
    var deviceType: Int = 0,
    var serialNumber: String = "",
    var sensorUID: String = "",
    var productType: Int = 0,
    var localization: Int = 0,
    var generation: Int = 0,
    var hwVersion: String = "",
    var swVersion: String = "",
    var fwVersion: String = "",
    var activationDateUTC: Date = Date(),
    var blePIN: String = "",
    var warmupDuration: Int = 0,
    var wearDuration: Int = 0,
    var currentLifeCount: Int = 0,
    var lastHistoricLifCount: Int = 0,
    var status: Int = 0,
    var receiverID: Long = 0L,
    var factoryData: String? = null,
    var securityVersion: Int = 0,
    var lastEvent: Int = 0
) : RealmObject()
