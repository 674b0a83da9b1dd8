/*
 * Serializes a high-glucose alert to a Parcel and restores it. Its fields match the fixed-low
 * event, but its category defaults to HighGlucose. Enums are stored by name and everything else as
 * strings or ints, in one order that writeToParcel and createFromParcel must keep identical.
 */
package com.renlalio.trident.app.services.notificationEvents

import android.os.Parcel
import android.os.Parcelable
import banner.RangeStatus

data class NMHighGlucoseEvent(
    var notifyType: NMNotificationType,
    var sensorId: String,
    val lifeCount: Int,
    var body: String,
    val trend: Int,
    val resultRange: Int,
    val userResultRange: Int = RangeStatus.InRange.rawValue,
    var category: NMCategoryType = NMCategoryType.HighGlucose,
    val actionable: Int
) : Parcelable {

    companion object {
        const val HighGlucoseEvent_Receiver_ID = "NMHighGlucoseEventID"

        @JvmField
        val CREATOR: Parcelable.Creator<NMHighGlucoseEvent> = NMHighGlucoseEvent.Creator()
    }

    class Creator : Parcelable.Creator<NMHighGlucoseEvent> {
        override fun createFromParcel(parcel: Parcel): NMHighGlucoseEvent {
            // Reads the values in write order. A null string aborts at !!, and an enum name that
            // no longer exists makes valueOf throw IllegalArgumentException.
            return NMHighGlucoseEvent(
                NMNotificationType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                NMCategoryType.valueOf(parcel.readString()!!),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<NMHighGlucoseEvent?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(notifyType.name)
        out.writeString(sensorId)
        out.writeInt(lifeCount)
        out.writeString(body)
        out.writeInt(trend)
        out.writeInt(resultRange)
        out.writeInt(userResultRange)
        // The category is stored as its enum name, so renaming an NMCategoryType constant breaks
        // reading parcels written under the old name.
        out.writeString(category.name)
        out.writeInt(actionable)
    }
}
