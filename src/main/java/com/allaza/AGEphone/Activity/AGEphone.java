/*
 * Runs the application's main screen. onCreate sets up the basic singletons on the main thread,
 * loads heavier components on a background AsyncTask, and then finishes initialization in four
 * main-thread steps posted one after another on generalHandler. The last step opens the first tab
 * and creates the service connector, and its connect callback triggers onStartupCompleted. Call,
 * dial, custom-start and settings-URI intents are held as startup-completed callbacks until then.
 * The class keeps its own ActivityState next to the Android lifecycle, so teardown in
 * conductOnDestroy runs from whichever of onDestroy or finishExit reaches it first.
 */
package com.allaza.AGEphone.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver.OnCommandStopResultListener;
import com.allaza.AGEphone.Activity.ApplicationStatus.ApplicationStatus;
import com.allaza.AGEphone.Activity.BaseActivityClasses.ActivityState;
import com.allaza.AGEphone.Activity.BaseActivityClasses.ActivityStateChangedCallback;
import com.allaza.AGEphone.Activity.BaseActivityClasses.BaseActionBarActivity;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrorHandling;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrorHandling.CrmErrorReceiver;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors.CrmError;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.ServiceConnector.ServiceConnectedCallback;
import com.allaza.AGEphone.Activity.SipSettings.CurrentNetworkSettings;
import com.allaza.AGEphone.Activity.SipSettings.CurrentNetworkSettings.PreferredNetworkDescription;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings.CallHistoryMode;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus.OverallCallState;
import com.allaza.AGEphone.Activity.SipStatus.SipStatus;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost.TabType;
import com.allaza.AGEphone.Activity.UserInterface.Dial.CustomizableDialMenu.CustomizableDialMenuEntry;
import com.allaza.AGEphone.Activity.UserInterface.Theme.BackgroundSetting;
import com.allaza.AGEphone.Activity.UserInterface.UserInteractionListener;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.ReadyModeDialog;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.ApplicationBase.ApplicationUserInterface;
import com.allaza.AGEphone.ApplicationBase.ProcessType;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.GlobalClassAccess.MainActivityInterface;
import com.allaza.AGEphone.Helper.IgnoreBatteryOptimizationsUtils;
import com.allaza.AGEphone.Helper.InitializationManager;
import com.allaza.AGEphone.Helper.InitializationManager.StartDisposingResult;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.InteractionMonitoring.InteractionSource;
import com.allaza.AGEphone.Helper.LogStatisticsTimer;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.SoundWizard;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Service.LegacyCallHandler;
import com.allaza.AGEphone.Service.SipServiceState.ReadyState;
import com.allaza.AGEphone.Service.ThirdParty.ThirdPartyInterface;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings.ProfileSettingsUpdateCollection;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.SettingsAccessor.GlobalSettingChangeListener;
import com.allaza.agephonelibrary.R;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Lifecycle owner for the main screen. Other components reach it through GlobalClassAccess and
 * register callbacks here for UI-loaded, startup-completed, shutdown and library-restart events.
 */
public class AGEphone extends BaseActionBarActivity implements MainActivityInterface, ApplicationUserInterface, OnCommandStopResultListener, GlobalSettingChangeListener {

    /**
     * Fallback for the hide-after-call extra in CallPrivilegedHandler.placeCall: when the extra is
     * absent, the task is moved to the back once the call ends or its dial fails.
     */
    public static final boolean HIDE_AFTER_CALL_DEFAULT = true;
    /**
     * Fallback for the only-dial-if-no-call extra: when the extra is absent, a call is placed even
     * if other conversations exist.
     */
    public static final boolean ONLY_DIAL_IF_NO_CALL_DEFAULT = false;
    /**
     * Action string isCallPrivilegedIntent treats like Intent.ACTION_CALL, accepted with or
     * without a data URI.
     */
    private static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";
    /**
     * Built from the package name at class load. onCreate and onNewIntent pass intents with this
     * action to ActivityCustomStartHandler, and step4 of initialization reads their tab and
     * sub-view extras.
     */
    public final static String ACTION_CUSTOM_START_ACTIVITY = ApplicationBase.getApplicationPackageName() + ".ACTION.START_ACTIVITY";
    /**
     * The same text as the tail of ACTION_CUSTOM_START_ACTIVITY, without the package-name prefix.
     */
    public final static String ACTION_CUSTOM_START_ACTIVITY_SUFFIX = ".ACTION.START_ACTIVITY";
    public final static String ACTION_CUSTOM_EXIT_ACTIVITY = ApplicationBase  .getApplicationPackageName() + ".ACTION.EXIT_ACTIVITY";
    public final static String START_ACTIVITY_REASON_PLACE_CALL = "placeCall";
    public final static String START_ACTIVITY_REASON_INCOMING_CALL = "incomingCall";
    public final static String START_ACTIVITY_REASON_ERROR_NOTIFICATION = "errorNotification";
    public final static String START_ACTIVITY_REASON_MISSED_CALL_NOTIFICATION = "missedCallNotification";
    /**
     * Extra keys. processCallPrivilegedIntent reads the phone number, included prefix, called name
     * and application id. placeCall reads the hide-after-call and only-dial-if-no-call flags.
     * step4 reads the tab and sub-view to show.
     */
    public final static String IDENTIFIER_REASON = "reason";
    public final static String IDENTIFIER_SUBVIEWID_TO_SHOW = "subViewToShow";
    public final static String IDENTIFIER_PHONENUMBER = "phoneNumber";
    public final static String IDENTIFIER_INCLUDED_DIAL_PREFIX = "includedDialPrefix";
    public final static String IDENTIFIER_CALLED_NAME = "calledName";
    public final static String IDENTIFIER_DIAL_BEHAVIOR = "dialBehavior";
    public final static String IDENTIFIER_HIDE_AFTER_CALL = "hideAfterCall";
    public final static String IDENTIFIER_ONLY_DIAL_IF_NO_CALL = "onlyDialIfNoCall";
    public final static String IDENTIFIER_ACTIVITY_ONLY = "activityOnly";
    public final static String IDENTIFIER_APPLICATION_ID = "applicationId";
    public final static String IDENTIFIER_TAB_TYPE_TO_SHOW = "tabToShow";
    /**
     * Query parameter names read from application-scheme URIs. When a dial type is present, the
     * call goes through a CustomizableDialMenuEntry instead of the plain call path.
     */
    public final static String URI_QUERY_DIAL_TYPE = "dialtype";
    public final static String URI_QUERY_SLOT = "slot";
    /**
     * Static. It is set on the loading thread in initializeComponentsOnBackgroundThread and
     * cleared in conductOnDestroy, so it is null before loading runs and after teardown.
     */
    public static AudioManager audioManager = null;
    /**
     * Both values are in milliseconds. disposeInstance sleeps 100 ms per poll while initialization
     * is still running and stops after 5000 ms in total, which is at most 50 sleeps.
     */
    private static final int WAIT_FOR_INITIALIZATION_TO_FINISH_TIMEOUT = 5000;
    private static final int WAIT_FOR_INITIALIZATION_TO_FINISH_INTERVAL = 100;
    private static final String LOG_TAG = "MainActivity";
    /**
     * Bundle keys written by onSaveInstanceState and read back by restoreInstanceStateForOnCreate.
     */
    private static final String IDENTIFIER_SAVED_STATE_START_ACTIVITY_INTENT = "ageet:startActivityIntent";
    private static final String IDENTIFIER_SAVED_STATE_IS_RESTARTING_FOR_ORIENTATION_CHANGE = "ageet:isRestartingForOrientationChange";
    /**
     * Weak reference to the last view passed to setContentView. conductOnDestroy reads it to
     * unbind drawables, and disposeInstance clears it.
     */
    private WeakReference<View> contentView = new WeakReference<>(null);
    /**
     * This class's own mirror of the lifecycle. It is advanced by the callbacks, by conductOnStop
     * and conductOnDestroy, and by finishExit, and the switches in onStop, onDestroy and
     * finishExit use it to decide which teardown still has to run.
     */
    private ActivityState activityState = ActivityState.CONSTRUCTED;
    /**
     * Set when the service connector reports a connection and reset in conductOnDestroy. While it
     * is false, startup-completed callbacks are queued instead of run.
     */
    private boolean hasStartupCompleted = false;
    /**
     * Starts true, so a disposeInstance call before initializeBasicComponents returns at once. It
     * turns false only at the end of initializeBasicComponents and true again at the end of
     * disposeInstance.
     */
    private boolean isDisposed = true;
    /**
     * Hash sets, so registering the same listener twice keeps one entry.
     */
    private Set<LibraryRestartListener> libraryRestartListeners;
    private Set<UserInteractionListener> userInteractionListeners;
    /**
     * Non-null from onCreate until step4 or disposal. conductOnDestroy uses it to cancel a load
     * that has not finished.
     */
    private AsyncTask<Void, Void, Boolean> loadingTask;
    /**
     * Main-looper handler that carries the initialization steps. disposeInstance removes its
     * pending messages and then nulls it.
     */
    private Handler generalHandler;

    private SipStatus activitySipStatus;
    private ApplicationStatus activityApplicationStatus;

    public BackgroundSetting backgroundSetting;
    private ApplicationSettings applicationSettings;

    /**
     * True only from step4 of initialization until disposal. It gates screen-lock key handling,
     * the screen-lock work in onResume, and processCallPrivilegedIntent.
     */
    public boolean isInitialized = false;

    /**
     * The intent that started the activity. onCreate moves it here and gives the activity an empty
     * intent, and step4 reads it to choose the first tab.
     */
    private Intent activatingIntent = new Intent("");
    private LogStatisticsTimer logStatisticsTimer = new LogStatisticsTimer();

    /**
     * When false, this instance neither registers itself nor unregisters itself as the
     * GlobalClassAccess main activity.
     */
    private boolean useForGlobalClassAccess = true;
    /**
     * Set at the start of onCreate and cleared in both onDestroy and conductOnDestroy.
     * wasCreated() reports it.
     */
    private boolean wasCreated = false;
    /**
     * isExitting spans the time from exit() to finishExit. If onResume runs in that window, the
     * flag moves to wasRestartedDuringExit, and onCommandStopResult then restarts the SIP manager
     * instead of finishing.
     */
    private boolean isExitting = false;
    private boolean wasRestartedDuringExit = false;
    /**
     * Set before recreate() and carried through the saved-state bundle, so the recreated onCreate
     * skips the orientation check instead of requesting the same change again.
     */
    private boolean isRestartingForOrientationChange = false;
    private int currentOrientation;
    private ActivityBroadcastReceiver activityBroadcastReceiver = null;

    private boolean isUserInterfaceLoaded = false;
    /**
     * Pending callbacks. Each list is run on a copy and then cleared when its event fires, so a
     * callback is invoked at most once.
     */
    private List<UserInterfaceLoadedCallback> userInterfaceLoadedCallbacks;
    private List<StartupCompletedCallback> startupCompletedCallbacks;
    /**
     * Soft references, so a registration alone does not keep a callback reachable. Callbacks that
     * were already collected are skipped when the list is informed.
     */
    private List<SoftReference<ShutdownCallback>> shutdownCallbacks;
    /**
     * Registered on every onPrepareOptionsMenu. Any conversation change rebuilds the menu, so the
     * visibility of menu group 0 keeps following the conversation count.
     */
    private final ConversationManager.ConversationStateListener optionsMenuInvalidator = (conversationId, conversationData, changeType) -> invalidateOptionsMenu();

