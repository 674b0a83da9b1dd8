/*
 * Holds one queued upload entry as a Realm record, plus a shared id limit kept in preferences.
 * Records whose id is above that limit count as blocked, so the stored limit controls which queue
 * entries may go out.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import com.renlalio.trident.app.database.ext.RuntimeMarker
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.startup.Bootstrapper
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@Keep
@RuntimeMarker
open class UploadQueueRecordEntity(
  @PrimaryKey
  var id : Int = 1,
  var recordNumber : Long = 0,
  var recordType : String = ""
): RealmObject() {

    /**
     * Strict comparison: with limit 5, id 5 passes and id 6 is blocked; with
     * kUploadRecordsNoLimitId no Int id is ever blocked.
     */
    fun isBlocked(idLimit : Int) : Boolean {
        return this.id > idLimit
    }

    companion object {
        const val kUploadRecordsNoLimitId : Int = Int.MAX_VALUE
        const val kUploadRecordsZeroId : Int = 0

        private val preferences = Bootstrapper.serviceDirectory.storageService.preferences

        /**
         * A null read falls back to 0, so until a limit is saved every record with a positive id
         * counts as blocked.
         */
        fun getIdLimit() : Int =   preferences.read("kQueueUploadRecordIdLimit", Int::class.javaObjectType, null) ?: 0

        fun setIdLimit(idLimit: Int) {
            preferences.set("kQueueUploadRecordIdLimit", idLimit)
        }
    }
}
