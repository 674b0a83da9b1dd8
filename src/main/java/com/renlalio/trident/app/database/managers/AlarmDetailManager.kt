/*
 * Records alarm history entries in the Realm store and queues each new entry for upload through
 * the event bus. There are three entry points: onLibre3Reading handles fixed low, low and high
 * alarms from realtime readings, onAlarmNotify handles signal loss notifications, and onAlarmReset
 * logs cleared alarms. The first two compare the incoming state against the latest stored entry,
 * which is the one with the highest id. A private builder then decides whether anything changed
 * and returns null when nothing should be saved. Each saved entry goes through
 * createAlarmDetailEntity, which takes its id from SequenceManager, and then an LVDataUploadEvent
 * carrying that id is sent.
 */
package com.renlalio.trident.app.database.managers

import android.util.Log
import com.renlalio.trident.app.database.RealmDatabaseSetup
import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.database.ext.getDefaultRealm
import com.renlalio.trident.app.entities.AlarmDetailEntity
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmNotifyEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmReset
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3RealtimeReadingEvent
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent
import com.renlalio.trident.app.upload.model.BaseEntryBuilder
import com.renlalio.trident.app.util.RealtimeReadingEventUtil
import io.realm.Sort
import java.util.Arrays
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Singleton manager, so the Realm store, the id sequence and the Bootstrapper alarm manager it
 * reads are shared by every caller.
 */
object AlarmDetailManager : BaseManager() {
    /**
     * Resolved once, when the object is first initialised, so Bootstrapper must already have its
     * event bus set up before any member here is used.
     */
    private var eventBus : EventBus = Bootstrapper.eventBus
    /**
     * Fully qualified class name, used as the log tag for both Log and Logger calls.
     */
    private val TAG = AlarmDetailManager::class.java.name

    @JvmOverloads
    fun createAlarmDetailEntity(
        lifeCount: Int, recordNumber: Long, timestampUTC: Date, alarmType: Int,
        isCleared: Boolean, isDismissed: Boolean, isInEpisode: Boolean,
        isPresented: Boolean, isUserCleared: Boolean, isUserDismissed: Boolean,
        isAutoDismissed: Boolean, repeatCount: Int,
        alarmRemoveFlag : Int = 0, alarmEpisodeFlag : Int = 0
    ): AlarmDetailEntity {
        // Each call consumes a new id from the shared sequence, even if the saved row is later
        // ignored, so ids are unique but need not be contiguous.
        val alarmDetailId: Int = SequenceManager.nextAlarmDetailId()
        // -1 is the sentinel for "no record number"; for example recordNumber -1 with next id 57
        // stores recordNumber 57, while 0 (as passed by onAlarmReset) is kept as 0.
        val recordNumberFinal: Long = if (recordNumber != -1L) recordNumber else alarmDetailId.toLong()
        val alarmDetailEntity = AlarmDetailEntity(
            id = alarmDetailId,
            lifeCount = lifeCount,
            recordNumber = recordNumberFinal,
            timestampUTC = timestampUTC,
            alarmType = alarmType,
            isCleared = isCleared,
            isUserCleared = isUserCleared,
            isDismissed = isDismissed,
            isUserDismissed = isUserDismissed,
            isAutoDismissed = isAutoDismissed,
            isPresented = isPresented,
            isInEpisode = isInEpisode,
            repeatCount = repeatCount,
            alarmRemoveFlag = alarmRemoveFlag,
            episodeFlag = alarmEpisodeFlag
        )

        // Persisted before returning, so the id handed to LVDataUploadEvent by callers already
        // refers to a stored row.
        alarmDetailEntity.createOrUpdate()
        return alarmDetailEntity
    }

