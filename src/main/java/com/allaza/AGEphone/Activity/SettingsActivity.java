/*
 * Hosts a single settings screen, picked by a layout resource id and a profile passed in the
 * starting Intent. show builds an explicit Intent carrying the layout id, the profile id as a
 * string and an optional bundle. onCreate reads these back, inflates the layout into a ViewStub,
 * and requires its root to be a SettingsSubView, to which menu, done and back handling are then
 * delegated. While resumed, the activity follows display-orientation setting changes and shows CRM
 * errors. From creation to destruction, an incoming call that was not rejected discards pending
 * changes and finishes the activity.
 */
package com.allaza.AGEphone.Activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrorHandling;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsSubView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

/**
 * Activity to host the settings screen.
 *
 * Use the {@link #show(android.content.Context, int, com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier)} method to display the settings.
 */
public class SettingsActivity extends BaseActivityClasses.BaseActionBarActivity implements SettingsAccessor.GlobalSettingChangeListener, ApplicationBase.ApplicationUserInterface {
    private static final String LOG_TAG = "SettingsActivity";

    /**
     * Extra keys shared by show and onCreate; the layout key is also checked in the saved-instance
     * state.
     */
    private static final String ARGUMENTS_IDENTIFIER_SETTINGS_LAYOUT_RESOURCE_ID = "settingsLayoutResourceId";
    private static final String ARGUMENTS_IDENTIFIER_PROFILE_UNIQUE_IDENTIFIER = "profileUniqueIdentifier";
    private static final String ARGUMENTS_IDENTIFIER_ADDITIONAL_INITIALIZATION_DATA = "additionalInitializationData";

    private SettingsSubView settingsSubView;

    private boolean serviceEventReceiverRegistered = false;

    public static void show(Context context, int settingsLayoutResourceId) {
        // Opens the settings for the currently selected profile.
        show(context, settingsLayoutResourceId, SettingsProfileRepository.getCurrentProfileUniqueId());
    }

    public static void show(Context context, int settingsLayoutResourceId, ProfileUniqueIdentifier profileUniqueIdentifier) {
        show(context, settingsLayoutResourceId, profileUniqueIdentifier, null);
    }