    /**
     * Shows a CRM error only while the activity is initialized and RUNNING and has a content view.
     * The return value says whether the error was shown.
     */
    private CrmErrorReceiver crmErrorReceiver = new CrmErrorReceiver() {
        @Override
        public boolean onCrmError(CrmError crmError) {
            if (isInitialized && activityState == ActivityState.RUNNING) {
                final View view = findViewById(android.R.id.content);
                if (view == null) {
                    return false;
                }
                crmError.showErrorNotification(view);
                return true;
            }
            return false;
        }
    };

    /**
     * Collections and the handler are created here, before onCreate, so that registration methods
     * called early have somewhere to store entries.
     */
    public AGEphone() {
        libraryRestartListeners = new HashSet<>();
        userInteractionListeners = new HashSet<>();
        generalHandler = new Handler(Looper.getMainLooper());
        shutdownCallbacks = new LinkedList<>();
        startupCompletedCallbacks = new LinkedList<>();
        userInterfaceLoadedCallbacks = new LinkedList<>();
    }

    /**
     * Lets a subclass opt out of the GlobalClassAccess main-activity registration done in onCreate
     * and undone in conductOnDestroy.
     */
    protected AGEphone(boolean useForGlobalClassAccess) {
        this();
        this.useForGlobalClassAccess = useForGlobalClassAccess;
    }

    /**
     * Clears per-instance initialization state before a new load starts. Library-restart listeners
     * from an earlier run are dropped.
     */
    private void resetInstance() {
        isInitialized = false;
        loadingTask = null;
        libraryRestartListeners.clear();
    }

    /**
     * Restores the start intent saved by onSaveInstanceState and consumes the orientation-restart
     * flag. The flag is removed from the bundle, so it is read only once.
     */
    protected void restoreInstanceStateForOnCreate(final Bundle savedInstanceState) {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] restoreInstanceStateForOnCreate()");

