/*
 * Turns stored app events, glucose records, notes, alarm detail rows and sensor lifecycle events
 * into GenericEntry upload records. Each builder picks a record number, a deleted flag, two zoned
 * timestamps, an entry name from UploadDataConstants and, for most builders, a JsonObject of
 * extended properties. Record numbers come from one of two sources: RecordType.transformId over
 * the entity id and a record type, or generateRecordNumber over a sensor life count and serial
 * number. The BLE builder keeps state between calls in shared preferences, so a disconnect must be
 * processed before the connect that reports on it. Several builders return null when the input
 * maps to no uploadable entry name.
 */
package com.renlalio.trident.app.upload.model

import app.glucose2.GlucoseRecord
import app.glucose2.GlycemicAlarmStatus
import app.glucose2.SensorState2
import app.glucose3.AlarmSettings
import app.insulin.model.ExerciseIntensity
import com.renlalio.trident.app.database.managers.AlarmType
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.entities.AlarmDetailEntity
import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.entities.EventType
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.entities.SensorEventEntity
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.upload.UDOWorker.RecordType
import com.renlalio.trident.app.upload.model.UploadDataConstants
import com.renlalio.trident.app.upload.model.UploadDataConstants as UACC
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.RealtimeReadingEventUtil
import com.google.gson.JsonObject
import java.time.ZoneId

