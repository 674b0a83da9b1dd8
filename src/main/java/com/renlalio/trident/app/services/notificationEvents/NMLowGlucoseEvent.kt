/*
 * Carries a low-glucose alert across process or component boundaries as a Parcelable.
 * writeToParcel emits the nine fields in constructor order, and CREATOR reads them back in that
 * same order, so the two sequences must change together. Enums travel by their constant name and
 * are restored with valueOf.
 */
package com.renlalio.trident.app.services.notificationEvents

import android.os.Parcel
import android.os.Parcelable
import banner.RangeStatus

data class NMLowGlucoseEvent(
    var notifyType: NMNotificationType,
    var sensorId: String,
    val lifeCount: Int,
    var body: String,
    val trend: Int,
    val resultRange: Int,
    val userResultRange: Int = RangeStatus.InRange.rawValue,
    var category: NMCategoryType = NMCategoryType.LowGlucose,
    val actionable: Int) : Parcelable {

    companion object {
        const val LowGlucoseEvent_Receiver_ID = "NMLowGlucoseEventID"

        @JvmField
        val CREATOR: Parcelable.Creator<NMLowGlucoseEvent> = object : Parcelable.Creator<NMLowGlucoseEvent> {
            // Fields are read by position. A null string fails the !! check, and an unknown enum
            // name makes valueOf throw, so writer and reader must share the same enum constants.
            override fun createFromParcel(parcel: Parcel) = NMLowGlucoseEvent(
                    NMNotificationType.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    NMCategoryType.valueOf(parcel.readString()!!),
                    parcel.readInt())

            override fun newArray(size: Int): Array<NMLowGlucoseEvent?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The enum is stored by name rather than by its type code, so renaming a constant breaks
        // reading it back through valueOf.
        out.writeString(notifyType.name)
        out.writeString(sensorId)
        out.writeInt(lifeCount)
        out.writeString(body)
        out.writeInt(trend)
        out.writeInt(resultRange)
        out.writeInt(userResultRange)
        out.writeString(category.name)
        out.writeInt(actionable)
    }
}
