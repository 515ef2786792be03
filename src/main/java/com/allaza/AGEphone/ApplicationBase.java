/*
 * Android application object that runs once in each process of the app and works out which process
 * it is in by comparing the process name with the package name plus a per-type suffix. Only the
 * activity and service processes go on to initialize the profile, logging, error handling, device
 * and build information and upgrade tracking. Shared settings and data accessors are loaded and
 * released by reference-counting "application users" in a mutex-guarded set: the first activation
 * starts usage, and removing the last user stops it either at once or after a short delay. In the
 * activity process, lifecycle callbacks detect foreground transitions, and a soft reference to the
 * current activity is kept and reported to registered listeners. Subclasses supply the concrete
 * activity, service and receiver classes, the error policy, the profile and optional start, stop
 * and upgrade hooks.
 */
package com.allaza.AGEphone;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.work.Configuration;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.AccountManager;
import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver;
import com.allaza.AGEphone.Activity.BaseActivityClasses.AgephoneActivityInterface;
import com.allaza.AGEphone.Activity.CallManager;
import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.AgephoneCrmAccessor;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Eula;
import com.allaza.AGEphone.Activity.ParkManager;
import com.allaza.AGEphone.Activity.ServiceConnector;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
import com.allaza.AGEphone.Activity.Starter;
import com.allaza.AGEphone.Activity.UpgradeManager;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost.TabType;
import com.allaza.AGEphone.Activity.UserInterface.Various.TextSizeManager;
import com.allaza.AGEphone.ContentProvider.DatabaseHelper;
import com.allaza.AGEphone.Helper.AGEphoneBackupAgent;
import com.allaza.AGEphone.Helper.BuildInfo;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections.ConcurrentModificationListForCallbacks;
import com.allaza.AGEphone.Helper.CrashlyticsHelper;
import com.allaza.AGEphone.Helper.DeviceInfo;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.ErrorManager.KnownIssueType;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.GlobalClassAccess.GlobalClassCreator;
import com.allaza.AGEphone.Helper.ISOCountryCodeHelper;
import com.allaza.AGEphone.Helper.InterProcessLocking;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.InteractionMonitoring.InteractionSource;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PackageUtils;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Helper.VersionInformation;
import com.allaza.AGEphone.Messaging.InAppMessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.AGEphone.Push.PushType;
import com.allaza.AGEphone.Service.Helper.FileStorageSupervisor;
import com.allaza.AGEphone.Service.ServiceLibraryEventHandler;
import com.allaza.AGEphone.Service.SipService;
import com.allaza.AGEphone.Service.SipServiceBroadcastReceiver;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.google.firebase.FirebaseApp;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The base for all the application objects. All necessary application wide data and functionality is
 * available and/or loaded here.
 */
public abstract class ApplicationBase extends android.app.Application implements GlobalClassCreator, Configuration.Provider {

    private static final String LOG_TAG = "ApplicationBase";

    /**
     * Assigned in the constructor, before onCreate, so the static getters that go through it
     * (context, package name, usage start and stop) work as soon as the object exists; it is null
     * only before construction.
     */
    private static ApplicationBase instance;


    /**
     * Enum for describing the currently run process and representing its data
     */
    public enum ProcessType {
        /**
         * Each process name is the package name plus this suffix; for package "a.b" the activity
         * process is "a.b.Activity" and the log process "a.b:log".
         */
        ACTIVITY(0, ".Activity"),
        SERVICE(1, ".Service"),
        LOG(2, ":log"),
        /**
         * With an empty suffix the expected name is the bare package name, so a process named
         * exactly like the package, like any unmatched name, resolves to UNKNOWN.
         */
        UNKNOWN(-1, "");

        private final int intValue;
        private final String processNameSuffix;

        ProcessType(int intValue, String processNameSuffix) {
            this.intValue = intValue;
            this.processNameSuffix = processNameSuffix;
        }

        public int toInt() {
            return this.intValue;
        }

        public static int toInt(ProcessType data) {
            return data.intValue;
        }

        public String getProcessName() {
            return getApplicationPackageName() + this.processNameSuffix;
        }

