/*
 * Carries an alarms-unavailable notification (title, body, category, id and a cancel-previous
 * flag) between Android components as a Parcelable. writeToParcel and Creator.createFromParcel
 * share one field order: three strings (title, body, category name), then two ints.
 */
package com.renlalio.trident.app.services.notificationEvents

import android.os.Parcel
import android.os.Parcelable

data class NMAlarmsUnavailableEvent(
    var title: String,
    var body: String,
    var category: NMCategoryType = NMCategoryType.AlarmsUnavailable,
    var id: Int,
    val cancelPreviousAlarm: Boolean
) : Parcelable {

    companion object {
        const val AlarmsUnavailableEvent_Receiver_ID = "NMAlarmsUnavailableEventID"

        @JvmField
        val CREATOR: Parcelable.Creator<NMAlarmsUnavailableEvent> = NMAlarmsUnavailableEvent.Creator()
    }

    class Creator : Parcelable.Creator<NMAlarmsUnavailableEvent> {
        override fun createFromParcel(parcel: Parcel): NMAlarmsUnavailableEvent {
            // Reads the fields in the same order writeToParcel wrote them. A null string fails at
            // !!, and a name that is not an NMCategoryType constant makes valueOf throw.
            return NMAlarmsUnavailableEvent(
                parcel.readString()!!,
                parcel.readString()!!,
                NMCategoryType.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<NMAlarmsUnavailableEvent?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(body)
        out.writeString(category.name)
        out.writeInt(id)
        val i = 1
        // The flag travels as an int: true is written as 1 and false as 0. On reading, any nonzero
        // value counts as true.
        val j = if (cancelPreviousAlarm) i else 0
        out.writeInt(j)
    }

}
