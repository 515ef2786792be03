/*
 * Records the steps the user has finished in the error assistant, in the order they were
 * completed, so they can be shown, reported or revisited. Each entry pairs a provider with the
 * text lines that describe its changes. Writing to a Parcel stores only each provider's unique id
 * and its change lines. Reading calls the manager to turn every id back into a provider, so the
 * reader must consume fields in exactly the order the writer emitted them.
 */
package com.allaza.agephone.errorassistant;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephone.errorassistant.ErrorAssistantManager.ErrorAssistantProvider;
import com.allaza.agephone.errorassistant.ErrorAssistantManager.ErrorAssistantProviderInstance;

import java.util.LinkedList;
import java.util.List;

public class ErrorAssistantHistory implements Parcelable
{
    private final static String LOG_TAG = "ErrorAssistantHistory";

    /**
     * One finished step: the provider that ran and the change lines it reported.
     */
    public static class ErrorAssistantHistoryEntry
    {
        private ErrorAssistantProvider errorAssistantProvider;
        private String[] changes;

        public ErrorAssistantHistoryEntry(ErrorAssistantProviderInstance errorAssistantProviderInstance)
        {
            // Captures the provider and its change description when the entry is created, instead
            // of keeping the instance itself.
            this(errorAssistantProviderInstance.getErrorAssistantProvider(),errorAssistantProviderInstance.describeChangesForHistory());
        }

        public ErrorAssistantHistoryEntry(ErrorAssistantProvider errorAssistantProvider, String[] changes)
        {
            this.errorAssistantProvider = errorAssistantProvider;
            this.changes = changes;
        }

        public ErrorAssistantProvider getErrorAssistantProvider()
        {
            return errorAssistantProvider;
        }

        public String[] getChanges()
        {
            return changes;
        }

        public String getChangesAsSingleString(String separator)
        {
            // For the changes {"a", "b"} and the separator ", ", this gives "a, b".
            return TextUtils.join(separator,changes);
        }

        public String prepareDescription()
        {
            String result = "";

            // Builds a header line of group identifier, provider identifier and unique id, then
            // one indented line for each change, each ending in a newline.
            result += String.format("%s - %s (%s)\n",errorAssistantProvider.getErrorAssistantGroup().getIdentifier(),errorAssistantProvider.getIdentifier(),errorAssistantProvider.getUniqueId());

            for(String change:changes)
            {
                result += "  " + change + "\n";
            }

            return result;
        }
    }


    /**
     * New entries are appended at the end, so the list runs from oldest to newest.
     */
    private LinkedList<ErrorAssistantHistoryEntry> finishedErrorAssistantSteps = new LinkedList<>();

    public void addToHistory(ErrorAssistantProviderInstance errorAssistantProviderInstance)
    {
        ErrorAssistantHistoryEntry entry = new ErrorAssistantHistoryEntry(errorAssistantProviderInstance);
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Adding to history: (%s) %s", entry.errorAssistantProvider.getUniqueId(), entry.getChangesAsSingleString(", "));

        finishedErrorAssistantSteps.add(entry);
    }

    public ErrorAssistantProvider getLastErrorAssistantProviderOrNull()
    {
        if(finishedErrorAssistantSteps.isEmpty())
        {
            return null;
        }

        // getLast is the most recently added step, which the failure screen uses as its previous
        // target.
        ErrorAssistantHistoryEntry lastHistoryEntry = finishedErrorAssistantSteps.getLast();

        return lastHistoryEntry.getErrorAssistantProvider();
    }

    public List<ErrorAssistantHistoryEntry> getFinishedErrorAssistantSteps()
    {
        // Returns the list itself, not a copy, so changes made by callers alter this history.
        return finishedErrorAssistantSteps;
    }





    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The count comes first so createFromParcel knows how many id and array pairs to read.
        dest.writeInt(finishedErrorAssistantSteps.size());
        for(ErrorAssistantHistoryEntry entry:finishedErrorAssistantSteps)
        {
            // Only the id is written; the provider object is resolved again when reading.
            dest.writeString(entry.errorAssistantProvider.getUniqueId());
            dest.writeStringArray(entry.changes);
        }
    }

    public static final Parcelable.Creator<ErrorAssistantHistory> CREATOR = new Parcelable.Creator<ErrorAssistantHistory>()
    {
        @Override
        public ErrorAssistantHistory createFromParcel(Parcel source)
        {
            ErrorAssistantHistory errorAssistantHistory = new ErrorAssistantHistory();

            // Reads the count, then each id followed by its string array, mirroring writeToParcel.
            int numberOfFinishedErrorAssistSteps = source.readInt();
            for(int i = 0; i< numberOfFinishedErrorAssistSteps; ++i)
            {
                String errorAssistantUniqueId = source.readString();
                String[] changes = source.createStringArray();

                // The provider is looked up again by id through the manager, and the entry stores
                // whatever it returns.
                ErrorAssistantProvider errorAssistantProvider = ErrorAssistantManager.getErrorAssistantProviderByUniqueId(errorAssistantUniqueId);
                errorAssistantHistory.finishedErrorAssistantSteps.add(new ErrorAssistantHistoryEntry(errorAssistantProvider,changes));
            }

            return errorAssistantHistory;
        }

        @Override
        public ErrorAssistantHistory[] newArray(int size)
        {
            return new ErrorAssistantHistory[size];
        }
    };
}