    /**
     * Same result as createAlarmDetailEntity, but the id lookup and save run on the IO dispatcher
     * while the calling thread blocks until they finish.
     */
    @JvmOverloads
    fun addBlocking(
        lifeCount: Int, recordNumber: Long, timestampUTC: Date, alarmType: Int,
        isCleared: Boolean, isDismissed: Boolean, isInEpisode: Boolean,
        isPresented: Boolean, isUserCleared: Boolean,isUserDismissed: Boolean,
        isAutoDismissed: Boolean, repeatCount: Int, alarmRemoveFlag : Int = 0,
        alarmEpisodeFlag : Int = 0,
    ): AlarmDetailEntity {
        // Built without id or record number; both are filled in on the IO thread below before the
        // save.
        var alarmDetailEntity = AlarmDetailEntity(
            lifeCount = lifeCount,
            timestampUTC = timestampUTC,
            alarmType = alarmType,
            isCleared = isCleared,
            isUserCleared = isUserCleared,
            isDismissed = isDismissed,
            isUserDismissed = isUserDismissed,
            isAutoDismissed = isAutoDismissed,
            isPresented = isPresented,
            isInEpisode = isInEpisode,
            repeatCount = repeatCount,
            alarmRemoveFlag = alarmRemoveFlag,
            episodeFlag = alarmEpisodeFlag
        )

        // The coroutine reassigns the captured var, so the caller sees the entity only after the
        // join below has completed.
        val job = GlobalScope.launch(context = Dispatchers.IO) {
            alarmDetailEntity = withContext(Dispatchers.IO) {
                val alarmId = SequenceManager.nextAlarmDetailId()
                val alarmRecordNumber = if (recordNumber != -1L) recordNumber else alarmId.toLong()

                alarmDetailEntity.id = alarmId
                alarmDetailEntity.recordNumber = alarmRecordNumber

                alarmDetailEntity.createOrUpdate()
                alarmDetailEntity
            }
        }
        // Blocks the calling thread until the IO work has run; without the join the method could
        // return the entity before its id is set and saved.
        runBlocking {
            job.join()
        }
        return alarmDetailEntity
    }

    /**
     * Matches the given values against the entity's id field, and returns detached copies of every
     * match, or an empty list when none match.
     */
    fun queryByRecordNumbers(recordNumbers: List<Int>): List<AlarmDetailEntity> {
        getDefaultRealm().use { realm ->
            val q = realm.where(AlarmDetailEntity::class.java)
            // The list is converted to an array because Realm's in() takes an array of values.
            q.`in`("id", recordNumbers.toTypedArray())

            val r = q.findAll()
            // copyFromRealm detaches the results so they stay readable after use() closes the
            // Realm instance.
            return realm.copyFromRealm(r)
        }
    }

    /**
     * Loads every stored alarm detail as detached copies; the whole table is held in memory at
     * once.
     */
    fun getAll() : List<AlarmDetailEntity> {
        getDefaultRealm().use { realm ->
            val r = realm.where(AlarmDetailEntity::class.java).findAll()
            return  realm.copyFromRealm(r)
        }
    }

    /**
     * Latest means the highest id, not the newest timestamp; it returns null when the table is
     * empty.
     */
    fun getLatest(): AlarmDetailEntity? {
        getDefaultRealm().use { realm ->
            val results = realm.where(AlarmDetailEntity::class.java).findAll().sort("id", Sort.DESCENDING)
            // Only the first result is copied out, because the managed result set becomes invalid
            // once the Realm closes.
            return results.firstOrNull()?.let { realm.copyFromRealm(it) }
        }
    }

