package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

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
 * The tab bar of the main screen. Each tab in use gets the TabHostButton of its type from the
 * layout as indicator; selecting a tab switches the tab fragments through the TabFragmentManager,
 * makes the fragment's content view the current socket view and informs the tab changed
 * callbacks. The layout needs the TabWidget @android:id/tabs holding the buttons and an empty
 * FrameLayout @android:id/tabcontent; the fragments live in @id/realtabcontent.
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
                return valueOf(value);
            }
            catch (Exception e)
            {
                ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE);
                return DEFAULT_VALUE;
            }
        }
    }

    private final List<TabType> tabTypes = new ArrayList<>();
    private Map<TabType, TabFragment> tabFragments = new EnumMap<>(TabType.class);
    private TabType shownTabType = null;
    private boolean isInitialized = false;

    public CustomTabHost(Context context)
    {
        super(context);
    }

    public CustomTabHost(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void initialize(Map<TabType, TabFragment> tabFragmentsInUse)
    {
        setup();

        ViewGroup tabWidget = getTabWidget();
        for (TabType tabType : TabType.values())
        {
            View tabButton = findViewById(tabType.buttonId);
            if (tabButton != null)
            {
                ((ViewGroup) tabButton.getParent()).removeView(tabButton);
            }

            TabFragment tabFragment = tabFragmentsInUse.get(tabType);
            if (tabFragment == null)
            {
                continue;
            }
            if (tabButton == null)
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "No tab button for " + tabType);
                continue;
            }

            tabTypes.add(tabType);
            tabFragments.put(tabType, tabFragment);
            addTab(newTabSpec(tabType.name()).setIndicator(tabButton).setContent(new TabContentFactory()
            {
                @Override
                public View createTabContent(String tag)
                {
                    // The content is the tab fragment in @id/realtabcontent, not this view.
                    View emptyView = new View(getContext());
                    emptyView.setMinimumWidth(0);
                    emptyView.setMinimumHeight(0);
                    return emptyView;
                }
            }));
        }

        if (AGEphoneProfile.hideTab())
        {
            tabWidget.setVisibility(View.GONE);
        }

        try
        {
            updateTabButtonColors(SettingsProfileRepository.getCurrentProfile());
        }
        catch (ObjectNotAccessibleException e)
        {
            ManagedLog.d(LOG_TAG, "No current profile, tab buttons keep the default color");
        }
        SettingsProfileRepository.registerCurrentSettingsProfileChangedListener(this);

        isInitialized = true;
    }

    public void dispose()
    {
        SettingsProfileRepository.unregisterCurrentSettingsProfileChangedListener(this);

        isInitialized = false;
        shownTabType = null;
        tabFragments.clear();
    }

    /**
     * Shows the tab with the given index. A contact source that takes over the tab change may
     * keep the current tab. The first call shows its tab even when the tab bar already marks it.
     */
    @Override
    public void setCurrentTab(int index)
    {
        if (!isInitialized)
        {
            // addTab selects the first tab while the tabs are being set up
            super.setCurrentTab(index);
            return;
        }

        if (index < 0 || index >= tabTypes.size())
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid tab index " + index);
            return;
        }

        TabType newTabType = tabTypes.get(index);
        if (newTabType == shownTabType)
        {
            return;
        }

        ContactSourceInterface contactSource = ContactAccessor.getCurrentContactSource();
        if (shownTabType != null && contactSource != null && contactSource.overridesMainActivityTabChange()
                && contactSource.handleMainActivityTabChangeOverride(shownTabType, newTabType))
        {
            ManagedLog.i(LOG_TAG, "Tab change %s -> %s was taken over by the contact source", shownTabType, newTabType);
            return;
        }

        super.setCurrentTab(index);
        showTab(newTabType);
    }

    private void showTab(TabType newTabType)
    {
        TabType oldTabType = shownTabType;
        TabFragment oldFragment = (oldTabType != null) ? tabFragments.get(oldTabType) : null;
        TabFragment newFragment = tabFragments.get(newTabType);

        SocketViewInterface oldView = UserInterface.getCurrentSocketView();
        if (oldView != null)
        {
            oldView.onLoseFocus();
        }

        TabFragmentManager tabFragmentManager = UserInterface.getTabFragmentManager();
        boolean toTheRight = (oldTabType == null) || (tabTypes.indexOf(newTabType) > tabTypes.indexOf(oldTabType));
        tabFragmentManager.startTabFragmentTransition(oldFragment, newFragment, toTheRight);

        shownTabType = newTabType;

        SocketViewInterface newView = newFragment.getContentView();
        UserInterface.setCurrentSocketView(newView);
        if (newView != null)
        {
            newView.onGetFocus();
        }

        UserInterface.informTabChangedCallbacks(oldTabType, newTabType);
    }

    public TabType getCurrentTabType()
    {
        int index = getCurrentTab();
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
        if (newSettingsProfile != null)
        {
            updateTabButtonColors(newSettingsProfile);
        }
    }

    private void updateTabButtonColors(SettingsProfile settingsProfile)
    {
        int themeColorId = settingsProfile.getProfileThemeColorId();
        ViewGroup tabWidget = getTabWidget();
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
