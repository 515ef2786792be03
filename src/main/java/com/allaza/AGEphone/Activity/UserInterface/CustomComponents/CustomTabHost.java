/*
 * Drives the main screen's tab bar without TabHost tab specs. initialize pairs each TabType that
 * has a TabFragment with its layout button, records the types in tabTypes in enum order, and
 * removes the buttons of unused types. A button click calls setCurrentTab, which checks the index
 * and lets the current contact source veto the change. It then updates currentTab and the widget
 * before showTab swaps fragments, socket view focus and callbacks. shownTabType and currentTab
 * start as null and -1 and are reset by dispose, which also unregisters the profile listener that
 * initialize registers.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactSourceInterface;
import com.allaza.AGEphone.Activity.Fragments.TabFragment;
import com.allaza.AGEphone.Activity.Fragments.TabFragmentManager;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.TabHostButton;
import com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy.SocketViewInterface;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The tab bar of the main screen. The TabWidget @android:id/tabs of the layout holds one
 * TabHostButton per tab type; the buttons of the tabs in use stay. Selecting a tab switches the
 * tab fragments (in @id/realtabcontent) through the TabFragmentManager, makes the fragment's
 * content view the current socket view and informs the tab changed callbacks. The tabs are kept
 * here, not as TabHost tab specs, so the buttons from the layout are the indicators.
 */
public class CustomTabHost extends TabHost implements SettingsProfileRepository.CurrentSettingsProfileChangedListener
{
    private static final String LOG_TAG = "CustomTabHost";

    /**
     * The tabs in the order they are shown.
     */
    public enum TabType
    {
        MULTILINE(R.id.TabButtonMultiLine),
        DIALPAD(R.id.TabButtonDial),
        CONTACTS(R.id.TabButtonContacts),
        HISTORY(R.id.TabButtonHistory),
        SETTINGS(R.id.TabButtonSettings);

        /**
         * Returned by safeValueOf for any string that is not a constant name.
         */
        public static final TabType DEFAULT_VALUE = DIALPAD;

        private final int buttonId;

        TabType(int buttonId)
        {
            this.buttonId = buttonId;
        }

