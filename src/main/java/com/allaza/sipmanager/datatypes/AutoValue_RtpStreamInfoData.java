/*
 * Makes the RTP stream statistics Parcelable. writeToParcel writes 26 values in a fixed order:
 * eleven ints, four floats, ten longs, and finally the last-update date through the date adapter.
 * CREATOR reads them back in the same order into the constructor. A Parcel carries no field names,
 * so position and type are the whole format. A field added, removed or reordered on one side must
 * change on the other at the same place, or every later value is read from the wrong bytes.
 */
package com.allaza.sipmanager.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Date;

@SuppressWarnings({"deprecation", "removal"})
final class AutoValue_RtpStreamInfoData extends $AutoValue_RtpStreamInfoData {
    // One adapter instance, shared by the writing and the reading side, handles the only
    // non-primitive field.
    private static final DateTypeAdapter DATE_TYPE_ADAPTER = new DateTypeAdapter();
    // Android finds the factory through this public static field named CREATOR.
    public static final Parcelable.Creator<AutoValue_RtpStreamInfoData> CREATOR = new Parcelable.Creator<AutoValue_RtpStreamInfoData>() {
        @Override
        public AutoValue_RtpStreamInfoData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each read takes the next value in the
            // order of the constructor parameters. The first readInt() gives payloadType, and the
            // twelfth read, the first readFloat(), gives packetsLostPercent.
            return new AutoValue_RtpStreamInfoData(
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readFloat(),
                    in.readFloat(),
                    in.readFloat(),
                    in.readFloat(),
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    DATE_TYPE_ADAPTER.fromParcel(in)
            );
        }

        @Override
        public AutoValue_RtpStreamInfoData[] newArray(int size) {
            // The platform uses this to size arrays when reading Parcelable arrays.
            return new AutoValue_RtpStreamInfoData[size];
        }
    };

    AutoValue_RtpStreamInfoData(
            final int payloadType,
            final int ptime,
            final int totalPacketCount,
            final int totalBytesCount,
            final int totalBytesCountWithIpHeader,
            final int averageBps,
            final int averageIbps,
            final int packetsLostCount,
            final int packetsDiscardedCount,
            final int packetsDuplicateCount,
            final int packetsReorderedCount,
            final float packetsLostPercent,
            final float packetsDiscardedPercent,
            final float packetsDuplicatePercent,
            final float packetsReorderedPercent,
            final long lossPeriodMin,
            final long lossPeriodMax,
            final long lossPeriodAverage,
            final long lossPeriodLast,
            final long lossPeriodStandardDeviation,
            final long jitterMin,
            final long jitterMax,
            final long jitterAverage,
            final long jitterLast,
            final long jitterStandardDeviation,
            @NonNull final Date lastUpdate) {
        // The superclass stores the values, and the getters used by writeToParcel come from it.
        super(
                payloadType,
                ptime,
                totalPacketCount,
                totalBytesCount,
                totalBytesCountWithIpHeader,
                averageBps,
                averageIbps,
                packetsLostCount,
                packetsDiscardedCount,
                packetsDuplicateCount,
                packetsReorderedCount,
                packetsLostPercent,
                packetsDiscardedPercent,
                packetsDuplicatePercent,
                packetsReorderedPercent,
                lossPeriodMin,
                lossPeriodMax,
                lossPeriodAverage,
                lossPeriodLast,
                lossPeriodStandardDeviation,
                jitterMin,
                jitterMax,
                jitterAverage,
                jitterLast,
                jitterStandardDeviation,
                lastUpdate
        );
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(getPayloadType());
        out.writeInt(getPtime());
        out.writeInt(getTotalPacketCount());
        out.writeInt(getTotalBytesCount());
        out.writeInt(getTotalBytesCountWithIpHeader());
        out.writeInt(getAverageBps());
        out.writeInt(getAverageIbps());
        out.writeInt(getPacketsLostCount());
        out.writeInt(getPacketsDiscardedCount());
        out.writeInt(getPacketsDuplicateCount());
        out.writeInt(getPacketsReorderedCount());
        // The floats start after the eleven ints, matching the four readFloat() calls.
        out.writeFloat(getPacketsLostPercent());
        out.writeFloat(getPacketsDiscardedPercent());
        out.writeFloat(getPacketsDuplicatePercent());
        out.writeFloat(getPacketsReorderedPercent());
        // The longs follow: five loss-period values, then five jitter values.
        out.writeLong(getLossPeriodMin());
        out.writeLong(getLossPeriodMax());
        out.writeLong(getLossPeriodAverage());
        out.writeLong(getLossPeriodLast());
        out.writeLong(getLossPeriodStandardDeviation());
        out.writeLong(getJitterMin());
        out.writeLong(getJitterMax());
        out.writeLong(getJitterAverage());
        out.writeLong(getJitterLast());
        out.writeLong(getJitterStandardDeviation());
        // The date is written last, matching fromParcel() as the last constructor argument.
        DATE_TYPE_ADAPTER.toParcel(getLastUpdate(), out);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }
}