    /**
     * Builds an alarm detail entry from the alarm state map of a Libre 3 realtime reading.
     * Returns true when an entry was saved and queued for upload.
     * */
    fun onLibre3Reading(event: MSLibre3RealtimeReadingEvent): Boolean {
        // Null or empty state maps are logged and rejected before any lookup, since the fixed
        // indexes below read entries directly.
        val stateMap = event.stateMap
        if (stateMap == null) {
            Logger.error(tag = TAG, msg = "State Map from reading event is null ")
            return false
        }

        if(stateMap.isEmpty()){
            Logger.error(tag = TAG, msg = "State Map from reading event is empty")
            return false
        }

        // alarmState starts as the fixed low state and is replaced by whichever alarm wins the
        // priority chain below.
        var alarmState = stateMap[MapIndex.MAP_INDEX_FIXED_LOW_ALARM.rawValue].toInt()
        val lowAlarmState = stateMap[MapIndex.MAP_INDEX_LOW_ALARM.rawValue].toInt()
        val highAlarmState = stateMap[MapIndex.MAP_INDEX_HIGH_ALARM.rawValue].toInt()
        val signalLossState = stateMap[MapIndex.MAP_INDEX_SIGNAL_LOSS_ALARM.rawValue].toInt()
        // Masked to 0..255 so that a negative byte value such as -1 reads as 255.
        val episodeFlag = stateMap[MapIndex.MAP_INDEX_EPISODE_START_FLAG.rawValue].toInt() and 0xff
        val alarmEpisodeFlag: Int = event.alarmEpisodeFlag and 0xff

        var alarmType = AlarmType.ALARM_NONE

        // Priority is fixed low, then low, then high, so only one alarm type is recorded per
        // reading; for example, with low active and high active, the result is ALARM_LOW carrying
        // the low state.
        if (alarmState != AlarmState.ALARM_STATE_INACTIVE.rawValue) {
            alarmType = AlarmType.ALARM_FIXED_LOW
        } else {
            if (lowAlarmState != AlarmState.ALARM_STATE_INACTIVE.rawValue) {
                alarmType = AlarmType.ALARM_LOW
                alarmState = lowAlarmState
            } else {
                if (highAlarmState != AlarmState.ALARM_STATE_INACTIVE.rawValue) {
                    alarmType = AlarmType.ALARM_HIGH
                    alarmState = highAlarmState
                } else {
                    // An active signal loss state makes the reading produce no entry here; signal
                    // loss entries are written by onAlarmNotify.
                    if (signalLossState != AlarmState.ALARM_STATE_INACTIVE.rawValue) {
                        return false
                    }else {
                        alarmType = AlarmType.ALARM_NONE
                        alarmState = AlarmState.ALARM_STATE_INACTIVE.rawValue
                    }
                }
            }
        }

        // With no active alarm, an entry is written only when the alarm manager reports a state
        // change, which lets a return to inactive be recorded.
        if(alarmType == AlarmType.ALARM_NONE && Bootstrapper.alarmManager.getAlarmStateChangedFlag() == false) return false

        // Read before any new save, so the comparisons below are made against the previous entry.
        val recentAlarmDetail = getLatest()
        Log.i(TAG, "stateMap  is = ${Arrays.toString(stateMap)}")
        Log.i(TAG, "episode flag is = $alarmEpisodeFlag")
        Log.i(TAG, "Time stamp  = ${event.localTime}")
        Log.i(TAG, "New AlarmType  = ${alarmType}")

        // With no history, an entry is created only for an active state, so a NONE reading never
        // starts the table.
        if (recentAlarmDetail == null) {
            if (alarmState != AlarmState.ALARM_STATE_INACTIVE.rawValue) {
                val alarmDetail = buildNewAlarmEntity(
                    alarmState,
                    episodeFlag,
                    alarmType,
                    event
                )

                // Sending Event to Libre view
                alarmDetail?.let {
                    eventBus.sendEvent(
                        LVDataUploadEvent(
                            alarmDetail.id,
                            RealmDatabaseSetup.RealmTableName.ALARM_DETAIL
                        )
                    )
                    return true
                }
            }
        } else {
            // A change of alarm type always writes a fresh entry; for example, the last entry is
            // LOW and this reading is HIGH, so a HIGH entry is saved.
            if(recentAlarmDetail.alarmType != alarmType.rawValue) {
                // build a fresh entity
                val alarmDetail = buildNewAlarmEntity(
                    alarmState,
                    episodeFlag,
                    alarmType,
                    event
                )

                // Sending Event to Libre view
                alarmDetail?.let {
                    eventBus.sendEvent(
                        LVDataUploadEvent(
                            alarmDetail.id,
                            RealmDatabaseSetup.RealmTableName.ALARM_DETAIL
                        )
                    )
                    return true
                }
            }else if(recentAlarmDetail.alarmType == alarmType.rawValue) {
                // For the same type, the episode builder decides whether anything changed, and it
                // returns null when nothing did, which leads to the false return below.
                val alarmDetail = buildEpisodeAlarmEntity(
                    alarmState,
                    recentAlarmDetail,
                    episodeFlag,
                    alarmType,
                    event
                )

                // Sending Event to Libre view
                alarmDetail?.let {
                    eventBus.sendEvent(
                        LVDataUploadEvent(
                            alarmDetail.id,
                            RealmDatabaseSetup.RealmTableName.ALARM_DETAIL
                        )
                    )
                    return true
                }
            }
        }
        return false
    }

