/*
 * Push status values that are parcelled by their enum name and rebuilt with valueOf, so they can
 * travel as intent extras.
 */
package com.allaza.AGEphone.Push

import android.os.Parcel
import android.os.Parcelable

enum class PushStatus : Parcelable {
    ON,
    OFF,
    PENDING,
    UNKNOWN;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<PushStatus?> {
        override fun createFromParcel(parcel: Parcel): PushStatus {
            // A null string fails the !! check, and a name that matches no constant makes valueOf
            // throw.
            return PushStatus.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PushStatus?> {
            return arrayOfNulls<PushStatus>(size)
        }
    }
}