    public static void show(Context context, int settingsLayoutResourceId, ProfileUniqueIdentifier profileUniqueIdentifier, Bundle additionalInitializationData) {
        Intent i = new Intent();
        i.putExtra(ARGUMENTS_IDENTIFIER_SETTINGS_LAYOUT_RESOURCE_ID, settingsLayoutResourceId);
        // The profile travels as a string and is rebuilt in onCreate via
        // ProfileUniqueIdentifier.getOrCreate; toString here means profileUniqueIdentifier must be
        // non-null.
        i.putExtra(ARGUMENTS_IDENTIFIER_PROFILE_UNIQUE_IDENTIFIER, profileUniqueIdentifier.toString());

        if (additionalInitializationData != null) {
            i.putExtra(ARGUMENTS_IDENTIFIER_ADDITIONAL_INITIALIZATION_DATA, additionalInitializationData);
        }

        // An explicit component built from the application package name, so the Intent resolves to
        // this class directly.
        i.setComponent(new ComponentName(ApplicationBase.getApplicationPackageName(), SettingsActivity.class.getName()));

        // An identity comparison: only the application context object itself gets NEW_TASK.
        // Starting an activity from a non-activity context without that flag throws.
        if (context == ApplicationBase.getContext()) {
            // starting an activity from the application context needs this flag

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on each resume because the setting may have changed while paused, when no
        // listener was registered.
        UserInterface.checkAndUpdateDisplayOrientationAccordingToUserSetting(this);

        try {
            // receive events if the user changes the orientation preference
            ApplicationBase.getSettingsAccessor().registerSpecificGlobalSettingChangeListener(SettingPaths.GlobalSettingPath.GENERAL_DISPLAY_ORIENTATION, this);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
        }

        // show errors from crm
        CrmErrorHandling.registerReceiver(crmErrorReceiver);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause so no CRM error is shown once the activity is leaving the
        // foreground; pairs with the registration in onResume.
        CrmErrorHandling.unregisterReceiver(crmErrorReceiver);

        super.onPause();

        ApplicationBase.getSettingsAccessor().unregisterGlobalSettingChangeListener(this);
    }

    @Override
    public void onSettingChanged(SettingsAccessor.SettingChangeType changeType, GlobalSettingsDatabaseEntry oldSettingDescription, GlobalSettingsDatabaseEntry newSettingDescription, int changesetId) {
        // this should only be received for "general_display_orientation", refresh activity orientation
        UserInterface.checkAndUpdateDisplayOrientationAccordingToUserSetting(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // retrieve display dimensions
        UserInterface.retrieveDisplayDimensions(this);

        ApplicationBase.applicationUserGotActivated(this);

        Intent i = getIntent();

        // if we are recreated, the saved values are more recent

        // retrieve layout ID
        int settingsLayoutResId = 0;
        // The saved state is preferred over the Intent for the layout id only; the profile and the
        // additional data are always read from the Intent.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARGUMENTS_IDENTIFIER_SETTINGS_LAYOUT_RESOURCE_ID)) {
            settingsLayoutResId = savedInstanceState.getInt(ARGUMENTS_IDENTIFIER_SETTINGS_LAYOUT_RESOURCE_ID);
        } else if (i != null && i.hasExtra(ARGUMENTS_IDENTIFIER_SETTINGS_LAYOUT_RESOURCE_ID)) {
            settingsLayoutResId = i.getIntExtra(ARGUMENTS_IDENTIFIER_SETTINGS_LAYOUT_RESOURCE_ID, 0);
        }

        // 0 serves as the missing marker, since it is never a valid resource id.
        if (settingsLayoutResId == 0) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Setting layout not given");

            // close the activity
            onBackPressed();
            // Returning skips the receiver registration below, which is why onDestroy checks
            // serviceEventReceiverRegistered.
            return;
        }

        // retrieve profile id
        String profileUniqueIdentifierString = null;
        if (i != null && i.hasExtra(ARGUMENTS_IDENTIFIER_PROFILE_UNIQUE_IDENTIFIER)) {
            profileUniqueIdentifierString = i.getStringExtra(ARGUMENTS_IDENTIFIER_PROFILE_UNIQUE_IDENTIFIER);
        }

        if (profileUniqueIdentifierString == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "profileUniqueIdentifierString is null");

            // close the activity
            onBackPressed();
            return;
        }

        // Rebuilds the identifier from the string form written by show.
        ProfileUniqueIdentifier profileUniqueIdentifier = ProfileUniqueIdentifier.getOrCreate(profileUniqueIdentifierString);

        Bundle additionalInitializationData = i.getBundleExtra(ARGUMENTS_IDENTIFIER_ADDITIONAL_INITIALIZATION_DATA);

        ViewStub settingsSubViewStub = (ViewStub) findViewById(R.id.settingsSubViewStub);
        // The layout must be set before inflate; inflate replaces the stub in the hierarchy and
        // returns the inflated root.
        settingsSubViewStub.setLayoutResource(settingsLayoutResId);
        View settingsSubViewFromInflater = settingsSubViewStub.inflate();

        // The sub view is initialized before onViewOpen, and the title is read only after both
        // have run.
        if (settingsSubViewFromInflater instanceof SettingsSubView) {
            this.settingsSubView = (SettingsSubView)settingsSubViewFromInflater;
            this.settingsSubView.initialize(getActivity(), profileUniqueIdentifier, additionalInitializationData);
            this.settingsSubView.onViewOpen();

            setTitle(this.settingsSubView.getTitle());
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid setting layout in use");

            // close the activity
            onBackPressed();
        }