        /**
         * Linear match against every constant's full process name; a null or unmatched name yields
         * UNKNOWN, and each comparison needs the instance for the package name.
         */
        public static ProcessType from(String processName) {
            for (ProcessType processType : ProcessType.values()) {
                if(processType.getProcessName().equals(processName)) {
                    return processType;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Set once by gatherApplicationInformation during onCreate and null before that; the
     * foreground check, the per-process startup branches and checkThatOnCorrectProcess all depend
     * on it.
     */
    private static ProcessType processType;
    public static ProcessType getProcessType() {
        return processType;
    }
    private static String processName;
    public static String getProcessName() {
        return processName;
    }

    /**
     * Some basic values that need to be available for the really basic methods
     */
    private static Class<? extends Activity> activityClass = AGEphone.class;
    private static Class<? extends SipService> serviceClass = SipService.class;
    /**
     * Defaults until onCreate replaces them with the classes returned by the subclass's abstract
     * getters; the EULA class is the only one never reassigned in this class.
     */
    private static Class<? extends Eula> activityEulaClass = Eula.class;
    private static Class<? extends Starter> activityStarterClass = Starter.class;
    private static Class<? extends ActivityBroadcastReceiver> activityBroadcastReceiverClass = ActivityBroadcastReceiver.class;
    private static Class<? extends SipServiceBroadcastReceiver> serviceBroadcastReceiverClass = SipServiceBroadcastReceiver.class;
    private static Class<? extends ServiceLibraryEventHandler> serviceLibraryEventHandlerClass = ServiceLibraryEventHandler.class;

    /**
     * As long as the activities and services are always in the same package and application,
     * the following constants can be used in all required parts of the code...
     */
    private static final String DEFAULT_APPLICATION_NAME = "Phone";
    /**
     * Filled from the app_name string resource, falling back to DEFAULT_APPLICATION_NAME when that
     * resource is empty or null.
     */
    private static String applicationName;
    private static String internalApplicationName;
    private static String label;
    private static VersionInformation versionInfo;
    /**
     * Loaded lazily by getInstallationId from shared preferences and created there on first use.
     */
    private static String installationId = null;

    private static final String IDENTIFIER_INSTALLATION_ID = "installationId";

    /**
     * Created only in onCreate of the activity and service processes, so it stays null in any
     * other process.
     */
    private static DeviceInfo deviceInfo;

    /**
     * Bound to the main looper, so runnables posted from any thread execute on the UI thread.
     */
    private static Handler pushToMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily per process by getDatabaseHelper through the overridable createDatabaseHelper
     * factory.
     */
    private static DatabaseHelper databaseHelper = null;

    // Stops the application usage after the postponed delay if no user got active in between
    private static Runnable applicationStopUsageRunnable = new Runnable() {
        @Override
        public void run() {
            ManagedLog.d(LOG_TAG, "Postponed stop of application usage");

            // Rechecked under the mutex because a user may have been activated during the delay;
            // for example, a user added two seconds after the last one left keeps the set
            // non-empty, so nothing is stopped.
            synchronized (applicationStartOrStopUsageMutex) {
                if(applicationUsers.isEmpty() && applicationIsInUse) {
                    instance.stopUsage();
                }
                else {
                    ManagedLog.d(LOG_TAG, "Cannot stop application usage");

                    if(!applicationUsers.isEmpty()) {
                        ManagedLog.d(LOG_TAG, "Application is still in use");
                    }
                    if(!applicationIsInUse) {
                        ManagedLog.d(LOG_TAG, "Application usage was already stopped");
                    }
                }
            }
        }
    };


    /**
     * Critical section for application start up handling (for startup and upgrade handling).
     */
    public static final String CRITICAL_SECTION_APPLICATION_STARTUP_WITH_UPGRADE = "ApplicationStartupUpgrade";


    public static final int AGEPHONE_VERSION_CODE_1_3 = 13000;
    public static final int SUB_VIEW_DEFAULT = 0;
    public static final String SHARED_PREFERENCES_IDENTIFIER = "ApplicationData";

    public static Boolean SHOW_SPECIAL_DEBUG_INFO = false;


    /**
     * Application users are used to prevent application display objects
     * for being de-referenced from different users.
     */
    public interface ApplicationUserInterface {
    }
    /**
     * Reference count of live users; being a set, activating the same object twice counts once,
     * and the empty anonymous implementations used here compare by identity. Only touched inside
     * applicationStartOrStopUsageMutex.
     */
    private static Set<ApplicationUserInterface> applicationUsers = new HashSet<ApplicationUserInterface>();


    /**
     * Used to detect if the application is currently in use or not.
     */
    private static boolean applicationIsInUse = false;


    // stopping the usage is postponed slightly when the last user got deactivated
    private static Handler applicationStopUsageHandler = new Handler(Looper.getMainLooper());

    /**
     * Grace period in milliseconds between the last user leaving and the shared data being
     * disposed.
     */
    private final static int STOP_APPLICATION_USAGE_DELAY_IN_MS = 5000;



    /**
     * Guards starting and stopping of the application usage.
     * Under normal circumstances, keep your hands away from this mutex, as proper
     * usage of it cannot be all that easily enforced!
     */
    private static Object applicationStartOrStopUsageMutex = new Object();


    /**
     * Only available while the application is in use.
     */
    private static SettingsAccessor settingsAccessor;

    /**
     * Global class access. Therefore the classes can be exchanged easily...
     */
    public static SettingsAccessor getSettingsAccessor() {
        // Without an accessor, a throwaway user is activated first; if no user existed and usage
        // was not running, this runs startUsage synchronously and the accessor exists on return.
        // If usage is already marked in use, nothing is started and the returned value can still
        // be null.
        if(settingsAccessor == null) {
            ApplicationUserInterface fakeAppUser = new ApplicationUserInterface() {};
            applicationUserGotActivated(fakeAppUser);

            ErrorManager.handleKnownError(KnownIssueType.INVALID_ACCESS_OF_SETTINGSACCESSOR, ErrorEventType.BUG, "ApplicationBase", "Application usage was not started properly");

            //this will hinder an exception, but without proper initialization...
            return settingsAccessor;
        } else {
            return settingsAccessor;
        }
    }
    /**
     * Null outside the activity and service processes, because only onCreate for those creates it.
     */
    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }



    /**
     * Collection of listeners getting notified of current activity changes
     */
    private static ConcurrentModificationListForCallbacks<CurrentActivityChangeListener> currentActivityChangeListeners = new ConcurrentModificationListForCallbacks<CurrentActivityChangeListener>();

    /**
     * Internal handling of current activity - invisible for anyone else...
     */
    private static SoftReference<AgephoneActivityInterface> currentActivity = new SoftReference<AgephoneActivityInterface>(null);


    /**
     * Runs before onCreate; the minimal internal name passed by the subclass goes into BuildInfo
     * and the user agent string.
     */
    public ApplicationBase(String internalMinimalApplicationName) {
        instance = this;

        internalApplicationName = internalMinimalApplicationName;
    }

    /*!
     * \brief is called from the Android OS when the application is first being
     * started (in each individual process)
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Initializes the time-zone data needed by the ThreeTen date library before any date
        // handling runs.
        AndroidThreeTen.init(this);

        // Must precede gatherApplicationInformation, which reads the app_name string through
        // StringFormatter.
        StringFormatter.initialize(this);

        // Sets processName and processType, which decide everything below.
        gatherApplicationInformation();

        // Any other process, such as the log process or an unknown one, returns here with no
        // profile, logging, error manager or device info set up.
        if (processType != ProcessType.ACTIVITY && processType != ProcessType.SERVICE) {
            return;
        }

        // Foreground tracking exists only in the activity process, as the callbacks only fire for
        // activities in this process.
        if(processType == ProcessType.ACTIVITY) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                // Number of started but not yet stopped activities; for example A started (1), B
                // started (2), A stopped (1), B stopped (0) produces one foreground entry and one
                // exit.
                private int activeCount;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    ManagedLog.d(LOG_TAG, "[LIFECYCLE] onActivityCreated (%s)", activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Entering the foreground is detected by the count going from zero to one,
                    // before the increment.
                    boolean firstActivityStarted = (activeCount == 0);
                    activeCount++;

                    ManagedLog.d(LOG_TAG, "[LIFECYCLE] onActivityStarted: %d (%s)", activeCount, activity);

                    if(firstActivityStarted) {
                        onApplicationEntersForeground(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    ManagedLog.d(LOG_TAG, "[LIFECYCLE] onActivityResumed (%s)", activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    ManagedLog.d(LOG_TAG, "[LIFECYCLE] onActivityPaused (%s)", activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    activeCount--;

                    ManagedLog.d(LOG_TAG, "[LIFECYCLE] onActivityStopped: %d (%s)", activeCount, activity);

                    // Compared with "<= 0" rather than "== 0", so a count that has dropped below
                    // zero still triggers the leave-foreground handling.
                    boolean lastActivityStopped = (activeCount <= 0);
                    if(lastActivityStopped) {
                        // A temporary user keeps usage started, or starts it, while the exit runs;
                        // deactivating it afterwards schedules the delayed stop if no other user
                        // remains.
                        ApplicationUserInterface applicationUser = new ApplicationUserInterface() {
                        };

                        ApplicationBase.applicationUserGotActivated(applicationUser);

                        // For one specific built-in push type, the main activity's exit is invoked
                        // as soon as no activity is visible any more.
                        if (PushType.readCurrent() == PushType.Builtin.BREKEKE) {
                            // Exit the application when pushing for brekeke is set up and no activity is visible anymore.
                            GlobalClassAccess.getMainActivity().exit(false, false, false);
                        }

                        ApplicationBase.applicationUserGotDeactivated(applicationUser);

                        onApplicationLeavesForeground(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    ManagedLog.d(LOG_TAG, "[LIFECYCLE] onActivitySaveInstanceState");
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    ManagedLog.d(LOG_TAG, "[LIFECYCLE] onActivityDestroyed (%s)", activity);
                }
            });
        }

        // Must come before every AGEphoneProfile query below (crash reporting, push types, logging
        // of the profile).
        AGEphoneProfile.loadProfile(getApplicationProfile());

        // Firebase is initialized when crash reporting is on or at least one push type is
        // available.
        if(AGEphoneProfile.useCrashlytics() || AGEphoneProfile.availablePushTypes().length > 0) {
            // To be able to use push messaging, Firebase needs to be initialized.
            FirebaseApp.initializeApp(this);
        }

        if (AGEphoneProfile.useCrashlytics()) {
            CrashlyticsHelper.setup();
        }

        // The library resource class may be missing at runtime; in that case the name is looked up
        // by resource key instead.
        String managedLogAppName;
        try {
            managedLogAppName = StringFormatter.getString(com.allaza.agephonelibrary.R.string.app_name);
        } catch (NoClassDefFoundError noClassDefFoundError) {
            managedLogAppName = StringFormatter.getStringByKey("app_name");
        }
        // Only the activity and service processes get here, so any process that is not the
        // activity process is tagged "Service".
        ManagedLog.initLog(managedLogAppName, processType == ProcessType.ACTIVITY ? "Activity" : "Service");
        ManagedLog.i(LOG_TAG, AGEphoneProfile.profileToString());

        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Application startup");

        ManagedLog.d(LOG_TAG, "applicationName: %s", applicationName);
        ManagedLog.d(LOG_TAG, "internalApplicationName: %s", internalApplicationName);
        ManagedLog.d(LOG_TAG, "packageName: %s", getPackageName());

        // Replaces the static defaults with the subclass's classes, which the class-name getters
        // and createNewServiceLibraryEventHandler then use.
        activityClass = getActivityClass();
        activityStarterClass = getActivityStarterClass();
        activityBroadcastReceiverClass = getActivityBroadcastReceiverClass();
        serviceClass = getServiceClass();
        serviceBroadcastReceiverClass = getServiceBroadcastReceiverClass();
        serviceLibraryEventHandlerClass = getServiceLibraryEventHandlerClass();

        // The subclass fills the policy, which must exist before ErrorManager.initializeBasics
        // takes it.
        ErrorManager.ErrorPolicyBuilder errorPolicyBuilder = new ErrorManager.ErrorPolicyBuilder();
        setupErrorPolicy(errorPolicyBuilder);

        InAppMessagingSystem.initialize();

        //initializing here without any relations to other components
        ErrorManager.initializeBasics(errorPolicyBuilder);

        deviceInfo = new DeviceInfo();
        deviceInfo.printToLog();

        // versionInfo was already set in gatherApplicationInformation, so getAppVersionCode
        // returns the real code here and not the fallback 0.
        BuildInfo.initializeBasics(internalApplicationName, getAppVersionCode(), getLibraryVersionCode());
        // Order matters: BuildInfo and ErrorManager first get their basics, UpgradeManager is
        // initialized, and only then do both complete their details, which may use other
        // components.
        UpgradeManager.initialize(this);
        BuildInfo.initializeDetailsPossiblyUsingRelationsToOtherComponents(this);
        ErrorManager.initializeDetailsPossiblyUsingRelationsToOtherComponents();

        // Closes the interaction opened at the start of onCreate; the early return for other
        // processes skips both the entry and this exit.
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
    }

    /**
     * WorkManager reads this provider to configure itself, here only raising its log level to
     * debug.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        ManagedLog.v(LOG_TAG, "getWorkManagerConfiguration()");
        return new Configuration.Builder()
                .setMinimumLoggingLevel(Log.DEBUG)
                .build();
    }

    /**
     * Not a framework callback of Application; it runs only where code calls it and releases the
     * error manager and in-app messaging set up in onCreate.
     */
    public void onDestroy() {
        ErrorManager.dispose();

        InAppMessagingSystem.dispose();
    }

    private void gatherApplicationInformation() {
        // Before Android P the current process is found by matching this process's pid in the
        // running process list; from P onward the framework reports the name directly. If no pid
        // matches, processName stays null and the type becomes UNKNOWN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
            int currentPID = android.os.Process.myPid();

            for (ActivityManager.RunningAppProcessInfo process : processInfos){
                if (process.pid == currentPID) {
                    ApplicationBase.processName = process.processName;

                    break;
                }
            }
        } else {
            ApplicationBase.processName = android.app.Application.getProcessName();
        }

        processType = ProcessType.from(ApplicationBase.processName);

        versionInfo = new VersionInformation(this);
        try {
            ApplicationBase.applicationName = StringFormatter.getString(com.allaza.agephonelibrary.R.string.app_name);
        }
        catch (NoClassDefFoundError noClassDefFoundError) {
            ApplicationBase.applicationName = StringFormatter.getStringByKey("app_name");
        }
        // An empty or null resource value falls back to "Phone".
        if(ApplicationBase.applicationName == null || ApplicationBase.applicationName.length() == 0) {
            ApplicationBase.applicationName = DEFAULT_APPLICATION_NAME;
        }
        label = PackageUtils.getApplicationLabel(this);
    }

    private static void loadInstallationId() {
        ManagedLog.d(LOG_TAG, "[BACKUP] loadInstallationId() Loading installation ID...");

        // Private preferences file shared by all code that uses SHARED_PREFERENCES_IDENTIFIER.
        SharedPreferences preferences = getContext().getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE);

        String id = preferences.getString(IDENTIFIER_INSTALLATION_ID, null);
        // Only the first call ever generates an ID; every later load, in any process, reads the
        // stored one.
        if (id == null) {
            ManagedLog.d(LOG_TAG, "[BACKUP] loadInstallationId() Generating new installation ID...");

            id = UUID.randomUUID().toString();

            SharedPreferences.Editor preferenceEditor = preferences.edit();
            preferenceEditor.putString(IDENTIFIER_INSTALLATION_ID, id);
            // commit writes synchronously, so the ID is on disk before the backup agent is told
            // about the change and before the method returns.
            preferenceEditor.commit();

            // inform the backup agent about the changed preferences
            AGEphoneBackupAgent.onDataChanged();
        }

        installationId = id;
    }


