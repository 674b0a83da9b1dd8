/*
 * Holds a user reminder with two trigger dates as a Parcelable. writeToParcel writes seven fields
 * in constructor order, and CREATOR reads them back in that order. The dates travel as
 * Java-serialized Date objects, and the category enum travels by its name.
 */
package com.renlalio.trident.app.services.notificationEvents

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class NMUserReminderEvent(
    var title: String,
    var body: String,
    var category: NMCategoryType = NMCategoryType.UserReminder,
    var id : Int,
    var timeTrigger: Date,
    var calendarTrigger: Date,
    var userInfo:String) : Parcelable {

    companion object {
        const val UserReminderEvent_Receiver_ID = "NMUserReminderEventID"

        @JvmField
        val CREATOR: Parcelable.Creator<NMUserReminderEvent> = object : Parcelable.Creator<NMUserReminderEvent> {
            // Each readSerializable result is cast to Date, so a null or non-Date value in either
            // date slot makes the cast throw.
            override fun createFromParcel(parcel: Parcel) = NMUserReminderEvent(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    NMCategoryType.valueOf(parcel.readString()!!),
                    parcel.readInt(),
                    parcel.readSerializable() as Date,
                    parcel.readSerializable() as Date,
                    parcel.readString()!!)

            override fun newArray(size: Int): Array<NMUserReminderEvent?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(body)
        out.writeString(category.name)
        out.writeInt(id)
        // Both dates must be written before userInfo because the reader consumes the two
        // serialized objects before reading the final string.
        out.writeSerializable(timeTrigger)
        out.writeSerializable(calendarTrigger)
        out.writeString(userInfo)
    }
}
