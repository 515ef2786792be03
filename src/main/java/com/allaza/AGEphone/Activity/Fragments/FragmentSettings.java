/*
 * Provides the settings tab fragment and a mock settings view that records calls made before the
 * real view exists. When the content view loads, onContentViewLoaded replays whatever the mock
 * queued in TabFragmentManager and then keeps the real view in a soft reference. getSettingsView
 * returns that real view while it is still reachable and the mock otherwise. The mock logs a
 * warning on every call, queues lock and unlock requests, reports itself as not valid and returns
 * null from both view getters.
 */
package com.allaza.AGEphone.Activity.Fragments;

import android.os.Bundle;
import android.util.Pair;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsBaseView;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.lang.ref.SoftReference;
import java.util.List;

public class FragmentSettings extends TabFragment {
    private static final String LOG_TAG = "FragmentSettings";

    /**
     * Starts out holding null, so getSettingsView hands out the mock until a content view has
     * loaded; being a soft reference, the view may also be cleared by the garbage collector later,
     * which again falls back to the mock.
     */
    private SoftReference<SettingsView> settingsViewReference = new SoftReference<>(null);
    /**
     * This exact instance is the key under which TabFragmentManager stores queued calls, so the
     * same object must be used for recording and for gathering.
     */
    private SettingsViewMock settingsViewMock = new SettingsViewMock();

    public FragmentSettings() {
        super(TabFragmentType.SETTINGS);
    }

    public static FragmentSettings instantiate() {
        return new FragmentSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rearranges the setting buttons only while the settings tab is the current tab.
        if (UserInterface.getCurrentTabType() == CustomTabHost.TabType.SETTINGS) {
            UserInterface.getSettingsView().getSettingsBaseView().rearrangeSettingButtons();
        }
    }

    @Override
    protected void onContentViewLoaded(FragmentContentViewInterface fragmentContentViewInterface) {
        SettingsView settingsView = (SettingsView) fragmentContentViewInterface;

        // handle mock data if existing
        List<Pair<String, Object[]>> mockFunctionData = TabFragmentManager.gatherTabContentViewMockFunctionData(settingsViewMock);
        // Gathering removes the queued list from the manager, so each recorded call is replayed
        // once; null means nothing was queued.
        if (mockFunctionData != null) {
            settingsView.handleMockFunctionData(mockFunctionData);
        }

        // Stored only after the replay, so from here on getSettingsView returns the real view
        // instead of the mock.
        settingsViewReference = new SoftReference<>(settingsView);
    }

    public SettingsViewInterface getSettingsView() {
        SettingsViewInterface settingsView = settingsViewReference.get();
        return (settingsView == null ? settingsViewMock : settingsView);
    }

    public static class SettingsViewMock implements SettingsViewInterface, TabContentViewMockInterface {
        @Override
        public void handleMockFunctionData(List<Pair<String, Object[]>> mockFunctionData) {
            ManagedLog.w(LOG_TAG, "handleMockFunctionData() use SettingsViewMock");
        }

        @Override
        public boolean isValid() {
            // Reports false so callers can tell that no real settings view is behind this object.
            return false;
        }

        @Override
        public void lockSettingsAndDiscardChanges(boolean doCallerHaveFocus) {
            ManagedLog.w(LOG_TAG, "lockSettingsAndDiscardChanges() use SettingsViewMock");
            // Queues the name with its argument, e.g. lockSettingsAndDiscardChanges(true) becomes
            // the pair ("lockSettingsAndDiscardChanges", [true]), which the real view receives in
            // handleMockFunctionData once it loads.
            TabFragmentManager.addTabContentViewMockFunctionData(this, "lockSettingsAndDiscardChanges", doCallerHaveFocus);
        }

        @Override
        public void unlockSettings() {
            ManagedLog.w(LOG_TAG, "unlockSettings() use SettingsViewMock");
            TabFragmentManager.addTabContentViewMockFunctionData(this, "unlockSettings");
        }

        @Override
        public SettingsView getSettingsView() {
            ManagedLog.w(LOG_TAG, "getSettingsView() use SettingsViewMock");
            // Returns null, so callers going through getSettingsView must check the result before
            // using it.
            return null;
        }

        @Override
        public SettingsBaseView getSettingsBaseView() {
            ManagedLog.w(LOG_TAG, "getSettingsBaseView() use SettingsViewMock");
            return null;
        }
    }

    public interface SettingsViewInterface extends TabContentViewInterface {
        public void lockSettingsAndDiscardChanges(boolean doCallerHaveFocus);
        public void unlockSettings();
        public SettingsView getSettingsView();
        public SettingsBaseView getSettingsBaseView();
    }
}