    /**
     * Writes one cleared entry per code in clearedAlarms and sends each one for upload.
     */
    fun onAlarmReset(event: AMAlarmReset) {
        val clearedAlarmFlags = event.clearedAlarms
        var alarmType = AlarmType.ALARM_LOW
        // Codes 1 to 4 map to low, fixed low, high and signal loss. Any other code keeps the type
        // from the previous iteration, or low on the first. For example, [3, 9] yields two HIGH
        // entries.
        for (i in clearedAlarmFlags){
            when (i) {
                1 -> {
                    alarmType = AlarmType.ALARM_LOW
                }
                2 -> {
                    alarmType = AlarmType.ALARM_FIXED_LOW
                }
                3 -> {
                    alarmType = AlarmType.ALARM_HIGH
                }
                4 -> {
                    alarmType = AlarmType.ALARM_SIGNAL_LOSS
                }
            }
            Log.i(TAG, "AlarmReset: Cleared ${alarmType}")

            if(alarmType != AlarmType.ALARM_NONE) {
                val timestamp = AppClock.getCurrentTime()
                // Positional arguments: lifeCount 0, recordNumber 0, isCleared true, and every
                // other flag false with repeatCount 0; because 0 is not the -1 sentinel, the
                // record number stays 0.
                val f = this.createAlarmDetailEntity(0, 0L,
                    timestamp, alarmType.rawValue, true, false,
                    false, false, false, false, false, 0
                )
                eventBus.sendEvent(
                    LVDataUploadEvent(
                        f.id,
                        RealmDatabaseSetup.RealmTableName.ALARM_DETAIL
                    )
                )
            }
        }

    }

    /**
     * Handles only signal loss; it returns true when an entry was saved and sent for upload, and
     * false for every other alarm or when nothing changed.
     */
    fun onAlarmNotify(event: AMAlarmNotifyEvent): Boolean {
        val alarmMgr = Bootstrapper.alarmManager
        // The state map comes from the alarm manager, not from the event, so it reflects the
        // manager's current state at the time of the call.
        val stateMap = alarmMgr.getAlarmStateMap()

        if(stateMap == null){
            Logger.error(tag = TAG, msg = "State Map from reading event is null ")
            return false
        }

        if(stateMap.isEmpty()){

            Logger.error(tag = TAG, msg = "State Map from reading event is empty")
            return false
        }

        // Episode and present flags also come from the alarm manager and are passed through to the
        // signal loss builders.
        val episodeFlag = alarmMgr.getEpisodeFlag()
        val presentFlag = alarmMgr.getAlarmPresentFlag()

        val recentAlarmDetail = getLatest()

        val alarmId = event.alarmId
        val notifyType = event.notifyType

        var alarmType = AlarmType.ALARM_NONE
        var alarmState = AlarmState.ALARM_STATE_INACTIVE.rawValue

        // An active signal loss entry in the map sets both the type and the state that the
        // builders inspect.
        val signalLossState = stateMap[MapIndex.MAP_INDEX_SIGNAL_LOSS_ALARM.rawValue].toInt()
        if(signalLossState != AlarmState.ALARM_STATE_INACTIVE.rawValue){
            alarmType = AlarmType.ALARM_SIGNAL_LOSS
            alarmState = signalLossState
        }

        val e = AlarmType.fromId(alarmId)
        Log.i(TAG, "Alarm ID is = ${e}")
        Log.i(TAG, "Current Reading  is = ${event.currentReading}")
        Log.i(TAG, "stateMap  is = ${Arrays.toString(stateMap)}")
        Log.i(TAG, "episode flag is = $episodeFlag")
        Log.i(TAG, "Time stamp  = ${event.notifyDate}")

        // Alarm id 4 also selects signal loss, even when the map entry is inactive; in that case
        // alarmState stays inactive.
        if(alarmId == 4){
            alarmType = AlarmType.ALARM_SIGNAL_LOSS

        }

        // Any other alarm type is ignored here; those types are recorded from realtime readings
        // instead.
        if(alarmType != AlarmType.ALARM_SIGNAL_LOSS ) return false 

        if(alarmType == AlarmType.ALARM_SIGNAL_LOSS) {
            // The first entry ever is built without comparison. Otherwise, the update builder
            // compares against the latest entry of any type and may return null.
            if (recentAlarmDetail == null) {
                val alarmDetail = buildSignalLossEntity(
                    alarmState,
                    episodeFlag,
                    alarmType,
                    event,
                    notifyType,
                    presentFlag
                )

                alarmDetail?.let {
                    eventBus.sendEvent(
                        LVDataUploadEvent(
                            alarmDetail.id,
                            RealmDatabaseSetup.RealmTableName.ALARM_DETAIL
                        )
                    )
                    return true
                }
            } else {
                val alarmDetail = buildSignalLossUpdateEntity(
                    alarmState,
                    recentAlarmDetail,
                    episodeFlag,
                    alarmType,
                    event,
                    notifyType,
                    presentFlag
                )
                alarmDetail?.let {
                    eventBus.sendEvent(
                        LVDataUploadEvent(
                            alarmDetail.id,
                            RealmDatabaseSetup.RealmTableName.ALARM_DETAIL
                        )
                    )
                    return true
                }
            }
        }
        return false
    }

