/*
 * Snapshots an RtpStreamInfo into an AutoValue object that can travel in a Parcel. One factory
 * reads every getter of a live stream into the generated class. The other rebuilds an instance
 * from a Parcel through the generated CREATOR, which RtpStreamInfoDataTypeAdapter uses when
 * reading.
 */
package com.allaza.sipmanager.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

import java.util.Date;

/**
 * Plain Java copy of the values of an {@link RtpStreamInfo}, parcelable and independent of native memory.
 */
@AutoValue
public abstract class RtpStreamInfoData implements RtpStreamInfo, Parcelable {

    /**
     * Reads each statistic once, in the order the generated constructor takes its properties.
     * Adding or reordering a getter in RtpStreamInfo means updating this argument list to match.
     */
    public static RtpStreamInfoData create(RtpStreamInfo rtpStreamInfo) {
        return new AutoValue_RtpStreamInfoData(
                rtpStreamInfo.getPayloadType(),
                rtpStreamInfo.getPtime(),
                rtpStreamInfo.getTotalPacketCount(),
                rtpStreamInfo.getTotalBytesCount(),
                rtpStreamInfo.getTotalBytesCountWithIpHeader(),
                rtpStreamInfo.getAverageBps(),
                rtpStreamInfo.getAverageIbps(),
                rtpStreamInfo.getPacketsLostCount(),
                rtpStreamInfo.getPacketsDiscardedCount(),
                rtpStreamInfo.getPacketsDuplicateCount(),
                rtpStreamInfo.getPacketsReorderedCount(),
                rtpStreamInfo.getPacketsLostPercent(),
                rtpStreamInfo.getPacketsDiscardedPercent(),
                rtpStreamInfo.getPacketsDuplicatePercent(),
                rtpStreamInfo.getPacketsReorderedPercent(),
                rtpStreamInfo.getLossPeriodMin(),
                rtpStreamInfo.getLossPeriodMax(),
                rtpStreamInfo.getLossPeriodAverage(),
                rtpStreamInfo.getLossPeriodLast(),
                rtpStreamInfo.getLossPeriodStandardDeviation(),
                rtpStreamInfo.getJitterMin(),
                rtpStreamInfo.getJitterMax(),
                rtpStreamInfo.getJitterAverage(),
                rtpStreamInfo.getJitterLast(),
                rtpStreamInfo.getJitterStandardDeviation(),
                rtpStreamInfo.getLastUpdate()
        );
    }

    public static RtpStreamInfoData create(Parcel in) {
        new Date().getTime();
        // Expects the parcel to be positioned at data written by writeToParcel, as the adapter's
        // toParcel writes it.
        return AutoValue_RtpStreamInfoData.CREATOR.createFromParcel(in);
    }

    @Override
    @SuppressWarnings("all")
    public long RtpStreamInfo_GetInterfaceCPtr() {
        return 0;
    }

    @Override
    public abstract Date getLastUpdate();
}