    /**
     * Works from any process, since it asks ActivityManager about the activity process by name; it
     * returns false when the process list is null, when the activity process is not running, or
     * when that process is not in the foreground importance class.
     */
    public static boolean isActivityProcessOnForeground()
    {
        ActivityManager.RunningAppProcessInfo activityProcess = null;

        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        if (runningProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
            if (process.processName.equals(ProcessType.ACTIVITY.getProcessName())) {
                activityProcess = process;
                break;
            }
        }

        return activityProcess != null && activityProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }



    /**
     * Global external names. Those can be collected here...
     */
    public static String getActivityClassName() {
        // Binary names of the configured classes, as used for explicit component names such as in
        // retrieveIntentToStartMainActivity.
        return activityClass.getName();
    }
    public static String getServiceClassName() {
        return serviceClass.getName();
    }
    public static String getActivityEulaClassName() {
        return activityEulaClass.getName();
    }
    public static String getActivityStarterClassName() {
        return activityStarterClass.getName();
    }
    public static String getActivityBroadcastReceiverClassName() {
        return activityBroadcastReceiverClass.getName();
    }
    public static String getServiceBroadcastReceiverClassName() {
        return serviceBroadcastReceiverClass.getName();
    }
    public static String getServiceLibraryEventHandlerClassName() {
        return serviceLibraryEventHandlerClass.getName();
    }