    /*** ------------ Helper method  -- Alarm Detail ------------   ***/
    private fun buildNewAlarmEntity(
        alarmState: Int, episodeFlag: Int,
        newAlarmType: AlarmType, readingEvent: MSLibre3RealtimeReadingEvent
    ): AlarmDetailEntity  {
        var newIsDismissed = false
        var newIsAutoDismissed = false

        // Episode, present and cleared flags are taken from the event's bit flags for this alarm
        // type through RealtimeReadingEventUtil.
        val newIsInEpisode = RealtimeReadingEventUtil.isAlarmEnabled(newAlarmType,readingEvent.alarmEpisodeFlag)
        val newIsPresented = RealtimeReadingEventUtil.isAlarmActive(newAlarmType,readingEvent.alarmPresentFlag)
        val newIsCleared = RealtimeReadingEventUtil.isAlarmEnabledOrNone(newAlarmType,readingEvent.alarmRemoveFlag)

        // The remaining flags come from the single alarm state value, so at most one of user
        // cleared, dismissed or auto dismissed is set.
        val newIsUserCleared = alarmState == AlarmState.ALARM_STATE_USER_CLEARED.rawValue

        // Dismissed or snoozed counts as dismissed for every type except signal loss.
        if(newAlarmType != AlarmType.ALARM_SIGNAL_LOSS){
            if( alarmState == AlarmState.ALARM_STATE_DISMISSED.rawValue
                || alarmState == AlarmState.ALARM_STATE_SNOOZED.rawValue){
                newIsDismissed = true
            }
        }

        if(alarmState == AlarmState.ALARM_STATE_AUTO_DISMISSED.rawValue){
            newIsAutoDismissed = true
        }

        Log.i(TAG, "${newAlarmType.name} isCleared = $newIsCleared" +
                " \n isInEpisode = $newIsInEpisode " +
                " \n isPresented = $newIsPresented" +
                " \n isDismissed = $newIsDismissed " +
                " \n isUserCleared = $newIsUserCleared " +
                " \n isAutoDismissed = $newIsAutoDismissed")

        // The record number is derived from the sensor's life count and serial number, not from
        // the sequence id.
        val rn = BaseEntryBuilder.generateRecordNumber(
            readingEvent.lifeCount, readingEvent.serialNumber
        )

        // Always saves; isUserDismissed is false and repeatCount is 0, and the raw remove and
        // episode flags from the event are stored unmasked.
        return this.createAlarmDetailEntity(
            readingEvent.lifeCount, rn, readingEvent.localTime,
            newAlarmType.rawValue, newIsCleared, newIsDismissed,
            newIsInEpisode, newIsPresented, newIsUserCleared,
            false, newIsAutoDismissed, 0, readingEvent.alarmRemoveFlag,
            readingEvent.alarmEpisodeFlag
        )
    }

