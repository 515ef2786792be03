/*
 * Base class for the tab fragments; it ties each fragment to a TabFragmentType, which supplies the
 * fragment tag and the layout resource handed to BaseFragment. It also keeps a static registry of
 * listeners, grouped by type, that are told whenever a tab's layout is inflated. inflateLayout
 * lets BaseFragment inflate the view and then passes it to every non-null listener registered for
 * that fragment's type.
 */
package com.allaza.AGEphone.Activity.Fragments;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.allaza.agephonelibrary.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class TabFragment extends BaseFragment {
    /**
     * Static, so it is shared by all tab fragments; the static block gives every type an empty
     * list, so the get calls in add and inform never return null.
     */
    private static Map<TabFragmentType, List<TabFragmentLayoutLoadedCallback>> fragmentLayoutLoadedCallbacks = new HashMap<>();

    static {
        for (TabFragmentType tabFragmentType : TabFragmentType.values()) {
            fragmentLayoutLoadedCallbacks.put(tabFragmentType, new LinkedList<TabFragmentLayoutLoadedCallback>());
        }
    }

    private TabFragmentType fragmentType;

    public interface TabFragmentLayoutLoadedCallback {
        public void onTabFragmentLayoutLoaded(TabFragmentType fragmentType, View fragmentLayout);
    }

    public interface TabContentViewInterface {
        public boolean isValid();
        public void handleMockFunctionData(List<Pair<String, Object[]>> functionData);
    }

    public interface TabContentViewMockInterface {}

    public enum TabFragmentType {
        CONTACTS("Contacts", R.layout.view_contacts),
        DIAL("Dial", R.layout.view_dial),
        HISTORY("History", R.layout.view_callhistory),
        MULTI_LINE("MultiLine", R.layout.view_multi_line),
        SETTINGS("Settings", R.layout.view_settings);

        private String tag;
        private int layoutResourceId;

        /**
         * The tag and layout id are passed together to the BaseFragment constructor by
         * TabFragment.
         */
        TabFragmentType(String tag, int layoutResourceId) {
            this.tag = tag;
            this.layoutResourceId = layoutResourceId;
        }

        public String getTag() {
            return tag;
        }

        public int getLayoutResourceId() {
            return layoutResourceId;
        }
    }

    public TabFragment(TabFragmentType fragmentType) {
        super(fragmentType.getTag(), fragmentType.getLayoutResourceId());

        this.fragmentType = fragmentType;
    }

    @Override
    protected View inflateLayout(Context context) {
        View inflatedLayout = super.inflateLayout(context);
        // Listeners are told only after inflation has finished, so they always receive the
        // finished view.
        informTabFragmentLayoutLoadedCallback(fragmentType, inflatedLayout);
        return inflatedLayout;
    }

    public static void addTabFragmentLayoutLoadedCallback(TabFragmentType tabFragmentType, TabFragmentLayoutLoadedCallback tabFragmentLayoutLoadedCallback) {
        // Duplicates are allowed: a callback added twice for the same type is notified twice for
        // each inflation.
        fragmentLayoutLoadedCallbacks.get(tabFragmentType).add(tabFragmentLayoutLoadedCallback);
    }

    public static void removeTabFragmentLayoutLoadedCallback(TabFragmentLayoutLoadedCallback tabFragmentLayoutLoadedCallback) {
        for (List<TabFragmentLayoutLoadedCallback> tabFragmentLayoutLoadedCallbacks : fragmentLayoutLoadedCallbacks.values()) {
            // List.remove drops only the first matching entry in each list, so a callback added
            // twice to one type stays registered there once.
            tabFragmentLayoutLoadedCallbacks.remove(tabFragmentLayoutLoadedCallback);
        }
    }

    private static void informTabFragmentLayoutLoadedCallback(TabFragmentType tabFragmentType, View fragmentLayout) {
        // Iterates over a copy, so a callback can add or remove callbacks during notification
        // without breaking the loop; such changes take effect from the next inflation.
        LinkedList<TabFragmentLayoutLoadedCallback> tabFragmentLayoutLoadedCallbacks = new LinkedList<>(fragmentLayoutLoadedCallbacks.get(tabFragmentType));
        for (TabFragmentLayoutLoadedCallback tabFragmentLayoutLoadedCallback : tabFragmentLayoutLoadedCallbacks) {
            if (tabFragmentLayoutLoadedCallback != null) {
                tabFragmentLayoutLoadedCallback.onTabFragmentLayoutLoaded(tabFragmentType, fragmentLayout);
            }
        }
    }
}
