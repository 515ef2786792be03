/*
 * Lists the app's log files as checkable rows. initialize stores the listener and calls refresh.
 * refresh loads the files through FileLogProvider and builds one LogManagerItemData per file. Each
 * new item keeps the checked flag of an old item whose File is equal. The list is then sorted,
 * swapped in and the view notified. getView binds each row view to its item and passes this
 * adapter as the row's selection listener, so a checkbox change on a row travels through
 * onLogManagerItemSelectionChanged to the listener given to initialize.
 */
package com.allaza.AGEphone.Activity.UserInterface.LogManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaza.AGEphone.Activity.UserInterface.Various.SafeBaseAdapter;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;
import com.allaza.filelogprovider.FileLogProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogManagerListAdapter extends SafeBaseAdapter
        implements LogManagerItemView.OnLogManagerItemSelectionChangedListener{
    private static final String LOG_TAG = "LogManagerListAdapter";

    /**
     * Replaced as a whole in refresh rather than edited in place, so lists returned earlier by
     * getSelectedItems keep the old item objects.
     */
    private ArrayList<LogManagerItemData> items = new ArrayList<LogManagerItemData>();
    private LogManagerItemView.OnLogManagerItemSelectionChangedListener listener = null;
    private Context context = null;

    public LogManagerListAdapter(Context context){
        this.context = context;
    }

    public void initialize(LogManagerItemView.OnLogManagerItemSelectionChangedListener listener) {
        this.listener = listener;

        refresh();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private int getSelectedCount(){
        int count = 0;
        for(LogManagerItemData item : items) {
            if(item.isChecked()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Also true for an empty list, because both counts are then 0.
     */
    public boolean allItemsAreSelected(){
        return getCount() == getSelectedCount();
    }

    /**
     * Sets every item's flag and then notifies once, so the list redraws a single time rather than
     * once per row.
     */
    public void selectAll(boolean selectionValue) {
        for(LogManagerItemData item : items) {
            item.setChecked(selectionValue);
        }

        notifyDataSetChanged();
    }

    public void refresh() {
        ManagedLog.v(LOG_TAG, "refresh() refreshing...");

        List<File> files = FileLogProvider.loadFiles(context);
        ManagedLog.v(LOG_TAG, "refresh() Found %d log files.", files.size());

        // The old list is kept only to look up earlier selection. Each file scans it in full, so
        // the work grows with files times old items. Example: old [a checked, b] and files [a, c]
        // give a checked, c unchecked, and b dropped.
        final ArrayList<LogManagerItemData> oldItems = items;
        final ArrayList<LogManagerItemData> newItems = new ArrayList<LogManagerItemData>(files.size());
        for (File file : files) {
            final boolean isChecked;

            boolean isCheckedValueFound = false;
            boolean isCheckedTempValue = false;

            // keep the selection state of files that were already listed
            for(LogManagerItemData oldItem : oldItems) {
                if(oldItem.getFile().equals(file)) {
                    isCheckedValueFound = true;
                    isCheckedTempValue = oldItem.isChecked();
                    break;
                }
            }

            if(isCheckedValueFound) {
                isChecked = isCheckedTempValue;
            } else {
                isChecked = false;
            }

            newItems.add(new LogManagerItemData(file, isChecked));
        }

        // Order comes from LogManagerItemData's own compareTo, not from the order in which the
        // files were loaded.
        Collections.sort(newItems);

        items = newItems;

        ManagedLog.v(LOG_TAG, "refresh() Created %d log items.", newItems.size());

        notifyDataSetChanged();
    }

    public ArrayList<LogManagerItemData> getSelectedItems(){
        ArrayList<LogManagerItemData> selectedItems = new ArrayList<LogManagerItemData>();

        for(LogManagerItemData item : items) {
            if(item.isChecked()) {
                selectedItems.add(item);
            }
        }

        return selectedItems;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogManagerItemView view;
        // A recycled row is reused only if it is a LogManagerItemView. Otherwise a new row is
        // inflated against the parent but not attached to it.
        if (convertView != null && convertView instanceof LogManagerItemView) {
            view = (LogManagerItemView) convertView;
        } else {
            view = (LogManagerItemView) (LayoutInflater.from(context).inflate(
                    R.layout.log_manager_item, parent, false));
        }

        view.initialize(items.get(position), this);
        return view;
    }

    @Override
    public void onLogManagerItemSelectionChanged() {
        if (listener != null) {
            listener.onLogManagerItemSelectionChanged();
        }
    }
}
