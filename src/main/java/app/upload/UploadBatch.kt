/*
 * Bundles the glucose readings, notes, app, sensor and alarm events picked for one upload with the
 * UploadTokens that go with them, and hands each list back through a getter. Nothing here filters,
 * copies or checks that the lists match the tokens; whoever builds the batch keeps that pairing.
 */
package app.upload

import app.glucose2.GlucoseRecord
import com.renlalio.trident.app.entities.AlarmDetailEntity
import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.entities.SensorEventEntity

/**
 * Every field is set once at construction, and each getter returns the same list instance it was
 * given.
 */
class UploadBatch (
  private val unscheduledContinuousGlucose: List<GlucoseRecord> ,
  private val scheduledContinuousGlucose: List<GlucoseRecord> ,
  private   val currentGlucose:List<GlucoseRecord>,
  private  val notes: List<NotesEntity>,
  private  val eventsBLE: List<AppEventEntity>,
  private val alarmSettingEvents: List<AppEventEntity>,
  private  val sensorEvents: List<SensorEventEntity>,
  private  val alarmsEvents: List<AlarmDetailEntity>,
  private val errorEvents: MutableList<AppEventEntity>,
  private  val uploadSuccessToken: UploadTokens,
)  {
    fun getUnscheduledContinuousGlucose(): List<GlucoseRecord>{
        return unscheduledContinuousGlucose
    }
    fun getScheduledContinuousGlucose(): List<GlucoseRecord>{
        return scheduledContinuousGlucose
    }
    fun getCurrentGlucose(): List<GlucoseRecord> {
        return currentGlucose
    }
    fun getNotes():List<NotesEntity> {
        return notes
    }
    fun getEventsBLE(): List<AppEventEntity> {
        return eventsBLE
    }
    fun getSensorEvents(): List<SensorEventEntity> {
        return sensorEvents
    }
    fun getAlarmsEvents():List<AlarmDetailEntity> {
        return alarmsEvents
    }
    /**
     * errorEvents is held as a MutableList but returned typed as List without a copy, so changes
     * made through the caller's original reference still show here.
     */
    fun getErrorEvents():List<AppEventEntity>{
        return errorEvents
    }
    fun getUploadSuccessToken(): UploadTokens {
        return uploadSuccessToken
    }

    fun getAlarmSettingEvents(): List<AppEventEntity>{
        return alarmSettingEvents
    }
}
