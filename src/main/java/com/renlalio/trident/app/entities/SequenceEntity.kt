package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The one row of id counters; each holds the next id to hand out for its table.
 */
@Keep
open class SequenceEntity(
    @PrimaryKey
    var id: Int = 1,
    var nextSensorId: Int = 1,
    var nextGlucoseReadingId: Int = 1,
    var nextSensorEventId: Int = 1,
    var nextNoteId: Int = 1,
    var nextNoteElementId: Int = 1,
    var nextAppConfigId: Int = 1,
    var nextAppEventId: Int = 1,
    var nextAlarmConfigId: Int = 1,
    var nextReminderId: Int = 1,
    var nextUploadQueueId: Int = 1,
    var nextAlarmDetailId: Int = 1
) : RealmObject()