        // Null when nothing was saved under the key, and in that case the current intent is kept.
        final Intent startActivityIntent = savedInstanceState.getParcelable(IDENTIFIER_SAVED_STATE_START_ACTIVITY_INTENT);
        if (startActivityIntent != null) {
            this.setIntent(startActivityIntent);
        }
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] restoreInstanceStateForOnCreate() Restored Intent:%s", this.getIntent());

        // getBoolean yields false when the key is missing, because onSaveInstanceState writes the
        // key only while an orientation restart is pending.
        isRestartingForOrientationChange = savedInstanceState.getBoolean(IDENTIFIER_SAVED_STATE_IS_RESTARTING_FOR_ORIENTATION_CHANGE);
        savedInstanceState.remove(IDENTIFIER_SAVED_STATE_IS_RESTARTING_FOR_ORIENTATION_CHANGE);
    }

    /**
     * Creates the activity. The order matters: GlobalClassAccess registration and profile setup
     * come before super.onCreate, the orientation check may recreate the activity and return
     * early, and the basic components must exist before the activating intent is dispatched and
     * the background load starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        wasCreated = true;
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Activity was created");
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onCreate(%s)", savedInstanceState);

        // The bundle is read before anything else, so the restored intent and orientation flag are
        // in place for the steps below.
        if (savedInstanceState != null) {
            restoreInstanceStateForOnCreate(savedInstanceState);
        }

        ApplicationBase.applicationUserGotActivated(this);

        // reset exit variables
        isExitting = false;
        wasRestartedDuringExit = false;

        // Removing the support-library fragment state keeps super.onCreate from recreating
        // fragments of a previous instance.
        if (savedInstanceState != null) {
            // discard the saved fragment states
            savedInstanceState.remove("android:support:fragments");
        }

        if (AGEphoneProfile.isDebug()) {
            FragmentManager.enableDebugLogging(true);
        }

        // check if there still is an old state (should not be the case)
        if (GlobalClassAccess.getMainActivity() == this) {
            // If this same instance is still registered as main activity, teardown never ran for
            // it, and creation aborts.
            throw new RuntimeException("old state was not cleaned up properly");
        }

        // register this activity
        if (useForGlobalClassAccess)
            GlobalClassAccess.setMainActivity(this);

        // Recorded before super.onCreate, so a registration check against this instance sees the
        // new state.
        activityState = ActivityState.CREATED;

        // garbage collect
        System.gc();

        AGEphoneProfile.apply();

        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "onCreate");

        printOsAndVersionInfoToLog();

        // call base-class onCreate()
        super.onCreate(savedInstanceState);


        // sanity check
        if (ApplicationBase.getProcessType() != ProcessType.ACTIVITY) {
            // The activity must run in the activity process. Debug builds throw at this point, and
            // release builds only log.
            ManagedLog.e(LOG_TAG, "Activity process data was not loaded properly!");
            if (AGEphoneProfile.isDebug()) {
                throw new RuntimeException("Activity process data was not loaded properly!");
            }
        }

        // check and correct orientation
        if (isRestartingForOrientationChange) {
            // The flag is cleared after being used once. A later user-setting orientation change
            // goes through onSettingChanged instead.
            ManagedLog.dTagged(LOG_TAG, "LIFECYCLE", "Restarted because of orientation change, skipping orientation checks");

            isRestartingForOrientationChange = false;
        } else {
            if (UserInterface.checkAndUpdateDisplayOrientationAccordingToUserSetting()) {
                ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "Initial orientation change is requested, will restart now...");

                // Marks the activity as exiting before recreate(). The flag set just after it is
                // written into the saved state, so the next onCreate takes the skip branch above.
                isExitting = true;
                isRestartingForOrientationChange = true;

                // The early return skips all initialization, so isDisposed stays true and
                // onDestroy of this instance only logs a wrong state.
                recreate();
                InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
                return;
            }
        }

        try {
            final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            // Only the display-orientation path is registered, which is why onSettingChanged
            // always re-checks orientation. onDestroy unregisters this listener.
            settingsAccessor.registerSpecificGlobalSettingChangeListener(SettingPaths.GlobalSettingPath.GENERAL_DISPLAY_ORIENTATION, this);
        } catch (SettingBaseException e) {
            ErrorManager.handleException(ErrorEventType.BUG, LOG_TAG, e);
        }

        // initialize persistent application settings object
        applicationSettings = new ApplicationSettings(getApplicationContext());
        // Must exist before requestIgnoreBatteryOptimizationsIfNeeded runs in step4, because that
        // method reads and writes its persisted flag.
        applicationSettings.initialize();

        // Orientation at creation time, taken from the current configuration.
        currentOrientation = getResources().getConfiguration().orientation;

        // default window settings
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Get display dimensions
        UserInterface.retrieveDisplayDimensions(this);

        // reset this instance
        resetInstance();

        // start initialization
        if (!InitializationManager.startInitialization()) {
            // When initialization cannot start, the remains of an earlier run are disposed first
            // and initialization is started again.
            disposeInstance();

            // retry to initialize the initialization manager
            InitializationManager.startInitialization();
        }

        // initialize basic components
        initializeBasicComponents();

        // save activating intent
        activatingIntent = this.getIntent();
        // The real intent is kept in activatingIntent and the activity gets an empty one.
        // onSaveInstanceState saves getIntent(), so a recreated activity does not replay the
        // original action.
        this.setIntent(new Intent(""));

        // A task reopened from the recent-apps list delivers its old intent again. Dropping it
        // keeps a past call or start request from running a second time.
        boolean wasLaunchedFromHistory = (activatingIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        if (wasLaunchedFromHistory) {
            // clear activity intent
            activatingIntent = new Intent("");
        }

        // handle launch action on create
        boolean badOSTweaksAlreadyHandled = false;
        // At most one handler runs: custom start, then call intents, then settings URIs. Call
        // intents and settings URIs are only queued here and run after startup completes.
        String action = activatingIntent.getAction();
        // A true result from ActivityCustomStartHandler means the start was already handled, and
        // the loading screen and hidden action bar below are skipped.
        if (ACTION_CUSTOM_START_ACTIVITY.equals(action)) {
            badOSTweaksAlreadyHandled = ActivityCustomStartHandler.handleActivityStart(this, activatingIntent);
        } else if (isCallPrivilegedIntent(activatingIntent)) {
            new CallPrivilegedHandler(activatingIntent);
        } else if (isSettingsUriIntent(activatingIntent)) {
            onReceiveSettingsUriIntent(activatingIntent);
        }

        // The action bar stays hidden behind the loading screen until step4 shows it.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // show loading screen
        if (!badOSTweaksAlreadyHandled) {
            // set loading screen
            UserInterface.changeVisibleLayout(R.layout.loading_screen);

            // Hidden only when the loading layout was actually shown.
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        // Unregistered in conductOnDestroy. Until step4 sets isInitialized, the receiver declines
        // every error.
        CrmErrorHandling.registerReceiver(crmErrorReceiver);

        // create loading task
        loadingTask = new AsyncTask<Void, Void, Boolean>() {
            // Nothing happens before the background work starts.
            @Override
            protected void onPreExecute() {
                // Do nothing at this point
            }

            // Always returns true, so onPostExecute continues initialization unless the task was
            // cancelled.
            @Override
            protected Boolean doInBackground(Void... none) {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Activity loading thread started");
                initializeComponentsOnBackgroundThread();
                InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);

                // A constant result. Failures inside initializeComponentsOnBackgroundThread
                // surface as exceptions, not as a false value.
                return true;
            }

            // AsyncTask does not call onPostExecute after cancel(), so cancelling the task from
            // conductOnDestroy keeps the main-thread steps from starting.
            @Override
            protected void onPostExecute(Boolean success) {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Activity loading thread completed");
                // Only a null result would skip the main-thread steps, and doInBackground never
                // returns null.
                if (success != null) {
                    finishInitializationOnMainThread();
                }
                InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
            }

            // Reached after conductOnDestroy cancels the task. cancelInitialization has nothing to
            // undo.
            @Override
            protected void onCancelled() {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Activity loading thread cancelled");
                cancelInitialization();
                InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
            }
        };

        // start loading
        loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

        // The statistics timer runs only in debug builds. conductOnDestroy stops it and logs its
        // final memory use.
        if (AGEphoneProfile.isDebug()) {
            logStatisticsTimer.start();
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Configuration changed");
        super.onConfigurationChanged(newConfig);
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
    }

    /**
     * Saves the current intent, which after onCreate is the empty replacement, together with the
     * orientation-restart flag.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onSaveInstanceState()");

        outState.putParcelable(IDENTIFIER_SAVED_STATE_START_ACTIVITY_INTENT, getIntent());

        // The key is written only while a restart is pending, so a missing key reads back as
        // false.
        if (isRestartingForOrientationChange) {
            outState.putBoolean(IDENTIFIER_SAVED_STATE_IS_RESTARTING_FOR_ORIENTATION_CHANGE, true);
        }

        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onSaveInstanceState() Saved Intent:%s", this.getIntent());
    }

    /**
     * Runs on the main thread before the loading task. It sets up the static helpers, the status
     * containers and the call manager, and clears isDisposed last so that disposeInstance tears
     * down what was built here.
     */
    private void initializeBasicComponents() {
        ActivityBroadcastReceiver.initialize(this);
        LegacyCallHandler.initialize(getApplicationContext(), null, false);

        // initialize DialogManager
        DialogManager.initialize();

        // initialize the main error manager
        ErrorManager.initializeOld();

        // initialize the UserInterface
        UserInterface.initialize(this);

        // initialize absolute data containers
        activitySipStatus = new SipStatus();
        // Fresh status containers for each instance. handleLibraryRestarted reloads the
        // application status and resets the SIP status.
        activityApplicationStatus = new ApplicationStatus();

        // Initialize GlobalClassAccess and renewed component accessor
        GlobalClassAccess.setCallManager(ApplicationBase.getGlobalClassCreator().createCallManager());

        // finish initialization
        isDisposed = false;
    }

    /**
     * Runs on the AsyncTask pool thread. The conversation manager is therefore not available from
     * GlobalClassAccess until the loading task has done its work.
     */
    private void initializeComponentsOnBackgroundThread() {
        ManagedLog.i(LOG_TAG, "initialize");

        // Stored in the static field, so other code can reach the audio service through this
        // class.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        GlobalClassAccess.setConversationManager(ApplicationBase.getGlobalClassCreator().createConversationManager());
    }

    /**
     * Shows the location-permission prompt only when every condition holds: API level 28 or later,
     * no fine-location permission, no busy call, account use limited to a preferred network, and
     * that network includes Wi-Fi limited to specific access points.
     */
    protected void requestLocationPermissionIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && !activitySipStatus.getCallStatus().isBusy()) {
            CurrentNetworkSettings currentNetworkSettings = new CurrentNetworkSettings(ApplicationBase.getSettingsAccessor());
            PreferredNetworkDescription preferredNetworkDescription = currentNetworkSettings.getPreferredNetworkDescription();
            // Each of the three network conditions must be true. For example, a preferred network
            // that includes Wi-Fi but is not limited to specific access points shows no prompt.
            if (currentNetworkSettings.getLimitAccountUsageToPreferredNetwork() && preferredNetworkDescription.getPreferredNetworkIncludesWifiConnection() && preferredNetworkDescription.getPreferredNetworkIsLimitedToSpecificWifiAccessPoints()) {
                // limit to wifi access points and we don't have location permission so request it here
                DialogManager.showMessageBox(StringFormatter.getString(R.string.wifi_ap_limit_permission_title), StringFormatter.getString(R.string.wifi_ap_limit_permission_description), StringFormatter.getString(R.string.wifi_ap_limit_permission_confirm), (DialogInterface dialog, int which) -> {
                    // Confirm button. The SIP manager is restarted only if the user grants the
                    // permission, so network checks can use location access.
                    ManagedLog.v(LOG_TAG, "requestLocationPermissionIfNeeded() Request location permission");

                    // request location permission and restart sip stack afterwards if location permission is granted.
                    PermissionHelper.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, permissionsGranted -> {
                        if (permissionsGranted) {
                            ManagedLog.v(LOG_TAG, "requestLocationPermissionIfNeeded() Granted location permission, restart sip");

                            // we got location permission so restart the sip stack
                            GlobalClassAccess.getServiceConnector().sendSipManagerCommandRestart();
                        } else {
                            ManagedLog.v(LOG_TAG, "requestLocationPermissionIfNeeded() Not granted location permission(isPermissionRejectedOrNotRequestedYet = %s)", PermissionHelper.isPermissionRejectedOrNotRequestedYet(this, Manifest.permission.ACCESS_FINE_LOCATION));
                        }
                    });
                }, StringFormatter.getString(R.string.wifi_ap_limit_permission_disable_setting), (DialogInterface dialogInterface, int i) -> {
                    // Second button. It switches off access-point limiting in the current profile
                    // instead of asking for permission.
                    try {
                        ProfileUniqueIdentifier profileUniqueIdentifier = ApplicationBase.getSettingsAccessor().readCurrentProfileUniqueId();
                        ProfileSettingsUpdateCollection profileSettingsUpdateCollection = new ProfileSettingsUpdateCollection();
                        // Writes false for the specific-access-points setting of the current
                        // profile only.
                        profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, SettingPaths.ProfileSettingPath.NETWORK_PREFERRED_USE_SPECIFIC_WIFI_ACCESS_POINTS.getIndexedPath(), false);
                        ApplicationBase.getSettingsAccessor().writeSettingRegularValuesSynchronous(profileSettingsUpdateCollection);
                    } catch (SettingBaseException settingBaseException) {
                        ErrorManager.handleException(ErrorEventType.WARNING, LOG_TAG, settingBaseException);
                    }
                }).setCancelable(false);
            }
        }
    }

    /**
     * Asks at most once to exempt the app from battery optimizations. The request is skipped
     * before API level 23, when the app is already exempt, or when the persisted flag shows it was
     * already asked.
     */
    protected void requestIgnoreBatteryOptimizationsIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ManagedLog.v(LOG_TAG, "requestIgnoreBatteryOptimizationsIfNeeded() Does not request ignore battery optimizations, because unsupported version.");
            return;
        }

        if (IgnoreBatteryOptimizationsUtils.isIgnoringBatteryOptimizations(this)) {
            ManagedLog.v(LOG_TAG, "requestIgnoreBatteryOptimizationsIfNeeded() Does not request ignore battery optimizations, because already ignoring.");
            return;
        }

        if (applicationSettings.getAlreadyRequestedIgnoreBatteryOptimizations()) {
            ManagedLog.v(LOG_TAG, "requestIgnoreBatteryOptimizationsIfNeeded() Does not request ignore battery optimizations, because already requested.");
            return;
        }

        // The flag is persisted before the request, so a failed request is not retried on later
        // starts.
        applicationSettings.updateAlreadyRequestedIgnoreBatteryOptimizations(true);
        if (!IgnoreBatteryOptimizationsUtils.requestIgnoreBatteryOptimizations(this)) {
            ManagedLog.w(LOG_TAG, "requestIgnoreBatteryOptimizationsIfNeeded() Could not request ignore battery optimizations.");
        }
    }

    /**
     * Called from the loading task's onCancelled. Cancelling leaves nothing of its own to undo
     * here.
     */
    private void cancelInitialization() {
        // nothing to do here
    }

    /**
     * Runs the rest of initialization as four steps on the main thread. One Runnable counts its
     * step and re-posts itself after steps 1 to 3, so each step runs as its own message and other
     * queued main-thread messages can run in between.
     */
    private void finishInitializationOnMainThread() {
        // Local copy of the handler. The Runnable keeps posting to this same handler even if
        // disposeInstance later nulls the field.
        final Handler generalHandler = this.generalHandler;
        if (generalHandler == null) {
            ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "No general handler.");
            return;
        }

        generalHandler.post(new Runnable() {
            // Step counter kept inside the Runnable. It is incremented before each dispatch, so
            // the first run performs step 1.
            private int step = 0;

            @Override
            public void run() {
                step++;

                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Finishing activity initialization (%d)", step);
                // Step 4 and any later count exit without re-posting, so the chain ends after four
                // steps.
                switch (step) {
                    case 1: {
                        step1();
                        break;
                    }
                    case 2: {
                        step2();
                        break;
                    }
                    case 3: {
                        step3();
                        break;
                    }
                    case 4: {
                        step4();

                        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "Initialization finished");
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
                        return;
                    }
                    default: {
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
                        return;
                    }
                }

                // post next step
                generalHandler.post(this);
                // The monitoring entry of this message is closed after the next step is queued.
                // The next step opens its own entry.
                InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
            }

            private void step1() {
                // One receiver is registered with two filters, both requiring the activity-process
                // permission. A single unregisterReceiver in disposeInstance removes both
                // registrations.
                activityBroadcastReceiver = new ActivityBroadcastReceiver();
                IntentFilter filter = ActivityBroadcastReceiver.createIntentFilter();
                final IntentFilter externalShutdownFilter = new IntentFilter(ThirdPartyInterface.INTENT_ACTION_EXTERNAL_SHUTDOWN_REQUEST);
                // Priority 1 is above the default of 0, so this receiver comes ahead of
                // default-priority receivers for the ordered external-shutdown broadcast.
                externalShutdownFilter.setPriority(1);
                registerReceiver(activityBroadcastReceiver, filter, MessagingSystem.PERMISSION_ACTIVITY_PROCESS_ACCESS, null);
                registerReceiver(activityBroadcastReceiver, externalShutdownFilter, MessagingSystem.PERMISSION_ACTIVITY_PROCESS_ACCESS, null);
            }

            // Replaces the loading screen with the real user interface.
            private void step2() {
                // dispose loading screen and start the user interface
                UserInterface.finalize(AGEphone.this);
            }

            private void step3() {
                GlobalClassAccess.setAccountManager(ApplicationBase.getGlobalClassCreator().createAccountManager());
                GlobalClassAccess.setParkManager(ApplicationBase.getGlobalClassCreator().createParkManager());

                if (AGEphoneProfile.isDebug()) {
                    DialogManager.showMessageBox(StringFormatter.getString(R.string.debug_version_warning_title), StringFormatter.getString(R.string.debug_version_warning_text), StringFormatter.getString(R.string.return_string));
                }

                // -1 means there is no current profile. Otherwise the profile is activated again
                // so its settings are reloaded before the screens read them.
                int currentProfileIndex = SettingsProfileRepository.getCurrentProfileIndex();
                if (currentProfileIndex != -1) {
                    // ensure settings were reloaded
                    SettingsProfileRepository.activateProfile(currentProfileIndex, false);
                }

                // Set up here and started by checkScreenLock in onStartupCompleted. onResume
                // forwards to it only once isInitialized is true.
                ScreenlockManager.initialize(AGEphone.this);
            }

            // Final step. It marks the activity initialized, shows the action bar, picks the first
            // tab, flags the UI as loaded, and creates the service connector whose connect
            // callback completes startup.
            private void step4() {
                // Cleared here, so conductOnDestroy never cancels a task that has already
                // finished.
                loadingTask = null;
                isInitialized = true;

                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }

                UserInterface.onStartupCompleted();

                // Only profiles that request it ask for the battery-optimization exemption from
                // this activity.
                if (AGEphoneProfile.isRequestIgnoreBatteryOptimizationsInMainActivity()) {
                    requestIgnoreBatteryOptimizationsIfNeeded();
                }

                // set initial view
                TabType defaultTabType;
                // The current profile's default tab is preferred. If the profile is not
                // accessible, the app-wide default is used.
                try {
                    defaultTabType = SettingsProfileRepository.getCurrentProfile().getDefaultTabType();
                } catch (ObjectNotAccessibleException e) {
                    ManagedLog.d(LOG_TAG, "Could not get default tab for current profile");
                    defaultTabType = AGEphoneProfile.getDefaultTabType();
                }

                // Only a custom start intent may choose the tab. Any other start opens the default
                // tab.
                if (activatingIntent != null && ACTION_CUSTOM_START_ACTIVITY.equals(activatingIntent.getAction())) {
                    ManagedLog.d(LOG_TAG, "Activity start was triggered by application component");

                    // get tab to show
                    TabType tabType = null;
                    // The extra holds an enum constant name. For example, "HISTORY" gives
                    // TabType.HISTORY, while an unknown name makes valueOf throw, which is logged
                    // and leaves tabType null.
                    try {
                        final String tabToShowString = activatingIntent.getStringExtra(IDENTIFIER_TAB_TYPE_TO_SHOW);
                        if (tabToShowString != null) {
                            tabType = TabType.valueOf(tabToShowString);
                        }
                    } catch (Exception e) {
                        // Could not handle tab to show. Using default setting instead.
                        ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Invalid tab to show is used");
                    }

                    if (tabType == null) {
                        tabType = defaultTabType;
                    }

                    // The sub-view id defaults to 0 when the extra is absent.
                    int subViewToShow = activatingIntent.getIntExtra(IDENTIFIER_SUBVIEWID_TO_SHOW, 0);

                    // History and contacts can be unavailable. In that case both the tab and the
                    // sub-view fall back to the app-wide default tab with sub-view 0, which can
                    // differ from the profile default.
                    if (tabType == TabType.HISTORY) {
                        final CallHistoryMode callHistoryMode = CallHistoryAccessor.getCallHistoryMode();
                        if (callHistoryMode == CallHistoryMode.NONE) {
                            tabType = AGEphoneProfile.getDefaultTabType();
                            subViewToShow = 0;
                        }
                    }

                    if (tabType == TabType.CONTACTS) {
                        if (!ContactAccessor.getCurrentContactSource().supportsViewingContacts()) {
                            tabType = AGEphoneProfile.getDefaultTabType();
                            subViewToShow = 0;
                        }
                    }

                    // When the requested tab differs from the default tab, the default tab is
                    // opened first and the requested tab second.
                    if (tabType != defaultTabType) {
                        UserInterface.openView(defaultTabType);
                    }
                    UserInterface.openView(tabType, subViewToShow);
                } else {
                    UserInterface.openView(defaultTabType);
                }

                // The flag is set before the queued callbacks run, so a callback registered during
                // that run is invoked at once instead of being lost when the list is cleared.
                isUserInterfaceLoaded = true;
                informUserInterfaceLoadedCallbacks();

                // initialize service connector
                final ServiceConnector serviceConnector = ApplicationBase.getGlobalClassCreator().createServiceConnector();
                // The service connector is published only after the UI is loaded. The current
                // legacy call state is copied into it, and placeCall reads that state back.
                GlobalClassAccess.setServiceConnector(serviceConnector);
                serviceConnector.setRealCallIsActive(LegacyCallHandler.isLegacyCallActive());

                // Startup counts as complete only when the service connects, which can happen well
                // after step 4 finishes.
                GlobalClassAccess.getServiceConnector().addServiceConnectedCallback(new ServiceConnectedCallback() {
                    @Override
                    public void handleServiceConnected() {
                        onStartupCompleted();
                    }
                });

                // Reports every initialization element as finished, which ends what
                // disposeInstance waits for.
                InitializationManager.finishInitialization(InitializationManager.InitializationElementType.values());
            }
        });
    }

    /**
     * Processes whatever getIntent() currently returns. After onCreate that is the empty
     * replacement, because the activating intent itself is kept in activatingIntent.
     */
    @Override
    public void processCallPrivilegedIntent() {
        Intent intent = getIntent();
        processCallPrivilegedIntent(intent);
    }

    /**
     * Called by the service-connected callback from step4.
     */
    protected void onStartupCompleted() {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onStartupCompleted()");

        // Inform callbacks
        hasStartupCompleted = true;
        // The flag is set before the callbacks run, so a callback that registers another one gets
        // it run at once.
        informStartupCompletedCallbacks();

        additionalStartupCompletedLogic();

        ScreenlockManager.checkScreenLock();
    }

    /**
     * At most one first-run flow runs: the first-start flow takes precedence over the upgrade or
     * downgrade flow, which takes precedence over the sound wizard. The location permission check
     * runs in every case.
     */
    protected void additionalStartupCompletedLogic() {
        if (UpgradeManager.isFirstProgramStart()) {
            FirstApplicationStartUserInteractionFlowController.choreographInitialUserInteractionOnFirstApplicationStart(this);
        } else if (UpgradeManager.isUpgrade() || UpgradeManager.isDowngrade()) {
            UpgradeApplicationStartUserInteractionFlowController.choreographInitialUserInteractionOnUpgradeApplicationStart(this);
        } else if (AGEphoneProfile.useSoundWizard()) {
            final SoundWizard soundWizard = new SoundWizard(this);
            soundWizard.checkStateAndStartIfApplicable(this);
        }

        requestLocationPermissionIfNeeded();
    }

    /**
     * Only records the STARTED state and delegates. All setup happens in onCreate.
     */
    @Override
    public void onStart() {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Activity starts");
        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "onStart() Intent.action() = " + getIntent().getAction());

        activityState = ActivityState.STARTED;

        super.onStart();
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
    }

    /**
     * Handles an intent sent to the running activity. Launches from history are ignored, custom
     * starts run now or after startup, and call and settings intents are queued as in onCreate.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "New intent received");
        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "onNewIntent() Intent.action = " + intent.getAction());

        // The same history check as in onCreate, so reopening from recent apps does not repeat the
        // old action.
        boolean wasLaunchedFromHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        if (wasLaunchedFromHistory) {
            ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "was launched from history, skipping...");
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
            return;
        }

        super.onNewIntent(intent);

        // activity was re-opened and notifies us about a new intent
        String action = intent.getAction();
        if (ACTION_CUSTOM_START_ACTIVITY.equals(action)) {
            // Before startup completes, the intent is captured in a callback and handled once the
            // service connects.
            final boolean startupCompleted = hasStartupCompleted();
            if (startupCompleted) {
                ActivityCustomStartHandler.handleNewIntent(this, intent);
            } else {
                ManagedLog.i(LOG_TAG, "[LIFECYCLE] onNewIntent() adding StartupCompletedCallback");
                addStartupCompletedCallback(new StartupCompletedCallback() {
                    @Override
                    public void onActivityStartupCompleted(AGEphone activity) {
                        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onActivityStartupCompleted()");
                        ActivityCustomStartHandler.handleNewIntent(AGEphone.this, intent);
                    }
                });
            }
        } else if (isCallPrivilegedIntent(intent)) {
            new CallPrivilegedHandler(intent);
        } else if (isSettingsUriIntent(intent)) {
            onReceiveSettingsUriIntent(intent);
        }
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
    }

    /**
     * Marks the activity RUNNING and cancels a pending exit. Screen-lock work is skipped until
     * initialization has finished.
     */
    @Override
    public void onResume() {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Activity resumes");
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onResume()");

        // in every case: there is no more "exit" attempt (exit, stopped, destroy flow) any more!
        if (isExitting) {
            // The activity came back while the stop command was in flight. onCommandStopResult
            // will see wasRestartedDuringExit and restart the SIP manager instead of finishing.
            isExitting = false;
            wasRestartedDuringExit = true;
        }

        // garbage collect
        System.gc();

        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "onResume");

        activityState = ActivityState.RUNNING;

        // call base-class onResume()
        super.onResume();

        // sanity check
        if (!isInitialized) {
            // Before step4, the screen-lock manager may not be initialized, so resume handling
            // stops here.
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
            return;
        }

        ScreenlockManager.onResume();
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
    }

    /**
     * Delegates with activityOnly and disposeGCM both false.
     */
    @Override
    public void exit(final boolean forceExit) {
        exit(forceExit, false, false);
    }

    /**
     * Hides the task and then either finishes at once or waits for the SIP manager to stop. When
     * the stop command is sent, finishExit runs later from onCommandStopResult.
     */
    @Override
    public void exit(final boolean forceExit, final boolean activityOnly, boolean disposeGCM) {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] exit()");

        ManagedLog.i(LOG_TAG, "[LIFECYCLE] exit() Hiding AGEphone Activity...");
        moveTaskToBack(true);

        ManagedLog.i(LOG_TAG, "[LIFECYCLE] exit() AGEphone will send SipManagerStop command and wait for result...");
        isExitting = true;
        wasRestartedDuringExit = false;
        // With activityOnly the stop command is never sent and the activity finishes immediately.
        // Otherwise it finishes immediately only when the command could not be sent.
        if ((activityOnly ? true : !GlobalClassAccess.getServiceConnector().sendSipManagerCommandStop())) {
            ManagedLog.i(LOG_TAG, "[LIFECYCLE] exit() Could not send stop command to service. (Probably service is not running). Will exit right NOW...");

            finishExit(activityOnly);
        }
    }

    /**
     * Stops the service unless activityOnly, removes the task, and then drives the local state to
     * DESTROYED through deliberate switch fall-through.
     */
    private void finishExit(final boolean activityOnly) {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] finishExit() Exiting...");
        // Cleared first, so a stop result arriving after this point does not start a second
        // finishExit.
        isExitting = false;

        // Posted to the main looper, so the teardown runs on the main thread after the current
        // message.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // stop service
                if (!activityOnly) {
                    // The service is stopped by explicit component name, because only its class
                    // name is known here.
                    final ComponentName serviceComponentName = new ComponentName(ApplicationBase.getContext(), ApplicationBase.getServiceClassName());
                    ManagedLog.i(LOG_TAG, "[LIFECYCLE] finishExit() serviceComponentName = " + serviceComponentName);
                    final Intent intent = new Intent();
                    intent.setComponent(serviceComponentName);
                    stopService(intent);
                }

                // finish activities
                ManagedLog.i(LOG_TAG, "[LIFECYCLE] finishExit() Finishing activity...");

                // finish and remove the task from the recent list
                finishAndRemoveTask();

                // Logs whether finishAndRemoveTask has put the activity into the finishing state.
                ManagedLog.v(LOG_TAG, "[LIFECYCLE] finishExit() -> %b", isFinishing());

                // The cases fall through on purpose. From RUNNING, for example, the state becomes
                // PAUSED, then conductOnStop sets STOPPED, then conductOnDestroy tears down and
                // sets DESTROYED. From STOPPED only conductOnDestroy runs.
                switch (activityState) {
                    case DESTROYED: {
                        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "Activity is already destroyed");
                        break;
                    }
                    // Exiting while not yet paused is logged. The state is forced to PAUSED so the
                    // stop and destroy work below still run.
                    case CONSTRUCTED:
                    case CREATED:
                    case STARTED:
                    case RUNNING: {
                        ManagedLog.wTagged(LOG_TAG, "LIFECYCLE", "Activity is in wrong state (%s)", activityState);
                        activityState = ActivityState.PAUSED;
                    }
                    case PAUSED: {
                        conductOnStop();
                    }
                    case STOPPED: {
                        conductOnDestroy();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Reply to the stop command sent by exit. It finishes the exit if one is still pending, or
     * restarts the SIP manager if the activity resumed in the meantime. Otherwise the reply is
     * ignored.
     */
    @Override
    public void onCommandStopResult() {
        if (isExitting) {
            ManagedLog.i(LOG_TAG, "[LIFECYCLE] onCommandStopResult() SipManager was stopped. Stopping SipService and exiting Activity...");

            finishExit(false);
        } else if (wasRestartedDuringExit) {
            ManagedLog.i(LOG_TAG, "[LIFECYCLE] onCommandStopResult() SipManager was stopped. However Activity has resumed in the meantime. Will restart SipManager.");

            // Cleared so a further stop result does not restart the SIP manager again.
            wasRestartedDuringExit = false;

            GlobalClassAccess.getServiceConnector().sendSipManagerCommandRestart();

        }
    }

    @Override
    public void onPause() {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Activity pauses");
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onPause()");

        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "onPause");

        // The state is set before screen-lock and base-class handling run.
        activityState = ActivityState.PAUSED;

        ScreenlockManager.onPause();

        // call base-class onPause()
        super.onPause();

        // garbage collect
        System.gc();
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
    }

    /**
     * Moves the local state to STOPPED. Only the PAUSED path goes through conductOnStop. Earlier
     * states are logged as wrong and set directly, and STOPPED or DESTROYED are left unchanged.
     */
    @Override
    public void onStop() {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Activity stops");
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onStop()");

        switch (activityState) {
            case DESTROYED: {
                ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "Activity is already destroyed");
                break;
            }
            case STOPPED: {
                ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "Activity is already stopped");
                break;
            }
            case PAUSED: {
                conductOnStop();
                break;
            }
            case CONSTRUCTED:
            case CREATED:
            case STARTED:
            case RUNNING: {
                ManagedLog.wTagged(LOG_TAG, "LIFECYCLE", "Activity is in wrong state (%s)", activityState);
                activityState = ActivityState.STOPPED;
                break;
            }
            default: {
                break;
            }
        }

        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "onStop");

        // call base-class onStop()
        super.onStop();
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
    }

    /**
     * Only the display-orientation setting is registered in onCreate, so every change re-checks
     * the orientation against the user setting.
     */
    @Override
    public void onSettingChanged(SettingsAccessor.SettingChangeType changeType, GlobalSettingsDatabaseEntry oldEntry, GlobalSettingsDatabaseEntry newEntry, int changesetId) {
        // display orientation setting changed
        UserInterface.checkAndUpdateDisplayOrientationAccordingToUserSetting(getActivity());
    }

    /**
     * Stop work consists only of the state change. Resources are released in conductOnDestroy.
     */
    private void conductOnStop() {
        activityState = ActivityState.STOPPED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContentView(View view) {
        // The background theme must be applied before super.setContentView inflates the view. A
        // new BackgroundSetting is created on each call, and the settings read can fail, in which
        // case the error is logged and the view is set without the theme.
        contentView = new WeakReference<>(view);
        final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        try {
            backgroundSetting = new BackgroundSetting();
            backgroundSetting.initialize();
            final String backgroundTypeName = settingsAccessor.readGlobalStringValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_BACKGROUND_TYPE));
            final int backgroundResourceId = backgroundSetting.getResourceIdForBackgroundTypeName(backgroundTypeName);
            // -1 means no theme resource is known for the stored background type name, so the
            // current theme is kept.
            if (backgroundResourceId != -1) {
                setTheme(backgroundResourceId);
            }
        } catch (SettingBaseException e) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Can not read setting from storage");
        }
        super.setContentView(view);

        // Update menu because actionbar needs to be created again
        // must happen after setContentView
        invalidateOptionsMenu();
    }

    /**
     * Unregisters the setting listener and runs conductOnDestroy only when the local state is
     * STOPPED. An earlier state is logged and set to DESTROYED without that teardown.
     */
    @Override
    public void onDestroy() {
        // Cleared at entry, so wasCreated() returns false during the rest of teardown.
        wasCreated = false;
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Activity gets destroyed");
        ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "onDestroy");

        final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        settingsAccessor.unregisterGlobalSettingChangeListener(this);

        switch (activityState) {
            case DESTROYED: {
                ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "Activity is already destroyed");
                break;
            }
            case STOPPED: {
                conductOnDestroy();
                break;
            }
            case CONSTRUCTED:
            case CREATED:
            case STARTED:
            case RUNNING:
            case PAUSED: {
                ManagedLog.wTagged(LOG_TAG, "LIFECYCLE", "Activity is in wrong state (%s)", activityState);
                activityState = ActivityState.DESTROYED;
                break;
            }
            default: {
                break;
            }
        }

        // call base-class onDestroy()
        super.onDestroy();

        // The application is told that this activity is no longer active, the counterpart of the
        // activation call in onCreate.
        ApplicationBase.applicationUserGotDeactivated(this);
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
    }

    /**
     * Cleans up all objects that belong only to this instance of this class.
     */
    private void conductOnDestroy() {
        // Sets DESTROYED first, so later onDestroy or finishExit switches treat the teardown as
        // done.
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] conductOnDestroy()");

        wasCreated = false;
        activityState = ActivityState.DESTROYED;

        // stop logging time
        if (logStatisticsTimer != null) {
            logStatisticsTimer.stop();
        }

        hasStartupCompleted = false;

        // If teardown comes before step4, the load is cancelled and initialization is rolled back
        // instead of being finished.
        if (!isInitialized) {
            // Local copy, because the field can change while the cancel runs.
            final AsyncTask<Void, Void, Boolean> currentLoadingTask = loadingTask;

            // cancel loader
            if (currentLoadingTask != null) {
                // cancel(false) does not interrupt doInBackground, but AsyncTask then calls
                // onCancelled instead of onPostExecute, so no initialization steps are posted.
                currentLoadingTask.cancel(false);
            }

            // structured shutdown initialized
            InitializationManager.rollbackInitialization();
        }

        // Registered in onCreate. Removed before disposal, so no CRM error is sent to a destroyed
        // activity.
        CrmErrorHandling.unregisterReceiver(crmErrorReceiver);

        // reset view and dispose activity state
        final View contentView = this.contentView.get();

        // An empty placeholder view replaces the old tree, so the tree is detached before its
        // drawables are unbound below.
        super.setContentView(new View(this));
        // Runs before the drawables are unbound. The old content view was read into a local
        // beforehand, because disposeInstance clears the weak reference.
        disposeInstance();
        audioManager = null;

        // The decor view and the old content tree are both unbound, followed by a fixed list of
        // known sub-views. A missing id gives null, which unbindDrawables ignores.
        if (super.getWindow() != null) {
            unbindDrawables(super.getWindow().getDecorView());
        }

        if (contentView != null) {
            unbindDrawables(contentView);

            unbindDrawables(contentView.findViewById(R.id.MainLayout));
            unbindDrawables(contentView.findViewById(R.id.ViewContacts));
            unbindDrawables(contentView.findViewById(R.id.LoadingScreen));
            unbindDrawables(contentView.findViewById(R.id.DialogQuitActivityConfirmation));
            unbindDrawables(contentView.findViewById(R.id.DialogContextMenuConversation));
            unbindDrawables(contentView.findViewById(R.id.ProgressLayerProgressIndicator));
            unbindDrawables(contentView.findViewById(R.id.TopAnimatorView));
            unbindDrawables(contentView.findViewById(R.id.ConversationStatusView));
            unbindDrawables(contentView.findViewById(R.id.AccountStatusView));
            unbindDrawables(contentView.findViewById(R.id.ViewSettings));

            unbindDrawables(contentView.findViewById(R.id.SettingsBaseView));
            unbindDrawables(contentView.findViewById(R.id.SettingsSipView));
            unbindDrawables(contentView.findViewById(R.id.QuickSettingsView));
            unbindDrawables(contentView.findViewById(R.id.SettingsNetworkView));
            unbindDrawables(contentView.findViewById(R.id.SettingsMediaView));
            unbindDrawables(contentView.findViewById(R.id.SettingsGeneralView));
            unbindDrawables(contentView.findViewById(R.id.SettingsEditAccountView));
            unbindDrawables(contentView.findViewById(R.id.SettingsDialingRulesView));
            unbindDrawables(contentView.findViewById(R.id.SettingsDetailsView));
            unbindDrawables(contentView.findViewById(R.id.SettingsCodecPropertiesView));
            unbindDrawables(contentView.findViewById(R.id.SettingsCodecPrioritiesView));

            unbindDrawables(contentView.findViewById(R.id.ScreenLockView));

            unbindDrawables(contentView.findViewById(R.id.CallHistoryView));
            unbindDrawables(contentView.findViewById(R.id.ViewDial));
        }

        // garbage collect
        System.gc();

        // log final statistics
        if (AGEphoneProfile.isDebug()) {
            if (logStatisticsTimer != null)
                logStatisticsTimer.logMemoryUsage("Stop: ");
        }

        // Nulled after the final log. The null checks above cover a second teardown of the same
        // instance.
        logStatisticsTimer = null;

        // (re-)initialize upgrade manager
        UpgradeManager.reinitialize(this);

        // activity state torn down
        if (useForGlobalClassAccess)
            GlobalClassAccess.unsetMainActivity();
    }

    /**
     * Detaches drawables and children recursively from a view tree. Null views are ignored, and
     * failures from views that reject a change are swallowed so the rest of the tree is still
     * processed.
     */
    private void unbindDrawables(View view) {
        if (view == null) {
            return;
        }

        // Clearing the drawable's callback drops its reference back to the view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Children are unbound before removeAllViews, because removing them first would leave
            // them out of this pass.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // Some ViewGroups, such as adapter views, throw on removeAllViews. That is caught and
            // the walk continues.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (Exception e) {
                //nothing we can do...
            }
        }
        // nullify every possible value to free memory faster!
        try {
            view.setBackground(null);
        } catch (Exception e) {
            //nothing we can do...
        }
        // For a view that is not an ImageView, the cast throws ClassCastException, which is
        // caught, so only ImageViews lose their image here.
        try {
            ((ImageView) view).setImageDrawable(null);
            ((ImageView) view).setBackground(null);
        } catch (Exception e) {
            //nothing we can do...
        }
    }

    /**
     * Disposes the whole instance, waiting a limited time for a running initialization to finish.
     */
    public void disposeInstance() {
        // Repeated calls do nothing until initializeBasicComponents runs again.
        if (isDisposed) {
            return;
        }

        ManagedLog.i(LOG_TAG, "[LIFECYCLE] disposeInstance()");

        // Time slept so far, in milliseconds.
        int timeExecuted = 0;
        boolean shouldAwaitInitializationTermination = false;
        // Blocks the calling thread while InitializationManager reports STILL_INITIALIZING. After
        // 50 polls of 100 ms it continues anyway, and an interrupt ends the wait at once by
        // setting the counter to the timeout.
        do {
            // start disposing
            shouldAwaitInitializationTermination = (InitializationManager.startDisposing() == StartDisposingResult.STILL_INITIALIZING);

            if (shouldAwaitInitializationTermination) {
                ManagedLog.i(LOG_TAG, "[LIFECYCLE] disposeInstance() Waiting for initialization to finish...");

                try {
                    Thread.sleep(WAIT_FOR_INITIALIZATION_TO_FINISH_INTERVAL);
                    timeExecuted += WAIT_FOR_INITIALIZATION_TO_FINISH_INTERVAL;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    timeExecuted = WAIT_FOR_INITIALIZATION_TO_FINISH_TIMEOUT;
                }
            }
        } while (shouldAwaitInitializationTermination && timeExecuted < WAIT_FOR_INITIALIZATION_TO_FINISH_TIMEOUT);

        // inform callbacks
        informShutdownCallbacks();

        // dispose screen lock manager
        ScreenlockManager.dispose();

        // dispose UserInterface
        UserInterface.dispose();

        // Created in setContentView. Disposal assumes a content view was set on this instance.
        backgroundSetting.dispose();

        activityApplicationStatus.dispose();

        // unset globals
        GlobalClassAccess.unsetConversationManager();
        // The global managers are unset in one block, after the UI that uses them has been
        // disposed.
        GlobalClassAccess.unsetCallManager();
        GlobalClassAccess.unsetAccountManager();
        GlobalClassAccess.unsetParkManager();
        GlobalClassAccess.unsetServiceConnector();

        // dispose activity broadcast receiver
        if (activityBroadcastReceiver != null) {
            unregisterReceiver(activityBroadcastReceiver);
            activityBroadcastReceiver = null;
        }

        ErrorManager.disposeOld();
        DialogManager.dispose();
        ActivityBroadcastReceiver.dispose();
        LegacyCallHandler.dispose();

        // Ends the disposal phase that startDisposing opened above.
        InitializationManager.finishDisposing();

        // Drops queued initialization steps and any other pending messages, so none of them runs
        // on a disposed instance.
        if (generalHandler != null) {
            generalHandler.removeCallbacksAndMessages(null);
        }

        // clear 'activity-global' components
        contentView.clear();
        // Listener sets are emptied, while the UI-loaded and startup-completed callback lists are
        // left as they are.
        userInteractionListeners.clear();
        libraryRestartListeners.clear();
        loadingTask = null;

        // dispose 'instance-global' components
        applicationSettings = null;
        generalHandler = null;
        activatingIntent = null;

        // everything is disposed
        isDisposed = true;
        // Both flags are set last. disposeInstance is then a no-op until the instance is
        // initialized again.
        isInitialized = false;
    }

    @Override
    public void handleLibraryRestarted() {
        // First pass: listeners drop state from before the restart while the old manager data
        // still exists.
        for (LibraryRestartListener listener : libraryRestartListeners) {
            listener.onLibraryRestartCleanupOldState();
        }

        if (AGEphoneProfile.isDebug()) {
            UserInterface.getDialView().setStatusText("");
        }

        // Application status, the conversation and call managers and the SIP status are reset
        // between the two listener passes.
        activityApplicationStatus.reload();

        // notify conversation manager
        GlobalClassAccess.getConversationManager().handleLibraryReset();

        // notify call manager
        GlobalClassAccess.getCallManager().handleLibraryReset();

        // reset activity sip status data
        activitySipStatus.reset();

        // Second pass: a listener returning true is unregistered. Removals are collected and
        // applied after the loop, so the set is not modified while it is being iterated.
        if (!libraryRestartListeners.isEmpty()) {
            final Set<LibraryRestartListener> listenersToRemove = new HashSet<>();
            for (LibraryRestartListener listener : libraryRestartListeners) {
                boolean shouldRemoveListener = listener.onLibraryRestarted();

                if (shouldRemoveListener) {
                    listenersToRemove.add(listener);
                }
            }

            // The Action URL setting is applied again after the restart.
            libraryRestartListeners.removeAll(listenersToRemove);
        }

        // ensure up-to-date Action URL setting
        ActionUrlHandler.INSTANCE.setEnable(ActionUrlHandler.shouldEnableActionUrl());
    }

    /**
     * The three key handlers pass events through before initialization. Afterwards they consume
     * every key while the screen lock is active.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (!isInitialized) {
            return super.onKeyLongPress(keyCode, event);
        }

        if (ScreenlockManager.isScreenLocked()) {
            ManagedLog.i(LOG_TAG, "[SCREEN_LOCK] onKeyLongPress() Ignored key event because screeen locked");
            return true;
        } else {
            return super.onKeyLongPress(keyCode, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isInitialized) {
            return super.onKeyDown(keyCode, event);
        }

        if (ScreenlockManager.isScreenLocked()) {
            ManagedLog.i(LOG_TAG, "[SCREEN_LOCK] onKeyDown() Ignored key event because screeen locked");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isInitialized) {
            return super.onKeyUp(keyCode, event);
        }

        if (ScreenlockManager.isScreenLocked()) {
            ManagedLog.i(LOG_TAG, "[SCREEN_LOCK] onKeyUp() Ignored key event because screeen locked");
            return true;
        } else {
            // Back is acted on at key-up, and only for a tracked press that was not cancelled,
            // which matches a completed back press.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
                // Back button is pressed
                return handleBackButtonPressed();
            }

            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Handle back button if it was not handled by user interface
     *
     * @return Whether this event was consumed
     */
    protected boolean handleBackButtonPressed() {
        // When the UI does not consume back, the app first returns to the default tab. From the
        // default tab itself, back sends the task to the background instead of finishing the
        // activity.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Back button was pressed");
        if (!UserInterface.handleBackButtonPressed()) {
            // The app-wide default is used only when the current profile is not accessible. That
            // case is reported as an error.
            TabType defaultTabType = AGEphoneProfile.getDefaultTabType();
            try {
                defaultTabType = SettingsProfileRepository.getCurrentProfile().getDefaultTabType();
            } catch (ObjectNotAccessibleException e) {
                ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
            }

            if (UserInterface.getCurrentTabType() != defaultTabType) {
                UserInterface.openView(defaultTabType);
            } else {
                moveTaskToBack(true);
            }
        }
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);

        // Always true, so the base class never sees the back key once this method runs.
        return true;
    }

    /**
     * True for CALL and CALL_PRIVILEGED actions. VIEW and DIAL count only with a data URI whose
     * scheme is tel, callto, sip, the fixed application literal, or the application-scheme
     * resource. For example, a VIEW of tel:123 matches, while a VIEW without data does not.
     */
    protected boolean isCallPrivilegedIntent(final Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }

        final String action = intent.getAction();

        switch (action) {
            case Intent.ACTION_VIEW:
            case Intent.ACTION_DIAL: {
                final Uri uri = intent.getData();
                if (uri == null) {
                    return false;
                }

                final String scheme = uri.getScheme();
                final String applicationScheme = StringFormatter.getString(R.string.application_scheme);
                return (scheme.equals("tel") || scheme.equals("callto") || scheme.equals("sip") || scheme.equals("agephone") || scheme.equals(applicationScheme));
            }

            case Intent.ACTION_CALL:
            case ACTION_CALL_PRIVILEGED: {
                return true;
            }

            default: {
                return false;
            }
        }
    }

    /**
     * Matches intents that carry the extra naming the component they were first aimed at, with
     * short class name ".SetupFromUri".
     */
    protected boolean isSettingsUriIntent(final Intent intent) {
        if (intent == null) {
            return false;
        }

        final ComponentName originalTargetComponent = intent.getParcelableExtra("originalTargetComponent");
        return (originalTargetComponent != null && ".SetupFromUri".equals(originalTargetComponent.getShortClassName()));
    }

    /**
     * Applies a settings URI after startup has completed, and only while no call is active. A busy
     * call or an invalid URI produces a short toast.
     */
    protected void onReceiveSettingsUriIntent(final Intent intent) {
        addStartupCompletedCallback(new StartupCompletedCallback() {
            @Override
            public void onActivityStartupCompleted(final AGEphone activity) {
                final CallStatus currentCallStatus = getActivitySipStatus().getCallStatus();
                if (currentCallStatus.getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_IDLE) {
                    AGEphoneProfile.settingsUriHandlerForIntent().applyUri(intent.getData(), () -> {
                        // Nothing to do here
                    }, throwable -> Toast.makeText(AGEphone.this, R.string.settings_uri_error_invalid_format, Toast.LENGTH_SHORT).show());
                } else {
                    ManagedLog.w(LOG_TAG, "[SETTINGS_URI] Could not apply settings, because not idle state");
                    Toast.makeText(AGEphone.this, R.string.settings_uri_error_busy_call, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * @param intent: Care!!! Intent may have any form at this point
     */
    boolean processCallPrivilegedIntent(final Intent intent) {
        // Dials or prefills the number in an intent. It returns true only when the plain call path
        // succeeds, which lets placeCall decide whether to hide the window after the call.
        ManagedLog.d(LOG_TAG, "processCallPrivilegedIntent");
        boolean callSuccessful = false;

        // Call intents need the call manager and UI from step4. Before that, the request fails
        // without dialing.
        if (!isInitialized) {
            new Error("[CALL_INTENT] Not initialized").printStackTrace();
            return false;
        }

        if (intent == null) {
            new Error("[CALL_INTENT] Intent was null!").printStackTrace();
            return false;
        }

        final String action = intent.getAction();
        final Uri uri = intent.getData();

        ManagedLog.d(LOG_TAG, "processCallPrivilegedIntent() action = %s, uri = %s", action, uri);

        String phoneNumber = null;
        String onDialTypeToUse = null;
        String slot = null;

        // A data URI takes priority over the phone-number extra. Without a URI, only the extra is
        // read.
        if (uri != null) {
            final String scheme = uri.getScheme();
            final String applicationScheme = StringFormatter.getString(R.string.application_scheme);

            if (TextUtils.isEmpty(scheme)) {
                ManagedLog.d(LOG_TAG, "processCallPrivilegedIntent() scheme is empty");
            } else if (scheme.equals("tel") || scheme.equals("callto") || scheme.equals("sip")) {
                // Slashes are removed from the number. For example, tel:123/456 gives 123456.
                phoneNumber = uri.getSchemeSpecificPart().replaceAll("/", "");
            } else if (scheme.equals("agephone") || scheme.equals(applicationScheme)) {
                ManagedLog.d(LOG_TAG, "processCallPrivilegedIntent() calls agephone scheme");
                final String path = uri.getPath();

                // For an opaque URI the query stays inside the scheme-specific part, so it is
                // split at the first '?' by hand. For example, "123?dialtype=1&slot=0" gives
                // number 123, dial type 1 and slot 0.
                if (uri.isOpaque()) {
                    // e.g. agephone:<number>?dialtype=1&slot=0
                    String queryString = uri.getEncodedSchemeSpecificPart();
                    int queryStringStart = queryString.indexOf('?');
                    if (queryStringStart == -1) {
                        // no query string available
                        phoneNumber = Uri.decode(queryString);
                        ManagedLog.d(LOG_TAG, "processCallPrivilegedIntent() uri is opaque (phoneNumber = %s)", phoneNumber);
                    } else {
                        phoneNumber = Uri.decode(queryString.substring(0, queryStringStart));
                        queryString = queryString.substring(queryStringStart + 1);
                        // The remaining query text is wrapped in a throwaway URI, so
                        // getQueryParameter can decode the parameters.
                        final Uri.Builder builder = new Uri.Builder().encodedQuery(queryString);
                        final Uri dialUri = builder.build();
                        onDialTypeToUse = dialUri.getQueryParameter(URI_QUERY_DIAL_TYPE);
                        slot = dialUri.getQueryParameter(URI_QUERY_SLOT);
                        ManagedLog.d(LOG_TAG, "processCallPrivilegedIntent() uri is opaque (phoneNumber = %s, type = %s, slot = %s)", phoneNumber, onDialTypeToUse, slot);
                    }
                } else if (TextUtils.isEmpty(path)) {
                    // e.g. agephone://<number>?dialtype=1&slot=0
                    phoneNumber = uri.getAuthority();
                    // In the hierarchical form the number is read from the authority, not the
                    // path.
                    onDialTypeToUse = uri.getQueryParameter(URI_QUERY_DIAL_TYPE);
                    slot = uri.getQueryParameter(URI_QUERY_SLOT);
                    ManagedLog.d(LOG_TAG, "processCallPrivilegedIntent() uri is hierarchical (phoneNumber = %s, type = %s, slot = %s)", phoneNumber, onDialTypeToUse, slot);
                } else if (path.equals("/wakeup")) {
                    ManagedLog.d(LOG_TAG, "processCallPrivilegedIntent() path is wakeup");
                    // The wakeup path only logs the requested view. It sets no number, so the
                    // method ends with the no-number warning and returns false.
                    String wakeupView = uri.getQueryParameter("view");
                    ManagedLog.d(LOG_TAG, "processCallPrivilegedIntent() view : %s", wakeupView);
                }
            }
        } else {
            if (!intent.hasExtra(IDENTIFIER_PHONENUMBER)) {
                ManagedLog.d(LOG_TAG, "processCallPrivilegedIntent() intent does not contain any phone number");
            } else {
                phoneNumber = intent.getStringExtra(IDENTIFIER_PHONENUMBER);
            }
        }

        // An empty number is treated like a missing one.
        if (phoneNumber != null && phoneNumber.length() > 0) {
            String phoneNumberToDial = phoneNumber;

            String includedDialPrefix = intent.getStringExtra(IDENTIFIER_INCLUDED_DIAL_PREFIX);
            if (includedDialPrefix == null) {
                includedDialPrefix = "";
            }

            // A number that starts with the included prefix is dialed without it, and the prefix
            // is passed separately. For example, prefix 0 and number 0123 dial 123 with prefix 0.
            if (!TextUtils.isEmpty(includedDialPrefix) && phoneNumber.startsWith(includedDialPrefix)) {
                ManagedLog.d(LOG_TAG, "[CALL_INTENT] processCallPrivilegedIntent() Using prefix: %s", includedDialPrefix);
                phoneNumberToDial = phoneNumber.substring(includedDialPrefix.length());
            }

            // Retrieve full call information
            final String applicationId = intent.getStringExtra(IDENTIFIER_APPLICATION_ID);
            final String calledName = intent.getStringExtra(IDENTIFIER_CALLED_NAME);

            // Dial Call
            ManagedLog.d(LOG_TAG, "[CALL_INTENT] processCallPrivilegedIntent() received intent to call %s (%s)", phoneNumber, calledName);

            // Every action other than VIEW and DIAL places the call. VIEW and DIAL place it only
            // when the matching profile switch allows direct calls, and otherwise the number just
            // fills the dial pad.
            final boolean shouldPlaceCall = (!Intent.ACTION_VIEW.equals(action) && !Intent.ACTION_DIAL.equals(action)) || (AGEphoneProfile.enableDirectCallFromActionViewIntent() && Intent.ACTION_VIEW.equals(action)) || (AGEphoneProfile.enableDirectCallFromActionDialIntent() && Intent.ACTION_DIAL.equals(action));

            if (shouldPlaceCall) {
                // Without a dial type, the call manager dials the prefix-stripped number. With a
                // dial type, a dial-menu entry is built from the unstripped number and slot.
                if (TextUtils.isEmpty(onDialTypeToUse)) {
                    // use legacy behavior
                    if (GlobalClassAccess.getCallManager().call(phoneNumberToDial, includedDialPrefix, calledName, true, true, null, false, null, applicationId)) {
                        callSuccessful = true;
                    } else {
                        ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Cannot make a call in the current program situation");
                    }
                } else {
                    // use selected behaviour
                    final CustomizableDialMenuEntry dialMenuEntry = CustomizableDialMenuEntry.from(phoneNumber, onDialTypeToUse, slot);

                    // from returns null when the entry cannot be built from the given values, and
                    // that case is reported as an error.
                    if (dialMenuEntry != null) {
                        ManagedLog.i(LOG_TAG, "[CALL_INTENT] processCallPrivilegedIntent() dialMenu activate(%s)", dialMenuEntry);
                        dialMenuEntry.activate();
                    } else {
                        ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not activate dial menu");
                    }
                }
            } else {
                ManagedLog.i(LOG_TAG, "Do not dial call because action is %s", action);
                doSetDialNumber(phoneNumber);
            }

            // reset intent to prevent for re-calling the same call after activity reload
            intent.setAction("this.intent.has.already.been.processed");
        } else {
            ErrorManager.handleError(ErrorEventType.WARNING, LOG_TAG, "No phone number in intent");
            return false;
        }

        // Only the plain call path sets true, so the dial-menu and dial-pad paths return false
        // even when they act. The action was changed above, so isCallPrivilegedIntent no longer
        // matches this intent object and the same call is not placed again later.
        return callSuccessful;
    }

    protected void doSetDialNumber(final String dialNumber) {
        // On the dial pad the number is set at once. Otherwise a one-shot tab-changed callback
        // sets it after the switch to the dial pad.
        if (UserInterface.getCurrentTabType() == TabType.DIALPAD) {
            UserInterface.getDialView().setDialNumber(dialNumber);
        } else {
            UserInterface.addTabChangedCallback(new UserInterface.TabChangedCallback() {
                @Override
                public void onTabChanged(final TabType oldActiveTab, final TabType newActiveTab) {
                    // The callback removes itself first, so later tab changes do not overwrite the
                    // dial number.
                    UserInterface.removeTabChangedCallback(this);
                    UserInterface.getDialView().setDialNumber(dialNumber);
                }
            });
            UserInterface.openView(TabType.DIALPAD);
        }
    }

    @Override
    public boolean wasCreated() {
        return wasCreated;
    }

    public Handler getHandler() {
        return generalHandler;
    }

    @Override
    public void addUserInteractionListener(UserInteractionListener userInteractionListener) {
        userInteractionListeners.add(userInteractionListener);
    }

    @Override
    public void removeUserInteractionListener(UserInteractionListener userInteractionListener) {
        userInteractionListeners.remove(userInteractionListener);
    }

    /**
     * The contains check matches the hash set's own duplicate handling.
     */
    @Override
    public void addLibraryRestartListener(LibraryRestartListener listener) {
        if (!libraryRestartListeners.contains(listener)) {
            libraryRestartListeners.add(listener);
        }
    }

    @Override
    public void removeLibraryRestartListener(LibraryRestartListener listener) {
        libraryRestartListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners are told about every touch event dispatched to the activity, whether or not
        // any view handled it.
        boolean handled = super.dispatchTouchEvent(ev);

        // inform user interaction listeners
        for (UserInteractionListener userInteractionListener : userInteractionListeners) {
            userInteractionListener.onUserInteraction();
        }

        return handled;
    }

    @Override
    public ApplicationSettings getApplicationSettings() {
        return applicationSettings;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // let the UserInterface handle the context menu creation
        UserInterface.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // let the UserInterface handle user selection
        return UserInterface.onContextItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContextMenuClosed(Menu menu) {
        // let the UserInterface handle for this situation
        UserInterface.onContextMenuClosed(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

	/**
	 * Rebuilt each time the menu is prepared: the UI items, an optional ready-mode button, and
	 * menu group 0 hidden while any conversation exists.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Options menu opened");
        // The menu is cleared first, so the UI items are not added a second time on each
        // preparation.
        menu.clear();

        boolean success = UserInterface.onCreateOptionsMenu(menu);

        // Registered on each preparation, so conversation changes invalidate the menu, which
        // brings execution back here to update group visibility.
        GlobalClassAccess.getConversationManager().addConversationStateListener(optionsMenuInvalidator);

        if (AGEphoneProfile.useReadyMode()) {
            final MenuItem readyModeItem = menu.add(R.string.setting_name_ready_mode);
            readyModeItem.setIcon(R.drawable.ready_mode);
            readyModeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); // add button

            readyModeItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ReadyModeDialog dialog = new ReadyModeDialog(GlobalClassAccess.getMainActivity().getActivity());
                    dialog.prepareDialog();
                    dialog.showDialog();

                    return true;
                }
            });
        }

        menu.setGroupVisible(0, GlobalClassAccess.getConversationManager().getConversationCount() == 0);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);

        // Both the UI and the base class must succeed for the menu to be shown.
        success = success && super.onCreateOptionsMenu(menu);

        return success;
	}

    /**
     * The UI handles the selection first, and the base class only gets items the UI did not
     * consume.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // let the UserInterface handle user selection
        return UserInterface.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);

    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // let the UserInterface handle this situation
        UserInterface.onOptionsMenuClosed(menu);

        super.onOptionsMenuClosed(menu);
    }

    /**
     * Brings the existing activity forward by sending the start intent that the application builds
     * through the application context.
     */
    @Override
    public void bringToFront() {
        // Extract full intent
        Intent startIntent = ApplicationBase.retrieveIntentToStartMainActivity();

        // bring activity to front
        ApplicationBase.getContext().startActivity(startIntent);
    }

    @Override
    public boolean isUserInterfaceLoaded() {
        return isUserInterfaceLoaded;
    }

    /**
     * Runs the callback at once if the UI is already loaded, and otherwise queues it until step4.
     */
    @Override
    public void addUserInterfaceLoadedCallback(UserInterfaceLoadedCallback callback) {
        if (isUserInterfaceLoaded) {
            callback.onUserInterfaceLoaded();
        } else {
            userInterfaceLoadedCallbacks.add(callback);
        }
    }

    /**
     * Matches by identity, not by equals.
     */
    @Override
    public boolean containsUserInterfaceLoadedCallback(final UserInterfaceLoadedCallback searchedCallback) {
        for (UserInterfaceLoadedCallback callback : userInterfaceLoadedCallbacks) {
            if (searchedCallback == callback) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void removeUserInterfaceLoadedCallback(UserInterfaceLoadedCallback callback) {
        userInterfaceLoadedCallbacks.remove(callback);
    }

    private void informUserInterfaceLoadedCallbacks() {
        // Iterates a copy, so callbacks can register or remove others while the queue is being
        // run. The list is cleared afterwards.
        for (UserInterfaceLoadedCallback callback : new LinkedList<>(userInterfaceLoadedCallbacks)) {
            if (callback != null) {
                callback.onUserInterfaceLoaded();
            }
        }

        userInterfaceLoadedCallbacks.clear();
    }

    @Override
    public boolean hasStartupCompleted() {
        return hasStartupCompleted;
    }

    /**
     * Runs the callback at once after startup, and otherwise queues it until the service connects.
     */
    @Override
    public void addStartupCompletedCallback(StartupCompletedCallback callback) {
        if (hasStartupCompleted) {
            callback.onActivityStartupCompleted(this);
        } else {
            startupCompletedCallbacks.add(callback);
        }
    }

    @Override
    public boolean containsStartupCompletedCallback(final StartupCompletedCallback searchedCallback) {
        for (StartupCompletedCallback callback : startupCompletedCallbacks) {
            if (searchedCallback == callback) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void removeStartupCompletedCallback(StartupCompletedCallback callback) {
        startupCompletedCallbacks.remove(callback);
    }

    /**
     * Iterates a copy and clears the list afterwards, so each queued callback runs once.
     */
    private void informStartupCompletedCallbacks() {
        for (StartupCompletedCallback callback : new LinkedList<>(startupCompletedCallbacks)) {
            if (callback != null) {
                callback.onActivityStartupCompleted(this);
            }
        }

        startupCompletedCallbacks.clear();
    }

    @Override
    public void addShutdownCallback(ShutdownCallback shutdownCallback) {
        shutdownCallbacks.add(new SoftReference<>(shutdownCallback));
    }

    /**
     * Removes the given callback, and in the same pass prunes references whose callback has
     * already been collected.
     */
    @Override
    public void removeShutdownCallback(ShutdownCallback callbackToRemove) {
        final Set<SoftReference<ShutdownCallback>> callbackReferencesToRemove = new HashSet<>();

        for (SoftReference<ShutdownCallback> callbackReference : shutdownCallbacks) {
            ShutdownCallback callback = callbackReference.get();

            if (callback == null || callback == callbackToRemove) {
                callbackReferencesToRemove.add(callbackReference);
            }
        }

        shutdownCallbacks.removeAll(callbackReferencesToRemove);
    }

    /**
     * Called from disposeInstance. Collected callbacks are skipped, and the list is emptied
     * afterwards.
     */
    private void informShutdownCallbacks() {
        for (SoftReference<ShutdownCallback> callbackReference : new LinkedList<>(shutdownCallbacks)) {
            ShutdownCallback shutdownCallback = callbackReference.get();

            if (shutdownCallback != null) {
                shutdownCallback.onActivityShutdown();
            }
        }

        shutdownCallbacks.clear();
    }

    @Override
    public SipStatus getActivitySipStatus() {
        return activitySipStatus;
    }

    @Override
    public ApplicationStatus getActivityApplicationStatus() {
        return activityApplicationStatus;
    }

    protected Intent getActivatingIntent() {
        return activatingIntent;
    }

    public BackgroundSetting getBackgroundSetting() {
        return backgroundSetting;
    }

    private void printOsAndVersionInfoToLog() {
        ManagedLog.i(LOG_TAG, "Application version : " + ApplicationBase.getAppVersionName());
    }

    @Override
    public Dialog showMessageBox(final String title, final String message, final String leftButtonText, final DialogInterface.OnClickListener leftButtonOnClickListener, final String centerButtonText, final DialogInterface.OnClickListener centerButtonOnClickListener, final String rightButtonText, final DialogInterface.OnClickListener rightButtonOnClickListener) {
        return DialogManager.showMessageBox(title, message, leftButtonText, leftButtonOnClickListener, centerButtonText, centerButtonOnClickListener, rightButtonText, rightButtonOnClickListener);
    }

    /**
     * Replays calls recorded by name before this activity existed. Arguments are cast by position,
     * so showMessageBox expects eight entries: title, message, and text and listener for the left,
     * center and right buttons. Unknown names are only logged.
     */
    @Override
    public void handleMockFunctionData(List<Pair<String, Object[]>> functionsToCall) {
        for (Pair<String, Object[]> functionToCall : functionsToCall) {
            String functionName = functionToCall.first;
            Object[] functionArguments = functionToCall.second;

            ManagedLog.v(LOG_TAG, "handling postponed function (%s)", functionName);

            if (functionName.equals("registerActivityStateChangedCallback")) {
                registerActivityStateChangedCallback((ActivityStateChangedCallback) functionArguments[0]);
            } else if (functionName.equals("unregisterActivityStateChangedCallback")) {
                unregisterActivityStateChangedCallback((ActivityStateChangedCallback) functionArguments[0]);
            } else if (functionName.equals("addUserInterfaceLoadedCallback")) {
                addUserInterfaceLoadedCallback((UserInterfaceLoadedCallback) functionArguments[0]);
            } else if (functionName.equals("removeUserInterfaceLoadedCallback")) {
                removeUserInterfaceLoadedCallback((UserInterfaceLoadedCallback) functionArguments[0]);
            } else if (functionName.equals("addStartupCompletedCallback")) {
                addStartupCompletedCallback((StartupCompletedCallback) functionArguments[0]);
            } else if (functionName.equals("removeStartupCompletedCallback")) {
                removeStartupCompletedCallback((StartupCompletedCallback) functionArguments[0]);
            } else if (functionName.equals("addShutdownCallback")) {
                addShutdownCallback((ShutdownCallback) functionArguments[0]);
            } else if (functionName.equals("removeShutdownCallback")) {
                removeShutdownCallback((ShutdownCallback) functionArguments[0]);
            } else if (functionName.equals("addLibraryRestartListener")) {
                addLibraryRestartListener((LibraryRestartListener) functionArguments[0]);
            } else if (functionName.equals("removeLibraryRestartListener")) {
                removeLibraryRestartListener((LibraryRestartListener) functionArguments[0]);
            } else if (functionName.equals("showMessageBox")) {
                DialogManager.showMessageBox((String) functionArguments[0], (String) functionArguments[1], (String) functionArguments[2], (DialogInterface.OnClickListener) functionArguments[3], (String) functionArguments[4], (DialogInterface.OnClickListener) functionArguments[5], (String) functionArguments[6], (DialogInterface.OnClickListener) functionArguments[7]);
            } else {
                ManagedLog.debugPrint("", "unhandled mock function (%s)", functionName);
            }
        }
    }

    /**
     * A null intent is rejected with a log entry. If no activity can handle the intent, the
     * ActivityNotFoundException is logged instead of crashing.
     */
    public void startSafeActivityForResult(final Intent intent, final int requestCode) {
        if (intent == null) {
            ManagedLog.e(LOG_TAG, "startSafeActivityForResult() Invalid argument.");
            return;
        }
        try {
            this.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException exception) {
            ManagedLog.e(LOG_TAG, "startSafeActivityForResult() could not find activity for " + intent);
        }
    }

    @Override
    public AGEphone getActivity() {
        return this;
    }

    @Override
    public Context getDisplayContext() {
        return this;
    }

    /**
     * Both checks are constant for a real activity instance.
     */
    @Override
    public boolean isInstantiated() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Activation and deactivation of global access need no action here.
     */
    @Override
    public void onGlobalAccessActivation() {
        // nothing to do here
    }

    @Override
    public void onGlobalAccessDeactivation() {
        // nothing to do here
    }

    /**
     * Called from disposeInstance before the screen-lock manager, the UI and the global managers
     * are torn down.
     */
    public interface ShutdownCallback {
        void onActivityShutdown();
    }

    /**
     * Receives the activity once the service connector has connected.
     */
    public interface StartupCompletedCallback {
        void onActivityStartupCompleted(AGEphone activity);
    }

    /**
     * Called at the end of step4 of initialization, after the first tab has been opened.
     */
    public interface UserInterfaceLoadedCallback {
        void onUserInterfaceLoaded();
    }

    /**
     * Used in two passes by handleLibraryRestarted.
     */
    public interface LibraryRestartListener {
        /**
         * Called after the managers have been reset. Returning true unregisters the listener.
         */
        public boolean onLibraryRestarted();

        /**
         * Called before the managers are reset, while the old state is still in place.
         */
        public void onLibraryRestartCleanupOldState();
    }

    /**
     * Holds one call intent until startup completes, waits for account readiness when a direct
     * call is needed, and can hide the task once the call ends or fails to dial.
     */
    public class CallPrivilegedHandler implements StartupCompletedCallback, AccountManager.ReadyStateChangedListener, ActivityBroadcastReceiver.CustomServiceEventHandler {
        private Intent activatingIntent;

        /**
         * Construction alone registers the handler, which runs immediately if startup has already
         * completed.
         */
        public CallPrivilegedHandler(Intent activatingIntent) {
            this.activatingIntent = activatingIntent;

            ManagedLog.iTagged(LOG_TAG, "CALL_INTENT", "AGEphone was started via CALL_PRIVILEGED intent, postponing execution till AGEphone is completely started up");
            addStartupCompletedCallback(this);
        }

        @Override
        public void onActivityStartupCompleted(AGEphone activity) {
            // The account manager is read here because it is only created in step3.
            final ReadyState readyState = GlobalClassAccess.getAccountManager().getReadyState();
            ManagedLog.dTagged(LOG_TAG, "CALL_INTENT", "conducting postponed CALL_PRIVILEGED intent(readyState = %s)", readyState);

            final String action = activatingIntent.getAction();

            // When VIEW or DIAL may not call directly, processCallPrivilegedIntent only fills the
            // dial pad, so no account readiness is needed and placeCall runs at once.
            if ((!AGEphoneProfile.enableDirectCallFromActionViewIntent() && Intent.ACTION_VIEW.equals(action)) || (!AGEphoneProfile.enableDirectCallFromActionDialIntent() && Intent.ACTION_DIAL.equals(action))) {
                // just place call, because direct call behavior is not requested
                placeCall();
            } else {
                // direct call is requested, so deal with each ready state individually
                switch (readyState) {
                    case READY:
                        placeCall();
                        break;

                    // Not ready yet: the handler waits as a ready-state listener and places the
                    // call in onReadyStateChanged.
                    case TRYING:
                        ManagedLog.dTagged(LOG_TAG, "CALL_INTENT", "postponing till we are ready");

                        GlobalClassAccess.getAccountManager().addReadyStateChangedListener(this);
                        break;

                    case NOT_READY:
                        // Not ready but a restart is pending: the handler waits for the restart.
                        // Without a restart pending, the call is dropped.
                        if (GlobalClassAccess.getServiceConnector().hasRestartCommand()) {
                            ManagedLog.dTagged(LOG_TAG, "CALL_INTENT", "has restart command, postponing till we are ready");

                            GlobalClassAccess.getAccountManager().addReadyStateChangedListener(this);
                        } else {
                            ManagedLog.wTagged(LOG_TAG, "CALL_INTENT", "cannot conduct CALL_PRIVILEGED intent");
                        }
                        break;

                    case DISABLED:
                        ManagedLog.wTagged(LOG_TAG, "CALL_INTENT", "cannot conduct CALL_PRIVILEGED intent");
                        break;
                }
            }
        }

        @Override
        public boolean onReadyStateChanged(ReadyState newReadyState) {
            ManagedLog.dTagged(LOG_TAG, "CALL_INTENT", "CALL_PRIVILEGED reacting to ready state change (%s)", newReadyState);

            // Returns false only for TRYING, which keeps waiting. READY places the call, and
            // DISABLED or NOT_READY give up, both returning true.
            switch (newReadyState) {
                case READY:
                    placeCall();
                    return true;

                case TRYING:
                    return false;

                case DISABLED:
                case NOT_READY:
                    ManagedLog.iTagged(LOG_TAG, "CALL_INTENT", "CALL_PRIVILEGED failed");
                    return true;
            }

            return true;
        }

        /**
         * Checks the call situation and then processes the intent. The window is hidden after the
         * call only when the plain call path succeeded and hiding was requested.
         */
        private void placeCall() {
            ManagedLog.d(LOG_TAG, "placeCall");

            boolean hideAfterCall = activatingIntent.getBooleanExtra(IDENTIFIER_HIDE_AFTER_CALL, HIDE_AFTER_CALL_DEFAULT);
            boolean onlyDialIfNoCall = activatingIntent.getBooleanExtra(IDENTIFIER_ONLY_DIAL_IF_NO_CALL, ONLY_DIAL_IF_NO_CALL_DEFAULT);

            // verify general call situation
            GlobalClassAccess.ServiceConnectorInterface serviceConnector = GlobalClassAccess.getServiceConnector();

            // A legacy call in progress blocks the request, and nothing is dialed.
            if (serviceConnector.getRealCallIsActive()) {
                ManagedLog.d(LOG_TAG, "cannot make call because real call is active");
                return;
            }

            // With the only-dial-if-no-call extra set, any existing conversation blocks the new
            // call.
            if (onlyDialIfNoCall && GlobalClassAccess.getConversationManager().getConversationCount() > 0) {
                ManagedLog.d(LOG_TAG, "cannot make call because there already is another call");
                return;
            }

            // process call intent
            boolean success = processCallPrivilegedIntent(activatingIntent);

            // add service callback for hiding activity
            if (success && hideAfterCall) {
                ActivityBroadcastReceiver.addCustomIntentHandler(this);
            }
        }

        /**
         * Watches service events after a direct call. The task is hidden when dialing reports a
         * non-zero status or the call disconnects, and the handler then removes itself.
         */
        @Override
        public boolean handleServiceEvent(final ServiceEventIntent eventIntent) {
            boolean shouldRemoveHandler = false;

            switch (eventIntent.getEventType()) {
                case EVENT_CMD_ON_CALL_DIAL_RESULT: {
                    // verify status code, if dialing failed, hide AGEphone window
                    try {
                        // Status 0 keeps the handler registered, so it waits for the disconnect
                        // event. Any other value counts as a failed dial.
                        final int statusCode = MessagingSystem.getStatusCode(eventIntent);
                        if (statusCode != 0) {
                            hideAGEphoneAfterCall();
                            shouldRemoveHandler = true;
                        }
                    } catch (InvalidParameterException ipExc) {
                        // An unreadable status is treated as a failed dial, so the window is not
                        // left in front.
                        ManagedLog.w(LOG_TAG, "Could not read call dial status code, assuming call placement failed");
                        hideAGEphoneAfterCall();
                        shouldRemoveHandler = true;
                    }
                    break;
                }
                case EVENT_ON_CALL_DISCONNECTED: {
                    // call has been disconnected - so hide AGEphone window
                    hideAGEphoneAfterCall();
                    shouldRemoveHandler = true;
                    break;
                }
                default: {
                    break;
                }
            }

            // The handler removes itself only after hiding, and all other events keep it
            // registered.
            if (shouldRemoveHandler) {
                // remove custom intent handler
                ActivityBroadcastReceiver.removeCustomIntentHandler(this);
            }

            // pass through
            return false;
        }

        private void hideAGEphoneAfterCall() {
            // moveTaskToBack(true) moves the whole task behind others, while the activity stays
            // alive.
            moveTaskToBack(true);
        }
    }
}