    /*** ------------ Helper method  -- Alarm Detail Episode ------------   ***/
    private fun buildEpisodeAlarmEntity(
        alarmState: Int, lastAlarmDetail: AlarmDetailEntity,
        episodeFlag: Int, newAlarmType: AlarmType,readingEvent: MSLibre3RealtimeReadingEvent
    ): AlarmDetailEntity?  {
        // Computes the same flags as buildNewAlarmEntity, then saves only when the transition from
        // the last entry qualifies, and otherwise returns null.
        var newIsUserCleared = false
        var newIsDismissed = false
        var newIsAutoDismissed = false

        // Only the last entry's episode and present flags take part in the decision below.
        val lastIsInEpisode = lastAlarmDetail.isInEpisode
        val lastIsPresented = lastAlarmDetail.isPresented

        // Flags from the event bits for this type, as in buildNewAlarmEntity.
        val newIsInEpisode = RealtimeReadingEventUtil.isAlarmEnabled(newAlarmType,readingEvent.alarmEpisodeFlag)
        val newIsPresented = RealtimeReadingEventUtil.isAlarmActive(newAlarmType,readingEvent.alarmPresentFlag)
        val newIsCleared = RealtimeReadingEventUtil.isAlarmEnabledOrNone(newAlarmType,readingEvent.alarmRemoveFlag)

        if(alarmState == AlarmState.ALARM_STATE_USER_CLEARED.rawValue){
            newIsUserCleared = true
        }

        if(newAlarmType != AlarmType.ALARM_SIGNAL_LOSS){
            if( alarmState == AlarmState.ALARM_STATE_DISMISSED.rawValue
                || alarmState == AlarmState.ALARM_STATE_SNOOZED.rawValue){
                newIsDismissed = true
            }
        }

        if(alarmState == AlarmState.ALARM_STATE_AUTO_DISMISSED.rawValue){
            newIsAutoDismissed = true
        }

        Log.i(TAG, "lastIsInEpisode ::>${lastIsInEpisode}")
        Log.i(TAG, "lastIsPresented ::>${lastIsPresented}")
        Log.i(TAG, "newIsPresented ::>${newIsPresented}")
        Log.i(TAG, "newIsInEpisode ::>${newIsInEpisode}")
        Log.i(TAG, "newIsUserCleared ::>${newIsUserCleared}")
        Log.i(TAG, "newIsDismissed ::>${newIsDismissed}")
        Log.i(TAG, "New AlarmType ::>${newAlarmType.name}")

        /** Determine based on the state there is alarm episode exist or not
         * and flag ready to save or not
         *
         */
        var stateChanged = true
        // Save rule: if the last entry was in an episode and presented, save when the new state is
        // dismissed, user cleared or cleared, or is presented and in episode. In every other case,
        // save only when presented and in episode. For example, the last entry is in an episode
        // but not presented, and the new one is presented but outside the episode, so nothing is
        // saved.
        if(lastIsInEpisode){
            if(lastIsPresented){
                if(newIsDismissed || newIsUserCleared || newIsCleared){
                    //Do Nothing
                } else if (newIsPresented && newIsInEpisode) {
                    // Do Nothing
                }else{
                    stateChanged = false
                }
            }else{
                if(newIsPresented && newIsInEpisode) {
                    // Do Nothing
                }else{
                    stateChanged = false
                }
            }
        }else{
             if(newIsPresented && newIsInEpisode) {
                // Do Nothing
             }else{
                 stateChanged = false
             }
        }
        Log.i(TAG, "stateChanged ::>${stateChanged}")

        // The auto dismissed flag is stored but does not affect whether a save happens.
        if(stateChanged) {
            Log.i(TAG, "${newAlarmType.name} isCleared = $newIsCleared" +
                    " \n isInEpisode = $newIsInEpisode" +
                    " \n isPresented = $newIsPresented" +
                    " \n isDismissed = $newIsDismissed" +
                    " \n isUserCleared = $newIsUserCleared" +
                    " \n isAutoDismissed = $newIsAutoDismissed"
            )

            val rn = BaseEntryBuilder.generateRecordNumber(
                readingEvent.lifeCount, readingEvent.serialNumber
            )

            return this.createAlarmDetailEntity(
                readingEvent.lifeCount, rn, readingEvent.localTime,
                newAlarmType.rawValue, newIsCleared, newIsDismissed,
                newIsInEpisode, newIsPresented, newIsUserCleared,
                false, newIsAutoDismissed, 0, readingEvent.alarmRemoveFlag,
                readingEvent.alarmEpisodeFlag
            )
        }
        // Null tells onLibre3Reading that nothing was saved, so no upload event is sent.
        return null
    }