        // handle events from service (e.g. to close the activity on an incoming call)
        IntentFilter serviceEventFilter = new IntentFilter();
        // Only the incoming-call event is subscribed.
        serviceEventFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_ON_CALL_INCOMING));

        // Only senders holding this permission can deliver the broadcast; the flag records the
        // registration for onDestroy.
        registerReceiver(serviceEventReceiver, serviceEventFilter, MessagingSystem.PERMISSION_ACTIVITY_PROCESS_ACCESS, null);
        serviceEventReceiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // stop handle events from service (e.g. to close the activity on an incoming call)
        if (serviceEventReceiverRegistered) {
            unregisterReceiver(serviceEventReceiver);
            serviceEventReceiverRegistered = false;
        }

        ApplicationBase.applicationUserGotDeactivated(this);
    }

    public boolean handleSettingsHeaderDoneButtonPressed() {
        // Read before onViewClose runs, so onSettingsClosed gets the change state from before
        // closing.
        boolean hasChanges = this.settingsSubView.hasChanges();

        // try to close the view
        if (this.settingsSubView.onViewClose(SettingsSubView.CloseViewSpecialReason.DONE_BUTTON)) {
            // view close handling succeeded

            // close the menu
            onSettingsClosed(hasChanges);
            // The activity closes only when the sub view accepted the close; otherwise it stays
            // open.
            onBackPressed();
        }

        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it is prepared, so the sub view's items and the cancel
        // item are not added twice.
        menu.clear();

        boolean newMenuCreated = this.settingsSubView.onCreateOptionsMenu(menu);

        if (this.settingsSubView.hasCancelOptionsMenuItem()) {
            menu.add(android.R.string.cancel);
        }

        return newMenuCreated;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button behaves like the done button and closes only if the sub view
        // accepts.
        if (android.R.id.home == item.getItemId()) {
            handleSettingsHeaderDoneButtonPressed();

            return true;
        }

        return this.settingsSubView.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts on the key-up of a tracked, non-canceled back press; returning true consumes it so
        // the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            if (handleBackButtonPressed()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean handleBackButtonPressed() {
        // Returns true when the sub view refuses to close, which suppresses the default back
        // handling. On success it returns false, so super.onKeyUp goes on to close the activity.
        boolean result = false;
        ManagedLog.d(LOG_TAG, "Back button pressed");

        if (this.settingsSubView.onViewClose(SettingsSubView.CloseViewSpecialReason.DONE_BUTTON)) {
            // view close handling succeeded
            onSettingsClosed(false);
        } else {
            // view close handling failed (e.g. if mandatory setting is not set)

            // keep the fragment open
            result = true;
        }

        return result;
    }

    public SettingsSubView getSettingsSubView() {
        return this.settingsSubView;
    }

    /**
     * Called when the settings are closed by e.g. a button click.
     *
     * @param settingsChanged true if the settings were changed
     */
    private void onSettingsClosed(boolean settingsChanged) {
        ManagedLog.d(LOG_TAG, "Settings fragment gets closed, settingsChanged: %b", settingsChanged);

        // Hides the soft keyboard so it does not stay up once the settings screen closes.
        UserInterface.closeSoftKeyboard(this);
    }

    private void handleServiceEventIntent(Context context, ServiceEventIntent serviceEventIntent) {
        MessagingTypes.EventType eventType = serviceEventIntent.getEventType();

        ManagedLog.i(LOG_TAG, "handleServiceEventIntent() eventType = %s", eventType);

        switch (eventType) {
            case EVENT_ON_CALL_INCOMING:
                // If the incoming call was rejected, the settings stay open; otherwise pending
                // changes are discarded before finishing so nothing half-edited is kept.
                boolean wasRejectIncomingCall = serviceEventIntent.getBooleanExtra("IDENTIFIER_WAS_REJECT_INCOMING_CALL", false);

                if (!wasRejectIncomingCall) {
                    // discard pending changes
                    this.settingsSubView.discardChanges();

                    // close the activity
                    this.finish();
                }
                break;

            default:
                break;
        }
    }

    private CrmErrorHandling.CrmErrorReceiver crmErrorReceiver = new CrmErrorHandling.CrmErrorReceiver() {
        @Override
        public boolean onCrmError(CrmErrors.CrmError crmError) {
            // False reports the error as not shown, either when the activity is not running or
            // when there is no content view to attach the notification to; true means it was
            // displayed.
            if (getActivityState() != BaseActivityClasses.ActivityState.RUNNING) {
                return false;
            }

            View rootView = findViewById(android.R.id.content);
            if (rootView == null) {
                return false;
            }

            crmError.showErrorNotification(rootView);
            return true;
        }
    };

    private BroadcastReceiver serviceEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents that are not service events are ignored.
            if (ServiceEventIntent.isServiceEventIntent(intent)) {
                ServiceEventIntent serviceEventIntent = new ServiceEventIntent(intent);

                handleServiceEventIntent(context, serviceEventIntent);
            }
        }
    };
}