    /**
     * Creates a new instance of the service library event handler class. This is intended to be used
     * in the <i>GlobalClassAccess.createServiceLibraryEventHandler</i>
     * @return Instance of the library event handler class
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public static ServiceLibraryEventHandler createNewServiceLibraryEventHandler() throws InstantiationException, IllegalAccessException {
        // Reflective creation, so the configured class needs an accessible no-argument
        // constructor; instantiation failures are passed to the caller.
        return serviceLibraryEventHandlerClass.newInstance();
    }

    /**
     * Overridable factory; startUsage uses it only when the profile enables call history.
     */
    public CallHistoryAccessor createCallHistoryAccessor(Context aContext) {
        return new CallHistoryAccessor(aContext);
    }

    /**
     * Global external values that are needed in various different
     * external components
     */
    public static String getApplicationPackageName() {
        // Dereferences the instance, so it works only after the constructor ran; ProcessType name
        // matching depends on it.
        return instance.getPackageName();
    }
    public static String getApplicationName() {
        return applicationName;
    }

    public static String getInternalApplicationName() {
        return internalApplicationName;
    }

    public static VersionInformation getVersionInfo() {
        return ApplicationBase.versionInfo;
    }
    /**
     * Before gatherApplicationInformation has run, the version getters return "-" or 0 and log a
     * warning instead of failing.
     */
    public static String getAppVersionName() {
        if (versionInfo != null) {
            return versionInfo.getAppVersionName();
        }
        else {
            Log.w(LOG_TAG, "Could not get app version name");
            return "-";
        }
    }
    public static int getAppVersionCode() {
        if (versionInfo != null) {
            return versionInfo.getAppVersionCode();
        }
        else {
            Log.w(LOG_TAG, "Could not get app version code");
            return 0;
        }
    }
    public static String getLocalizedVersionName() {
        if (versionInfo != null) {
            return versionInfo.getLocalizedAppVersionName();
        }
        else {
            Log.w(LOG_TAG, "Could not get localized app version name");
            return "-";
        }
    }

    public static String getLabel() {
        return label;
    }
    /**
     * Lazily loads or creates the persistent per-installation ID on first request.
     */
    public static String getInstallationId() {
        if(installationId == null) {
            loadInstallationId();
        }

        return installationId;
    }
    /**
     * Returns the application object itself, which outlives every activity.
     */
    public static Context getContext() {
        return instance;
    }

    public static GlobalClassCreator getGlobalClassCreator() {
        return instance;
    }

