/*
 * Packs a fixed-low glucose alert into a Parcel and rebuilds it from one. The alert holds a
 * notification type, sensor id, life count, body text, trend, two range codes, a category and an
 * actionable value. Both enums travel by constant name and the other fields as strings or ints, in
 * one order that writeToParcel and createFromParcel share.
 */
package com.renlalio.trident.app.services.notificationEvents

import android.os.Parcel
import android.os.Parcelable
import banner.RangeStatus

data class NMFixedLowGlucoseEvent(
    var notifyType: NMNotificationType,
    var sensorId: String,
    val lifeCount: Int,
    var body: String,
    val trend: Int,
    val resultRange: Int,
    val userResultRange: Int = RangeStatus.InRange.rawValue,
    var category: NMCategoryType = NMCategoryType.FixedLow,
    val actionable: Int
) : Parcelable {

    companion object {
        const val FixedLowGlucoseEvent_Receiver_ID = "NMFixedLowGlucoseEventID"

        @JvmField
        val CREATOR: Parcelable.Creator<NMFixedLowGlucoseEvent> = NMFixedLowGlucoseEvent.Creator()
    }

    class Creator : Parcelable.Creator<NMFixedLowGlucoseEvent> {
        override fun createFromParcel(parcel: Parcel): NMFixedLowGlucoseEvent {
            // Arguments are positional and follow the write order. The parcel stores no field
            // names, so swapping two int reads, such as resultRange and userResultRange, would
            // silently exchange their values.
            return NMFixedLowGlucoseEvent(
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

        override fun newArray(size: Int): Array<NMFixedLowGlucoseEvent?> {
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
        // userResultRange is written even when it still holds its InRange default, so the reader
        // gets all nine values in order.
        out.writeInt(userResultRange)
        out.writeString(category.name)
        out.writeInt(actionable)
    }
}
