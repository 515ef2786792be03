/*
 * Creates the tab fragments that the profile enables, adds them to the activity's container in a
 * detached state, and switches tabs by detaching one fragment and attaching another. Calls must
 * come in order: construct, then initialize with the activity, then startTabFragmentTransition as
 * often as needed, and dispose last, which removes the fragments and drops the references. The
 * class also holds a static queue of calls recorded by mock content views, keyed by the mock
 * instance, which a fragment gathers once its real view has loaded. Every transaction is committed
 * allowing state loss and executed at once, so the fragment state has already changed when a
 * method returns.
 */
package com.allaza.AGEphone.Activity.Fragments;

import android.util.Pair;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TabFragmentManager {
    private static final String LOG_TAG = "TabFragmentManager";

    private FragmentActivity fragmentActivity;
    private int viewContainerResourceId;

    /**
     * Multi-line, contacts and history stay null when the profile disables them, while dial and
     * settings are always created; dispose sets all of them to null.
     */
    private FragmentMultiLine fragmentMultiLine;
    private FragmentDial fragmentDial;
    private FragmentContacts fragmentContacts;
    private FragmentHistory fragmentHistory;
    private FragmentSettings fragmentSettings;

    /**
     * Holds only the fragments that were actually created; getTabFragmentsInUse returns this map
     * itself, so callers see later changes to it.
     */
    private Map<CustomTabHost.TabType, TabFragment> tabFragmentsInUse = new HashMap<>();

    /**
     * Static, so queued calls survive across manager instances until gathered or until any
     * manager's dispose clears them.
     */
    private static Map<TabFragment.TabContentViewMockInterface, List<Pair<String, Object[]>>> mockFunctionData = new HashMap<>();

    public TabFragmentManager() {
        if (AGEphoneProfile.useMultiLineView()) {
            fragmentMultiLine = FragmentMultiLine.instantiate();
        }
        fragmentDial = FragmentDial.instantiate();
        if (AGEphoneProfile.useContactsView()) {
            fragmentContacts = FragmentContacts.instantiate();
        }
        if (AGEphoneProfile.useCallHistory()) {
            fragmentHistory = FragmentHistory.instantiate();
        }
        fragmentSettings = FragmentSettings.instantiate();
    }

    public void initialize(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
        viewContainerResourceId = R.id.realtabcontent;
        FragmentManager fragmentManager = this.fragmentActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Cleared first so that a repeated initialize rebuilds the map from the current fragment
        // fields.
        tabFragmentsInUse.clear();
        if (fragmentMultiLine != null) {
            tabFragmentsInUse.put(CustomTabHost.TabType.MULTILINE, fragmentMultiLine);
        }
        tabFragmentsInUse.put(CustomTabHost.TabType.DIALPAD, fragmentDial);
        if (fragmentContacts != null) {
            tabFragmentsInUse.put(CustomTabHost.TabType.CONTACTS, fragmentContacts);
        }
        if (fragmentHistory != null) {
            tabFragmentsInUse.put(CustomTabHost.TabType.HISTORY, fragmentHistory);
        }
        tabFragmentsInUse.put(CustomTabHost.TabType.SETTINGS, fragmentSettings);

        for (Map.Entry<CustomTabHost.TabType, TabFragment> entry : tabFragmentsInUse.entrySet()) {
            BaseFragment fragment = entry.getValue();
            fragment.initialize(this.fragmentActivity);

            // A fragment is added only if the manager holds none with the same tag; otherwise it
            // is reported as a bug and left out of the transaction, while still being detached
            // below.
            if (fragmentManager.findFragmentByTag(fragment.getFragmentTag()) == null) {
                fragmentTransaction.add(viewContainerResourceId, fragment, fragment.getFragmentTag());
            } else {
                ErrorManager.handleKnownError(ErrorManager.KnownIssueType.ILLEGAL_ARGUMENT_EXCEPTION_IN_TAB_FRAGMENT_MANAGER, ErrorManager.ErrorEventType.BUG, LOG_TAG, "Fragment already exists");
            }
        }

        // All fragments are detached in the same transaction as the adds, so no tab is shown until
        // startTabFragmentTransition attaches one.
        if (fragmentMultiLine != null) {
            fragmentTransaction.detach(fragmentMultiLine);
        }
        fragmentTransaction.detach(fragmentDial);
        if (fragmentContacts != null) {
            fragmentTransaction.detach(fragmentContacts);
        }
        if (fragmentHistory != null) {
            fragmentTransaction.detach(fragmentHistory);
        }
        fragmentTransaction.detach(fragmentSettings);
        fragmentTransaction.commitAllowingStateLoss();

        // Runs the commit synchronously, so the fragments are registered with the fragment manager
        // when initialize returns.
        fragmentManager.executePendingTransactions();
    }

    public void dispose() {
        // Without an activity, which is the case before initialize or after an earlier dispose,
        // only the mock queue and the map are cleared.
        if (fragmentActivity != null) {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (fragmentMultiLine != null) {
                fragmentTransaction.remove(fragmentMultiLine);
            }
            fragmentTransaction.remove(fragmentDial);
            if (fragmentContacts != null) {
                fragmentTransaction.remove(fragmentContacts);
            }
            if (fragmentHistory != null) {
                fragmentTransaction.remove(fragmentHistory);
            }
            fragmentTransaction.remove(fragmentSettings);
            fragmentTransaction.commitAllowingStateLoss();

            fragmentManager.executePendingTransactions();

            fragmentMultiLine = null;
            fragmentDial = null;
            fragmentContacts = null;
            fragmentHistory = null;
            fragmentSettings = null;

            fragmentActivity = null;
        }

        // The queue is static, so this discards the recorded calls of every mock, not just those
        // of this manager's fragments.
        clearTabContentViewMockFunctionData();
        tabFragmentsInUse.clear();
    }

    public void startTabFragmentTransition(TabFragment fromFragment, TabFragment toFragment, boolean toTheRight) {
        ManagedLog.i(LOG_TAG, "starting tab fragment transition (%s -> %s)", (fromFragment != null ? fromFragment.getFragmentTag() : String.valueOf(fromFragment)), (toFragment != null ? toFragment.getFragmentTag() : String.valueOf(toFragment)));

        // Returns when both arguments are the same instance, including when both are null, without
        // starting a transaction.
        if (fromFragment == toFragment) {
            // no tab fragment transition needed
            return;
        }

        // Uses fragmentActivity directly, so initialize must have run and dispose must not have.
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        int customAnimation = 0;
        // Animates only in high-performance mode; otherwise the value stays 0, which means no
        // animation. For example, a switch from dial with toTheRight true moves in from the right,
        // while a first switch with a null fromFragment always moves in from the left.
        if (new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor()).getPerformanceMode() == SipTypes.PerformanceMode.HIGH_PERFORMANCE) {
            customAnimation = (fromFragment != null && toTheRight) ? ANIMATION_MOVE_IN_FROM_RIGHT_RESOURCE_ID : ANIMATION_MOVE_IN_FROM_LEFT_RESOURCE_ID;
        }

        // The chosen animation is used for both enter and pop-enter; both exit animations are 0.
        fragmentTransaction.setCustomAnimations(customAnimation, 0, customAnimation, 0);

        // The isDetached checks keep an already detached fragment from being detached again and an
        // attached one from being attached again.
        if ((fromFragment != null) && !fromFragment.isDetached()) {
            fragmentTransaction.detach(fromFragment);
        }

        if ((toFragment != null) && toFragment.isDetached()) {
            fragmentTransaction.attach(toFragment);
        }

        fragmentTransaction.commitAllowingStateLoss();

        fragmentManager.executePendingTransactions();
    }

    public FragmentMultiLine getFragmentMultiLine() {
        return fragmentMultiLine;
    }

    public FragmentDial getFragmentDial() {
        return fragmentDial;
    }

    public FragmentContacts getFragmentContacts() {
        return fragmentContacts;
    }

    public FragmentHistory getFragmentHistory() {
        return fragmentHistory;
    }

    public FragmentSettings getFragmentSettings() {
        return fragmentSettings;
    }

    public Map<CustomTabHost.TabType, TabFragment> getTabFragmentsInUse() {
        return tabFragmentsInUse;
    }

    public static int ANIMATION_MOVE_IN_FROM_RIGHT_RESOURCE_ID = R.anim.move_in_from_right;
    public static int ANIMATION_MOVE_IN_FROM_LEFT_RESOURCE_ID = R.anim.move_in_from_left;

    public static void addTabContentViewMockFunctionData(TabFragment.TabContentViewMockInterface tabContentViewMock, String functionName) {
        // Passes an empty array so that every recorded entry has a non-null argument array.
        addTabContentViewMockFunctionData(tabContentViewMock, functionName, new Object[0]);
    }

    public static void addTabContentViewMockFunctionData(TabFragment.TabContentViewMockInterface tabContentViewMock, String functionName, Object... data) {
        List<Pair<String, Object[]>> tabContentViewMockFunctionData = mockFunctionData.get(tabContentViewMock);
        if (tabContentViewMockFunctionData == null) {
            tabContentViewMockFunctionData = new LinkedList<>();
            mockFunctionData.put(tabContentViewMock, tabContentViewMockFunctionData);
        }

        // Entries are appended, so handleMockFunctionData later receives the calls in the order
        // they were made.
        tabContentViewMockFunctionData.add(new Pair<String, Object[]>(functionName, data));
    }

    public static List<Pair<String, Object[]>> gatherTabContentViewMockFunctionData(TabFragment.TabContentViewMockInterface tabContentViewMock) {
        // Hands over the list and removes it from the map, so each queued call is delivered at
        // most once; returns null when nothing was queued for this mock.
        List<Pair<String, Object[]>> tabContentViewMockFunctionData = mockFunctionData.get(tabContentViewMock);
        if (tabContentViewMockFunctionData != null) {
            mockFunctionData.remove(tabContentViewMock);
        }

        return tabContentViewMockFunctionData;
    }

    /**
     * Called only from dispose.
     */
    private static void clearTabContentViewMockFunctionData() {
        mockFunctionData.clear();
    }
}