object GenericEntryBuilder : BaseEntryBuilder() {
    /**
     * Returns null when AlarmSettings.from cannot produce settings from eventParams. Otherwise it
     * copies the low and high thresholds with their enabled flags, plus the signal-loss enabled
     * flag, into the extended properties.
     */
    fun createAlarmSettingsEntry(item: AppEventEntity): GenericEntry? {
        val alarmSettings = AlarmSettings.from(item.eventParams) ?: return null
        val alarmSettingsEntry = JsonObject()
        alarmSettingsEntry.addProperty(UploadDataConstants.ALARM_SETTINGS_LOW_GLUCOSE_THRESHOLD.rawValue, alarmSettings.low.threshold)
        alarmSettingsEntry.addProperty(UploadDataConstants.ALARM_SETTINGS_IS_LOW_GLUCOSE_ENABLED.rawValue, alarmSettings.low.enabled)
        alarmSettingsEntry.addProperty(UploadDataConstants.ALARM_SETTINGS_HIGH_GLUCOSE_THRESHOLD.rawValue, alarmSettings.high.threshold)
        alarmSettingsEntry.addProperty(UploadDataConstants.ALARM_SETTINGS_IS_HIGH_GLUCOSE_ENABLED.rawValue, alarmSettings.high.enabled)
        alarmSettingsEntry.addProperty(UploadDataConstants.ALARM_SETTINGS_IS_SIGNAL_LOSS_ALARM_ENABLED.rawValue, alarmSettings.signalLoss.enabled)

        // Tags the event id with the ALARM record type, the same type that
        // createISFGlucoseAlarmEntry uses for alarm detail rows.
        val recordNo = RecordType.transformId(item.id, RecordType.ALARM.rawValue)
        // Both timestamps hold the same instant. The first is shown in the device zone and the
        // second in the zone stored with the event. ZoneId.of throws if that stored zone string is
        // not a valid zone id.
        return GenericEntry(
            recordNo,
            false,
            java.time.Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.systemDefault()),
            java.time.Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.of(item.timeZone)),
            UploadDataConstants.GENERIC_ALARM_SETTINGS.rawValue,
            alarmSettingsEntry
        )
    }

    /**
     * Builds a reconnect or disconnect entry whose record number is the number of the current
     * glucose reading. That links the BLE event to a reading rather than to the event id. If
     * AppCore.currentReading is null, the number is built from life count -1 and an empty serial.
     */
    fun createBLEConnectionEntry(item: AppEventEntity): GenericEntry?{
        val aboutTheLinkedDisconnectedRecord = JsonObject()
        var linkedRecordNo = generateRecordNumber(-1, "")
        val reading = AppCore.currentReading
        if (reading != null){
            linkedRecordNo = generateRecordNumber(reading.lifeCount, reading.sensorSerialNumber)
        }

        // These preferences carry state from a disconnect entry to the next reconnect entry. They
        // are the only state this builder shares across calls.
        val appSharedPrefs = AppUtils.AppPreferences().sharedPrefs
        val entryName = when(item.getAppEventType()){
            EventType.BleConnect -> {
                // Both keys default to 0 when no disconnect has been recorded yet.
                val bleDisconnectTimestampSeconds = appSharedPrefs.getLong("BLE_DISCONNECT_TIME", 0L)
                val linkedDisconnectedRecord = appSharedPrefs.getLong("LINKED_BLE_DISCONNECTED_RECORD_NUMBER", 0L)
                val currentTimeSeconds = AppClock.currentTimeSeconds()
                // Elapsed seconds since the stored disconnect, measured against the clock now, not
                // against the event timestamp. For example, a disconnect stored at 1000 and a
                // reconnect processed at 1090 give 90. The result is written under
                // BLUETOOTH_DISCONNECT_TIME, so that key holds a duration, not a point in time.
                val bleReconnectTimeSecond = currentTimeSeconds - bleDisconnectTimestampSeconds

                aboutTheLinkedDisconnectedRecord.addProperty(
                    UploadDataConstants.BLUETOOTH_DISCONNECT_TIME.rawValue,
                    bleReconnectTimeSecond
                )
                // Links the reconnect to the reading number that was saved when the disconnect was
                // processed.
                aboutTheLinkedDisconnectedRecord.addProperty(
                    UploadDataConstants.LINKED_BLE_DISCONNECT_RECORD_NUMBER.rawValue,
                    linkedDisconnectedRecord
                )
                UploadDataConstants.GENERIC_BLE_RECONNECT.rawValue
            }
            // Saves the current clock seconds and the current reading number for the next
            // BleConnect. apply() commits the write asynchronously, and this branch adds no
            // disconnect-specific properties.
            EventType.BleDisconnect -> {
                appSharedPrefs.edit()
                    .putLong("BLE_DISCONNECT_TIME", AppClock.currentTimeSeconds())
                    .putLong("LINKED_BLE_DISCONNECTED_RECORD_NUMBER", linkedRecordNo)
                    .apply()
                UploadDataConstants.GENERIC_BLE_DISCONNECT.rawValue
            }else -> {
            // Any other event type yields no entry name, and no preferences are read or written
            // for it.
            null
            }
        }

        val glucoseReading = GlucoseDataManager.getLatestReading()
        // RSSI from the latest stored reading, or 0 when there is none. It is added before the
        // null check below, so it is also computed for events that produce no entry.
        aboutTheLinkedDisconnectedRecord.addProperty(
            UploadDataConstants.BLUETOOTH_RSSI.rawValue, glucoseReading?.rssi ?: 0
        )

        if(entryName == null){
            return null
        }

        // Uses linkedRecordNo, the current reading's number, instead of a number derived from the
        // event id.
        return GenericEntry(
            linkedRecordNo,
            false,
            java.time.Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.systemDefault()),
            java.time.Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.of(item.timeZone)),
            entryName,
            aboutTheLinkedDisconnectedRecord
        )
    }

    /**
     * Returns null when the record carries no alarm status. Otherwise the status maps to one of
     * four alarm names.
     */
    fun createOnDemandAlarm(item: GlucoseRecord): GenericEntry?{
        val glycemicAlarmStatus = item.glycemicAlarmStatus ?: return null
        // The when expression has no else branch, so it must list every GlycemicAlarmStatus
        // constant, and a new constant will not compile until it is handled here.
        val alarmName = when(glycemicAlarmStatus){
            GlycemicAlarmStatus.LOW_GLUCOSE -> {
                UploadDataConstants.GENERIC_ALARM_LOW.rawValue
            }
            GlycemicAlarmStatus.PROJECTED_LOW_GLUCOSE -> {
                UploadDataConstants.GENERIC_ALARM_PROJECTED_LOW.rawValue
            }
            GlycemicAlarmStatus.PROJECTED_HIGH_GLUCOSE -> {
                UploadDataConstants.GENERIC_ALARM_PROJECTED_HIGH.rawValue
            }
            GlycemicAlarmStatus.HIGH_GLUCOSE -> {
                UploadDataConstants.GENERIC_ALARM_HIGH.rawValue
            }
            // Normal and undetermined statuses map to null, and the elvis operator after the when
            // turns that into a null return.
            GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
            GlycemicAlarmStatus.NORMAL_GLUCOSE ->{
                null
            }
        } ?: return null

         // Reuses the glucose record's own life count and serial, so the alarm entry carries that
         // reading's record number.
         val recordNumber = generateRecordNumber(item.lifeCount, item.sensorSerialNumber)
        // The timestamp order differs from the other builders. The UTC timestamp is placed in the
        // record's zone and the local timestamp in the device zone. No extended properties are
        // passed.
        return GenericEntry(
            recordNumber,
            false,
            java.time.Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.of(item.timeZone.id)),
            java.time.Instant.ofEpochMilli(item.timestampLocal.time).atZone(ZoneId.systemDefault()),
            alarmName
        )
    }

    /**
     * Builds an exercise entry with intensity, duration and, when available, the number of the
     * glucose reading the note is attached to. It never returns null.
     */
    fun createExerciseEntry(item: NotesEntity): GenericEntry{
        val exerciseEntryProps = JsonObject()

        // save Glucose record number to Exercise
        var glucoseLifecount = -1
        // The defaults -1 and null mean that no linked reading number is written unless the note
        // has a reading with a non-empty sensor serial.
        var sensorSerialNumber: String? = null
        if (item.glucoseReading != null) {
            glucoseLifecount = item.glucoseReading?.lifeCount!!
            sensorSerialNumber = item.glucoseReading?.sensor?.serialNumber
        }

        // An empty or missing serial skips the link entirely, so generateRecordNumber is only
        // called with a real serial here.
        if (sensorSerialNumber != null && sensorSerialNumber.isNotEmpty()) {
            val glucoseReadingUniqueRecordNumber =
                generateRecordNumber(glucoseLifecount, sensorSerialNumber)
            exerciseEntryProps.addProperty(
                UploadDataConstants.LINKED_GLUCOSE_RECORD_NUMBER.rawValue,
                glucoseReadingUniqueRecordNumber
            )
        }

        // Anything other than the three known intensities, including no intensity, is uploaded as
        // "Unknown".
        val exerciseIntensity = when(item.exerciseIntensity()){
            ExerciseIntensity.LOW -> "Low"
            ExerciseIntensity.MEDIUM-> "Medium"
            ExerciseIntensity.HIGH -> "High"
            else -> "Unknown"
        }
        val duration = item.exerciseDurationInMinutes
        exerciseEntryProps.addProperty(UploadDataConstants.INTENSITY.rawValue, exerciseIntensity)
        exerciseEntryProps.addProperty(UploadDataConstants.DURATION_IN_MINUTES.rawValue, duration)
        // The id is tagged with the EXERCISE record type, and isDeleted is passed through so that
        // a deleted note is sent as an entry flagged deleted.
        return GenericEntry(
            RecordType.transformId(item.id, RecordType.EXERCISE.rawValue),
            item.isDeleted,
            java.time.Instant.ofEpochMilli(item.timestampUTC).atZone(ZoneId.of(item.timeZone)),
            java.time.Instant.ofEpochMilli(item.timestampLocal).atZone(ZoneId.systemDefault()),
            UploadDataConstants.GENERIC_EXERCISE.rawValue,
            exerciseEntryProps
        )
    }

    /**
     * Follows the same glucose-link rule as createExerciseEntry: a reading number is added only
     * for a non-empty sensor serial. The comment text is added with an empty string in place of
     * null.
     */
    fun createCommentEntry(item: NotesEntity): GenericEntry {
        var glucoseLifecount = -1
        var sensorSerialNumber: String? = null
        if (item.glucoseReading != null) {
            glucoseLifecount = item.glucoseReading?.lifeCount!!
            sensorSerialNumber = item.glucoseReading?.sensor?.serialNumber
        }
        val commentNoteProps = JsonObject()
        if (sensorSerialNumber != null && sensorSerialNumber.isNotEmpty()) {
            val glucoseReadingUniqueRecordNumber =
                generateRecordNumber(glucoseLifecount!!, sensorSerialNumber)
            commentNoteProps.addProperty(
                UploadDataConstants.LINKED_GLUCOSE_RECORD_NUMBER.rawValue,
                glucoseReadingUniqueRecordNumber
            )
        }
        commentNoteProps.addProperty(UploadDataConstants.TEXT.rawValue, item.comment ?: "")
        // Notes are tagged with the SMART_TAG record type but named GENERIC_NOTE.
        return GenericEntry(
            RecordType.transformId(item.id, RecordType.SMART_TAG.rawValue),
            item.isDeleted,
            java.time.Instant.ofEpochMilli(item.timestampUTC).atZone(ZoneId.of(item.timeZone)),
            java.time.Instant.ofEpochMilli(item.timestampLocal).atZone(ZoneId.systemDefault()),
            UploadDataConstants.GENERIC_NOTE.rawValue,
            commentNoteProps
        )
    }

    /**
     * Maps each alarm detail row to one entry, and an empty list gives an empty list. Every entry
     * carries four sub-objects, one each for low, high, fixed low and signal loss. The row's own
     * alarm type gets its recorded flags, and the other three are filled by handleAlarmStates. If
     * alarmType matches none of the five handled values, all four sub-objects stay empty but are
     * still added.
     */
    fun createISFGlucoseAlarmEntry(listAlarms:List<AlarmDetailEntity>): List<GenericEntry>{
        return listAlarms.map { e ->
            val alarmEntryData = JsonObject()
            val timestampUTC = e.timestampUTC
            var alarmISFLowGlucoseAlarm = JsonObject()
            val alarmISFHighGlucoseAlarm = JsonObject()
            val alarmISFFixedLowGlucoseAlarm = JsonObject()
            val alarmISFSignalLossAlarm = JsonObject()

            // For a low alarm row, fixed low is in episode when its bit is set in episodeFlag and
            // is cleared otherwise. High and signal loss are reported as not in episode, cleared
            // and not dismissed.
            if(e.alarmType == AlarmType.ALARM_LOW.rawValue){
                // The row's own flags are written as the strings "true" or "false".
                // handleAlarmStates writes cleared, in-episode and dismissed as JSON booleans, so
                // consumers see both forms.
                alarmISFLowGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_PRESENTED.rawValue, e.isPresented.toString())
                alarmISFLowGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_CLEARED.rawValue, e.isCleared.toString())
                alarmISFLowGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_IN_EPISODE.rawValue, e.isInEpisode.toString())
                alarmISFLowGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_USER_CLEARED.rawValue, e.isUserCleared.toString())
                alarmISFLowGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_DISMISSED.rawValue, e.isDismissed.toString())

                // manage Fixed Low Glucose Alarm
                handleAlarmStates(
                    AlarmType.ALARM_FIXED_LOW,
                    alarmISFFixedLowGlucoseAlarm,
                    RealtimeReadingEventUtil.isAlarmEnabled(AlarmType.ALARM_FIXED_LOW, e.episodeFlag),
                    !RealtimeReadingEventUtil.isAlarmEnabled(AlarmType.ALARM_FIXED_LOW, e.episodeFlag),
                    false
                )
                // manage High Glucose Alarm
                handleAlarmStates(
                    AlarmType.ALARM_HIGH,
                    alarmISFHighGlucoseAlarm,
                    false,
                    true,
                    false
                )
                // manage Signal Loss Alarm
                handleAlarmStates(
                    AlarmType.ALARM_SIGNAL_LOSS,
                    alarmISFSignalLossAlarm,
                    false,
                    true,
                    false
                )
            }else if(e.alarmType == AlarmType.ALARM_FIXED_LOW.rawValue){

                // For a fixed low row, the low alarm's state comes from its bit in episodeFlag,
                // and its dismissed flag copies this row's isDismissed.
                alarmISFFixedLowGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_PRESENTED.rawValue, e.isPresented.toString())
                alarmISFFixedLowGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_CLEARED.rawValue, e.isCleared.toString())
                alarmISFFixedLowGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_IN_EPISODE.rawValue, e.isInEpisode.toString())
                alarmISFFixedLowGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_USER_CLEARED.rawValue, e.isUserCleared.toString())
                alarmISFFixedLowGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_DISMISSED.rawValue, e.isDismissed.toString())

                // manage Low Glucose Alarm
                val isLowAlarmEnabled = RealtimeReadingEventUtil.isAlarmEnabled(AlarmType.ALARM_LOW, alarmFlagSet = e.episodeFlag)

                handleAlarmStates(
                    AlarmType.ALARM_LOW,
                    alarmISFLowGlucoseAlarm,
                    isLowAlarmEnabled,
                    !isLowAlarmEnabled,
                    e.isDismissed
                )

                // manage High Glucose Alarm
                handleAlarmStates(
                    AlarmType.ALARM_HIGH,
                    alarmISFHighGlucoseAlarm,
                    false,
                    true,
                    false
                )

                // manage Signal Loss Alarm
                handleAlarmStates(
                    AlarmType.ALARM_SIGNAL_LOSS,
                    alarmISFSignalLossAlarm,
                    false,
                    true,
                    false
                )

            } else if(e.alarmType == AlarmType.ALARM_HIGH.rawValue){
                // For a high alarm row, the other three alarms are reported as not in episode,
                // cleared and not dismissed.
                alarmISFHighGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_PRESENTED.rawValue, e.isPresented.toString())
                alarmISFHighGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_CLEARED.rawValue, e.isCleared.toString())
                alarmISFHighGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_IN_EPISODE.rawValue, e.isInEpisode.toString())
                alarmISFHighGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_USER_CLEARED.rawValue, e.isUserCleared.toString())
                alarmISFHighGlucoseAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_DISMISSED.rawValue, e.isDismissed.toString())

                // manage Fixed Low Glucose Alarm
                handleAlarmStates(
                    AlarmType.ALARM_FIXED_LOW,
                    alarmISFFixedLowGlucoseAlarm,
                    false,
                    true,
                    false
                )
                // manage Low Glucose Alarm
                handleAlarmStates(
                    AlarmType.ALARM_LOW,
                    alarmISFLowGlucoseAlarm,
                    false,
                    true,
                    false
                )
                // manage Signal Loss Alarm
                handleAlarmStates(
                    AlarmType.ALARM_SIGNAL_LOSS,
                    alarmISFSignalLossAlarm,
                    false,
                    true,
                    false
                )
            }else if(e.alarmType == AlarmType.ALARM_SIGNAL_LOSS.rawValue){
                // Signal loss records auto and user dismissal instead of in-episode and dismissed.
                // This matches the signal-loss branch of handleAlarmStates.
                alarmISFSignalLossAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_PRESENTED.rawValue, e.isPresented.toString())
                alarmISFSignalLossAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_CLEARED.rawValue, e.isCleared.toString())
                alarmISFSignalLossAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_USER_CLEARED.rawValue, e.isUserCleared.toString())
                alarmISFSignalLossAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_AUTO_DISMISSED.rawValue, e.isAutoDismissed.toString())
                alarmISFSignalLossAlarm.addProperty(UACC.ALARM_ISF_STATE_IS_USER_DISMISSED.rawValue, e.isUserDismissed.toString())
                // manage Fixed Low Glucose Alarm
                handleAlarmStates(
                    AlarmType.ALARM_FIXED_LOW,
                    alarmISFFixedLowGlucoseAlarm,
                    false,
                    true,
                    false
                )
                // manage Low Glucose Alarm
                handleAlarmStates(
                    AlarmType.ALARM_LOW,
                    alarmISFLowGlucoseAlarm,
                    false,
                    true,
                    false
                )

                // manage High Glucose Alarm
                handleAlarmStates(
                    AlarmType.ALARM_HIGH,
                    alarmISFHighGlucoseAlarm,
                    false,
                    true,
                    false
                )
            }else if(e.alarmType == AlarmType.ALARM_NONE.rawValue){
                // manage Fixed Low Glucose Alarm
                handleAlarmStates(
                    AlarmType.ALARM_FIXED_LOW,
                    alarmISFFixedLowGlucoseAlarm,
                    RealtimeReadingEventUtil.isAlarmEnabled(AlarmType.ALARM_FIXED_LOW, e.episodeFlag),
                    e.isCleared,
                    e.isUserDismissed
                )

                // manage Low Glucose Alarm
                handleAlarmStates(
                    AlarmType.ALARM_LOW,
                    alarmISFLowGlucoseAlarm,
                    RealtimeReadingEventUtil.isAlarmEnabled(AlarmType.ALARM_LOW, e.episodeFlag),
                    e.isCleared,
                    e.isUserDismissed
                )

                // manage High Glucose Alarm
                handleAlarmStates(
                    AlarmType.ALARM_HIGH,
                    alarmISFHighGlucoseAlarm,
                    e.isInEpisode,
                    e.isCleared,
                    e.isUserDismissed
                )

                // manage Signal Loss Alarm
                handleAlarmStates(
                    AlarmType.ALARM_SIGNAL_LOSS,
                    alarmISFSignalLossAlarm,
                    e.isInEpisode,
                    e.isCleared,
                    e.isUserDismissed
                )
            }
            // All four sub-objects are always attached, whichever alarm the row describes.
            alarmEntryData.add(UploadDataConstants.ALARM_ISF_LOW_GLUCOSE_ALARM.rawValue, alarmISFLowGlucoseAlarm)
            alarmEntryData.add(UploadDataConstants.ALARM_ISF_HIGH_GLUCOSE_ALARM.rawValue, alarmISFHighGlucoseAlarm)
            alarmEntryData.add(UploadDataConstants.ALARM_ISF_FIXED_LOW_GLUCOSE_ALARM.rawValue, alarmISFFixedLowGlucoseAlarm)
            alarmEntryData.add(UploadDataConstants.ALARM_ISF_SIGNAL_LOSS_ALARM.rawValue, alarmISFSignalLossAlarm)

            // Both timestamps place the row's UTC time in the device zone, because no event zone
            // is read from alarm detail rows.
            GenericEntry(
                RecordType.transformId(e.id, RecordType.ALARM.rawValue),
                false,
                java.time.Instant.ofEpochMilli(timestampUTC.time).atZone(ZoneId.systemDefault()),
                java.time.Instant.ofEpochMilli(timestampUTC.time).atZone(ZoneId.systemDefault()),
                UACC.GENERIC_ALARM_ISF_GLUCOSE.rawValue,
                alarmEntryData
            )
        }
    }

    /**
     * Fills a sub-object for an alarm that is not the row's own alarm. Presented and user-cleared
     * are always the string "false", and isCleared is written as a boolean. Signal loss gets auto
     * and user dismissed as "false" and ignores isInEpisode and isDismissed. For example, an
     * ALARM_NONE row with isInEpisode true writes no in-episode flag for signal loss. Every other
     * type gets the in-episode and dismissed booleans passed in.
     */
    private fun handleAlarmStates(
        alarmType: AlarmType,
        alarmJsonObject: JsonObject,
        isInEpisode: Boolean,
        isCleared: Boolean,
        isDismissed: Boolean
    ) {
        alarmJsonObject.addProperty(UACC.ALARM_ISF_STATE_IS_PRESENTED.rawValue, "false")
        alarmJsonObject.addProperty(UACC.ALARM_ISF_STATE_IS_CLEARED.rawValue, isCleared)
        alarmJsonObject.addProperty(UACC.ALARM_ISF_STATE_IS_USER_CLEARED.rawValue, "false" )

        if(alarmType == AlarmType.ALARM_SIGNAL_LOSS){
            alarmJsonObject.addProperty(UACC.ALARM_ISF_STATE_IS_AUTO_DISMISSED.rawValue, "false")
            alarmJsonObject.addProperty(UACC.ALARM_ISF_STATE_IS_USER_DISMISSED.rawValue, "false")
        }else{
            alarmJsonObject.addProperty(UACC.ALARM_ISF_STATE_IS_IN_EPISODE.rawValue, isInEpisode)
            alarmJsonObject.addProperty(UACC.ALARM_ISF_STATE_IS_DISMISSED.rawValue, isDismissed)
        }
    }

    /**
     * Activation maps to a sensor start entry, while expiry and termination both map to a sensor
     * end entry. Any other state produces no entry.
     */
    fun createSensorEventEntry(item: SensorEventEntity): GenericEntry?{
        val name = when(item.eventType){
            SensorState2.ACTIVATED -> UploadDataConstants.GENERIC_SENSOR_START.rawValue
            SensorState2.EXPIRED, SensorState2.TERMINATED -> UploadDataConstants.GENERIC_SENSOR_END.rawValue
            else -> null
        }

        // Activation records the sensor's generation, wear duration, warmup time and product type,
        // each 0 when the event has no sensor. Expiry and termination each add a single true flag
        // that tells the two end reasons apart.
        val extendedProperties = JsonObject()
        when(item.eventType){
            SensorState2.ACTIVATED -> {
                extendedProperties.addProperty(UploadDataConstants.SENSOR_PUK_GEN.rawValue, item.sensor?.generation ?: 0)
                extendedProperties.addProperty(UploadDataConstants.SENSOR_WEAR_DURATION.rawValue, item.sensor?.wearDuration ?: 0)
                extendedProperties.addProperty(UploadDataConstants.SENSOR_WARMUP_TIME.rawValue, item.sensor?.warmupDuration ?: 0)
                extendedProperties.addProperty(UploadDataConstants.SENSOR_PRODUCT_TYPE.rawValue, item.sensor?.productType ?: 0)
            }
            SensorState2.EXPIRED -> {
                extendedProperties.addProperty(UploadDataConstants.SENSOR_EXPIRED.rawValue, true)
            }
            SensorState2.TERMINATED -> {
                extendedProperties.addProperty(UploadDataConstants.SENSOR_TERMINATED.rawValue, true)
            }
            else -> {}
        }
        // The null check comes after the properties are built. For other states only an empty
        // object has been created by this point.
        if(name == null){
            return null
        }

        // Numbers the event by the sensor life count and serial, with an empty serial when the
        // event has no sensor.
        val recordNo = generateRecordNumber(item.lifeCount, item.sensor?.serialNumber ?: "")
        // Both times are the event time, read in the device zone.
        return GenericEntry(
            recordNo,
            false,
            java.time.Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.systemDefault()),
            java.time.Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.systemDefault()),
            name,
            extendedProperties
        )
    }

    /**
     * Tags the event id with the ERROR record type and uploads only the error code. It never
     * returns null.
     */
    fun createAppErrorEntry(item: AppEventEntity): GenericEntry {
        val recordId = RecordType.transformId(item.id, RecordType.ERROR.rawValue)
        val extendedProperties = JsonObject()
        extendedProperties.addProperty(UACC.ERROR_CODE.rawValue, item.eventErrorCode)
        // As in createAlarmSettingsEntry, the first timestamp uses the device zone and the second
        // uses the zone stored with the event.
        return GenericEntry(
            recordId,
            false,
            java.time.Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.systemDefault()),
            java.time.Instant.ofEpochMilli(item.timestampUTC.time).atZone(ZoneId.of(item.timeZone)),
            UploadDataConstants.GENERIC_ERROR.rawValue,
            extendedProperties
        )
    }
}