    /**
     * Each factory call returns a new object; callers decide how many they keep.
     */
    @Override
    public CallManager createCallManager() { return new CallManager(); }
    @Override
    public ConversationManager createConversationManager() { return new ConversationManager(); }
    @Override
    public ParkManager createParkManager() { return new ParkManager(); }
    @Override
    public AccountManager createAccountManager() { return new AccountManager(); }
    @Override
    public ServiceConnector createServiceConnector() { return new ServiceConnector(this); }

    /**
     * The helper is created at most once per process on first use, through the overridable
     * factory.
     */
    public static DatabaseHelper getDatabaseHelper() {
        if(databaseHelper == null) {
            databaseHelper = instance.createDatabaseHelper();
        }

        return databaseHelper;
    }

    protected DatabaseHelper createDatabaseHelper() {
        return new DatabaseHelper(this.getApplicationContext()) {};
    }


    public static boolean isApplicationInUse() {
        return applicationIsInUse;
    }

    /**
     * Marks an application user(being it an activity just being created or
     * the special broadcast receiver for intents) as "still alive".
     * @param applicationUser
     */
    public static void applicationUserGotActivated(ApplicationUserInterface applicationUser) {
        // Logged before taking the mutex, so log order can differ from the order in which users
        // are actually added.
        ManagedLog.d(LOG_TAG, "Application user got activated (%s)", String.valueOf(applicationUser));

        synchronized (applicationStartOrStopUsageMutex) {
            final boolean wasEmpty = applicationUsers.isEmpty();
            applicationUsers.add(applicationUser);

            // Usage starts only for the first user while usage is off. If usage is still on during
            // the grace period, the pending stop is not cancelled here, but the delayed runnable
            // sees the non-empty set and stops nothing.
            if(wasEmpty && !applicationIsInUse) {
                applicationStopUsageHandler.removeCallbacks(applicationStopUsageRunnable);
                instance.startUsage();
            }
        }
    }

    /**
     * Marks an application user(being it an activity just being destroyed or
     * the special broadcast receiver for intents that doesn't have any public
     * activities) as "not alive anymore".
     * @param applicationUser
     */
    public static void applicationUserGotDeactivated(ApplicationUserInterface applicationUser) {
        // The default is the delayed stop after STOP_APPLICATION_USAGE_DELAY_IN_MS.
        applicationUserGotDeactivated(applicationUser, false);
    }

    /**
     * Marks an application user(being it an activity just being destroyed or
     * the special broadcast receiver for intents that doesn't have any public
     * activities) as "not alive anymore".
     * @param applicationUser
     * @param stopApplicationUsageImmediatelyIfNoOtherUsersArePresent
     */
    public static void applicationUserGotDeactivated(ApplicationUserInterface applicationUser, boolean stopApplicationUsageImmediatelyIfNoOtherUsersArePresent) {
        ManagedLog.d(LOG_TAG, "Application user got deactivated (%s, %b)", String.valueOf(applicationUser), stopApplicationUsageImmediatelyIfNoOtherUsersArePresent);

        synchronized (applicationStartOrStopUsageMutex) {
            // Acts only when this user was actually present, the set is now empty and usage is
            // running; removing an unknown or already removed user does nothing.
            if(applicationUsers.remove(applicationUser) && applicationUsers.isEmpty() && applicationIsInUse) {
                if(stopApplicationUsageImmediatelyIfNoOtherUsersArePresent) {
                    ManagedLog.d(LOG_TAG, "Application objects are not used anymore");

                    // Any pending delayed stop is cancelled before stopping now, so the runnable
                    // does not fire later on a cleared state.
                    applicationStopUsageHandler.removeCallbacks(applicationStopUsageRunnable);
                    instance.stopUsage();
                }
                else {
                    ManagedLog.d(LOG_TAG, "Application objects are currently not used anymore, deletion is postponed slightly...");

                    // Cancelling before posting keeps at most one pending stop, and each last-user
                    // departure restarts the full 5 second delay.
                    applicationStopUsageHandler.removeCallbacks(applicationStopUsageRunnable);
                    applicationStopUsageHandler.postDelayed(applicationStopUsageRunnable, STOP_APPLICATION_USAGE_DELAY_IN_MS);
                }
            }
        }
    }

