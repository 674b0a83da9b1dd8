/*
 * Packages a signal-loss alert as a Parcelable using the same scheme as the other events.
 * writeToParcel writes six fields in constructor order, and CREATOR reads them back by position.
 * Enums go by name, and the boolean goes as an int.
 */
package com.renlalio.trident.app.services.notificationEvents

import android.os.Parcel
import android.os.Parcelable

data class NMSignalLossEvent(
    var notifyType: NMNotificationType,
    var title: String,
    var body: String,
    var category: NMCategoryType = NMCategoryType.SignalLoss,
    var id:Int,
    var dismissEnable:Boolean) : Parcelable {

    companion object {
        const val SignalLossEvent_Receiver_ID = "NMSignalLossEventID"

        @JvmField
        val CREATOR: Parcelable.Creator<NMSignalLossEvent> = object : Parcelable.Creator<NMSignalLossEvent> {
            // Arguments are positional, so category must be passed here even though the
            // constructor gives it a default.
            override fun createFromParcel(parcel: Parcel) = NMSignalLossEvent(
                    NMNotificationType.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    NMCategoryType.valueOf(parcel.readString()!!),
                    parcel.readInt(),
                    parcel.readInt() != 0)

            override fun newArray(size: Int): Array<NMSignalLossEvent?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(notifyType.name)
        out.writeString(title)
        out.writeString(body)
        out.writeString(category.name)
        out.writeInt(id)
        // Encoded as 1 or 0; the reader treats any nonzero int as true.
        out.writeInt(if (dismissEnable) 1 else 0)
    }
}
