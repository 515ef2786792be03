package com.allaza.AGEphone.Helper;

import android.os.Parcel;
import android.os.Parcelable;

import com.allaza.AGEphone.Activity.ParkManager.ApplicationParkSlotData;
import com.allaza.AGEphone.Activity.ParkManager.SipParkSlotState;

import java.util.HashMap;
import java.util.Map;

/**
 * Parcelable snapshot of the park slots. Both fields must be non-null before writeToParcel() runs.
 */
public class ParkState implements Parcelable
{
    public String[] parkSlotDataOrdering = new String[0]; // ordered list of park slot identifiers
    public Map<String, ApplicationParkSlotData> parkSlotDataMapping = new HashMap<>();  // park slot data mapping (to get the park slot data for a key within parkSlotDataOrdering)

    public ParkState(final String[] parkSlotDataOrdering, final Map<String, ApplicationParkSlotData> parkSlotDataMapping)
    {
        this.parkSlotDataOrdering = parkSlotDataOrdering;
        this.parkSlotDataMapping = parkSlotDataMapping;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel targetParcel, final int flags)
    {
        // first write the park slot data ordering
        targetParcel.writeInt(this.parkSlotDataOrdering.length);
        // The count written first sizes the array on the reading side. writeStringArray() also
        // writes its own length, and readStringArray() requires the two lengths to match.
        targetParcel.writeStringArray(this.parkSlotDataOrdering);

        // then all park slot data which is stored in the mapping list
        targetParcel.writeInt(this.parkSlotDataMapping.size());

        // HashMap order does not matter, because each entry carries its identifier. On read,
        // entries are keyed by getIdentifier(), so map keys should equal identifiers.
        for(ApplicationParkSlotData currentParkSlotData : parkSlotDataMapping.values())
        {
            // we have first to write the key, so that after creating objects they can be assigned to keys
            targetParcel.writeString(currentParkSlotData.getIdentifier());
            // we write enums as strings
            targetParcel.writeString(currentParkSlotData.getState().toString());
            // The round trip relies on toString() giving the name that safeValueOf() parses back.
            targetParcel.writeString(currentParkSlotData.getSipState().toString());
        }
    }

    // factory method to create a ParkState from a Parcel
    public static final Parcelable.Creator<ParkState> CREATOR = new Parcelable.Creator<ParkState>()
    {
        @Override
        public ParkState createFromParcel(final Parcel source)
        {
            // first read the park slot data ordering
            final String[] parkSlotDataOrdering = new String[source.readInt()];
            source.readStringArray(parkSlotDataOrdering);

            // then read all park slot data which is stored in the mapping list
            final Map<String, ApplicationParkSlotData> parkSlotDataMapping = new HashMap<>();

            final int parkSlotDataMappingSize = source.readInt();

            for(int i=0; i<parkSlotDataMappingSize; i++)
            {
                final String currentParkSlotDataIdentifier = source.readString();
                // we read in enums as strings
                final ApplicationParkSlotData.ApplicationParkSlotState currentParkSlotDataApplicationState = ApplicationParkSlotData.ApplicationParkSlotState.safeValueOf(source.readString());
                final SipParkSlotState currentParkSlotDataSipState = SipParkSlotState.safeValueOf(source.readString());

                final ApplicationParkSlotData currentParkSlotData = new ApplicationParkSlotData(currentParkSlotDataIdentifier);
                currentParkSlotData.updateState(currentParkSlotDataApplicationState);
                currentParkSlotData.updateSipState(currentParkSlotDataSipState);

                // If an identifier repeats, the last entry read replaces the earlier one.
                parkSlotDataMapping.put(currentParkSlotDataIdentifier, currentParkSlotData);
            }

            return new ParkState(parkSlotDataOrdering, parkSlotDataMapping);
        }

        @Override
        public ParkState[] newArray(final int size)
        {
            return new ParkState[size];
        }
    };
}