    public static boolean isDebuggable() {
        Context context = ApplicationBase.getContext();
        if(context == null) {
            ManagedLog.d(LOG_TAG, "isDebuggable() No context, assuming false.");
            return false;
        }

        // FLAG_DEBUGGABLE is set from the manifest's debuggable attribute of the installed build.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * This loads all the initialization stuff from the
     * constructor - to be used for the usage thing in this case...
     */
    private void startUsage() {
        // Called only while the mutex is already held by applicationUserGotActivated; the nested
        // synchronized block is reentrant for that same thread.
        ManagedLog.d(LOG_TAG, "Starting to use application base object");

        synchronized (applicationStartOrStopUsageMutex) {
            ManagedLog.d(LOG_TAG, "Loading application base usage data");

            if(applicationIsInUse) {
                ManagedLog.d(LOG_TAG, "Already loaded");
                return;
            }
            else {
                // Marked in use before initializing, so a nested activation during the steps below
                // does not start usage a second time.
                applicationIsInUse = true;

                boolean criticalSectionEntered = false;
                try {
                    // enforce a critical section only where needed...
                    if (UpgradeManager.isUpOrDowngradeOrFirstStart() && !UpgradeManager.wasUpgradeHandled(this)) {
                        criticalSectionEntered = true;

                        InterProcessLocking.enterCriticalSection(CRITICAL_SECTION_APPLICATION_STARTUP_WITH_UPGRADE, false, true, 5000);

                        // make sure during this special phase, no other process is getting things done in here...
                        if (!UpgradeManager.wasUpgradeHandled(this)) {
                            if (UpgradeManager.isUpgradeInProgress(this)) {
                                ManagedLog.w(LOG_TAG, "Upgrade situation apparently was started but not completed.");
                            }

                            // Marks the upgrade as started; if the process dies before it is
                            // marked handled, the next start finds it in progress and logs the
                            // warning above.
                            UpgradeManager.upgradeSituationWasStarted(this);
                        } else {
                            ManagedLog.d(LOG_TAG, "Upgrade situation already was handled");
                        }
                    }

                    // A leftover accessor from an earlier session is disposed before a fresh one
                    // replaces it.
                    if(settingsAccessor != null) {
                        // the old data was not properly cleaned up, so this needs to happen first
                        settingsAccessor.dispose(this);
                        settingsAccessor = null;
                    }

                    settingsAccessor = new SettingsAccessor(this);

                    // The template repository must exist before the accessor initializes and is
                    // finished only after the accessor is ready.
                    SettingsTemplateRepository.initializeRepository();
                    settingsAccessor.initialize(this);
                    SettingsTemplateRepository.finishInitialization(this);

                    // make sure contact access is initialized first
                    ContactAccessor.initialize();
                    // Call history is set up after contacts, which stopUsage mirrors by disposing
                    // contacts last.
                    if(AGEphoneProfile.useCallHistory()) {
                        CallHistoryAccessor.initialize(createCallHistoryAccessor(this));
                    }

                    // Each process loads only its own components: settings profiles and text sizes
                    // in the activity process, file storage and push registrars in the service
                    // process.
                    if (processType == ProcessType.ACTIVITY) {
                        ManagedLog.dTagged(LOG_TAG, "LIFECYCLE", "loading activity process data");

                        SettingsProfileRepository.initializeRepository(this, settingsAccessor);

                        // TextSizeManager in activity process only
                        TextSizeManager.initialize();
                    } else if (processType == ProcessType.SERVICE) {
                        ManagedLog.dTagged(LOG_TAG, "LIFECYCLE", "loading service process data");

                        // FileStorageSupervisor in service process only
                        FileStorageSupervisor.initialize();

                        // push registrars are only initialized in the service process
                        for (PushType pushType : PushType.getAvailable()) {
                            pushType.getRegistrar().initialize();
                        }
                    }

                    // set the country to the default locale's country if it is still undefined
                    try {
                        // When the stored location is still the undefined marker, the country of
                        // the default locale is written asynchronously; a locale without a
                        // country, such as plain "en", yields an empty string.
                        String currentLocation = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.CURRENT_LOCATION_ISO_CODE);
                        if (currentLocation.equals(ISOCountryCodeHelper.UNDEFINED_COUNTRY_IDENTIFIER)) {
                            Locale locale = Locale.getDefault();
                            currentLocation = locale.getCountry();
                            ManagedLog.d(LOG_TAG, "currentLocation: %s", currentLocation);

                            GlobalSettings.GlobalSettingsUpdateCollection globalSettingsUpdateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();
                            globalSettingsUpdateCollection.addGlobalSettingUpdate(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CURRENT_LOCATION_ISO_CODE), currentLocation);
                            settingsAccessor.writeSettingRegularValuesAsynchronous(globalSettingsUpdateCollection);
                        }
                    } catch (Exceptions.SettingBaseException exception) {
                        ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, exception);
                    }

                    if(AGEphoneProfile.useContactManagement()) {
                        AgephoneCrmAccessor.initialize();
                    }

                    // Subclass upgrade logic runs only while an upgrade is in progress and is then
                    // marked handled, inside the critical section when it was entered.
                    if (UpgradeManager.isUpgradeInProgress(this)) {
                        additionalAppUpgradeLogic();

                        UpgradeManager.upgradeSituationWasHandled(this);
                    }

                    additionalStartUsageLogic();
                }
                finally {
                    // always leave critical section when needed...
                    if (criticalSectionEntered) {
                        InterProcessLocking.leaveCriticalSection(CRITICAL_SECTION_APPLICATION_STARTUP_WITH_UPGRADE);
                    }
                }
            }