    /**
     * Builds the first signal loss entry from notification data, and returns null when the reading
     * value maps to no alarm index.
     */
    private fun buildSignalLossEntity(
        alarmState: Int, episodeFlag: Int,
        alarmType: AlarmType, readingEvent: AMAlarmNotifyEvent,
        notifyType: Int, presentFlag: Int
    ): AlarmDetailEntity?  {
        var newIsUserCleared = false
        var isUserDismissed = false
        var newIsAutoDismissed = false

        // Episode and present flags come from the alarm manager's values passed in by
        // onAlarmNotify, not from event bits.
        val newIsInEpisode = RealtimeReadingEventUtil.isAlarmEnabled(alarmType,episodeFlag)
        var newIsPresented = RealtimeReadingEventUtil.isAlarmActive(alarmType,presentFlag)

        // The caller passes only signal loss, so this dismissed branch leaves isUserDismissed
        // false.
        if(alarmType != AlarmType.ALARM_SIGNAL_LOSS){
            if( alarmState == AlarmState.ALARM_STATE_DISMISSED.rawValue
                || alarmState == AlarmState.ALARM_STATE_SNOOZED.rawValue){
                isUserDismissed = true
            }
        }

        if(alarmState == AlarmState.ALARM_STATE_USER_CLEARED.rawValue){
            newIsUserCleared = true
        }

        if(alarmState == AlarmState.ALARM_STATE_AUTO_DISMISSED.rawValue){
            newIsAutoDismissed = true
        }

        // A presented state forces the present flag on, even if the present bits did not set it.
        if(alarmState == AlarmState.ALARM_STATE_PRESENTED.rawValue){
            newIsPresented = true
        }

        Log.i(TAG, "Signal Loss Alarm  : " +
                " isCleared = ${false} " +
                " \n isInEpisode = $newIsInEpisode " +
                " \n isPresented = $newIsPresented " +
                " \n isUserCleared = $newIsUserCleared " +
                " \n isUserDismissed = ${false} " +
                " \n isAutoDismissed = $newIsAutoDismissed")

        val lifeCount : Int = readingEvent.lifeCount
        val glucoseEntity =  GlucoseDataManager.latestReading
        // The serial number falls back to "0" when there is no latest glucose reading or its
        // sensor has no UID.
        val serialNumber : String = if(glucoseEntity != null)  glucoseEntity.sensor?.sensorUID ?: "0"  else "0"
        // Notifications whose reading is not one of the mapped values produce no entry.
        val alarmIndex = readingToAlarmIndex(readingEvent.currentReading)
        if(alarmIndex == 0) return null
        val rn = BaseEntryBuilder.generateRecordNumber(lifeCount, serialNumber)

        // The alarm index is stored in repeatCount, and the remove flag is stored as 0.
        return this.createAlarmDetailEntity(
            lifeCount, rn, readingEvent.notifyDate,
            alarmType.rawValue, false, isUserDismissed,
            newIsInEpisode, newIsPresented, newIsUserCleared,
            false, newIsAutoDismissed, alarmIndex, 0, episodeFlag
        )
    }