        public static TabType safeValueOf(String value)
        {
            try
            {
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException for null; both are caught, so "FAX" or null yields DIALPAD.
                return valueOf(value);
            }
            catch (Exception e)
            {
                ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE);
                return DEFAULT_VALUE;
            }
        }
    }

    /**
     * Tab indices are positions in this list: with every tab in use MULTILINE is 0 and SETTINGS is
     * 4, but without CONTACTS, HISTORY moves from 3 to 2.
     */
    private final List<TabType> tabTypes = new ArrayList<>();
    private Map<TabType, TabFragment> tabFragments = new EnumMap<>(TabType.class);
    /**
     * The tab whose fragment is on screen, null until the first selection; currentTab is its
     * index, -1 meanwhile.
     */
    private TabType shownTabType = null;
    private int currentTab = -1;

    public CustomTabHost(Context context)
    {
        super(context);
    }

    public CustomTabHost(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Keeps the buttons of the tabs in use, in the layout's order, and drops the others.
     */
    public void initialize(Map<TabType, TabFragment> tabFragmentsInUse)
    {
        TabWidget tabWidget = getTabWidget();
        for (TabType tabType : TabType.values())
        {
            View tabButton = findViewById(tabType.buttonId);
            TabFragment tabFragment = tabFragmentsInUse.get(tabType);
            if (tabFragment == null)
            {
                if (tabButton != null)
                {
                    tabWidget.removeView(tabButton);
                }
                continue;
            }
            if (tabButton == null)
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "No tab button for " + tabType);
                continue;
            }

            // Taken before add, so it equals the tab's position in tabTypes and is what the click
            // listener passes to setCurrentTab.
            final int tabIndex = tabTypes.size();
            tabTypes.add(tabType);
            tabFragments.put(tabType, tabFragment);
            tabButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    setCurrentTab(tabIndex);
                }
            });
        }

        // Hiding the bar only hides the buttons; setCurrentTab still works when called directly.
        if (AGEphoneProfile.hideTab())
        {
            tabWidget.setVisibility(View.GONE);
        }

        // Without a current profile the buttons keep their color until the listener registered
        // below reports one.
        try
        {
            updateTabButtonColors(SettingsProfileRepository.getCurrentProfile());
        }
        catch (ObjectNotAccessibleException e)
        {
            ManagedLog.d(LOG_TAG, "No current profile, tab buttons keep the default color");
        }
        SettingsProfileRepository.registerCurrentSettingsProfileChangedListener(this);
    }

    public void dispose()
    {
        SettingsProfileRepository.unregisterCurrentSettingsProfileChangedListener(this);

        shownTabType = null;
        currentTab = -1;
        // tabTypes is not cleared, so getTabId and isTabAvailable still report the tabs after
        // dispose.
        tabFragments.clear();
    }

    /**
     * The tab bar of the layout, @android:id/tabs.
     */
    @Override
    public TabWidget getTabWidget()
    {
        // Looked up on each call rather than cached.
        return findViewById(android.R.id.tabs);
    }

    @Override
    public int getCurrentTab()
    {
        // Returns this class's own index, not TabHost's, since tabs are tracked in tabTypes; -1
        // before the first selection and after dispose.
        return currentTab;
    }

    /**
     * Shows the tab with the given index. A contact source that takes over the tab change keeps
     * the current tab.
     */
    @Override
    public void setCurrentTab(int index)
    {
        // With no tabs in use, every index is rejected here.
        if (index < 0 || index >= tabTypes.size())
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid tab index " + index);
            return;
        }

        TabType newTabType = tabTypes.get(index);
        // Reselecting the shown tab returns early, so focus calls, the transition and the
        // callbacks do not run twice.
        if (newTabType == shownTabType)
        {
            return;
        }

        ContactSourceInterface contactSource = ContactAccessor.getCurrentContactSource();
        // The contact source is asked only once a tab is shown, so the first selection cannot be
        // taken over; when it takes over, currentTab and the widget keep the old tab.
        if (shownTabType != null && contactSource != null && contactSource.overridesMainActivityTabChange()
                && contactSource.handleMainActivityTabChangeOverride(shownTabType, newTabType))
        {
            ManagedLog.i(LOG_TAG, "Tab change %s -> %s was taken over by the contact source", shownTabType, newTabType);
            return;
        }

        // The index and the widget are updated before showTab, so code reached from the callbacks
        // already sees the new tab as current.
        currentTab = index;
        getTabWidget().setCurrentTab(index);
        showTab(newTabType);
    }

    private void showTab(TabType newTabType)
    {
        TabType oldTabType = shownTabType;
        TabFragment oldFragment = (oldTabType != null) ? tabFragments.get(oldTabType) : null;
        TabFragment newFragment = tabFragments.get(newTabType);

        // The old socket view loses focus before the fragment transition; the new one gets focus
        // only after shownTabType is updated.
        SocketViewInterface oldView = UserInterface.getCurrentSocketView();
        if (oldView != null)
        {
            oldView.onLoseFocus();
        }

        TabFragmentManager tabFragmentManager = UserInterface.getTabFragmentManager();
        // Direction compares positions in tabTypes: with all tabs, going from HISTORY (3) to
        // DIALPAD (1) gives false, and the first selection always counts as to the right.
        boolean toTheRight = (oldTabType == null) || (tabTypes.indexOf(newTabType) > tabTypes.indexOf(oldTabType));
        tabFragmentManager.startTabFragmentTransition(oldFragment, newFragment, toTheRight);

        shownTabType = newTabType;

        // If the fragment has no content view, the current socket view becomes null and no view
        // receives focus.
        SocketViewInterface newView = newFragment.getContentView();
        UserInterface.setCurrentSocketView(newView);
        if (newView != null)
        {
            newView.onGetFocus();
        }

        // oldTabType is null on the first selection.
        UserInterface.informTabChangedCallbacks(oldTabType, newTabType);
    }

    public TabType getCurrentTabType()
    {
        int index = getCurrentTab();
        // The range check turns the -1 of "no tab yet" into null.
        return (index >= 0 && index < tabTypes.size()) ? tabTypes.get(index) : null;
    }

    public boolean isTabAvailable(TabType tabType)
    {
        return tabTypes.contains(tabType);
    }

    /**
     * @return The index of the tab, -1 if it is not in use
     */
    public int getTabId(TabType tabType)
    {
        return tabTypes.indexOf(tabType);
    }

    @Override
    public void onCurrentSettingsProfileChanged(SettingsProfile oldSettingsProfile, SettingsProfile newSettingsProfile)
    {
        // A null new profile leaves the current colors in place.
        if (newSettingsProfile != null)
        {
            updateTabButtonColors(newSettingsProfile);
        }
    }

    private void updateTabButtonColors(SettingsProfile settingsProfile)
    {
        int themeColorId = settingsProfile.getProfileThemeColorId();
        ViewGroup tabWidget = getTabWidget();
        // Only TabHostButton children are recolored; buttons removed in initialize are no longer
        // children and are skipped.
        for (int i = 0; i < tabWidget.getChildCount(); i++)
        {
            View tabButton = tabWidget.getChildAt(i);
            if (tabButton instanceof TabHostButton)
            {
                ((TabHostButton) tabButton).setThemeColorId(themeColorId);
            }
        }
    }
}
