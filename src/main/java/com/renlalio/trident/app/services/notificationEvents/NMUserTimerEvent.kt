/*
 * Carries a timer notification's title, body, category, id and user info through an Android
 * Parcel. writeToParcel writes the fields in a fixed order, and CREATOR reads them back in that
 * same order, so the two must change together.
 */
package com.renlalio.trident.app.services.notificationEvents

import android.os.Parcel
import android.os.Parcelable

data class NMUserTimerEvent(var title: String,
                            var body: String,
                            var category: NMCategoryType,
                            var id: Int,
                            var userInfo: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.title)
        out.writeString(this.body)
        // The category travels as its enum name. valueOf in createFromParcel throws
        // IllegalArgumentException if that name no longer matches a constant of NMCategoryType.
        out.writeString(this.category.name)
        out.writeInt(this.id)
        out.writeString(this.userInfo)
    }
    companion object {
        const val UserTimerEvent_Receiver_ID= "NMUserTimerEventID"

        @JvmField
        final val CREATOR = object : Parcelable.Creator<NMUserTimerEvent> {
            override fun createFromParcel(parcel: Parcel) = NMUserTimerEvent(
                parcel.readString()!!,
                parcel.readString()!!,
                NMCategoryType.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readString()!!
            )

            override fun newArray(size: Int): Array<NMUserTimerEvent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
