/*
 * Realm-stored record of one alarm event keyed by id, holding its life count, record number and
 * type, plus flags for whether it was presented, cleared or dismissed, and by the user or
 * automatically.
 */
package com.renlalio.trident.app.entities

import com.renlalio.trident.app.database.ext.RuntimeMarker
import com.renlalio.trident.app.database.managers.AlarmType
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.time.ZonedDateTime
import java.util.Date

@RuntimeMarker
open class AlarmDetailEntity(
    @PrimaryKey
    var id: Int = 1,
    var lifeCount: Int = 0,
    var recordNumber: Long = 0L,

    var timestampUTC: Date = Date(ZonedDateTime.now().toInstant().toEpochMilli()),

    var alarmType: Int = AlarmType.ALARM_LOW.rawValue,
    var isCleared: Boolean = false,
    var isDismissed: Boolean = false,
    var isInEpisode: Boolean = false,
    var isPresented: Boolean = false,
    var isUserCleared: Boolean = false,
    var isUserDismissed: Boolean = false,
    var isAutoDismissed: Boolean = false,
    var repeatCount: Int = 0,
    var alarmRemoveFlag: Int = 0,
    var episodeFlag: Int = 0
) : RealmObject()
