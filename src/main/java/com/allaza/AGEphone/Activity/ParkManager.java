/*
 * Keeps the current profile's configured park slots as an ordered identifier array plus an
 * identifier-to-data map, keeps them in step with profile settings, and tells listeners when a
 * slot is created, updated or deleted. The same class runs in the activity and service processes:
 * on the service side adding or removing a slot starts or stops native slot monitoring, while on
 * the activity side park and unpark requests are forwarded through the service connector. Setting
 * changes are only flagged in onSettingChanged and applied once per batch in
 * onSettingChangesFinished. A profile switch or a library restart cleanup drops every slot, and
 * native callbacks move slots between monitoring states and record the occupancy reported by SIP.
 */
package com.allaza.AGEphone.Activity;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.allaza.AGEphone.Activity.SipStatus.SipParkSlotData;
import com.allaza.AGEphone.Activity.SipStatus.SipParkStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.ParkSlotTopAnimatorView;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ParkState;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.JNI.NativeInterface;
import com.allaza.AGEphone.Service.ServiceBinderInterface;
import com.allaza.AGEphone.Service.SipService;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParkManager implements GlobalClassAccess.ParkManagerInterface, SettingsAccessor.ProfileSettingChangeListener, SettingsAccessor.SettingChangesFinishedListener, AGEphone.LibraryRestartListener
{
    private static final String LOG_TAG = "ParkManager";

    public static int MAXIMUM_PARKSLOT_COUNT = 20;

    /**
     * Per-slot record pairing the slot identifier with its application lifecycle state and the
     * last occupancy reported by SIP. Both update methods return true only when the value really
     * changed, and callers use that result to decide whether to send an UPDATED event.
     */
    public static class ApplicationParkSlotData
    {
        /**
         * CREATED means the slot is configured but monitoring has not been confirmed, MONITORED is
         * set by the monitoring-started callback, and DEAD by the monitoring-stopped callback; the
         * int values 0 to 2 are what fromInt accepts.
         */
        public enum ApplicationParkSlotState
        {
            CREATED(0),
            MONITORED(1),
            DEAD(2);

            private static final String LOG_TAG = "ApplicationParkSlotState";

            private final int intValue;

            private ApplicationParkSlotState(int intValue)
            {
                this.intValue = intValue;
            }

            public int toInt()
            {
                return intValue;
            }

            public static int toInt(ApplicationParkSlotState data)
            {
                return data.intValue;
            }

            /**
             * Linear scan over the three constants; an unmatched int such as 5 logs a warning and
             * yields DEAD instead of throwing.
             */
            public static ApplicationParkSlotState fromInt(int aValue)
            {
                for(ApplicationParkSlotState data : values())
                {
                    if(aValue == data.intValue)
                    {
                        return data;
                    }
                }

                // DEFAULT_VALUE is declared further down, but as a static field of the enum it is
                // assigned during class initialisation, before any caller can reach this line.
                final ApplicationParkSlotState defaultValue = DEFAULT_VALUE;
                ManagedLog.w(LOG_TAG, "fromInt() \"" + aValue + "\" is not a valid value. Using default value instead: " + defaultValue);
                return defaultValue;
            }

            public static final ApplicationParkSlotState DEFAULT_VALUE = DEAD;

            /**
             * Enum.valueOf throws IllegalArgumentException for an unknown name and
             * NullPointerException for null; both are caught here, so any bad input results in
             * DEAD plus a warning.
             */
            public static ApplicationParkSlotState safeValueOf(String aValue)
            {
                ApplicationParkSlotState resultValue = DEFAULT_VALUE;

                try
                {
                    resultValue = ApplicationParkSlotState.valueOf(aValue);
                }
                catch(Exception e)
                {
                    ManagedLog.w(LOG_TAG, "safeValueOf() \"" + aValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE);
                }

                return resultValue;
            }
        }

        private String identifier;

        /**
         * Starts as UNKNOWN and returns to UNKNOWN whenever the slot becomes DEAD.
         */
        private SipParkSlotState sipState;
        private ApplicationParkSlotState state;

        public ApplicationParkSlotData(String identifier)
        {
            this.identifier = identifier;
            sipState = SipParkSlotState.UNKNOWN;
            state = ApplicationParkSlotState.CREATED;
        }

        /**
         * Example: a slot already EMPTY that receives EMPTY again returns false, so listeners are
         * not told about a status report that changed nothing.
         */
        public boolean updateSipState(SipParkSlotState sipState)
        {
            if(this.sipState != sipState)
            {
                this.sipState = sipState;
                return true;
            }

            return false;
        }

        /**
         * Besides storing the new state, a move to DEAD also forgets the occupancy, so a slot
         * whose monitoring stopped no longer counts as EMPTY in retrieveFirstAvailableParkSlot or
         * getEmptyParkSlotCount. The true result then covers both changes.
         */
        public boolean updateState(ApplicationParkSlotState state)
        {
            if(this.state != state)
            {
                this.state = state;
                if(state == ApplicationParkSlotState.DEAD)
                {
                    sipState = SipParkSlotState.UNKNOWN;
                }
                return true;
            }

            return false;
        }

        public String getIdentifier()
        {
            return identifier;
        }

        public SipParkSlotState getSipState()
        {
            return sipState;
        }

        /**
         * Maps each of the three occupancy values to its string resource for display.
         */
        public String getSipStateAsLocalizedString()
        {
            String stateText = "";
            switch(sipState)
            {
                case UNKNOWN:
                    stateText = StringFormatter.getString(R.string.park_slot_status_unknown);
                    break;

                case EMPTY:
                    stateText = StringFormatter.getString(R.string.park_slot_status_empty);
                    break;

                case OCCUPIED:
                    stateText = StringFormatter.getString(R.string.park_slot_status_occupied);
                    break;
            }
            return stateText;
        }

        public ApplicationParkSlotState getState()
        {
            return state;
        }

        /**
         * Emitted at WARNING level and indented by four spaces so the lines nest under the
         * per-slot headings printed by the manager's printToLog.
         */
        public void printToLog()
        {
            ManagedLog.LogLevel logLevel = ManagedLog.LogLevel.WARNING;
            ManagedLog.println(logLevel, LOG_TAG, "    identifier: %s", identifier);
            ManagedLog.println(logLevel, LOG_TAG, "    sipState: %s", sipState);
            ManagedLog.println(logLevel, LOG_TAG, "    state: %s", state);
        }
    }

    public enum ParkSlotChangeType
    {
        CREATED,
        UPDATED,
        DELETED
    }

    /**
     * Occupancy as reported by the SIP side; UNKNOWN is the initial value and the fallback for
     * unreadable input.
     */
    public enum SipParkSlotState
    {
        UNKNOWN(0),
        EMPTY(1),
        OCCUPIED(2);

        private static final String LOG_TAG = "SipParkSlotState";

        private final int intValue;

        private SipParkSlotState(int intValue)
        {
            this.intValue = intValue;
        }

        public int toInt()
        {
            return intValue;
        }

        public static int toInt(SipParkSlotState data)
        {
            return data.intValue;
        }

        /**
         * Same lookup as the lifecycle enum: unknown ints log a warning and fall back to UNKNOWN.
         */
        public static SipParkSlotState fromInt(int aValue)
        {
            for(SipParkSlotState data : values())
            {
                if(aValue == data.intValue)
                {
                    return data;
                }
            }

            final SipParkSlotState defaultValue = DEFAULT_VALUE;
            ManagedLog.w(LOG_TAG, "fromInt() \"" + aValue + "\" is not a valid value. Using default value instead: " + defaultValue);
            return defaultValue;
        }

        public static final SipParkSlotState DEFAULT_VALUE = UNKNOWN;

        /**
         * Unknown or null names are caught and mapped to UNKNOWN.
         */
        public static SipParkSlotState safeValueOf(String aValue)
        {
            SipParkSlotState resultValue = DEFAULT_VALUE;

            try
            {
                resultValue = SipParkSlotState.valueOf(aValue);
            }
            catch(Exception e)
            {
                ManagedLog.w(LOG_TAG, "safeValueOf() \"" + aValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE);
            }

            return resultValue;
        }
    }

    /**
     * Receives slot creation, state changes and deletion; slotData is the manager's own record for
     * the slot, also for DELETED events after it has left the map.
     */
    public interface ParkSlotChangeListener
    {
        void onParkSlotChanged(ParkSlotChangeType changeType, String slotIdentifier, ApplicationParkSlotData slotData);
    }

    /**
     * Listeners notified for every slot, after the slot-specific ones.
     */
    private Set<ParkSlotChangeListener> slotChangeListeners;
    /**
     * Slot identifier to listeners interested only in that slot; a set is created on first
     * registration and dropped by removeParkStatusChangedListener once it becomes empty.
     */
    private Map<String, Set<ParkSlotChangeListener>> specificSlotChangeListeners;

    /**
     * Per plugin mode, whether that mode supports park slot monitoring; filled once in the
     * constructor and read by getSupportParkSlotStatus.
     */
    private Map<SipTypes.ParkManagerPluginOperationMode, Boolean> doesSupportParkSlotMonitoring;

    private SettingsAccessor.GlobalSettingChangeListener globalSettingChangeListener;
    /**
     * Set while a batch of profile setting changes touches the slot count or slot list, and
     * consumed in onSettingChangesFinished so the batch causes only one reload.
     */
    private boolean reloadParkSlotsAfterSettingChanges;

    /**
     * Configured slot identifiers in settings order; its length is the slot count seen by callers
     * and index i is the i-th configured slot. It is swapped for an empty array on reset.
     */
    private String[] parkSlotDataOrdering;
    /**
     * One entry per distinct configured identifier. If the same identifier appears twice in the
     * settings list this map is smaller than the ordering array, which printToLog reports as an
     * inconsistency.
     */
    private Map<String, ApplicationParkSlotData> parkSlotDataMapping;

    private IndexedPath settingPathParkSlotCount;
    private BasicPath settingPathParkSlotListEntries;

    private IndexedPath settingPathParkUnparkSpecialNumber;

    private IndexedPath settingPathParkParkSpecialNumber;


    public ParkManager()
    {
        globalSettingChangeListener = null;
        reloadParkSlotsAfterSettingChanges = false;

        parkSlotDataOrdering = new String[0];
        parkSlotDataMapping = new HashMap<String, ApplicationParkSlotData>();

        slotChangeListeners = new HashSet<ParkSlotChangeListener>();
        specificSlotChangeListeners = new HashMap<String, Set<ParkSlotChangeListener>>();

        // Resolves the setting paths once; if this fails the path fields stay unset and the
        // failure is reported as a critical error.
        try
        {
            final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            settingPathParkSlotCount = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.PARK_SLOT_COUNT);
            settingPathParkSlotListEntries = settingsAccessor.getBasicPath(SettingPaths.ProfileSettingPath.PARK_SLOT_LIST_ENTRY);
            settingPathParkUnparkSpecialNumber = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.PARK_UNPARK_SPECIAL_NUMBER);
            settingPathParkParkSpecialNumber = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.PARK_PARK_SPECIAL_NUMBER);
        }
        catch(Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }

        // A change of the current profile drops all slots and sends DELETED for each; this
        // listener does not reload the new profile's slots itself.
        globalSettingChangeListener = new SettingsAccessor.GlobalSettingChangeListener()
        {
            @Override
            public void onSettingChanged(SettingsAccessor.SettingChangeType changeType, GlobalSettingsDatabaseEntry oldEntry, GlobalSettingsDatabaseEntry newEntry, int changesetId)
            {
                resetParkSlots();
            }
        };

        // Monitoring support per plugin mode; getSupportParkSlotStatus unboxes the stored value
        // directly.
        doesSupportParkSlotMonitoring = new HashMap<SipTypes.ParkManagerPluginOperationMode, Boolean>();
        doesSupportParkSlotMonitoring.put(SipTypes.ParkManagerPluginOperationMode.NONE, false);
        doesSupportParkSlotMonitoring.put(SipTypes.ParkManagerPluginOperationMode.ASTERISK, false);
        doesSupportParkSlotMonitoring.put(SipTypes.ParkManagerPluginOperationMode.BRASTEL_BASIX, true);
        doesSupportParkSlotMonitoring.put(SipTypes.ParkManagerPluginOperationMode.ISLENET, true);
        doesSupportParkSlotMonitoring.put(SipTypes.ParkManagerPluginOperationMode.MOCK, true);
        doesSupportParkSlotMonitoring.put(SipTypes.ParkManagerPluginOperationMode.SR_60VN, false);
        doesSupportParkSlotMonitoring.put(SipTypes.ParkManagerPluginOperationMode.SR_7100VN, true);
        doesSupportParkSlotMonitoring.put(SipTypes.ParkManagerPluginOperationMode.INNOVERA, false);
        doesSupportParkSlotMonitoring.put(SipTypes.ParkManagerPluginOperationMode.SAXA, false);
    }


    @Override
    public void onGlobalAccessActivation()
    {
        // Note, This method also is called in the service process

        try
        {
            // Listeners are registered before the initial reload so that setting changes made
            // after the first read are also seen.
            final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            settingsAccessor.registerSettingSpecificProfileSettingChangeListener(settingPathParkSlotCount, this);
            settingsAccessor.registerSpecificGlobalSettingChangeListener(SettingPaths.GlobalSettingPath.CURRENT_PROFILE, globalSettingChangeListener);
            settingsAccessor.registerSettingSpecificProfileSettingChangeListener(settingPathParkSlotListEntries, this);
            settingsAccessor.registerSettingSpecificProfileSettingChangeListener(settingPathParkUnparkSpecialNumber, this);
            settingsAccessor.registerSettingSpecificProfileSettingChangeListener(settingPathParkParkSpecialNumber, this);
            settingsAccessor.registerSettingChangesFinishedListener(this);
        }
        catch(Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }

        // Builds the initial slot list from the current profile; on the service side this may
        // already start monitoring through onAddApplicationParkSlot.
        reloadSettingParkSlots();

        // The main activity, which owns the library restart listeners, is only reached in the
        // activity process.
        if(ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
        {
            GlobalClassAccess.getMainActivity().addLibraryRestartListener(this);
        }
    }


    @Override
    public void onGlobalAccessDeactivation()
    {
        // Note, This method also is called in the service process

        final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        // Removes the listeners registered in onGlobalAccessActivation, then disposes the listener
        // sets.
        settingsAccessor.unregisterGlobalSettingChangeListener(globalSettingChangeListener);
        settingsAccessor.unregisterProfileSettingChangeListener(this);
        settingsAccessor.unregisterSettingChangesFinishedListener(this);

        if(ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
        {
            GlobalClassAccess.getMainActivity().removeLibraryRestartListener(this);
        }

        // Slot data itself is kept; only the change listeners are cleared.
        dispose();
    }


    /**
     * Reports listeners still registered at teardown as a warning, logs each of them and then
     * drops them, first the global set, then the slot-specific sets with their slot identifier.
     */
    public void dispose()
    {
        if(!slotChangeListeners.isEmpty())
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "There are still park slot change listeners registered");

            for(ParkSlotChangeListener slotChangeListener : slotChangeListeners)
            {
                ManagedLog.debugPrintTagged(LOG_TAG, "", slotChangeListener.toString());
            }

            slotChangeListeners.clear();
        }

        if(!specificSlotChangeListeners.isEmpty())
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "There are still specific park slot change listeners registered");

            for(Map.Entry<String, Set<ParkSlotChangeListener>> parkSlotChangeListenersEntry : specificSlotChangeListeners.entrySet())
            {
                for(ParkSlotChangeListener slotChangeListener : parkSlotChangeListenersEntry.getValue())
                {
                    ManagedLog.debugPrintTagged(LOG_TAG, "", "%s - %s", parkSlotChangeListenersEntry.getKey(), slotChangeListener.toString());
                }
            }

            specificSlotChangeListeners.clear();
        }
    }


    /**
     * Pulls the park state held by the service process through the binder and copies lifecycle and
     * occupancy into the local records. Only slots already known locally are updated; slots known
     * only to the service are ignored, and listeners get UPDATED only for slots that changed.
     */
    public void updateFromService(ServiceBinderInterface sipInterface)
    {
        ManagedLog.d(LOG_TAG, "updating park slot states from service");

        try
        {
            final ParkState parkState = sipInterface.getParkState();
            // A null state means the service side has nothing to offer, so local records stay as
            // they are.
            if(parkState != null)
            {
                for(Map.Entry<String, ApplicationParkSlotData> entry : parkSlotDataMapping.entrySet())
                {
                    final String identifier = entry.getKey();
                    final ApplicationParkSlotData parkSlotData = parkState.parkSlotDataMapping.get(entry.getKey());
                    if(parkSlotData != null)
                    {
                        final ApplicationParkSlotData slotData = entry.getValue();
                        ManagedLog.d(LOG_TAG, "updating park slot from service: identifier: %s, state: %s, sip state: %s", identifier, parkSlotData.getState(), parkSlotData.getSipState());
                        // When the service reports DEAD, updateState also resets the local
                        // occupancy to UNKNOWN; the next line then sets it to the service's value.
                        boolean updated = slotData.updateState(parkSlotData.getState());
                        // The call is placed before the || so it always runs; with the operands
                        // swapped, a slot whose lifecycle state had just changed would skip its
                        // occupancy update.
                        updated = slotData.updateSipState(parkSlotData.getSipState()) || updated;

                        if(updated)
                        {
                            informParkSlotChangeListener(ParkSlotChangeType.UPDATED, identifier, slotData);
                        }
                    }
                }
            }
            else
            {
                ManagedLog.d(LOG_TAG, "service park slot state is not accessible");
            }
        }
        catch(RemoteException e)
        {
            // Remote failures are reported as warnings with the message when there is one,
            // otherwise the stack trace is printed.
            if(e.getMessage() != null)
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "%s", e.getMessage());
            }
            else
            {
                e.printStackTrace();
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "unknown RemoteException");
            }
        }
    }


    @Override
    public void unparkSlot(String identifier)
    {
        // A null number makes the two-argument overload fall back to the profile's unpark special
        // number.
        unparkSlot(identifier, null);
    }


    @Override
    public void unparkSlot(String identifier, String unparkNumber)
    {
        // Unparking is only sent from the activity process; in the service process this method
        // does nothing.
        if(ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
        {
            // Empty or null numbers fall back to the configured unpark special number; with no
            // current profile, or a failed read, an empty number is sent instead.
            if(TextUtils.isEmpty(unparkNumber))
            {
                final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

                try
                {
                    unparkNumber = settingsAccessor.readCurrentProfileStringValue(settingPathParkUnparkSpecialNumber);
                }
                catch(SettingsAccessor.NoCurrentProfileException e)
                {
                    unparkNumber = "";
                }
                catch(Exceptions.SettingBaseException e)
                {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                    unparkNumber = "";
                }
            }

            // The command is only sent when the call manager reports that a call may be started,
            // because unparking sets up a call.
            if(GlobalClassAccess.getCallManager().canMakeCall())
            {
                GlobalClassAccess.getServiceConnector().sendSipManagerCommandParkSlotUnpark(identifier, unparkNumber);
            }
        }
    }


    /**
     * Parks the call in the first EMPTY slot in settings order. True only means the park command
     * was sent to the service, not that parking succeeded; false when no slot is EMPTY or when
     * called outside the activity process.
     */
    @Override
    public boolean parkCall(int callId)
    {
        boolean retValue = false;

        if(ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
        {
            final String parkNumber = retrieveParkSpecialNumber();
            final ApplicationParkSlotData firstAvailableParkSlot = retrieveFirstAvailableParkSlot();

            if(firstAvailableParkSlot != null)
            {
                GlobalClassAccess.getServiceConnector().sendSipManagerCommandParkSlotPark(callId, firstAvailableParkSlot.getIdentifier(), parkNumber);
                retValue = true;
            }
        }
        else
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "This method currently is not allowed to be called from the service component");
        }

        return retValue;
    }


    /**
     * Uses the given slot as is, without checking that it is configured or EMPTY; the park number
     * always comes from the profile.
     */
    @Override
    public void parkCall(int callId, String parkSlotNumber)
    {
        if(ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
        {
            final String parkNumber = retrieveParkSpecialNumber();
            GlobalClassAccess.getServiceConnector().sendSipManagerCommandParkSlotPark(callId, parkSlotNumber, parkNumber);
        }
    }


    /**
     * Either argument may be empty: an empty slot becomes the first EMPTY slot and an empty number
     * becomes the profile's park special number.
     */
    @Override
    public void parkCall(int callId, String parkSlotNumber, String parkNumber)
    {
        if(ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
        {
            String parkSlot = parkSlotNumber;
            if(TextUtils.isEmpty(parkSlotNumber))
            {
                ApplicationParkSlotData firstAvailableParkSlot = retrieveFirstAvailableParkSlot();
                // If no slot is EMPTY, parkSlot keeps the empty or null value that was passed and
                // the command is still sent with it.
                if(firstAvailableParkSlot != null)
                {
                    parkSlot = firstAvailableParkSlot.getIdentifier();
                }
            }

            String callParkNumber = parkNumber;
            if(TextUtils.isEmpty(parkNumber))
            {
                callParkNumber = retrieveParkSpecialNumber();
            }

            GlobalClassAccess.getServiceConnector().sendSipManagerCommandParkSlotPark(callId, parkSlot, callParkNumber);
        }
    }


    /**
     * Reads the profile's park special number; any settings failure, including a missing current
     * profile, is reported as an error and gives an empty string.
     */
    private String retrieveParkSpecialNumber()
    {
        String retValue;

        try
        {
            retValue = ApplicationBase.getSettingsAccessor().readCurrentProfileStringValue(settingPathParkParkSpecialNumber);
        }
        catch(Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            retValue = "";
        }

        return retValue;
    }


    /**
     * Walks slots by index so that the earliest configured slot wins; returns null when no slot
     * reports EMPTY, which includes slots that are still UNKNOWN or DEAD.
     */
    private ApplicationParkSlotData retrieveFirstAvailableParkSlot()
    {
        ApplicationParkSlotData retValue = null;

        final int parkSlotCount = getParkSlotCount();
        for(int i = 0; i < parkSlotCount; ++i)
        {
            final ApplicationParkSlotData parkSlotData = getParkSlotData(i);

            if(parkSlotData.getSipState() == SipParkSlotState.EMPTY)
            {
                retValue = parkSlotData;
                break;
            }
        }

        return retValue;
    }


    /**
     * Rebuilds the ordering array from the current profile and diffs the configured identifiers
     * against the map. Example: map {A, B} and settings [B, C] removes A, which stops its
     * monitoring in the service process, creates C in state CREATED, then sends DELETED for A and
     * CREATED for C; B keeps its state and gets no event.
     */
    private void reloadSettingParkSlots()
    {
        ManagedLog.d(LOG_TAG, "reloadSettingParkSlots()");

        final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

        try
        {
            final int slotCount = settingsAccessor.readCurrentProfileIntValue(settingPathParkSlotCount);
            ManagedLog.d(LOG_TAG, "  slot count: %d", slotCount);

            // The array is only reallocated when the count changes; otherwise the existing array
            // is reused and every index is overwritten below.
            if(slotCount != parkSlotDataOrdering.length)
            {
                parkSlotDataOrdering = new String[slotCount];
            }

            Set<String> configuredParkSlots = new HashSet<String>();
            // Each index from 0 to slotCount-1 is read exactly once, so the array holds no
            // leftover identifiers after a complete pass.
            for(int i = slotCount - 1; i >= 0; --i)
            {
                final String parkSlotNumber = settingsAccessor.readCurrentProfileStringValue(settingPathParkSlotListEntries.createIndexedPath(i));
                parkSlotDataOrdering[i] = parkSlotNumber;
                configuredParkSlots.add(parkSlotNumber);
                ManagedLog.d(LOG_TAG, "  %d. slot: %s", i + 1, parkSlotNumber);
            }

            // Removals and creations are collected first so that the map is never modified while
            // it is being iterated.
            Set<String> slotsToBeRemoved = new HashSet<String>();
            Set<String> slotsNeedsToBeCreated = new HashSet<String>();

            Set<ApplicationParkSlotData> removedParkSlots = new HashSet<ApplicationParkSlotData>();
            Set<ApplicationParkSlotData> createdParkSlots = new HashSet<ApplicationParkSlotData>();
            {
                for(Map.Entry<String, ApplicationParkSlotData> entry : parkSlotDataMapping.entrySet())
                {
                    final String key = entry.getKey();
                    if(!configuredParkSlots.contains(key))
                    {
                        slotsToBeRemoved.add(key);
                        removedParkSlots.add(entry.getValue());
                    }
                }

                for(String configuredParkSlot : configuredParkSlots)
                {
                    if(!parkSlotDataMapping.containsKey(configuredParkSlot))
                    {
                        slotsNeedsToBeCreated.add(configuredParkSlot);
                    }
                }

                for(String slotToBeRemoved : slotsToBeRemoved)
                {
                    removeApplicationParkSlot(slotToBeRemoved);
                }

                for(String slotNeedsToBeCreated : slotsNeedsToBeCreated)
                {
                    ApplicationParkSlotData parkSlotData = new ApplicationParkSlotData(slotNeedsToBeCreated);
                    parkSlotDataMapping.put(slotNeedsToBeCreated, parkSlotData);
                    onAddApplicationParkSlot(slotNeedsToBeCreated, parkSlotData);
                    createdParkSlots.add(parkSlotData);
                }

                // Listeners are only notified after all map changes are done, so callbacks see the
                // final slot set.
                for(ApplicationParkSlotData removedParkSlot : removedParkSlots)
                {
                    informParkSlotChangeListener(ParkSlotChangeType.DELETED, removedParkSlot.getIdentifier(), removedParkSlot);
                }

                for(ApplicationParkSlotData createdParkSlot : createdParkSlots)
                {
                    informParkSlotChangeListener(ParkSlotChangeType.CREATED, createdParkSlot.getIdentifier(), createdParkSlot);
                }
            }

            ManagedLog.d(LOG_TAG, "ordered slot count: %d", parkSlotDataOrdering.length);
            ManagedLog.d(LOG_TAG, "mapped slot count: %d", parkSlotDataMapping.size());
        }
        catch(SettingsAccessor.NoCurrentProfileException e)
        {
            // Ignore
        }
        catch(Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }


    /**
     * The hook runs before the entry is removed so that it still receives the slot's data; callers
     * only pass identifiers present in the map.
     */
    private void removeApplicationParkSlot(String identifier)
    {
        onRemoveApplicationParkSlot(identifier, parkSlotDataMapping.get(identifier));
        parkSlotDataMapping.remove(identifier);
    }


    /**
     * Override point for slot removal. In the service process it stops native monitoring, but only
     * for a MONITORED slot; CREATED and DEAD slots need no stop call.
     */
    protected void onRemoveApplicationParkSlot(String identifier, ApplicationParkSlotData parkSlotData)
    {
        ManagedLog.d(LOG_TAG, "onRemoveApplicationParkSlot(%s)", identifier);

        if(ApplicationBase.getProcessType() == ApplicationBase.ProcessType.SERVICE)
        {
            if(parkSlotData.getState() == ApplicationParkSlotData.ApplicationParkSlotState.MONITORED)
            {
                ManagedLog.d(LOG_TAG, "Stopping slot monitoring");
                NativeInterface.sipManagerParkSlotStopMonitoring(identifier, "");
            }
            else
            {
                ManagedLog.d(LOG_TAG, "Slot is not monitored");
            }
        }
        else
        {
            ManagedLog.d(LOG_TAG, "Activity process, nothing to be done");
        }
    }


    /**
     * Override point for slot creation. In the service process it starts native monitoring when an
     * account is registered (-1 means none); otherwise the slot stays CREATED and
     * registerSipParkSlots starts it once an account exists.
     */
    protected void onAddApplicationParkSlot(String identifier, ApplicationParkSlotData parkSlotData)
    {
        ManagedLog.d(LOG_TAG, "onAddApplicationParkSlot(%s)", identifier);

        if(ApplicationBase.getProcessType() == ApplicationBase.ProcessType.SERVICE)
        {
            final GlobalClassAccess.SipServiceInterface sipInterface = GlobalClassAccess.getSipService();
            if(!sipInterface.isValid())
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SipService is not accessible");
                return;
            }
            final SipService sipService = sipInterface.getService();

            if(sipService.getSipAccountId() != -1)
            {
                ManagedLog.d(LOG_TAG, "Starting slot monitoring");
                NativeInterface.sipManagerParkSlotStartMonitoring(sipService.getSipAccountId(), identifier, "");
            }
            else
            {
                ManagedLog.d(LOG_TAG, "no account is registered");
            }
        }
        else
        {
            ManagedLog.d(LOG_TAG, "Activity process, nothing to be done");
        }
    }


    // Needs to be called from SIP service
    public void registerSipParkSlots()
    {
        ManagedLog.d(LOG_TAG, "registerSipParkSlots()");

        if(ApplicationBase.getProcessType() != ApplicationBase.ProcessType.SERVICE)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "This method only can be called from the service process");
            return;
        }

        final GlobalClassAccess.SipServiceInterface sipInterface = GlobalClassAccess.getSipService();
        if(!sipInterface.isValid())
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SipService is not accessible");
            return;
        }
        final SipService sipService = sipInterface.getService();

        int accountId = sipService.getSipAccountId();
        if(accountId == -1)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "There has to be a registered account");
            return;
        }

        if(parkSlotDataMapping.isEmpty())
        {
            ManagedLog.d(LOG_TAG, "no slots present");
            return;
        }

        for(ApplicationParkSlotData parkSlotData : parkSlotDataMapping.values())
        {
            switch(parkSlotData.getState())
            {
                case CREATED:
                    ManagedLog.d(LOG_TAG, "registering slot: %s", parkSlotData.getIdentifier());
                    NativeInterface.sipManagerParkSlotStartMonitoring(accountId, parkSlotData.getIdentifier(), "");
                    break;

                // Already monitored slots are started again for the current account, just like
                // newly created ones.
                case MONITORED:
                    ManagedLog.d(LOG_TAG, "slot %s is already monitored", parkSlotData.getIdentifier());
                    NativeInterface.sipManagerParkSlotStartMonitoring(accountId, parkSlotData.getIdentifier(), "");
                    break;

                case DEAD:
                    ManagedLog.d(LOG_TAG, "slot %s is not active anymore", parkSlotData.getIdentifier());
                    break;
            }
        }
    }


    /**
     * Only sets the reload flag; the reload runs once per batch in onSettingChangesFinished.
     * Changes to the park and unpark special numbers land in the final branch because those values
     * are read fresh whenever they are used.
     */
    @Override
    public void onSettingChanged(SettingsAccessor.SettingChangeType changeType, ProfileSettingsDatabaseEntry oldEntry, ProfileSettingsDatabaseEntry newEntry, int changesetId)
    {
        IndexedPath path = newEntry.getPath();
        ManagedLog.d(LOG_TAG, "onSettingChanged(%s, %s, ...)", changeType, path);

        try
        {
            if(path.equals(settingPathParkSlotCount))
            {
                final int newParkSlotCount = newEntry.getIntValue();
                // A count change is only relevant when it differs from the current array length,
                // e.g. 3 to 3 sets nothing.
                if(parkSlotDataOrdering.length != newParkSlotCount)
                {
                    reloadParkSlotsAfterSettingChanges = true;
                }
            }
            else if(settingPathParkSlotListEntries.getPathAsString().equals(IndexedPath.convertToBasicPathString(path.getPathAsString())))
            {
                reloadParkSlotsAfterSettingChanges = true;
            }
            else
            {
                // This change is irrelevant for us
            }
        }
        catch(Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }


    @Override
    public void onSettingChangesFinished(ReturnParameters.BooleanReturnParameter shouldRemainRegistered)
    {
        ManagedLog.d(LOG_TAG, "onSettingChangesFinished()");

        // Stays registered so that later change batches are seen too.
        shouldRemainRegistered.set(true);

        // The flag is cleared before reloading, so the next batch starts clean.
        if(reloadParkSlotsAfterSettingChanges)
        {
            reloadParkSlotsAfterSettingChanges = false;
            reloadSettingParkSlots();
        }
    }


    /**
     * Dropping all slots before a library restart means onLibraryRestarted recreates them as
     * CREATED for the new library instance.
     */
    @Override
    public void onLibraryRestartCleanupOldState()
    {
        ManagedLog.d(LOG_TAG, "onLibraryRestartCleanupOldState()");

        // Inform library about non existent park slots
        resetParkSlots();
    }


    /**
     * Removes every slot and sends DELETED for each. Does nothing when the ordering array is
     * empty, even if the map is not.
     */
    private void resetParkSlots()
    {
        if(parkSlotDataOrdering.length > 0)
        {
            Set<ApplicationParkSlotData> parkSlotsToInform = new HashSet<ApplicationParkSlotData>();

            // The records are collected before the map is cleared so listeners can still receive
            // them after the slots are gone.
            parkSlotsToInform.addAll(parkSlotDataMapping.values());

            // The local copy shadows the field on purpose: the field is set to empty first, so
            // getParkSlotCount already returns 0 inside the removal hooks and listener callbacks.
            String[] parkSlotDataOrdering = this.parkSlotDataOrdering;

            this.parkSlotDataOrdering = new String[0];

            for(String slotIdentifier : parkSlotDataOrdering)
            {
                // Guards against an identifier listed twice in the ordering, whose map entry is
                // already gone after the first removal.
                if(parkSlotDataMapping.containsKey(slotIdentifier))
                {
                    removeApplicationParkSlot(slotIdentifier);
                }
            }

            // Also removes any map entries that the ordering no longer listed.
            parkSlotDataMapping.clear();

            for(ApplicationParkSlotData parkSlotData : parkSlotsToInform)
            {
                informParkSlotChangeListener(ParkSlotChangeType.DELETED, parkSlotData.getIdentifier(), parkSlotData);
            }
        }
    }


    @Override
    public boolean onLibraryRestarted()
    {
        ManagedLog.d(LOG_TAG, "onLibraryRestarted()");

        // Register slots for new library instance
        reloadSettingParkSlots();

        return false;
    }


    /**
     * Marks a slot MONITORED only when both the reported status and the local record know the
     * identifier; listeners are told only on an actual change.
     */
    @Override
    public void onSipParkSlotMonitoringStarted(String identifier, SipParkStatus parkStatus)
    {
        ManagedLog.d(LOG_TAG, "onSipParkSlotMonitoringStarted(%s)", identifier);

        SipParkSlotData parkSlotData = parkStatus.getData(identifier);
        ApplicationParkSlotData applicationParkSlotData = parkSlotDataMapping.get(identifier);

        if((parkSlotData == null) || (applicationParkSlotData == null))
        {
            ManagedLog.d(LOG_TAG, "no slot data exists, skipping...");
            return;
        }

        boolean updated = applicationParkSlotData.updateState(ApplicationParkSlotData.ApplicationParkSlotState.MONITORED);

        if(updated)
        {
            informParkSlotChangeListener(ParkSlotChangeType.UPDATED, identifier, applicationParkSlotData);
        }
    }


    /**
     * Unlike the start callback, this needs no status entry. Moving to DEAD also resets the
     * occupancy to UNKNOWN.
     */
    @Override
    public void onSipParkSlotMonitoringStopped(String identifier, SipParkStatus parkStatus)
    {
        ManagedLog.d(LOG_TAG, "onSipParkSlotMonitoringStopped(%s)", identifier);

        ApplicationParkSlotData applicationParkSlotData = parkSlotDataMapping.get(identifier);

        if(applicationParkSlotData == null)
        {
            ManagedLog.d(LOG_TAG, "no slot data exists, skipping...");
            return;
        }

        boolean updated = applicationParkSlotData.updateState(ApplicationParkSlotData.ApplicationParkSlotState.DEAD);

        if(updated)
        {
            informParkSlotChangeListener(ParkSlotChangeType.UPDATED, identifier, applicationParkSlotData);
        }
    }


    /**
     * Stores the reported occupancy and notifies on change. In the activity process every OCCUPIED
     * report is also queued for the top animator, even when the occupancy did not change.
     */
    @Override
    public void onSipParkStatusUpdate(String identifier, SipParkStatus parkStatus)
    {
        ManagedLog.d(LOG_TAG, "onSipParkStatusUpdate(%s)", identifier);
        parkStatus.PrintToLog(LOG_TAG);

        SipParkSlotData parkSlotData = parkStatus.getData(identifier);
        ApplicationParkSlotData applicationParkSlotData = parkSlotDataMapping.get(identifier);

        if((parkSlotData == null) || (applicationParkSlotData == null))
        {
            ManagedLog.d(LOG_TAG, "no slot data exists, skipping...");
            return;
        }

        boolean updated = applicationParkSlotData.updateSipState(parkSlotData.getState());
        if(updated)
        {
            informParkSlotChangeListener(ParkSlotChangeType.UPDATED, identifier, applicationParkSlotData);
        }

        if(ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
        {
            if(parkSlotData.getState() == ParkManager.SipParkSlotState.OCCUPIED)
            {
                ParkSlotTopAnimatorView.ParkSlotTopAnimatorUpdateScheduler.addParkSlotUpdateForDisplayOfStatusUpdate(applicationParkSlotData);
            }
        }
    }


    /**
     * Slot-specific listeners are called before global ones. Both sets are iterated directly, so
     * callbacks must not add or remove listeners while they run.
     */
    private void informParkSlotChangeListener(ParkSlotChangeType changeType, String identifier, ApplicationParkSlotData parkSlotData)
    {
        final Set<ParkSlotChangeListener> theSpecificSlotChangeListeners = specificSlotChangeListeners.get(identifier);
        if(theSpecificSlotChangeListeners != null)
        {
            for(ParkSlotChangeListener theSpecificSlotChangeListener : theSpecificSlotChangeListeners)
            {
                theSpecificSlotChangeListener.onParkSlotChanged(changeType, identifier, parkSlotData);
            }
        }

        for(ParkSlotChangeListener slotChangeListener : slotChangeListeners)
        {
            slotChangeListener.onParkSlotChanged(changeType, identifier, parkSlotData);
        }
    }


    @Override
    public void addParkStatusChangedListener(ParkSlotChangeListener listener)
    {
        // Backed by a set, so adding the same listener twice has no effect.
        slotChangeListeners.add(listener);
    }


    /**
     * The slot need not be configured; the listener simply waits until events for that identifier
     * arrive.
     */
    @Override
    public void addParkStatusChangedListener(String parkSlot, ParkSlotChangeListener listener)
    {
        Set<ParkSlotChangeListener> theSpecificSlotChangeListeners = specificSlotChangeListeners.get(parkSlot);
        if(theSpecificSlotChangeListeners == null)
        {
            theSpecificSlotChangeListeners = new HashSet<ParkSlotChangeListener>();
            specificSlotChangeListeners.put(parkSlot, theSpecificSlotChangeListeners);
        }

        theSpecificSlotChangeListeners.add(listener);
    }


    /**
     * Removes the listener from the global set and from every slot-specific set. Empty sets are
     * dropped so that dispose does not warn about them.
     */
    @Override
    public void removeParkStatusChangedListener(ParkSlotChangeListener listener)
    {
        slotChangeListeners.remove(listener);

        // Keys are collected first because removing from the map while iterating its entry set
        // would throw ConcurrentModificationException.
        Set<String> entriesToRemove = new HashSet<String>();
        for(Map.Entry<String, Set<ParkSlotChangeListener>> entry : specificSlotChangeListeners.entrySet())
        {
            if(entry.getValue().remove(listener))
            {
                if(entry.getValue().isEmpty())
                {
                    entriesToRemove.add(entry.getKey());
                }
            }
        }

        for(String entryToRemove : entriesToRemove)
        {
            specificSlotChangeListeners.remove(entryToRemove);
        }
    }


    /**
     * Replays listener calls queued by name before this manager was available. One parameter means
     * a global registration, otherwise the first parameter is the slot identifier and the second
     * the listener; unknown names are only logged.
     */
    @Override
    public void handleMockFunctionData(List<Pair<String, Object[]>> mockFunctionList)
    {
        // Execute pending functions
        for(Pair<String, Object[]> currentMockFunction : mockFunctionList)
        {
            final String mockFunctionName = currentMockFunction.first;
            final Object[] parameters = currentMockFunction.second;

            ManagedLog.v(LOG_TAG, "handling postponed function (%s)", mockFunctionName);
            if(mockFunctionName.equals("addParkStatusChangedListener"))
            {
                if(parameters.length == 1)
                {
                    addParkStatusChangedListener((ParkSlotChangeListener) parameters[0]);
                }
                else
                {
                    addParkStatusChangedListener((String) parameters[0], (ParkSlotChangeListener) parameters[1]);
                }
            }
            else if(mockFunctionName.equals("removeParkStatusChangedListener"))
            {
                removeParkStatusChangedListener((ParkSlotChangeListener) parameters[0]);
            }
            else
            {
                ManagedLog.debugPrint(LOG_TAG, "unhandled mock function (%s)", mockFunctionName);
            }
        }
    }


    @Override
    public void printToLog()
    {
        // Logs the caller's stack trace at debug level to show who requested the dump.
        ManagedLog.d(LOG_TAG, Log.getStackTraceString(new Throwable()));

        final ManagedLog.LogLevel logLevel = ManagedLog.LogLevel.WARNING;

        // Equal sizes are taken as consistent and printed in order; differing sizes, e.g. from a
        // duplicated identifier in the settings list, dump the array and the map separately.
        if(parkSlotDataOrdering.length == parkSlotDataMapping.size())
        {
            ManagedLog.println(logLevel, LOG_TAG, "printing park slots:");

            if(parkSlotDataOrdering.length == 0)
            {
                ManagedLog.println(logLevel, LOG_TAG, "  empty");
            }
            else
            {
                for(int i = 0; i < parkSlotDataOrdering.length; i++)
                {
                    String parkSlotIdentifier = parkSlotDataOrdering[i];
                    ManagedLog.println(logLevel, LOG_TAG, "  %d. slot:", i + 1);
                    ApplicationParkSlotData data = parkSlotDataMapping.get(parkSlotIdentifier);
                    data.printToLog();
                }
            }
        }
        else
        {
            ManagedLog.e(LOG_TAG, "Inconsistency detected:");
            ManagedLog.println(logLevel, LOG_TAG, "printing park slot ordering:");

            if(parkSlotDataOrdering.length == 0)
            {
                ManagedLog.println(logLevel, LOG_TAG, "  empty");
            }
            else
            {
                for(int i = 0; i < parkSlotDataOrdering.length; i++)
                {
                    String parkSlotIdentifier = parkSlotDataOrdering[i];
                    ManagedLog.println(logLevel, LOG_TAG, "  %d. slot: %s", i + 1, parkSlotIdentifier);
                }
            }

            ManagedLog.println(logLevel, LOG_TAG, "printing park slot mapping:");
            if(parkSlotDataMapping.isEmpty())
            {
                ManagedLog.println(logLevel, LOG_TAG, "  empty");
            }
            else
            {
                for(Map.Entry<String, ApplicationParkSlotData> entry : parkSlotDataMapping.entrySet())
                {
                    ManagedLog.println(logLevel, LOG_TAG, "  slot: %s", entry.getKey());
                    entry.getValue().printToLog();
                }
            }
        }
    }


    @Override
    public int getParkSlotCount()
    {
        // Length of the ordering array, so it includes slots that are UNKNOWN or DEAD.
        return parkSlotDataOrdering.length;
    }


    @Override
    public int getEmptyParkSlotCount()
    {
        // Counts slots reporting EMPTY; e.g. slots [EMPTY, OCCUPIED, UNKNOWN] give 1.
        int retValue = 0;
        final int maxParkSlotCount = this.getParkSlotCount();
        for(int currentParkSlot = 0; currentParkSlot < maxParkSlotCount; ++currentParkSlot)
        {
            final ApplicationParkSlotData currentParkSlotData = this.getParkSlotData(currentParkSlot);
            if(currentParkSlotData.getSipState() == SipParkSlotState.EMPTY)
            {
                ++retValue;
            }
        }
        return retValue;
    }


    /**
     * Answers from the table filled in the constructor.
     */
    public boolean getSupportParkSlotStatus(SipTypes.ParkManagerPluginOperationMode mode)
    {
        return doesSupportParkSlotMonitoring.get(mode).booleanValue();
    }


    @Override
    public ApplicationParkSlotData getParkSlotData(int index) throws IndexOutOfBoundsException
    {
        // Indices outside the array throw ArrayIndexOutOfBoundsException, a subclass of the
        // declared exception; a null entry is turned into the same kind of exception.
        String identifier = parkSlotDataOrdering[index];
        if(identifier == null)
        {
            throw new IndexOutOfBoundsException();
        }

        return parkSlotDataMapping.get(identifier);
    }


    @Override
    public ApplicationParkSlotData getParkSlotData(String identifier)
    {
        return parkSlotDataMapping.get(identifier);
    }


    @Override
    public ParkState getParkState()
    {
        // Packs the current ordering and mapping into a ParkState for callers.
        return new ParkState(parkSlotDataOrdering, parkSlotDataMapping);
    }


    @Override
    public boolean isValid()
    {
        // Always valid here.
        return true;
    }


    @Override
    public ParkManager getParkManager()
    {
        // Returns this instance itself.
        return this;
    }
}
