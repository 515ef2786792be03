/*
 * Supplies a list view with one row per conversation, read by index from the conversation
 * manager's unfiltered list and cached in an array. initialize registers the adapter for
 * conversation state changes, filter changes and library restarts, then fills the cache; dispose
 * releases the row views handed out and unregisters. When a conversation is created or deleted, or
 * a filter change is reported, the adapter disposes the rows it has produced, rebuilds the cache
 * and calls notifyDataSetChanged so the list asks for fresh rows. getView records each row it
 * returns so they can all be disposed together later.
 */
package com.allaza.AGEphone.Activity.UserInterface.Dial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomListView;
import com.allaza.AGEphone.Activity.UserInterface.Various.SafeBaseAdapter;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

import java.util.HashSet;
import java.util.Set;

public class ConversationListAdapter extends SafeBaseAdapter implements ConversationManager.ConversationStateListener, ConversationManager.ConversationFilterChangedCallback, AGEphone.LibraryRestartListener {
    private static final String LOG_TAG = "ConversationListAdapter";

    private LayoutInflater layoutInflater;
    /**
     * Starts as an empty array so getCount returns 0 until initialize has loaded the
     * conversations.
     */
    private ConversationData[] conversationData = new ConversationData[0];
    /**
     * Holds every row view returned by getView until disposeCreatedViews runs; being a set, a
     * recycled row passed back in through convertView is held only once.
     */
    private Set<ConversationItemView> createdViews;

    /**
     * The list view argument is not kept; only the inflater taken from the context is stored.
     */
    public ConversationListAdapter (CustomListView customListView, Context context) {
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.createdViews = new HashSet<>();
    }

    public void initialize() {
        GlobalClassAccess.getConversationManager().addConversationStateListener(this);
        GlobalClassAccess.getConversationManager().addGeneralConversationFilterChangedCallback(this);
        GlobalClassAccess.getMainActivity().addLibraryRestartListener(this);

        this.reloadConversationData();
    }

    public void dispose() {
        // Disposing the rows also empties createdViews, so a later initialize starts with no
        // leftover rows.
        this.disposeCreatedViews();

        GlobalClassAccess.getMainActivity().removeLibraryRestartListener(this);
        GlobalClassAccess.getConversationManager().removeConversationStateListener(this);
        GlobalClassAccess.getConversationManager().removeConversationFilterChangedCallback(this);
    }

    private void reloadConversationData() {
        GlobalClassAccess.ConversationManagerInterface conversationManager = GlobalClassAccess.getConversationManager();

        int conversationCount = conversationManager.getUnfilteredConversationCount();
        // The array is reallocated only when the count changes, otherwise refilled in place; for
        // example going from 3 to 5 conversations allocates a new array of 5, while 5 to 5
        // overwrites the existing entries.
        if (conversationData.length != conversationCount) {
            conversationData = new ConversationData[conversationCount];
        }

        for (int i = 0; i < conversationCount; i++) {
            conversationData[i] = conversationManager.getUnfilteredConversationDataByIndex(i);
        }
    }


/**
 * Interface implementation of BaseAdapter
 */
    @Override
    public int getCount() {
        return conversationData.length;
    }

    @Override
    public Object getItem(int position) {
        return conversationData[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         // The cast assumes any recycled view came from this adapter's own item layout.
         ConversationItemView conversationItem = (ConversationItemView) convertView;

        if(conversationItem == null) {
            conversationItem = (ConversationItemView) layoutInflater.inflate(R.layout.view_dial_conversation_list_item, parent, false);
        }

        this.createdViews.add(conversationItem);

        // The row is bound to the conversation at this position on every call, so a recycled row
        // never keeps the previous conversation's content.
        conversationItem.initialize(conversationData[position]);

        return conversationItem;
    }


/**
 * Interface implementation and dispose for created conversation views
 */

    private void disposeCreatedViews() {
        for (ConversationItemView conversationItemView : this.createdViews) {
            conversationItemView.dispose();
        }
        this.createdViews.clear();
    }

    @Override
    public void handleConversationStateUpdate(int conversationId, ConversationData conversationData, ConversationManager.ConversationStateChangeType changeType) {
        // Only creation and deletion change which rows exist; the other change types leave the
        // list untouched.
        switch (changeType) {
            case CREATED:
            case DELETED:
                this.disposeCreatedViews();
                this.reloadConversationData();
                this.notifyDataSetChanged();
                break;
            case MEMBER_ADDED:
            case MEMBER_REMOVED:
            case GOT_ACTIVE_CONVERSATION:
            case UPDATE:
                break;
            default:
                // Any change type not listed above is reported as a bug instead of being ignored
                // silently.
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "unhandled conversation event encountered");
                break;
        }
    }


/**
 * Interface implementation of LibraryRestartListener
 */
    @Override
    public void onLibraryRestartCleanupOldState() {
        // Across a library restart only the state listener is removed and later re-added; the
        // filter callback and the restart listener stay registered.
        GlobalClassAccess.getConversationManager().removeConversationStateListener(this);
    }

    @Override
    public boolean onLibraryRestarted() {
        GlobalClassAccess.getConversationManager().addConversationStateListener(this);

        return false;
    }

    @Override
    public void onConversationGotFiltered(ConversationData conversationData, ConversationManager.FilterType activeFilter) {
        ManagedLog.i(LOG_TAG, "conversation got filtered(%s, %s), updating visible conversations",  conversationData.getConversationName().getCurrentValue(), String.valueOf(activeFilter));

        // Old rows are disposed before the cache is rebuilt, and notifyDataSetChanged then makes
        // the list request new rows through getView.
        this.disposeCreatedViews();
        this.reloadConversationData();
        this.notifyDataSetChanged();
    }
}