    /**
     * Compares the new signal loss state with the latest entry, which may be of any alarm type,
     * and saves a new entry only when something differs.
     */
    private fun buildSignalLossUpdateEntity(
        alarmState: Int, lastAlarmDetail: AlarmDetailEntity,
        episodeFlag: Int, alarmType: AlarmType,
        readingEvent: AMAlarmNotifyEvent, notifyType: Int,
        presentFlag: Int
    ): AlarmDetailEntity?  {
        val lastIsCleared : Boolean = lastAlarmDetail.isCleared
        val lastIsInEpisode : Boolean = lastAlarmDetail.isInEpisode
        val lastIsPresented : Boolean = lastAlarmDetail.isPresented
        val lastIsUserCleared : Boolean = lastAlarmDetail.isUserCleared
        val lastIsAutoDismissed : Boolean = lastAlarmDetail.isAutoDismissed
        val lastIsUserDismissed : Boolean = lastAlarmDetail.isUserDismissed
        val lastRepeatCount : Int = lastAlarmDetail.repeatCount

        // The repeat count is the alarm index for this reading; for example, 30.0 gives 3, and
        // that is compared with the last entry's repeatCount.
        val newRepeatCount : Int = readingToAlarmIndex(readingEvent.currentReading)
        var isUserDismissed = false
        var newIsAutoDismissed = false

        val newIsInEpisode = RealtimeReadingEventUtil.isAlarmEnabled(AlarmType.ALARM_SIGNAL_LOSS,episodeFlag)
        // The cleared flag is computed from the inactive state value rather than from a remove
        // flag in the event.
        val newIsCleared = RealtimeReadingEventUtil.isAlarmEnabledOrNone(AlarmType.ALARM_SIGNAL_LOSS,AlarmState.ALARM_STATE_INACTIVE.rawValue)
        var newIsPresented = false

        if(alarmType != AlarmType.ALARM_SIGNAL_LOSS){
            if( alarmState == AlarmState.ALARM_STATE_DISMISSED.rawValue
                || alarmState == AlarmState.ALARM_STATE_SNOOZED.rawValue){
                isUserDismissed = true
            }
        }

        if(alarmState == AlarmState.ALARM_STATE_AUTO_DISMISSED.rawValue){
            newIsAutoDismissed = true
        }

        if(alarmState == AlarmState.ALARM_STATE_PRESENTED.rawValue){
            newIsPresented = true
        }

        // A save happens when any compared flag or the repeat count differs, or when the last
        // entry was user cleared or user dismissed. For example, the last repeatCount is 2
        // (reading 25.0), the new reading is 30.0, the index is 3, and a new entry is saved.
        val isChanged = !(
                newIsCleared == lastIsCleared &&
                newIsInEpisode == lastIsInEpisode &&
                (newIsPresented == lastIsPresented) &&
                !lastIsUserCleared &&
                newIsAutoDismissed == lastIsAutoDismissed &&
                !lastIsUserDismissed &&
                newRepeatCount == lastRepeatCount
                )

        if(isChanged) {
            Log.i(
                TAG, "Signal Loss Alarms : " +
                        " isCleared = ${newIsCleared} " +
                        " \n isInEpisode = $newIsInEpisode " +
                        " \n isPresented = $newIsPresented " +
                        " \n isUserCleared = ${false} " +
                        " \n isAutoDismissed = $newIsAutoDismissed " +
                        " \n isUserDismissed = ${false}"
            )

            val glucoseEntity =  GlucoseDataManager.latestReading
            // The life count prefers the latest glucose reading and falls back to the
            // notification's own value.
            val lifeCount : Int = if(glucoseEntity != null)  glucoseEntity.lifeCount else readingEvent.lifeCount
            val serialNumber : String = if(glucoseEntity != null)  (glucoseEntity.sensor?.sensorUID) ?: "0"  else "0"
            val alarmIndex = readingToAlarmIndex(readingEvent.currentReading)
            if(alarmIndex == 0) return null

            // The absolute value is taken here, so a negative generated number is stored as
            // positive; the first entry path stores it as generated.
            val rn = Math.abs(BaseEntryBuilder.generateRecordNumber(lifeCount, serialNumber) )

            // isUserCleared is always saved as false here, and the remove flag is 0.
            return this.createAlarmDetailEntity(
                lifeCount, rn, readingEvent.notifyDate,
                alarmType.rawValue, newIsCleared, isUserDismissed,
                newIsInEpisode, newIsPresented, false,
                false, newIsAutoDismissed, alarmIndex, 0, episodeFlag
            )
        }
        return  null
    }


    // Maps a signal loss notification reading value to its alarm index; 0 when none matches
    private fun readingToAlarmIndex(readingValue: Double): Int {
        // Uses exact Double equality, so only 20.0, 25.0, 30.0, 35.0, 40.0 and 45.0 map, to 1
        // through 6. For example, 35.0 gives 4, while 22.5 or 35.0001 gives 0.
        var alarmIndex = 0
        if (readingValue == 20.0) {
            alarmIndex = 1
        } else if (readingValue == 25.0) {
            alarmIndex = 2
        } else if (readingValue == 30.0) {
            alarmIndex = 3
        } else if (readingValue == 35.0) {
            alarmIndex = 4
        } else if (readingValue == 40.0) {
            alarmIndex = 5
        } else alarmIndex =  if (readingValue == 45.0) 6 else 0
        return alarmIndex
    }
}
