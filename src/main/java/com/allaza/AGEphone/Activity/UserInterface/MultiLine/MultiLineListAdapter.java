/*
 * List adapter for the multi-line screen. It keeps a flat list of entries: conversations sorted by
 * connect duration, then park slots, then one trailing new-line entry, and binds each entry to a
 * matching view. initialize registers the adapter with the park, conversation, call and
 * main-activity managers and loads both kinds of data. Their callbacks later reload the
 * conversation or park entries, and every reload ends in resortLines, which rebuilds the order and
 * calls notifyDataSetChanged. Views handed out by getView are remembered so they can be disposed
 * before a conversation rebuild and in dispose, which also removes the registrations made in
 * initialize.
 */
package com.allaza.AGEphone.Activity.UserInterface.MultiLine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.CallManager;
import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.ParkManager;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.LayoutManager;
import com.allaza.AGEphone.Activity.UserInterface.Various.SafeBaseAdapter;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class MultiLineListAdapter extends SafeBaseAdapter implements ConversationManager.ConversationStateListener, CallManager.CallStateListener, ParkManager.ParkSlotChangeListener, AGEphone.LibraryRestartListener, ConversationManager.ConversationFilterChangedCallback
{
    final private static String LOG_TAG = "MultiLineListAdapter";

    /**
     * Single new-line view, inflated lazily in getView and returned for the NEW_LINE entry
     * whatever convertView is. It is disposed only in dispose, not in disposeCreatedViews.
     */
    private NewLineView newLineView;

    /**
     * Views bound since the last disposeCreatedViews. Sets ensure a recycled view bound several
     * times is tracked and disposed once.
     */
    private Set<ConversationLineView> createdConversationLineViews = new HashSet<ConversationLineView>();
    private Set<ParkSlotLineView> createdParkSlotLineViews = new HashSet<ParkSlotLineView>();

    /**
     * getView and resortLines switch on the stored LineType to choose the view class and the
     * downcast, so each subclass must pass its matching type.
     */
    public abstract static class BasicLineData
    {
        private LineType type;

        protected BasicLineData(LineType type)
        {
            this.type = type;
        }

        public LineType getType()
        {
            return type;
        }
    }

    public static class ConversationLineData extends BasicLineData
    {
        private ConversationData conversationData;
        public ConversationLineData(ConversationData conversationData)
        {
            super(LineType.CONVERSATION);
            this.conversationData = conversationData;
        }

        public ConversationData getConversationData()
        {
            return conversationData;
        }
    }

    public static class ParkSlotLineData extends BasicLineData
    {
        private ParkManager.ApplicationParkSlotData parkSlotData;

        public ParkSlotLineData(ParkManager.ApplicationParkSlotData parkSlotData)
        {
            super(LineType.PARK_SLOT);
            this.parkSlotData = parkSlotData;
        }
        public ParkManager.ApplicationParkSlotData getParkSlotData()
        {
            return parkSlotData;
        }
    }

    public static class NewLineData extends BasicLineData
    {
        public NewLineData()
        {
            super(LineType.NEW_LINE);
        }
    }

    public enum LineType
    {
        CONVERSATION,
        PARK_SLOT,
        NEW_LINE,
    }

    /**
     * This one instance is appended at the end of every resort, so the list holds exactly one
     * new-line entry after any resortLines.
     */
    private NewLineData newLineData;

    private ArrayList<BasicLineData> lines;

    public MultiLineListAdapter(Context context)
    {
        this.newLineData = new NewLineData();
        // The count only sizes the initial capacity; the list stays empty, and getCount returns 0,
        // until initialize loads data.
        this.lines = new ArrayList<BasicLineData>(GlobalClassAccess.getConversationManager().getUnfilteredConversationCount());
    }

    /**
     * Conversation data is loaded before park data, and each load resorts. The park load resorts
     * only when the park manager is valid and supports slot status.
     */
    public void initialize()
    {
        GlobalClassAccess.getParkManager().addParkStatusChangedListener(this);
        GlobalClassAccess.getConversationManager().addConversationStateListener(this);
        GlobalClassAccess.getConversationManager().addGeneralConversationFilterChangedCallback(this);
        GlobalClassAccess.getCallManager().addCallStateListener(this);
        GlobalClassAccess.getMainActivity().addLibraryRestartListener(this);
        reloadConversationData();
        reloadParkData();
    }

    /**
     * Views are disposed before the lines are cleared and the five registrations made in
     * initialize are removed.
     */
    public void dispose()
    {
        if (newLineView != null)
        {
            newLineView.dispose();
        }
        disposeCreatedViews();
        lines.clear();
        GlobalClassAccess.getMainActivity().removeLibraryRestartListener(this);
        GlobalClassAccess.getCallManager().removeCallStateListener(this);
        GlobalClassAccess.getConversationManager().removeConversationStateListener(this);
        GlobalClassAccess.getConversationManager().removeConversationFilterChangedCallback(this);
        GlobalClassAccess.getParkManager().removeParkStatusChangedListener(this);

    }

    /**
     * Replaces only the conversation entries, leaving park slot entries in place, with entries
     * built from the manager's unfiltered list, then resorts.
     */
    private void reloadConversationData()
    {
        GlobalClassAccess.ConversationManagerInterface conversationManager = GlobalClassAccess.getConversationManager();

        removeLinesOfSpecificType(LineType.CONVERSATION);
        for (int index = 0, maxIndex = conversationManager.getUnfilteredConversationCount(); index < maxIndex; ++index)
        {
            ConversationData conversationData = conversationManager.getUnfilteredConversationDataByIndex(index);

            lines.add(new ConversationLineData(conversationData));
        }

        resortLines();
    }

    private void reloadParkData()
    {
        ManagedLog.d(LOG_TAG, "reloadParkData()");

        GlobalClassAccess.ParkManagerInterface parkManagerInterface = GlobalClassAccess.getParkManager();
        if (parkManagerInterface.isValid())
        {

            ParkManager parkManager = parkManagerInterface.getParkManager();

            SettingsAccessor settings = ApplicationBase.getSettingsAccessor();

            // Falls back to the DEFAULT_VALUE name if reading the setting throws. Enum valueOf
            // then throws IllegalArgumentException if the stored text is not a constant name.
            String operationModeAsString = SipTypes.ParkManagerPluginOperationMode.DEFAULT_VALUE.toString();
            try {
                operationModeAsString = settings.readCurrentProfileStringDefaultValue( settings.getIndexedPath( SettingPaths.ProfileSettingPath.PARK_OPERATION_MODE ));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When slot status is unsupported, the method returns before removing old park
            // entries, so existing park lines stay and no resort happens.
            if (!parkManager.getSupportParkSlotStatus(SipTypes.ParkManagerPluginOperationMode.valueOf(operationModeAsString)))
                return;

            removeLinesOfSpecificType(LineType.PARK_SLOT);
            int numSlots = parkManager.getParkSlotCount();
            ManagedLog.d(LOG_TAG, "slot count: %d", numSlots);
            for (int i = 0; i < numSlots; i++)
            {
                ParkManager.ApplicationParkSlotData parkSlotData = parkManager.getParkSlotData(i);
                ManagedLog.d(LOG_TAG, "adding park slot item(%s)", parkSlotData.getIdentifier());
                lines.add(new ParkSlotLineData(parkSlotData));
            }

            resortLines();
        }
    }


    /**
     * Compensates for removal shifting later items left. For [C,P,C,N] with CONVERSATION: i=0
     * removes index 0; i=1 checks index 0 (P); i=2 removes index 1 (C); i=3 checks index 1 (N).
     * The result is [P,N].
     */
    private void removeLinesOfSpecificType (LineType lineType)
    {
        int removedCount = 0;
        for(int i = 0, maxIndex = lines.size(); i < maxIndex; ++i)
        {
            int index = i - removedCount;
            if(lines.get(index).getType() == lineType)
            {
                lines.remove(index);
                removedCount++;
            }
        }
    }

    /**
     * For conversation and park entries, a recycled convertView is reused only if it has the
     * matching class; otherwise a new one is inflated. An entry of unknown type throws.
     */
    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        View view = convertView;
        BasicLineData lineData = (BasicLineData)getItem(index);
        switch(lineData.getType())
        {
            case NEW_LINE:
                if(newLineView == null)
                {
                    newLineView = (NewLineView) LayoutManager.inflateLayout(R.layout.view_multi_line_new_line_item, parent, false);
                    newLineView.initialize();
                }
                view = newLineView;
                break;

            case CONVERSATION:
                ConversationLineView conversationLineView;
                if(convertView == null || ( !(convertView instanceof ConversationLineView)) )
                {
                    conversationLineView = (ConversationLineView) LayoutManager.inflateLayout(R.layout.view_multi_line_conversation_list_item, parent, false);
                }
                else
                {
                    conversationLineView = (ConversationLineView)convertView;
                }

                // Recorded so the view can be disposed on the next conversation rebuild or in
                // dispose.
                createdConversationLineViews.add(conversationLineView);

                ConversationLineData conversationLineData = (ConversationLineData) getItem(index);
                // initialize runs on every bind, including a recycled view that previously showed
                // another conversation.
                conversationLineView.initialize(conversationLineData.getConversationData());

                view = conversationLineView;
                break;

            case PARK_SLOT:
                ParkSlotLineView parkSlotLineView;
                if(convertView == null || ( !(convertView instanceof ParkSlotLineView)) )
                {
                    parkSlotLineView = (ParkSlotLineView) LayoutManager.inflateLayout(R.layout.view_multi_line_list_park_slot_item, parent, false);
                }
                else
                {
                    parkSlotLineView = (ParkSlotLineView)convertView;
                }

                createdParkSlotLineViews.add(parkSlotLineView);

                ParkSlotLineData parkSlotLineData = (ParkSlotLineData) getItem(index);
                parkSlotLineView.initialize(parkSlotLineData.getParkSlotData());

                view = parkSlotLineView;
                break;

            default:
                throw new RuntimeException();
        }

        return view;
    }

    @Override
    public int getCount()
    {
        return lines.size();
    }

    @Override
    public Object getItem(int index)
    {
        return lines.get(index);
    }

    @Override
    public long getItemId(int position)
    {
        // Every position reports id 0, so item ids cannot tell lines apart.
        return 0; // ignore for now
    }

    @Override
    public void handleConversationStateUpdate( int conversationId, ConversationData conversationData, ConversationManager.ConversationStateChangeType changeType )
    {
        switch(changeType)
        {
            case CREATED:
            case DELETED:
                disposeCreatedViews();
                reloadConversationData();
                break;

            case UPDATE:
                break;

            case MEMBER_ADDED:
                break;
            case MEMBER_REMOVED:
                break;
            case GOT_ACTIVE_CONVERSATION:
                break;

            default:
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "unhandled conversation event encountered (%s)", String.valueOf(changeType));
                break;
        }
    }

    @Override
    public void onConversationGotFiltered( ConversationData conversationData, ConversationManager.FilterType activeFilterType )
    {
        ManagedLog.i(LOG_TAG, "conversation got filtered(%s, %s), updating conversation lines", conversationData.getConversationName().getCurrentValue(), String.valueOf(activeFilterType));

        disposeCreatedViews();
        reloadConversationData();
    }

    @Override
    public void handleCallStateUpdate( int callId, CallDataProvider callData, CallManager.CallStateChangeType changeType )
    {
        switch (changeType)
        {
            case ESTABLISHED:
            case HOLD:
            case UNHOLD:
            case DISCONNECTED:
                reloadConversationData();
                break;
            default:
                break;
        }
    }

    /**
     * Dispose / reset all created views so both can be removed and garbage collected.
     */
    private void disposeCreatedViews()
    {
        // Sets are cleared after disposal, so a view bound again in getView is tracked anew.
        for(ConversationLineView conversationLineView : createdConversationLineViews)
        {
            conversationLineView.dispose();
        }
        createdConversationLineViews.clear();

        for(ParkSlotLineView parkSlotLineView : createdParkSlotLineViews)
        {
            parkSlotLineView.dispose();
        }
        createdParkSlotLineViews.clear();
    }

    @Override
    public void onLibraryRestartCleanupOldState()
    {
        GlobalClassAccess.getCallManager().removeCallStateListener(this);
        GlobalClassAccess.getConversationManager().removeConversationStateListener(this);
    }

    @Override
    public boolean onLibraryRestarted()
    {
        GlobalClassAccess.getConversationManager().addConversationStateListener(this);
        GlobalClassAccess.getCallManager().addCallStateListener(this);
        return false;
    }

    /**
     * Partitions entries by type, sorts conversations ascending by the connect duration of their
     * first call, and appends park slots in their previous order plus the one new-line entry. Any
     * new-line entries already in the list are dropped. Collections.sort is stable, so equal
     * durations keep their previous order; durations 30, 0, 12 become 0, 12, 30.
     */
    private void resortLines()
    {
        LinkedList<ConversationLineData> conversationLines = new LinkedList<ConversationLineData>();
        LinkedList<ParkSlotLineData> parkSlotLines = new LinkedList<ParkSlotLineData>();

        for(BasicLineData basicLineData : lines)
        {
            switch(basicLineData.getType())
            {
                case NEW_LINE:
                    // nothing to do
                    break;

                case CONVERSATION:
                    conversationLines.add((ConversationLineData)basicLineData);
                    break;

                case PARK_SLOT:
                    parkSlotLines.add((ParkSlotLineData) basicLineData);
                    break;

                default:
                    throw new RuntimeException();
            }
        }

        Comparator<ConversationLineData> comparator = new Comparator<ConversationLineData>()
        {
            @Override
            public int compare(ConversationLineData left, ConversationLineData right)
            {
                int compareResult = 0;

                ConversationData leftConversation = left.getConversationData();
                ConversationData rightConversation = right.getConversationData();

                // A conversation without members has no call at index 0 and sorts as duration 0.
                long leftDuration = leftConversation.getMemberCount() > 0 ? leftConversation.getCallData(0).getConnectDuration() : 0;
                long rightDuration = rightConversation.getMemberCount() > 0 ? rightConversation.getCallData(0).getConnectDuration() : 0;

                // Three-way comparison returning only -1, 0 or 1, with no long subtraction cast to
                // int.
                if(leftDuration < rightDuration)
                {
                    compareResult = -1;
                }
                else if(leftDuration == rightDuration)
                {
                    compareResult = 0;
                }
                else
                {
                    compareResult = 1;
                }

                return compareResult;
            }
        };

        Collections.sort(conversationLines, comparator);

        lines.clear();
        lines.addAll(conversationLines); // add sorted conversations
        lines.addAll(parkSlotLines); // add park slots
        lines.add(newLineData); // add last entry (new conversation button)

        notifyDataSetChanged();
    }

    @Override
    public void onParkSlotChanged(ParkManager.ParkSlotChangeType changeType, String parkSlotIdentifier, ParkManager.ApplicationParkSlotData parkSlotData)
    {
        switch (changeType)
        {
            case CREATED:
            case DELETED:
                reloadParkData();
                break;
            default:
                break;
        }
    }
}