            ManagedLog.d(LOG_TAG, "Loading application base usage data completed");
        }
    }

    private void stopUsage() {
        ManagedLog.d(LOG_TAG, "Stopping to use application base object");

        synchronized (applicationStartOrStopUsageMutex) {
            ManagedLog.d(LOG_TAG, "Disposing application base usage data");

            if(!applicationIsInUse) {
                ManagedLog.d(LOG_TAG, "Already disposed");
                return;
            }
            else {
                // clean up all possible expired stuff

                additionalStopUsageLogic();

                // Teardown runs roughly in reverse order of startUsage: the subclass hook first,
                // then CRM, per-process parts, call history, contacts, templates, and the settings
                // accessor last.
                if(AGEphoneProfile.useContactManagement()) {
                    AgephoneCrmAccessor.dispose();
                }

                // The listener check runs during activity-process shutdown, when every change
                // listener should already have been removed.
                if(processType == ProcessType.ACTIVITY) {
                    SettingsProfileRepository.disposeRepository();
                    TextSizeManager.dispose();

                    // checking if all listeners have been removed in this final stage...
                    checkCurrentActivityChangeListenerValidityOnShutdown();
                } else if (processType == ProcessType.SERVICE) {
                    for (PushType pushType : PushType.getAvailable()) {
                        pushType.getRegistrar().dispose();
                    }

                    FileStorageSupervisor.dispose();
                }

                CallHistoryAccessor.dispose();

                // make sure contact access is disposed last
                ContactAccessor.dispose();

                SettingsTemplateRepository.disposeRepository();
                // The accessor is disposed after everything that may still read settings.
                if(settingsAccessor != null) {
                    settingsAccessor.dispose(this);
                    settingsAccessor = null;
                }

                // Cleared last, so a new activation during teardown on another thread has to wait
                // for the mutex and then starts fresh.
                applicationIsInUse = false;
            }
        }

        ManagedLog.d(LOG_TAG, "Disposing of application base usage data completed");
    }






    /**
     * Here all the helper functions are collected that
     * can be used to interact with the activity from the outside...
     */
    public static void startMainActivity(String reason) {
        // Without an explicit tab, the profile's default tab is used; the retrieveIntent overloads
        // without a tab pass null instead, which leaves the tabToShow extra out.
        startMainActivity(AGEphoneProfile.getDefaultTabType(), SUB_VIEW_DEFAULT, reason);
    }
    public static void startMainActivity() {
        startMainActivity(AGEphoneProfile.getDefaultTabType(), SUB_VIEW_DEFAULT, "");
    }
    public static void startMainActivity(TabType tabTypeToShow) {
        startMainActivity(tabTypeToShow, SUB_VIEW_DEFAULT, "");
    }
    public static void startMainActivity(TabType tabTypeToShow, int subViewToShow) {
        startMainActivity(tabTypeToShow, subViewToShow, "");
    }
    public static void startMainActivity(TabType tabTypeToShow, int subViewToShow, String reason) {
        Intent intent = retrieveIntentToStartMainActivity(tabTypeToShow, subViewToShow, reason);

        // Started from the application context, which works because the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        getContext().startActivity(intent);
    }

    public static Intent retrieveIntentToStartMainActivity(String reason) {
        return retrieveIntentToStartMainActivity(null, SUB_VIEW_DEFAULT, reason);
    }
    public static Intent retrieveIntentToStartMainActivity() {
        return retrieveIntentToStartMainActivity(null, SUB_VIEW_DEFAULT, "");
    }
    public static Intent retrieveIntentToStartMainActivity(TabType tabToShow) {
        return retrieveIntentToStartMainActivity(tabToShow, SUB_VIEW_DEFAULT, "");
    }
    public static Intent retrieveIntentToStartMainActivity(TabType tabToShow, int subViewToShow) {
        return retrieveIntentToStartMainActivity(tabToShow, subViewToShow, "");
    }
    /**
     * Builds an explicit intent to the configured main activity class with a custom action;
     * NEW_TASK allows starting it outside an activity, and CLEAR_TOP brings an existing instance
     * forward and removes activities above it.
     */
    public static Intent retrieveIntentToStartMainActivity(TabType tabToShow, int subViewToShow, String reason) {
        ManagedLog.v(LOG_TAG, "[LIFECYCLE] retrieveIntentToStartActivity()");

        Intent intent = new Intent();
        intent.setAction(AGEphone.ACTION_CUSTOM_START_ACTIVITY);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.setComponent(new ComponentName(ApplicationBase.getApplicationPackageName(), ApplicationBase.getActivityClassName()));

        if(tabToShow != null) {
            // The tab is passed by its enum string and the sub-view as an int; "reason" is always
            // set, possibly to an empty string.
            intent.putExtra("tabToShow", tabToShow.toString());
        }
        intent.putExtra("subViewToShow", subViewToShow);
        intent.putExtra("reason", reason);

        return intent;
    }



    /**
     * Used to start an external browser activity
     *
     * @param url URL to open
     */
    public static void startExternalBrowserActivity(String url) {
        // A null URL is ignored; a parse error or a missing browser is logged and nothing else
        // happens.
        if(url != null) {
            try {
                Intent goToUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                goToUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                instance.startActivity(goToUrl);
            } catch (IllegalArgumentException e) {
                ManagedLog.w(LOG_TAG, "startExternalBrowserActivity() parse error(url = %s)", url);
            } catch (ActivityNotFoundException e) {
                ManagedLog.w(LOG_TAG, "startExternalBrowserActivity() browser activity not found");
            }
        }
    }

    public static String createUserAgentString() {
        // For example, with internal name "App", version info not yet loaded, release "R" and
        // product "P", the result is "App/- (Android R; P)".
        return String.format("%s/%s (Android %s; %s)", internalApplicationName, getAppVersionName(), Build.VERSION.RELEASE, Build.PRODUCT);
    }


    /**
     * Simple helper to be able to run something on the main thread from somewhere
     * totally different...
     */
    public static boolean isOnMainThread() {
        // True only on the thread owned by the main looper, which is the UI thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
    public static void runOnMainThread(Runnable runnable) {
        // Always posts, even when already on the main thread, so the runnable executes later and
        // not inline.
        pushToMainThreadHandler.post(runnable);
    }
    public static void runOnMainThread(Runnable runnable, long postponeForDelayInMs) {
        pushToMainThreadHandler.postDelayed(runnable, postponeForDelayInMs);
    }


    /**
     * Current activity change listener. Implementation MUST NOT!!!!! hold on to any activity instances
     * or display elements belonging to such an activity!!!!!
     */
    public interface CurrentActivityChangeListener {
        /**
         * The listener receives the new activity (null when the current one is cleared) and the
         * former one (null when none was known or its soft reference was cleared).
         */
        public void onCurrentActivityChanged(AgephoneActivityInterface newCurrentActivity, AgephoneActivityInterface formerCurrentActivity);
    }
    /**
     * Must be called on the activity process.
     *
     * @param newCurrentActivityChangeListener
     */
    public static void addCurrentActivityChangeListener(CurrentActivityChangeListener newCurrentActivityChangeListener) {
        ManagedLog.d(LOG_TAG, "Adding current activity change listener");

        // A wrong process is only reported as a bug; the listener is still added.
        checkThatOnCorrectProcess(ProcessType.ACTIVITY);

        currentActivityChangeListeners.add(newCurrentActivityChangeListener);
    }
    public static void removeCurrentActivityChangeListener(CurrentActivityChangeListener currentActivityChangeListener) {
        ManagedLog.d(LOG_TAG, "Removing current activity change listener");

        checkThatOnCorrectProcess(ProcessType.ACTIVITY);

        currentActivityChangeListeners.remove(currentActivityChangeListener);
    }
    // Called when the usage is stopped; all listeners should already have been removed by then
    private static void checkCurrentActivityChangeListenerValidityOnShutdown() {
        // Leftover listeners are reported, logged one by one in debug profiles, and then cleared
        // so they do not carry over into the next usage session.
        if(!currentActivityChangeListeners.isEmpty()) {
            ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "There are still activity state listeners registered");

            if(AGEphoneProfile.isDebug()) {
                for (CurrentActivityChangeListener currentActivityChangeListener : currentActivityChangeListeners) {
                    ManagedLog.w(LOG_TAG, "current activity change listener: %s", currentActivityChangeListener);
                }
            }

            currentActivityChangeListeners.clear();
        }
    }

    public static void setCurrentActivity(AgephoneActivityInterface newCurrentActivity) {
        ManagedLog.d(LOG_TAG, "New activity got active");

        checkThatOnCorrectProcess(ProcessType.ACTIVITY);

        AgephoneActivityInterface formerCurrentActivity = currentActivity.get();
        // A soft reference lets the garbage collector reclaim the activity under memory pressure,
        // so getCurrentActivity may return null even without a clear call.
        currentActivity = new SoftReference<AgephoneActivityInterface>(newCurrentActivity);

        informCurrentActivityChangeListeners(newCurrentActivity, formerCurrentActivity);
    }
    public static void clearCurrentAgephoneActivity(AgephoneActivityInterface formerCurrentActivity) {
        checkThatOnCorrectProcess(ProcessType.ACTIVITY);

        AgephoneActivityInterface activityToClear = currentActivity.get();
        // Compared by identity, so a late clear from an activity that has already been replaced
        // leaves the newer current activity untouched.
        if(activityToClear == formerCurrentActivity) {
            ManagedLog.d(LOG_TAG, "Current activity got inactive");

            currentActivity.clear();
            informCurrentActivityChangeListeners(null, formerCurrentActivity);
        }
    }
    public static AgephoneActivityInterface getCurrentActivity() {
        checkThatOnCorrectProcess(ProcessType.ACTIVITY);

        return currentActivity.get();
    }

    /**
     * If available, this returns the context of the top activity in the current context stack.
     * If this is not available, it will return the display context of the main activity,
     * and as a final resort the application base object...
     */
    public static Context getBestAvailableContext() {
        // Fallback order: the current activity, then the main activity's display context, then the
        // application object, so a non-null context is returned whenever the instance exists.
        checkThatOnCorrectProcess(ProcessType.ACTIVITY);

        Context context = null;

        AgephoneActivityInterface agephoneActivity = currentActivity.get();
        if(agephoneActivity != null) {
            context = agephoneActivity.getActivity();
        }

        if(context == null) {
            context = GlobalClassAccess.getMainActivity().getDisplayContext();
        }

        if(context == null) {
            context = getContext();
        }

        return context;
    }

    /**
     * Listeners are called synchronously on the calling thread, in list order.
     */
    private static void informCurrentActivityChangeListeners(AgephoneActivityInterface newCurrentActivity, AgephoneActivityInterface formerCurrentActivity) {
        for (CurrentActivityChangeListener currentActivityChangeListener : currentActivityChangeListeners) {
            currentActivityChangeListener.onCurrentActivityChanged(newCurrentActivity, formerCurrentActivity);
        }
    }


    /**
     * Subclasses may override this; the broadcast is sent with receiver permission and is flagged
     * to be delivered even while the library is offline.
     */
    protected void onApplicationEntersForeground(Activity activityBecomingActive) {
        ManagedLog.dTagged(LOG_TAG, "LIFECYCLE", "Application enters foreground state");

        ServiceEventIntent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_APPLICATION_ENTERING_FOREGROUND);

        // distribute the intent even if the library is offline
        intent.putExtra("distributeIntentIfLibraryIsOffline", true);

        MessagingSystem.sendBroadcastWithReceiverPermission(intent);
    }

    /**
     * Sent when the started-activity count reaches zero, after the temporary user used in the stop
     * callback has been deactivated.
     */
    protected void onApplicationLeavesForeground(Activity lastActiveActivity) {
        ManagedLog.dTagged(LOG_TAG, "LIFECYCLE", "Application leaves foreground state");

        ServiceEventIntent intent = new ServiceEventIntent(MessagingTypes.EventType.EVENT_APPLICATION_LEAVING_FOREGROUND);

        // distribute the intent even if the library is offline
        intent.putExtra("distributeIntentIfLibraryIsOffline", true);

        MessagingSystem.sendBroadcastWithReceiverPermission(intent);
    }



    /**
     * Methods used while creating the application object
     */
    protected abstract Class<? extends Activity> getActivityClass();
    /**
     * The activity-side classes are read once in onCreate; returning null would make the
     * class-name getters fail.
     */
    protected abstract Class<? extends ActivityBroadcastReceiver> getActivityBroadcastReceiverClass();
    protected abstract Class<? extends Starter> getActivityStarterClass();

    /**
     * This is the right place to run additional application specific logic upon upgrading!
     */
    protected void additionalAppUpgradeLogic() {
        // override for custom upgrade handling
    }
    /**
     * Runs at the end of startUsage, while the usage mutex and, during an upgrade, the
     * inter-process lock are still held.
     */
    protected void additionalStartUsageLogic() {
        // override for custom usage logic
    }
    /**
     * Runs first in stopUsage, while the settings accessor and the other shared components are
     * still available.
     */
    protected void additionalStopUsageLogic() {
        // override for custom un-usage logic
    }


    /**
     * The service-side classes are read once in onCreate as well; the event handler class is later
     * instantiated reflectively.
     */
    protected abstract Class<? extends SipService> getServiceClass();
    protected abstract Class<? extends SipServiceBroadcastReceiver> getServiceBroadcastReceiverClass();
    protected abstract Class<? extends ServiceLibraryEventHandler> getServiceLibraryEventHandlerClass();

    /**
     * Called once per activity or service process during onCreate, before ErrorManager gets its
     * basic initialization.
     */
    protected abstract void setupErrorPolicy(ErrorManager.ErrorPolicyBuilder errorPolicyBuilder);
    /**
     * Loaded in onCreate before any profile-dependent decision is made.
     */
    protected abstract AGEphoneProfile getApplicationProfile();

    /**
     * Reports a bug when called from the wrong process; every caller in this class continues
     * regardless of the returned value.
     */
    private static boolean checkThatOnCorrectProcess(ProcessType requiredProcessType) {
        ProcessType currentProcessType = getProcessType();

        if(currentProcessType != requiredProcessType) {
            ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Method is called outside of required process (%s - %s)", getProcessType(), requiredProcessType);

            return false;
        }

        return true;
    }

    /**
     * Fixed library version code passed into BuildInfo during onCreate.
     */
    public static int getLibraryVersionCode() {
        return 1011014;
    }

    public static String getLibraryVersionName() {
        return "1.11.14";
    }
}
