/*
 * Makes call media dump values Parcelable. writeToParcel writes the thirteen values in a fixed
 * order, and CREATOR reads them back in that same order to rebuild an instance through the
 * constructor, which hands everything to the superclass. Both RTP stream info values, receive
 * first and then transmit, go through one shared static adapter. A field added or moved must take
 * the same position in both methods, or every later value is read into the wrong slot.
 */
package com.allaza.sipmanager.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

@SuppressWarnings({"deprecation", "removal"})
final class AutoValue_CallMediaDumpData extends $AutoValue_CallMediaDumpData {
    // One adapter instance serves CREATOR and writeToParcel for both the receive and the transmit
    // stream.
    private static final RtpStreamInfoDataTypeAdapter RTP_STREAM_INFO_DATA_TYPE_ADAPTER = new RtpStreamInfoDataTypeAdapter();
    public static final Parcelable.Creator<AutoValue_CallMediaDumpData> CREATOR = new Parcelable.Creator<AutoValue_CallMediaDumpData>() {
        @Override
        public AutoValue_CallMediaDumpData createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads happen in exactly the order
            // writeToParcel writes. Swapping two reads of the same type, such as remoteAddress and
            // direction, would not fail; it would silently exchange the values.
            return new AutoValue_CallMediaDumpData(
                    in.readInt(),
                    in.readInt() == 1,
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    RTP_STREAM_INFO_DATA_TYPE_ADAPTER.fromParcel(in),
                    RTP_STREAM_INFO_DATA_TYPE_ADAPTER.fromParcel(in)
            );
        }

        @Override
        public AutoValue_CallMediaDumpData[] newArray(int size) {
            return new AutoValue_CallMediaDumpData[size];
        }
    };

    // The superclass stores the values and provides the getters that writeToParcel reads.
    AutoValue_CallMediaDumpData(
            final int callId,
            final boolean srtpActive,
            @NonNull final String remoteAddress,
            @NonNull final String direction,
            @NonNull final String codecInfo,
            @NonNull final String cryptoSuite,
            final long roundTripTimeMin,
            final long roundTripTimeMax,
            final long roundTripTimeAverage,
            final long roundTripTimeLast,
            final long roundTripTimeStandardDeviation,
            @NonNull final RtpStreamInfoData rxStreamInfo,
            @NonNull final RtpStreamInfoData txStreamInfo) {
        super(
                callId,
                srtpActive,
                remoteAddress,
                direction,
                codecInfo,
                cryptoSuite,
                roundTripTimeMin,
                roundTripTimeMax,
                roundTripTimeAverage,
                roundTripTimeLast,
                roundTripTimeStandardDeviation,
                rxStreamInfo,
                txStreamInfo
        );
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(getCallId());
        // The boolean travels as an int because the reader tests for 1. Any other stored value
        // reads back as false.
        out.writeInt(isSrtpActive() ? 1 : 0);
        out.writeString(getRemoteAddress());
        out.writeString(getDirection());
        out.writeString(getCodecInfo());
        out.writeString(getCryptoSuite());
        out.writeLong(getRoundTripTimeMin());
        out.writeLong(getRoundTripTimeMax());
        out.writeLong(getRoundTripTimeAverage());
        out.writeLong(getRoundTripTimeLast());
        out.writeLong(getRoundTripTimeStandardDeviation());
        // The receive stream must be written before the transmit stream, matching the read order
        // in createFromParcel.
        RTP_STREAM_INFO_DATA_TYPE_ADAPTER.toParcel(getRxStreamInfo(), out);
        RTP_STREAM_INFO_DATA_TYPE_ADAPTER.toParcel(getTxStreamInfo(), out);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }
}
