/*
 * Writes a Date into a Parcel as its millisecond long and rebuilds it with new Date from that
 * long; toParcel needs a non-null value.
 */
package com.allaza.sipmanager.datatypes;

import android.os.Parcel;

import com.ryanharter.auto.value.parcel.TypeAdapter;

import java.util.Date;

public class DateTypeAdapter implements TypeAdapter<Date> {
    @Override
    public Date fromParcel(Parcel parcel) {
        return new Date(parcel.readLong());
    }

    @Override
    public void toParcel(Date value, Parcel parcel) {
        parcel.writeLong(value.getTime());
    }
}
