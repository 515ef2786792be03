/*
 * Shows a settings layout inside the error assistant and reports back when the user leaves it.
 * newInstance stores the layout resource id in the arguments, and onCreateView inflates that
 * layout with the app theme, insists that it is a SettingsSubView and opens it for the current
 * profile. A back press asks the sub-view to close and save; on success the keyboard is hidden and
 * the listener is notified. The listener is the current provider instance of a parent
 * ErrorAssistantSuggestionFragment. SettingChangesCollector separately records global and profile
 * setting changes as one old/new pair per path, unregisters itself once the accessor reports the
 * changes finished, and renders the pairs as history lines with user id and password masked.
 */
package com.allaza.agephone.errorassistant;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsSubView;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ErrorAssistantSettingsFragment extends ErrorAssistantCustomFragment {

    private static final String LOG_TAG = "ErrorAssistantSettingsFragment";
    /**
     * Bundle key under which newInstance stores the layout resource id that onCreateView reads
     * back.
     */
    private static final String ARGUMENTS_IDENTIFIER_SETTINGS_LAYOUT_RESOURCE_ID = "settingsLayoutResourceId";

    public static final String FRAGMENT_TAG = "Settings";

    /**
     * Assigned only when the inflated layout is a SettingsSubView; handleBackButtonPressed
     * dereferences it, so back handling depends on onCreateView having taken that branch.
     */
    private SettingsSubView settingsSubView;

    //-----------------------------------------------------------------------------------------
    // ErrorAssistantSettingsFragment statics

    public static ErrorAssistantSettingsFragment newInstance(final SettingsFragmentListener sourceFragment, int settingsLayoutResourceId) {
        final ErrorAssistantSettingsFragment newFragment =  new ErrorAssistantSettingsFragment();

        final Bundle args = new Bundle();
        args.putInt(ARGUMENTS_IDENTIFIER_SETTINGS_LAYOUT_RESOURCE_ID, settingsLayoutResourceId);
        // The source listener's fragment tag is handed over together with the bundle.
        newFragment.setArguments(args, sourceFragment.getFragmentTag());
        return newFragment;
    }

    //-----------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Preparing settings fragment view");
        final FragmentActivity activity = getActivity();
        // Expects the fragment to have been built by newInstance; if the key is absent,
        // Bundle.getInt yields 0.
        final int settingsLayoutResourceId = getArguments().getInt(ARGUMENTS_IDENTIFIER_SETTINGS_LAYOUT_RESOURCE_ID);

        // Without a listener the close path has nobody to report to, so the hosting activity is
        // finished and an empty placeholder view is returned.
        if (getSettingsFragmentListenerOrNull() == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid fragment setup");
            activity.finish();
            return new View(activity);
        }

        // wrap the activity context with the app theme
        final Context contextThemeWrapper = new ContextThemeWrapper(activity, R.style.Theme_AGEphone );

        // clone inflater so that the above defined Theme gets applied for our settings sub view(s)
        final LayoutInflater clonedInflater = inflater.cloneInContext(contextThemeWrapper);
        // attachToRoot is false, so the container only supplies layout parameters and the returned
        // view is attached by the fragment machinery.
        final View settingsView = clonedInflater.inflate(settingsLayoutResourceId, container, false);

        if (settingsView instanceof SettingsSubView) {
            // specific UI view - we can make use of settings dialog special features here
            settingsSubView = (SettingsSubView)settingsView;
            // The sub-view is bound to the profile that is current at creation time, then told it
            // is being shown.
            settingsSubView.initialize(getActivity(), SettingsProfileRepository.getCurrentProfileUniqueId(), null);
            settingsSubView.onViewOpen();
        } else {
            // unexpected layout - report it and leave the settings view
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid setting layout in use");
            // The inflated view is still returned below even though the user is sent back.
            getActivity().onBackPressed();
        }

        return settingsView;
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    //-----------------------------------------------------------------------------------------
    // User input event handling

    @Override
    public void handleBackButtonPressed(ReturnParameters.BooleanReturnParameter cancelBack) {
        // onViewClose returning true means closing and saving succeeded. The cancelBack
        // out-parameter then tells the caller whether to suppress its own back handling: false
        // lets the back press proceed after the listener was notified, and true keeps this
        // fragment open.
        if (settingsSubView.onViewClose(SettingsSubView.CloseViewSpecialReason.BACK_BUTTON)) {
            // successfully closed and saved settings - close the settings fragment
            onSettingsClosed(false);
            cancelBack.setToFalse();
        } else {
            // settings could not be saved - do not close fragment
            cancelBack.setToTrue();
        }
    }

    //-----------------------------------------------------------------------------------------

    private void onSettingsClosed(boolean settingsChanged) {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Settings fragment gets closed, settingsChanged: %b", settingsChanged);
        final Activity activity = getActivity();

        // hide keyboard
        final View focusedView = activity.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // to hide the soft keyboard from.
        if (focusedView != null) {
            final InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Resolved again at close time rather than cached, so the notification goes to whatever
        // provider the parent holds right now.
        final SettingsFragmentListener listener = getSettingsFragmentListenerOrNull();
        if (listener != null) {
            listener.onSettingsClosed(settingsChanged);
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid fragment setup");
            getActivity().finish();
        }
    }

    //-----------------------------------------------------------------------------------------

    private SettingsFragmentListener getSettingsFragmentListenerOrNull() {
        final ErrorAssistantFragment parentFragment = getParentFragmentOrNull();
        // Only a parent ErrorAssistantSuggestionFragment whose current provider instance
        // implements SettingsFragmentListener qualifies; any other parent or provider yields null.
        if (parentFragment != null && parentFragment instanceof ErrorAssistantSuggestionFragment) {
            final ErrorAssistantSuggestionFragment suggestionFragmentParent =
                    (ErrorAssistantSuggestionFragment)parentFragment;

            if (suggestionFragmentParent.getCurrentErrorAssistantProviderInstance() instanceof SettingsFragmentListener) {
                return (SettingsFragmentListener)suggestionFragmentParent.getCurrentErrorAssistantProviderInstance();
            }
        }
        return null;
    }

    //-----------------------------------------------------------------------------------------
    // SettingChangesCollector

    public static class SettingChangesCollector implements SettingsAccessor.GlobalSettingChangeListener, SettingsAccessor.SettingChangesFinishedListener {

        /**
         * Keyed by setting path; the pair holds the value before the first observed change and the
         * most recent new value. For example, A->B followed by B->C is stored as (A, C).
         */
        private Map<IndexedPath, Pair<String /* old value */, String /* new value */>> changedSettings = new HashMap<IndexedPath, Pair<String,String>>();

        /**
         * Profile changes go through this separate listener because the collector itself already
         * implements the global variant of onSettingChanged; both feed the same map with the same
         * merge rule.
         */
        private SettingsAccessor.ProfileSettingChangeListener profileSettingChangeListener = new SettingsAccessor.ProfileSettingChangeListener() {
            @Override
            public void onSettingChanged(SettingsAccessor.SettingChangeType type, ProfileSettingsDatabaseEntry oldValue, ProfileSettingsDatabaseEntry newValue, int changesetEntryId) {
                // keep first change and track last value change only relative to original value
                // when we started keeping track of settings: this way we add all these
                // setting changes to a "compressed" change log that could act as starting
                // point for a diagnostic log
                final Pair<String,String> currentChangedSetting = changedSettings.get(newValue.getPath());
                // An existing entry keeps its original old value, so (A, B) plus a change to C
                // becomes (A, C). A change back to A leaves (A, A) in the map rather than removing
                // it.
                final Pair<String,String> newChangedSetting = new Pair<String, String>(
                        currentChangedSetting != null ? currentChangedSetting.first : oldValue.getValue(),
                        newValue.getValue()
                );
                changedSettings.put(newValue.getPath(), newChangedSetting);
            }
        };


        /**
         * Registers for global changes, profile changes and the finished event. It should be
         * balanced by stopListening or by the finished callback, otherwise the accessor keeps this
         * collector registered.
         */
        public void startListening() {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            settingsAccessor.registerGeneralGlobalSettingChangeListener(this);
            settingsAccessor.registerGeneralProfileSettingChangeListener(profileSettingChangeListener);
            settingsAccessor.registerSettingChangesFinishedListener(this);
        }

        public void stopListening() {
            stopListening(true);
        }

        /**
         * The finished callback passes false because it deregisters through its remainRegistered
         * out-parameter instead of unregistering itself while being called.
         */
        private void stopListening(boolean removeChangesFinishedListener) {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            settingsAccessor.unregisterGlobalSettingChangeListener(this);
            settingsAccessor.unregisterProfileSettingChangeListener(profileSettingChangeListener);

            if (removeChangesFinishedListener) {
                settingsAccessor.unregisterSettingChangesFinishedListener(this);
            }
        }

        public String[] describeChangesForHistory() {
            final List<String> result = new LinkedList<String>();
            // If a SettingBaseException is thrown in this block, it is reported as a bug and the
            // lines gathered so far are returned.
            try {
                // The account user id and password paths are looked up so that their values can be
                // kept out of the history text.
                final IndexedPath userIdPath =
                        ApplicationBase.getSettingsAccessor().getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_USER_ID);
                final IndexedPath passwordPath =
                        ApplicationBase.getSettingsAccessor().getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_PASSWORD);

                // Iterates a HashMap, so the order of settings in the output is not defined.
                for (Map.Entry<IndexedPath, Pair<String,String>> changedSetting : changedSettings.entrySet()) {
                    final IndexedPath path = changedSetting.getKey();
                    // Each changed setting produces two lines: a header naming the path, then an
                    // indented line describing the change.
                    result.add(String.format("Setting changed: %s", path.toString()));

                    // mask sensitive data on history entry
                    if (path.equals(userIdPath) || path.equals(passwordPath)) {
                        // Sensitive settings only show "  (changed)", never their old or new
                        // value.
                        result.add(String.format("%s%s", "  ", "(changed)"));
                    } else {
                        // For a stored pair (A, C) this produces "  A -> C".
                        result.add(String.format("%s%s -> %s", "  ", changedSetting.getValue().first, changedSetting.getValue().second));
                    }
                }
            } catch (Exceptions.SettingBaseException e) {
                ErrorManager.handleException(
                        ErrorManager.ErrorEventType.BUG,
                        LOG_TAG,
                        e);
            }
            // An empty array results when no change was recorded.
            return result.toArray(new String[result.size()]);
        }

        //-----------------------------------------------------------------------------------------
        // SettingsAccessor.GlobalSettingChangeListener

        @Override
        public void onSettingChanged(SettingsAccessor.SettingChangeType type, GlobalSettingsDatabaseEntry oldValue, GlobalSettingsDatabaseEntry newValue,
                                     int changesetEntryId) {

            // keep first change and track last value change only relative to original value
            // when we started keeping track of settings: this way we add all these
            // setting changes to a "compressed" change log that could act as starting
            // point for a diagnostic log
            final Pair<String,String> currentChangedSetting = changedSettings.get(newValue.getPath());
            final Pair<String,String> newChangedSetting = new Pair<String, String>(
                    currentChangedSetting != null ? currentChangedSetting.first : oldValue.getValue(),
                    newValue.getValue()
            );
            changedSettings.put(newValue.getPath(), newChangedSetting);
        }

        //-----------------------------------------------------------------------------------------
        // SettingsAccessor.SettingChangesFinishedListener

        @Override
        public void onSettingChangesFinished(ReturnParameters.BooleanReturnParameter remainRegistered) {
            // stop listening for setting changes now when we do not need them anymore
            remainRegistered.setToFalse();
            // Only the global and profile listeners are removed here; the finished listener is
            // dropped by the accessor because remainRegistered was set to false.
            stopListening(false);
        }
    }


    //-----------------------------------------------------------------------------------------
    // public helper classes

    public interface SettingsFragmentListener {
        /**
         * Tag of the source that opens the settings fragment; newInstance passes it along with the
         * arguments.
         */
        String getFragmentTag();
        /**
         * Called once the settings view has closed successfully via the back button; the fragment
         * itself currently passes false.
         */
        void onSettingsClosed(boolean settingsChanged);
    }
}
