package com.allaza.sipmanager.datatypes;

import android.os.Parcel;

import com.ryanharter.auto.value.parcel.TypeAdapter;

/**
 * Lets the AutoValue parcel extension read and write RtpStreamInfoData values held by other
 * parcelable classes.
 */
public class RtpStreamInfoDataTypeAdapter implements TypeAdapter<RtpStreamInfoData> {

    @Override
    public RtpStreamInfoData fromParcel(Parcel in) {
        // Expects data in the layout written by toParcel below.
        return RtpStreamInfoData.create(in);
    }

    @Override
    public void toParcel(RtpStreamInfoData value, Parcel dest) {
        // Writes a fresh copy of the values to the parcel.
        RtpStreamInfoData.create(value).writeToParcel(dest, 0);
    }
}
