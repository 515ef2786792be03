/*
 * Routes app-wide access to seven long-lived components (the main activity, the SIP service, the
 * service connector, and the account, call, conversation and park managers) through static
 * getters. Each getter returns the registered real instance or, when none is registered, a
 * placeholder of that type implementing the same interface. Placeholders answer queries with fixed
 * defaults and append most commands, events and listener registrations to a per-placeholder queue
 * of identifier-plus-arguments pairs. A component registers through its set method, which
 * deactivates a valid predecessor, activates the newcomer, stores it and then hands it the pending
 * queue through handleMockFunctionData. The matching unset method removes the registration and
 * calls onGlobalAccessDeactivation, after which getters fall back to the placeholder and queueing
 * resumes. All state lives in static maps keyed by the private enum GlobalClassType, filled for
 * placeholders and expected classes in the static initializer.
 */
package com.allaza.AGEphone.Helper;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AccountManager;
import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver;
import com.allaza.AGEphone.Activity.ApplicationSettings;
import com.allaza.AGEphone.Activity.ApplicationStatus.ApplicationStatus;
import com.allaza.AGEphone.Activity.BaseActivityClasses;
import com.allaza.AGEphone.Activity.CallManager;
import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.ParkManager;
import com.allaza.AGEphone.Activity.ServiceConnector;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.SipStatus.SipParkStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.SipStatus.ZrtpInfoProvider;
import com.allaza.AGEphone.Activity.UserInterface.UserInteractionListener;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Push.PushStatus;
import com.allaza.AGEphone.Service.ServiceConnectivityManager;
import com.allaza.AGEphone.Service.SipManagerRestartCommandQueue;
import com.allaza.AGEphone.Service.SipService;
import com.allaza.AGEphone.Service.SipServiceState;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.sipmanager.datatypes.AccountSettings;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Its own code never creates an instance; every member used from outside is static. The nested
 * placeholder classes reach the private recorder through the GlobalClassAccess prefix, which Java
 * permits because nested classes may use private members of their enclosing class.
 */
public class GlobalClassAccess {

    /**
     * Tag for the routing log lines and error reports of the static methods; MainActivityMock
     * declares its own tag that shadows this one inside that class.
     */
    private static final String LOG_TAG = "GlobalClassAccess";

    /**
     * Pending calls, one LinkedList per placeholder instance, each entry a Pair of the recorded
     * identifier and the argument array with primitives boxed. Keys are the single placeholder
     * objects created in the static block, and since those classes do not override equals or
     * hashCode, lookups match by identity. A list exists only after the first recorded call and is
     * removed once handed to a real object, so a missing key means nothing is pending for that
     * placeholder.
     */
    private static Map<GlobalClassMockInterface, List<Pair<String, Object[]>>> mockFunctionData = new HashMap<>();

    /**
     * Key shared by the three maps below. Each constant gets exactly one placeholder and one
     * expected concrete class in the static block, and each public set, unset and get method
     * hard-codes its own constant.
     */
    private enum GlobalClassType {
        MAIN_ACTIVITY,
        SIP_SERVICE,
        ACCOUNT_MANAGER,
        CALL_MANAGER,
        CONVERSATION_MANAGER,
        PARK_MANAGER,
        SERVICE_CONNECTOR
    }

    /**
     * Lifecycle contract met by every routable object, real or placeholder. isValid is asked by
     * startToUseRealGlobalClass to decide whether the current object must be deactivated before
     * replacement; every placeholder in this class answers false.
     */
    public interface GlobalClassInterface {
        boolean isValid();
        /**
         * Receives the placeholder's list object itself, in recording order. Overloads share one
         * identifier string, so the length of the argument array is what separates them: exit
         * arrives with 1 or 3 values, sendSipManagerCommandParkSlotPark with 1 to 4.
         */
        void handleMockFunctionData(List<Pair<String, Object[]>> mockFunctionData);

        /**
         * Called before the object is stored, so during this call getters for its own type still
         * return the placeholder, or a predecessor whose isValid answered false.
         */
        void onGlobalAccessActivation();
        /**
         * Called after the entry has been removed, so calls this object makes through
         * GlobalClassAccess while deactivating land in the placeholder's queue.
         */
        void onGlobalAccessDeactivation();
    }

    /**
     * Marker with no methods. It is the key type of mockFunctionData, so only classes declaring it
     * can record calls, and every placeholder below implements it next to its component interface.
     */
    public interface GlobalClassMockInterface {
    }

    /**
     * Factory contract returning new instances of the concrete AccountManager, CallManager,
     * ConversationManager, ParkManager and ServiceConnector classes. It covers five of the seven
     * GlobalClassType entries and has no creator for the main activity or the SIP service.
     */
    public interface GlobalClassCreator {
        AccountManager createAccountManager();
        CallManager createCallManager();
        ConversationManager createConversationManager();
        ParkManager createParkManager();
        ServiceConnector createServiceConnector();
    }


    /**
     * Currently registered real objects. An absent key makes getGlobalClass fall back to the
     * placeholder; startToUseRealGlobalClass is the only writer and stopToUseRealGlobalClass the
     * only remover.
     */
    private static final Map<GlobalClassType, GlobalClassInterface> globalRealClasses = new HashMap<>();
    /**
     * One placeholder per type, created in the static block and not replaced afterwards. The same
     * instance therefore keys its recording queue for the life of the process.
     */
    private static final Map<GlobalClassType, GlobalClassInterface> globalMockClasses = new HashMap<>();
    /**
     * Concrete class a registered object must be an instance of for its type. checkGlobalClassType
     * tests it with isInstance, so subclasses of these classes pass as well.
     */
    private static final Map<GlobalClassType, Class<? extends GlobalClassInterface>> globalBaseClassInformation = new HashMap<>();

    static {
        // Both maps are filled for every enum constant. getGlobalClass expects a placeholder for
        // each type, and checkGlobalClassType would throw a NullPointerException for a type
        // missing from globalBaseClassInformation, so a new constant needs both puts here.
        globalMockClasses.put(GlobalClassType.MAIN_ACTIVITY, new MainActivityMock());
        globalBaseClassInformation.put(GlobalClassType.MAIN_ACTIVITY, AGEphone.class);

        globalMockClasses.put(GlobalClassType.SIP_SERVICE, new SipServiceMock());
        globalBaseClassInformation.put(GlobalClassType.SIP_SERVICE, SipService.class);

        globalMockClasses.put(GlobalClassType.ACCOUNT_MANAGER, new AccountManagerMock());
        globalBaseClassInformation.put(GlobalClassType.ACCOUNT_MANAGER, AccountManager.class);

        globalMockClasses.put(GlobalClassType.CALL_MANAGER, new CallManagerMock());
        globalBaseClassInformation.put(GlobalClassType.CALL_MANAGER, CallManager.class);

        globalMockClasses.put(GlobalClassType.CONVERSATION_MANAGER, new ConversationManagerMock());
        globalBaseClassInformation.put(GlobalClassType.CONVERSATION_MANAGER, ConversationManager.class);

        globalMockClasses.put(GlobalClassType.PARK_MANAGER, new ParkManagerMock());
        globalBaseClassInformation.put(GlobalClassType.PARK_MANAGER, ParkManager.class);

        globalMockClasses.put(GlobalClassType.SERVICE_CONNECTOR, new ServiceConnectorMock());
        globalBaseClassInformation.put(GlobalClassType.SERVICE_CONNECTOR, ServiceConnector.class);
    }




    // ########################################## Mock Function Data Recording ##########################################

    private static void addGlobalClassMockFunctionData(GlobalClassMockInterface mockObject, String functionIdentifier) {
        // Zero-argument recording: the explicit empty array gives the entry a non-null,
        // zero-length argument array. Mock calls passing only an identifier resolve to this
        // overload, because Java prefers a fixed-arity match over the varargs one.
        addGlobalClassMockFunctionData(mockObject, functionIdentifier, new Object[0]);
    }

    /**
     * Appends one entry to the given placeholder's queue. The varargs array is stored as built for
     * this call, with primitives boxed: an int call id 7 becomes Integer 7, a boolean becomes
     * Boolean. Objects such as maps, intents and listeners are stored by reference. Entries
     * accumulate until a real object of the matching type is registered.
     */
    private static void addGlobalClassMockFunctionData(GlobalClassMockInterface mockObject, String functionIdentifier, Object... data) {
        List<Pair<String, Object[]>> mockFunctionDataList = mockFunctionData.get(mockObject);
        // A missing list means nothing has been recorded for this placeholder since its last
        // hand-over, or ever. The new list is put into the map before the append, so the entry
        // below is reachable through the map.
        if (mockFunctionDataList == null) {
            mockFunctionDataList = new LinkedList<>();
            mockFunctionData.put(mockObject, mockFunctionDataList);
        }

        // Appending at the tail keeps the recording order, and that order is exactly what
        // handleMockFunctionData later receives.
        mockFunctionDataList.add(new Pair<String, Object[]>(functionIdentifier, data));
    }




    // ######################################### Global Class Type Checking #############################################

    private static boolean checkGlobalClassType(GlobalClassType globalClassType, GlobalClassInterface realGlobalClass) {
        // Class.isInstance returns false for null, so registering null is reported here as a BUG.
        // A matching object passes silently and the method returns true.
        Class<? extends GlobalClassInterface> globalBaseClassAssignment = globalBaseClassInformation.get(globalClassType);
        boolean classMatchesCorrectType = globalBaseClassAssignment.isInstance(realGlobalClass);

        // On mismatch, a BUG-type error naming the type is raised through ErrorManager and false
        // is returned; this method does not touch any of the maps.
        if (classMatchesCorrectType == false) {
            ErrorManager.handleError(
                    ErrorManager.ErrorEventType.BUG,
                    LOG_TAG,
                    "Invalid class reference for provided class type (%s)",
                    globalClassType
            );
            return false;
        }


        return true;
    }




    // ################################# Retrieve Real or Mock Class from Storage #################################

    private static GlobalClassInterface getGlobalClass(GlobalClassType globalClassType) {
        // Returns the registered real object if there is one, otherwise the type's placeholder. An
        // info line is logged on every fallback, so each getter call made before registration
        // produces one log line.
        GlobalClassInterface globalClass = globalRealClasses.get(globalClassType);
        if (globalClass == null) {
            // Real object is currently not set, using "mock" / "placeholder" as default for the GlobalClassAccess object
            ManagedLog.i(
                    LOG_TAG,
                    "Real object not available at the moment, using placeholder (%s)",
                    globalClassType
            );

            // Reached only when no real object is registered. The static block puts a placeholder
            // for each of the seven constants, so this lookup finds one for every enum value. In
            // that case the error branch below is skipped, and the method does not return null.
            globalClass = globalMockClasses.get(globalClassType);
            if (globalClass == null) {
                ErrorManager.handleError(
                        ErrorManager.ErrorEventType.BUG,
                        LOG_TAG,
                        "Mock data not accessible"
                );
            }
        }

        return globalClass;
    }




    // ###################################### Global Activation and Deactivation #######################################

    private static void startToUseRealGlobalClass(GlobalClassType globalClassType, GlobalClassInterface realGlobalClass) {
        // Test, if the provided parameter is valid
        checkGlobalClassType(globalClassType, realGlobalClass);


        // Deactivate the previously set real object, if there is one
        GlobalClassInterface mockGlobalClass = getGlobalClass(globalClassType);
        // While a real object is registered, getGlobalClass returns it, so here the current object
        // is asked whether it is valid, despite the variable name. With nothing registered, the
        // placeholder answers false and deactivation is skipped. A registered object answering
        // false is not deactivated; the put below overwrites it without
        // onGlobalAccessDeactivation. For SERVICE_CONNECTOR, asking the placeholder also records
        // an isValid entry.
        if (mockGlobalClass.isValid()) {
            // Reached only with a real object, since every placeholder answers false. That real
            // entry exists, so this call never hits the already-unset report. It removes and
            // deactivates the predecessor before the newcomer's activation.
            stopToUseRealGlobalClass(globalClassType);
        }


        // Initialize the new real object
        realGlobalClass.onGlobalAccessActivation();


        // Store the new object
        globalRealClasses.put(globalClassType, realGlobalClass);


        // Transfer all persisted Mock data to new instance, so that it can handle it instead of the mock object
        mockGlobalClass = globalMockClasses.get(globalClassType);
        // Every placeholder's isValid returns false, so this branch runs for all seven types. For
        // SERVICE_CONNECTOR the check itself appends an isValid entry just before the list is
        // read. Example: the first connector registration, with three commands queued and no calls
        // during activation, hands over those three commands followed by two isValid entries, one
        // from the check above and one from here.
        if (mockGlobalClass.isValid() == false) {
            // The queue is always looked up by the mock of this type, so calls a previous real
            // object made during its deactivation above are handed over as well. Because the new object
            // was activated while no real entry existed, any calls it made through
            // GlobalClassAccess during onGlobalAccessActivation went to the mock, were queued, and
            // are delivered back to it here together with everything queued earlier.
            List<Pair<String, Object[]>> mockFunctionDataList = mockFunctionData.get(mockGlobalClass);
            // With nothing recorded there is no list, and handleMockFunctionData is then not
            // called at all. A real object therefore cannot treat it as an activation hook, except
            // for the service connector, whose list is never empty at this point.
            if (mockFunctionDataList != null) {
                // The new object is already stored, so any GlobalClassAccess calls for its own
                // type that it makes while processing go to itself and not into this list.
                realGlobalClass.handleMockFunctionData(mockFunctionDataList);
                // Afterwards the next recorded call starts a fresh list. A caller still holding a
                // placeholder reference from an earlier getter call keeps recording into that
                // placeholder, and those entries wait for the next registration of this type.
                mockFunctionData.remove(mockGlobalClass);
            }
        }
    }

    /**
     * Unregisters the current real object for a type and calls its onGlobalAccessDeactivation;
     * from then on getters return the placeholder and calls are queued again for the next
     * registration.
     */
    private static void stopToUseRealGlobalClass(GlobalClassType globalClassType) {
        // Removing before the callback makes getters fall back to the placeholder while
        // deactivation runs.
        GlobalClassInterface globalClass = globalRealClasses.remove(globalClassType);
        if (globalClass != null) {
            globalClass.onGlobalAccessDeactivation();
            // Drops any entry stored for this type while onGlobalAccessDeactivation ran, for
            // example if that callback registered an object again. Without this second remove,
            // such an entry would outlive the unset.
            globalRealClasses.remove(globalClassType);
        } else {
            // Reached when nothing is registered for the type, for example on a second unset in a
            // row. This branch only files a report under the known-issue type; no map changes.
            ErrorManager.handleKnownError(
                    ErrorManager.KnownIssueType.GLOBAL_CLASS_ACCESS_REFERENCE_ALREADY_UNSET,
                    ErrorManager.ErrorEventType.BUG,
                    LOG_TAG,
                    "Global object is currently not in use (%s)",
                    globalClassType
            );
        }
    }




    // ######################################### MainActivity Interface Methods ##########################################

    public static void setMainActivity(AGEphone mainActivity) {
        // The parameter type already restricts the argument to AGEphone or a subclass, so
        // checkGlobalClassType fails here only for null.
        startToUseRealGlobalClass(
                GlobalClassType.MAIN_ACTIVITY,
                mainActivity
        );
    }

    /**
     * Takes no argument and removes whichever activity is currently registered.
     */
    public static void unsetMainActivity() {
        stopToUseRealGlobalClass(
                GlobalClassType.MAIN_ACTIVITY
        );
    }

    /**
     * Returns MainActivityMock until an activity is registered. The returned reference is not
     * updated when the registration changes, so callers that keep it keep talking to whatever
     * object it was.
     */
    public static MainActivityInterface getMainActivity() {
        return (MainActivityInterface)getGlobalClass(
                GlobalClassType.MAIN_ACTIVITY
        );
    }


    /**
     * Operations the app invokes on the main activity. It combines the GlobalClassInterface
     * lifecycle with BaseActivityClasses.AgephoneActivityInterface, from which getActivityState
     * comes.
     */
    public interface MainActivityInterface extends GlobalClassInterface, BaseActivityClasses.AgephoneActivityInterface {
        void processCallPrivilegedIntent();
        /**
         * Two exit overloads; the placeholder records both under the identifier exit, with one or
         * three Boolean values.
         */
        void exit(boolean forceExit);
        void exit(boolean forceExit, boolean activityOnly, boolean disposeGCM);
        void handleLibraryRestarted();

        boolean isInstantiated();
        boolean wasCreated();
        boolean isUserInterfaceLoaded();
        boolean containsUserInterfaceLoadedCallback(AGEphone.UserInterfaceLoadedCallback callback);
        void addUserInterfaceLoadedCallback(AGEphone.UserInterfaceLoadedCallback callback);
        void removeUserInterfaceLoadedCallback(AGEphone.UserInterfaceLoadedCallback callback);

        void bringToFront();
        boolean hasStartupCompleted();

        Context getDisplayContext();
        AGEphone getActivity();
        SipStatus getActivitySipStatus();
        ApplicationStatus getActivityApplicationStatus();

        void registerForContextMenu(View view);
        void setContentView(View rootView);

        void registerActivityStateChangedCallback(BaseActivityClasses.ActivityStateChangedCallback callback);
        void unregisterActivityStateChangedCallback(BaseActivityClasses.ActivityStateChangedCallback callback);
        void addStartupCompletedCallback(AGEphone.StartupCompletedCallback callback);
        boolean containsStartupCompletedCallback(AGEphone.StartupCompletedCallback callback);
        void removeStartupCompletedCallback(AGEphone.StartupCompletedCallback callback);
        void addShutdownCallback(AGEphone.ShutdownCallback callback);
        void removeShutdownCallback(AGEphone.ShutdownCallback callback);
        void addUserInteractionListener(UserInteractionListener userInteractionListener);
        void removeUserInteractionListener(UserInteractionListener userInteractionListener);
        void addLibraryRestartListener(AGEphone.LibraryRestartListener listener);
        void removeLibraryRestartListener(AGEphone.LibraryRestartListener listener);

        ApplicationSettings getApplicationSettings();

        void startActivity(Intent intent);

        void openContextMenu(View view);
        void closeContextMenu();

        /**
         * Three optional buttons, each text paired with its click listener. The placeholder
         * returns null here instead of a Dialog, so callers must handle a null result while no
         * activity is registered.
         */
        Dialog showMessageBox(
                String title,
                String text,
                String leftButtonText,
                DialogInterface.OnClickListener leftButtonOnClickListener,
                String centerButtonText,
                DialogInterface.OnClickListener centerButtonOnClickListener,
                String rightButtonText,
                DialogInterface.OnClickListener rightButtonOnClickListener
        );
    }


    /**
     * Placeholder used while no activity is registered. Most methods log an error-level stub
     * message; commands and callback registrations are queued for the next activity, and state
     * queries answer false, null or DESTROYED. startActivity alone acts immediately, through the
     * application context.
     */
    public static class MainActivityMock implements MainActivityInterface, GlobalClassMockInterface {
        /**
         * Shadows the outer LOG_TAG inside this class, so its stub messages carry
         * MainActivityMock.
         */
        private static final String LOG_TAG = "MainActivityMock";

        /**
         * Logs an error and does nothing else; the placeholder holds no state to set up.
         */
        @Override
        public void onGlobalAccessActivation() {
            ManagedLog.e(
                    LOG_TAG,
                    "onGlobalAccessActivation() This is just a STUB!"
            );
        }

        /**
         * Logs only; there is nothing to release.
         */
        @Override
        public void onGlobalAccessDeactivation() {
            ManagedLog.e(
                    LOG_TAG,
                    "onGlobalAccessDeactivation() This is just a STUB!"
            );
        }

        /**
         * Always false, which tells startToUseRealGlobalClass there is nothing to deactivate. It
         * logs at verbose level and records nothing, so the two checks per registration leave this
         * placeholder's queue unchanged.
         */
        @Override
        public boolean isValid() {
            ManagedLog.v(
                    LOG_TAG,
                    "isValid() This instance is MainActivityMock"
            );

            return false;
        }

        /**
         * Logs and ignores the list. Queues are passed to the newly registered object, not to
         * placeholders.
         */
        @Override
        public void handleMockFunctionData(List<Pair<String, Object[]>> mockFunctionData) {
            ManagedLog.e(
                    LOG_TAG,
                    "handleMockFunctionData() This is just a STUB!"
            );
        }

        /**
         * Queued with no arguments; the registered activity receives a zero-length array for it.
         */
        @Override
        public void processCallPrivilegedIntent() {
            ManagedLog.e(
                    LOG_TAG,
                    "processCallPrivilegedIntent() This is just a STUB!"
            );

            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "processCallPrivilegedIntent"
            );
        }

        /**
         * Queued as exit with one Boolean. The three-argument overload shares the identifier, so
         * the array length, 1 or 3, tells the receiver which overload was called. Nothing exits
         * while the placeholder is active.
         */
        @Override
        public void exit(boolean forceExit) {
            ManagedLog.e(
                    LOG_TAG,
                    "[LIFECYCLE] exit() This is just a STUB!"
            );

            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "exit",
                    forceExit
            );
        }

        /**
         * Queued as exit with [forceExit, activityOnly, disposeGCM] in that order.
         */
        @Override
        public void exit(boolean forceExit, boolean activityOnly, boolean disposeGCM) {
            ManagedLog.e(
                    LOG_TAG,
                    "[LIFECYCLE] exit() This is just a STUB!"
            );

            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "exit",
                    forceExit,
                    activityOnly,
                    disposeGCM
            );
        }

        /**
         * Queued without arguments so that the registered activity can react to a library restart
         * that happened before it existed.
         */
        @Override
        public void handleLibraryRestarted() {
            ManagedLog.e(
                    LOG_TAG,
                    "handleLibraryRestarted() This is just a STUB!"
            );

            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "handleLibraryRestarted"
            );
        }

        /**
         * Reports false because no activity object exists; it is not queued, as a query has
         * nothing to replay.
         */
        @Override
        public boolean isInstantiated() {
            ManagedLog.e(
                    LOG_TAG,
                    "isInstantiated() This is just a STUB!"
            );

            return false;
        }

        /**
         * False with an error log, not queued.
         */
        @Override
        public boolean wasCreated() {
            ManagedLog.e(
                    LOG_TAG,
                    "wasCreated() This is just a STUB!"
            );

            return false;
        }

        /**
         * Returns false without logging and without queueing, unlike most stubs in this class.
         */
        @Override
        public boolean isUserInterfaceLoaded() {
            return false;
        }

        /**
         * Returns false even for a callback whose add has just been queued. A check-then-add
         * caller therefore queues the same callback once per attempt, and the activity receives
         * every duplicate in the hand-over.
         */
        @Override
        public boolean containsUserInterfaceLoadedCallback(AGEphone.UserInterfaceLoadedCallback callback) {
            return false;
        }

        /**
         * Queued with a strong reference to the callback until the hand-over; there is no
         * SoftReference wrapper here, unlike the CallManager and ConversationManager placeholders.
         */
        @Override
        public void addUserInterfaceLoadedCallback(AGEphone.UserInterfaceLoadedCallback callback) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addUserInterfaceLoadedCallback",
                    callback
            );
        }

        /**
         * Queued as a separate entry rather than cancelling a queued add, so a receiver replaying
         * in order sees the add and then the remove.
         */
        @Override
        public void removeUserInterfaceLoadedCallback(AGEphone.UserInterfaceLoadedCallback callback) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeUserInterfaceLoadedCallback",
                    callback
            );
        }

        /**
         * Logged and queued; the activity is not brought forward now.
         */
        @Override
        public void bringToFront() {
            ManagedLog.e(
                    LOG_TAG,
                    "bringToFront() This is just a STUB!"
            );

            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "bringToFront"
            );
        }

        /**
         * False with an error log; a caller waiting for startup should register a
         * startup-completed callback, which is queued.
         */
        @Override
        public boolean hasStartupCompleted() {
            ManagedLog.e(
                    LOG_TAG,
                    "hasStartupCompleted() This is just a STUB!"
            );

            return false;
        }

        /**
         * Returns null rather than the application context, so UI code asking for a display
         * context must check for null.
         */
        @Override
        public Context getDisplayContext() {
            ManagedLog.e(
                    LOG_TAG,
                    "getDisplayContext() This is just a STUB!"
            );

            return null;
        }

        /**
         * Declared by BaseActivityClasses.AgephoneActivityInterface, not by MainActivityInterface
         * itself. It reports DESTROYED, so state checks treat the missing activity like a
         * destroyed one.
         */
        @Override
        public BaseActivityClasses.ActivityState getActivityState() {
            ManagedLog.e(
                    LOG_TAG,
                    "getActivityState() This is just a STUB!"
            );

            return BaseActivityClasses.ActivityState.DESTROYED;
        }

        /**
         * Null: there is no AGEphone instance to return.
         */
        @Override
        public AGEphone getActivity() {
            ManagedLog.e(
                    LOG_TAG,
                    "getActivity() This is just a STUB!"
            );

            return null;
        }

        /**
         * Null with an error log; no SIP status is held by the placeholder.
         */
        @Override
        public SipStatus getActivitySipStatus() {
            ManagedLog.e(
                    LOG_TAG,
                    "getActivitySipStatus() This is just a STUB!"
            );

            return null;
        }

        /**
         * Null with an error log; no application status is held either.
         */
        @Override
        public ApplicationStatus getActivityApplicationStatus() {
            ManagedLog.e(
                    LOG_TAG,
                    "getActivityApplicationStatus() This is just a STUB!"
            );

            return null;
        }

        /**
         * Logged but not queued: a view passed now is discarded and is not set on the activity
         * registered later.
         */
        @Override
        public void setContentView(View rootView) {
            ManagedLog.e(
                    LOG_TAG,
                    "setContentView() This is just a STUB!"
            );
        }

        /**
         * Logged but not queued, so the registration is lost for the later activity.
         */
        @Override
        public void registerForContextMenu(View view) {
            ManagedLog.e(
                    LOG_TAG,
                    "registerForContextMenu() This is just a STUB!"
            );
        }

        /**
         * Queued without logging; the callback is held strongly until the hand-over.
         */
        @Override
        public void registerActivityStateChangedCallback(BaseActivityClasses.ActivityStateChangedCallback callback) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "registerActivityStateChangedCallback",
                    callback
            );
        }

        /**
         * Queued as its own entry; the receiver decides how it cancels an earlier queued
         * registration.
         */
        @Override
        public void unregisterActivityStateChangedCallback(BaseActivityClasses.ActivityStateChangedCallback callback) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "unregisterActivityStateChangedCallback",
                    callback
            );
        }

        /**
         * Logs and queues. Because containsStartupCompletedCallback answers false, each add made
         * before registration ends up in the hand-over list.
         */
        @Override
        public void addStartupCompletedCallback(AGEphone.StartupCompletedCallback callback) {
            ManagedLog.e(
                    LOG_TAG,
                    "addStartupCompletedCallback() This is just a STUB!"
            );

            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addStartupCompletedCallback",
                    callback
            );
        }

        /**
         * False even after a queued add, with an error log.
         */
        @Override
        public boolean containsStartupCompletedCallback(AGEphone.StartupCompletedCallback callback) {
            ManagedLog.e(
                    LOG_TAG,
                    "containsStartupCompletedCallback() This is just a STUB!"
            );

            return false;
        }

        /**
         * Logged and queued, so the remove reaches the activity after any earlier add of the same
         * callback.
         */
        @Override
        public void removeStartupCompletedCallback(AGEphone.StartupCompletedCallback callback) {
            ManagedLog.e(
                    LOG_TAG,
                    "removeStartupCompletedCallback() This is just a STUB!"
            );

            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeStartupCompletedCallback",
                    callback
            );
        }

        /**
         * Logged and queued with a strong reference to the callback.
         */
        @Override
        public void addShutdownCallback(AGEphone.ShutdownCallback callback) {
            ManagedLog.e(
                    LOG_TAG,
                    "addShutdownCallback() This is just a STUB!"
            );

            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addShutdownCallback",
                    callback
            );
        }

        /**
         * Logged and queued after any earlier add, keeping the order.
         */
        @Override
        public void removeShutdownCallback(AGEphone.ShutdownCallback callback) {
            ManagedLog.e(
                    LOG_TAG,
                    "removeShutdownCallback() This is just a STUB!"
            );

            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeShutdownCallback",
                    callback
            );
        }

        /**
         * Logged and queued; the listener receives nothing until an activity handles the queue.
         */
        @Override
        public void addUserInteractionListener(UserInteractionListener userInteractionListener) {
            ManagedLog.e(
                    LOG_TAG,
                    "addUserInteractionListener() This is just a STUB!"
            );

            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addUserInteractionListener",
                    userInteractionListener
            );
        }

        /**
         * Logged and queued in call order.
         */
        @Override
        public void removeUserInteractionListener(UserInteractionListener userInteractionListener) {
            ManagedLog.e(
                    LOG_TAG,
                    "removeUserInteractionListener() This is just a STUB!"
            );

            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeUserInteractionListener",
                    userInteractionListener
            );
        }

        /**
         * Logged and queued with a strong reference to the listener.
         */
        @Override
        public void addLibraryRestartListener(AGEphone.LibraryRestartListener listener) {
            ManagedLog.e(
                    LOG_TAG,
                    "addLibraryRestartListener() This is just a STUB!"
            );

            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addLibraryRestartListener",
                    listener
            );
        }

        /**
         * Logged and queued, following any earlier add.
         */
        @Override
        public void removeLibraryRestartListener(AGEphone.LibraryRestartListener listener) {
            ManagedLog.e(
                    LOG_TAG,
                    "removeLibraryRestartListener() This is just a STUB!"
            );

            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeLibraryRestartListener",
                    listener
            );
        }

        /**
         * Null with an error log; callers needing settings must check for null.
         */
        @Override
        public ApplicationSettings getApplicationSettings() {
            ManagedLog.e(
                    LOG_TAG,
                    "getApplicationSettings() This is just a STUB!"
            );

            return null;
        }

        /**
         * Logs, then launches at once through the application context; nothing is queued, so the
         * launch happens exactly once, now.
         */
        @Override
        public void startActivity(Intent intent) {
            ManagedLog.e(
                    LOG_TAG,
                    "startActivity() This is just a STUB!"
            );

            // Android requires this flag when an activity is started from a context that is not an
            // activity, as the application context here is. addFlags changes the caller's Intent
            // object itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The registered activity later receives no record of this launch.
            ApplicationBase.getContext().startActivity(intent);
        }

        /**
         * Logged only and not queued; no context menu exists without an activity.
         */
        @Override
        public void openContextMenu(View view) {
            ManagedLog.e(
                    LOG_TAG,
                    "openContextMenu() This is just a STUB!"
            );
        }

        /**
         * Logged only and not queued.
         */
        @Override
        public void closeContextMenu() {
            ManagedLog.e(
                    LOG_TAG,
                    "closeContextMenu() This is just a STUB!"
            );
        }

        /**
         * Queues all eight arguments in signature order, title first and the right button's
         * listener last, and returns null. No dialog is shown now, and the caller has no Dialog to
         * dismiss.
         */
        @Override
        public Dialog showMessageBox(String title, String text, String leftButtonText, DialogInterface.OnClickListener leftButtonOnClickListener, String centerButtonText, DialogInterface.OnClickListener centerButtonOnClickListener, String rightButtonText, DialogInterface.OnClickListener rightButtonOnClickListener) {
            ManagedLog.e(
                    LOG_TAG,
                    "showMessageBox() This is just a STUB!"
            );

            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "showMessageBox",
                    title,
                    text,
                    leftButtonText,
                    leftButtonOnClickListener,
                    centerButtonText,
                    centerButtonOnClickListener,
                    rightButtonText,
                    rightButtonOnClickListener
            );

            return null;
        }
    }


    // ########################################## ServiceConnector Methods ###############################################

    public static void setServiceConnector(ServiceConnector serviceConnector) {
        // With no connector registered, both isValid checks of the registration routine record
        // entries, so a first registration here always receives a non-empty list.
        startToUseRealGlobalClass(
                GlobalClassType.SERVICE_CONNECTOR,
                serviceConnector
        );
    }

    /**
     * Removes whichever connector is registered; no argument identifies the caller.
     */
    public static void unsetServiceConnector() {
        stopToUseRealGlobalClass(
                GlobalClassType.SERVICE_CONNECTOR
        );
    }

    /**
     * Returns ServiceConnectorMock until a connector is registered; the returned reference does
     * not follow later registrations.
     */
    public static ServiceConnectorInterface getServiceConnector() {
        return (ServiceConnectorInterface) getGlobalClass(
                GlobalClassType.SERVICE_CONNECTOR
        );
    }


    /**
     * Command surface toward the SIP service: most methods send one sip-manager command and return
     * a boolean, and many have an overload adding a referenceIdentifier string as the last
     * argument.
     */
    public interface ServiceConnectorInterface extends GlobalClassInterface {
        void unbind();
        void requestCallMediaDumpData(int callId);
        void setRealCallIsActive(boolean realCallIsActive);

        void addServiceConnectedCallback(ServiceConnector.ServiceConnectedCallback serviceConnectedCallback);

        void addCustomIntentHandler(ServiceConnector.CustomActivityCommandHandler customIntentHandler);
        void removeCustomIntentHandler(ServiceConnector.CustomActivityCommandHandler customIntentHandler);

        boolean isServiceConnected();
        boolean getRealCallIsActive();

        int getMissedCallCount();

        void clearMissedCallCount();

        boolean isPlayingRingtone();

        boolean hasRestartCommand();

        PushStatus getPushStatus();

        /**
         * Three restart overloads; the placeholder records each with the same three positions,
         * filling what the overload lacks with null.
         */
        boolean sendSipManagerCommandRestart();
        boolean sendSipManagerCommandRestart(SipManagerRestartCommandQueue.RestartReason restartReason);
        boolean sendSipManagerCommandRestart(HashMap<SettingPaths.GlobalSettingPath, Object> restartGlobalSettingOverrides, HashMap<SettingPaths.ProfileSettingPath, Object> restartProfileSettingOverrides);
        boolean sendSipManagerCommandRestartForWaveRecording();
        boolean sendSipManagerCommandRestartForWaveRecording(HashMap<SettingPaths.GlobalSettingPath, Object> restartGlobalSettingOverrides, HashMap<SettingPaths.ProfileSettingPath, Object> restartProfileSettingOverrides, String referenceIdentifier);
        boolean sendSipManagerCommandStop();
        boolean sendSipManagerCommandStop(String referenceIdentifier);
        boolean sendSipManagerCommandCallDial(String calledAddress, String calledAddressPrefix, String calledName, boolean skipOutgoingCallingRules, HashMap<String, String> customHeaders, String customData);
        boolean sendSipManagerCommandCallDial(String calledAddress, String calledAddressPrefix, String calledName, boolean skipOutgoingCallingRules, HashMap<String, String> customHeaders, String customData, String referenceIdentifier);
        boolean sendSipManagerCommandSoundSetAndApplyVolume(float volumeMicrophone, float volumeSpeaker);
        boolean sendSipManagerCommandSoundSetActiveCallForSound(int callId);
        boolean sendSipManagerCommandSoundSetUserPreferredSpeakerRoute(SipTypes.SpeakerRoute speakerRoute);
        boolean sendSipManagerCommandSoundStartRecordingWaveFile(String fileName);
        boolean sendSipManagerCommandSoundStartRecordingWaveFile(String fileName, String referenceIdentifier);
        boolean sendSipManagerCommandSoundStopRecordingWaveFile();
        boolean sendSipManagerCommandSoundStopRecordingWaveFile(String referenceIdentifier);
        boolean sendSipManagerCommandSoundStartPlayingWaveFile(String fileName);
        boolean sendSipManagerCommandSoundStartPlayingWaveFile(String fileName, String referenceIdentifier);
        boolean sendSipManagerCommandSoundStopPlayingWaveFile();
        boolean sendSipManagerCommandSoundStopPlayingWaveFile(String referenceIdentifier);
        boolean sendSipManagerCommandSoundStartPlayingRingtone(String ringtonePath);
        boolean sendSipManagerCommandSoundStartPlayingRingtone(String ringtonePath, String referenceIdentifier);
        boolean sendSipManagerCommandSoundStopPlayingRingtone();
        boolean sendSipManagerCommandSoundStopPlayingRingtone(String referenceIdentifier);
        boolean sendSipManagerCommandCallHold(int callId);
        boolean sendSipManagerCommandCallHold(int callId, String referenceIdentifier);
        boolean sendSipManagerCommandCallUnhold(int callId);
        boolean sendSipManagerCommandCallUnhold(int callId, String referenceIdentifier);
        boolean sendSipManagerCommandCallHoldAll();
        boolean sendSipManagerCommandCallHoldAll(String referenceIdentifier);
        boolean sendSipManagerCommandCallHoldAllExcept(int callId);
        boolean sendSipManagerCommandCallHoldAllExcept(int callId, String referenceIdentifier);
        boolean sendSipManagerCommandCallSendDtmf(int callId, String digits);
        boolean sendSipManagerCommandCallSendDtmf(int callId, String digits, String referenceIdentifier);
        boolean sendSipManagerCommandCallAcceptWithResponseCodeOk(int callId, boolean holdOnConnect);
        boolean sendSipManagerCommandCallAcceptWithResponseCodeOk(int callId, boolean holdOnConnect, String referenceIdentifier);
        boolean sendSipManagerCommandCallRejectWithResponseCodeBusy(int callId);
        boolean sendSipManagerCommandCallRejectWithResponseCodeBusy(int callId, String referenceIdentifier);
        boolean sendSipManagerCommandCallRejectWithResponseCodeDecline(int callId);
        boolean sendSipManagerCommandCallRejectWithResponseCodeDecline(int callId, String referenceIdentifier);
        boolean sendSipManagerCommandCallIgnore(int callId);
        boolean sendSipManagerCommandCallIgnore(int callId, String referenceIdentifier);
        boolean sendSipManagerCommandCallAnswerWithResponseCodeCustom(int callId, int sipStatusCode);
        boolean sendSipManagerCommandCallAnswerWithResponseCodeCustom(int callId, int sipStatusCode, String referenceIdentifier);
        boolean sendSipManagerCommandCallConnectToAnsweringMachine(int callId);
        boolean sendSipManagerCommandCallConnectToAnsweringMachine(int callId, String referenceIdentifier);
        boolean sendSipManagerCommandCallConnectToAnnounce(int callId);
        boolean sendSipManagerCommandCallConnectToAnnounce(int callId, String referenceIdentifier);
        boolean sendSipManagerCommandCallConnectToOperator(int callId);
        boolean sendSipManagerCommandCallConnectToOperator(int callId, String referenceIdentifier);
        boolean sendSipManagerCommandCallConnectToScript(int callId, String scriptId);
        boolean sendSipManagerCommandCallConnectToScript(int callId, String scriptId, String referenceIdentifier);
        boolean sendSipManagerCommandCallHangup(int callId);
        boolean sendSipManagerCommandCallHangup(int callId, String referenceIdentifier);
        boolean sendSipManagerCommandCallRedirect(int callId, String targetAddress, String referenceIdentifier);
        boolean sendSipManagerCommandCallTransfer(int sourceCallId, int destinationCallId);
        boolean sendSipManagerCommandCallTransfer(int sourceCallId, int destinationCallId, String referenceIdentifier);
        boolean sendSipManagerCommandCallBlindTransfer(int sourceCallId, String targetAddress);
        boolean sendSipManagerCommandCallBlindTransfer(int sourceCallId, String targetAddress, String referenceIdentifier);

        boolean sendSipManagerCommandZrtpVerifyRemoteEndpoint(int callId);
        boolean sendSipManagerCommandZrtpVerifyRemoteEndpoint(int callId, String referenceIdentifier);
        boolean sendSipManagerCommandZrtpUnverifyRemoteEndpoint(int callId);
        boolean sendSipManagerCommandZrtpUnverifyRemoteEndpoint(int callId, String referenceIdentifier);
        boolean sendSipManagerCommandZrtpEnrollToPbx(int callId);
        boolean sendSipManagerCommandZrtpEnrollToPbx(int callId, String referenceIdentifier);
        boolean sendSipManagerCommandZrtpUnenrollFromPbx(int pbxId);
        boolean sendSipManagerCommandZrtpUnenrollFromPbx(int pbxId, String referenceIdentifier);
        boolean sendSipManagerCommandZrtpGetlistofEnrolledPbxs();
        boolean sendSipManagerCommandZrtpGetlistofEnrolledPbxs(String referenceIdentifier);
        boolean sendSipManagerCommandConferenceMute(int conferenceId, boolean doMute);
        boolean sendSipManagerCommandConferenceMute(int conferenceId, boolean doMute, String referenceIdentifier);
        boolean sendSipManagerCommandConferenceRecordingStart(int conferenceId);
        boolean sendSipManagerCommandConferenceRecordingStart(int conferenceId, String referenceIdentifier);
        boolean sendSipManagerCommandConferenceRecordingPause(int conferenceId);
        boolean sendSipManagerCommandConferenceRecordingPause(int conferenceId, String referenceIdentifier);

        void triggerPushRegister();

        /**
         * Four park overloads, each adding one trailing parameter to the previous one.
         */
        boolean sendSipManagerCommandParkSlotPark(int callId);
        boolean sendSipManagerCommandParkSlotPark(int callId, String slotIdentifier);
        boolean sendSipManagerCommandParkSlotPark(int callId, String slotIdentifier, String parkSpecialNumber);
        boolean sendSipManagerCommandParkSlotPark(int callId, String slotIdentifier, String parkSpecialNumber, String referenceIdentifier);
        boolean sendSipManagerCommandParkSlotUnpark(String slotIdentifier, String unparkSpecialNumber);
        boolean sendSipManagerCommandParkSlotUnpark(String slotIdentifier, String unparkSpecialNumber, String referenceIdentifier);

        boolean sendSipManagerCommandRtpStreamStart(String sourceIp, String destIp, boolean dumpCapture, boolean startLocalPlayback);
        boolean sendSipManagerCommandRtpStreamStop();
    }


    /**
     * Placeholder that logs nothing and records most calls, including two queries, isValid and
     * getRealCallIsActive. Every boolean send command returns false, so callers see a command as
     * not sent until a connector is registered.
     */
    public static class ServiceConnectorMock implements ServiceConnectorInterface, GlobalClassMockInterface {

        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Mock Only Methods <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

        @Override
        public void onGlobalAccessActivation() {

        }

        /**
         * No-op; there is nothing to release.
         */
        @Override
        public void onGlobalAccessDeactivation() {

        }

        /**
         * Records an isValid entry before answering false. With no connector registered,
         * startToUseRealGlobalClass asks this placeholder twice, so such a registration adds two
         * isValid entries to the list handed over.
         */
        @Override
        public boolean isValid() {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "isValid"
            );

            return false;
        }

        /**
         * Ignores the list; hand-overs go to the real connector.
         */
        @Override
        public void handleMockFunctionData(List<Pair<String, Object[]>> mockFunctionData) {

        }


        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Real Methods <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

        @Override
        public void unbind() {
            // Queued without arguments; no service binding exists to undo now.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "unbind"
            );
        }

        /**
         * Does nothing and records nothing, so a clear requested before registration is lost.
         */
        @Override
        public void clearMissedCallCount() {

        }

        /**
         * All three restart overloads record three values: global overrides, profile overrides,
         * then restart reason, with null where the overload lacks one. This one records [null,
         * null, null], so the receiver can decode every restart entry by position.
         */
        @Override
        public boolean sendSipManagerCommandRestart() {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this, 
                    "sendSipManagerCommandRestart",
                    null,
                    null,
                    null
            );

            return false;
        }

        /**
         * Records [null, null, restartReason].
         */
        @Override
        public boolean sendSipManagerCommandRestart(SipManagerRestartCommandQueue.RestartReason restartReason) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandRestart",
                    null,
                    null,
                    restartReason
            );

            return false;
        }

        /**
         * Records [global overrides, profile overrides, null]. The maps are stored by reference,
         * so changes the caller makes to them afterwards show up in the hand-over.
         */
        @Override
        public boolean sendSipManagerCommandRestart(HashMap<SettingPaths.GlobalSettingPath, Object> restartGlobalSettingOverrides, HashMap<SettingPaths.ProfileSettingPath, Object> restartProfileSettingOverrides) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandRestart",
                    restartGlobalSettingOverrides,
                    restartProfileSettingOverrides,
                    null
            );

            return false;
        }

        /**
         * Same three-position layout, but the third position holds a referenceIdentifier instead
         * of a restart reason; here all three are null.
         */
        @Override
        public boolean sendSipManagerCommandRestartForWaveRecording() {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandRestartForWaveRecording",
                    null,
                    null,
                    null
            );

            return false;
        }

        /**
         * Records [global overrides, profile overrides, referenceIdentifier].
         */
        @Override
        public boolean sendSipManagerCommandRestartForWaveRecording(HashMap<SettingPaths.GlobalSettingPath, Object> restartGlobalSettingOverrides, HashMap<SettingPaths.ProfileSettingPath, Object> restartProfileSettingOverrides, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandRestartForWaveRecording",
                    restartGlobalSettingOverrides,
                    restartProfileSettingOverrides,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records no values; the overload below records one, so the array length separates them.
         */
        @Override
        public boolean sendSipManagerCommandStop() {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandStop"
            );

            return false;
        }

        /**
         * Records [referenceIdentifier].
         */
        @Override
        public boolean sendSipManagerCommandStop(String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandStop",
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records six values in parameter order, the Boolean skip flag fourth and the header map
         * by reference. Returning false tells the caller no dial command went out now.
         */
        @Override
        public boolean sendSipManagerCommandCallDial(String calledAddress, String calledAddressPrefix, String calledName, boolean skipOutgoingCallingRules, HashMap<String, String> customHeaders, String customData) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallDial",
                    calledAddress,
                    calledAddressPrefix,
                    calledName,
                    skipOutgoingCallingRules,
                    customHeaders,
                    customData
            );

            return false;
        }

        /**
         * Seven values: the six above followed by referenceIdentifier.
         */
        @Override
        public boolean sendSipManagerCommandCallDial(String calledAddress, String calledAddressPrefix, String calledName, boolean skipOutgoingCallingRules, HashMap<String, String> customHeaders, String customData, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallDial",
                    calledAddress,
                    calledAddressPrefix,
                    calledName,
                    skipOutgoingCallingRules,
                    customHeaders,
                    customData,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Both volumes are boxed to Float, microphone first, speaker second.
         */
        @Override
        public boolean sendSipManagerCommandSoundSetAndApplyVolume(float volumeMicrophone, float volumeSpeaker) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundSetAndApplyVolume",
                    volumeMicrophone,
                    volumeSpeaker
            );

            return false;
        }

        /**
         * The call id is recorded as Integer.
         */
        @Override
        public boolean sendSipManagerCommandSoundSetActiveCallForSound(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundSetActiveCallForSound",
                    callId
            );

            return false;
        }

        /**
         * The SpeakerRoute value is recorded as given.
         */
        @Override
        public boolean sendSipManagerCommandSoundSetUserPreferredSpeakerRoute(SipTypes.SpeakerRoute speakerRoute) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundSetUserPreferredSpeakerRoute",
                    speakerRoute
            );

            return false;
        }

        /**
         * Records the file name alone; the overload below appends the reference, giving one or two
         * values under the same identifier.
         */
        @Override
        public boolean sendSipManagerCommandSoundStartRecordingWaveFile(String fileName) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundStartRecordingWaveFile",
                    fileName
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandSoundStartRecordingWaveFile(String fileName, String referenceIdentifier) {
            // Records [fileName, referenceIdentifier].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundStartRecordingWaveFile",
                    fileName,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * No values; with the reference overload below, the entry has length 0 or 1.
         */
        @Override
        public boolean sendSipManagerCommandSoundStopRecordingWaveFile() {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundStopRecordingWaveFile"
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandSoundStopRecordingWaveFile(String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundStopRecordingWaveFile",
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records the file name alone; the reference overload appends one more value.
         */
        @Override
        public boolean sendSipManagerCommandSoundStartPlayingWaveFile(String fileName) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundStartPlayingWaveFile",
                    fileName
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandSoundStartPlayingWaveFile(String fileName, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundStartPlayingWaveFile",
                    fileName,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * No values; the reference overload records one.
         */
        @Override
        public boolean sendSipManagerCommandSoundStopPlayingWaveFile() {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundStopPlayingWaveFile"
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandSoundStopPlayingWaveFile(String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundStopPlayingWaveFile",
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records the ringtone path alone; the overload below appends the reference identifier.
         */
        @Override
        public boolean sendSipManagerCommandSoundStartPlayingRingtone(String ringtonePath) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundStartPlayingRingtone",
                    ringtonePath
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandSoundStartPlayingRingtone(String ringtonePath, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundStartPlayingRingtone",
                    ringtonePath,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * No values, or one with the reference overload below.
         */
        @Override
        public boolean sendSipManagerCommandSoundStopPlayingRingtone() {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundStopPlayingRingtone"
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandSoundStopPlayingRingtone(String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandSoundStopPlayingRingtone",
                    referenceIdentifier
            );

            return false;
        }

        /**
         * From here on, call-control entries record the call id first as Integer, then any further
         * parameters, then referenceIdentifier when the overload has one.
         */
        @Override
        public boolean sendSipManagerCommandCallHold(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallHold",
                    callId
            );

            return false;
        }

        /**
         * Records [callId, referenceIdentifier].
         */
        @Override
        public boolean sendSipManagerCommandCallHold(int callId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallHold",
                    callId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [callId]; the reference overload appends one value.
         */
        @Override
        public boolean sendSipManagerCommandCallUnhold(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallUnhold",
                    callId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallUnhold(int callId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallUnhold",
                    callId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * No call id: records nothing or, with the overload below, only the reference identifier.
         */
        @Override
        public boolean sendSipManagerCommandCallHoldAll() {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallHoldAll"
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallHoldAll(String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallHoldAll",
                    referenceIdentifier
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallHoldAllExcept(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallHoldAllExcept",
                    callId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallHoldAllExcept(int callId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallHoldAllExcept",
                    callId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * The digits are stored as one String after the call id, exactly as passed.
         */
        @Override
        public boolean sendSipManagerCommandCallSendDtmf(int callId, String digits) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallSendDtmf",
                    callId,
                    digits
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallSendDtmf(int callId, String digits, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallSendDtmf",
                    callId,
                    digits,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [callId, holdOnConnect], the flag boxed to Boolean.
         */
        @Override
        public boolean sendSipManagerCommandCallAcceptWithResponseCodeOk(int callId, boolean holdOnConnect) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallAcceptWithResponseCodeOk",
                    callId,
                    holdOnConnect
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallAcceptWithResponseCodeOk(int callId, boolean holdOnConnect, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallAcceptWithResponseCodeOk",
                    callId,
                    holdOnConnect,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [callId]; the reference overload appends one value.
         */
        @Override
        public boolean sendSipManagerCommandCallRejectWithResponseCodeBusy(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallRejectWithResponseCodeBusy",
                    callId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallRejectWithResponseCodeBusy(int callId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallRejectWithResponseCodeBusy",
                    callId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Same layout as the busy rejection above, under its own identifier.
         */
        @Override
        public boolean sendSipManagerCommandCallRejectWithResponseCodeDecline(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallRejectWithResponseCodeDecline",
                    callId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallRejectWithResponseCodeDecline(int callId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallRejectWithResponseCodeDecline",
                    callId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [callId], or [callId, referenceIdentifier] below.
         */
        @Override
        public boolean sendSipManagerCommandCallIgnore(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallIgnore",
                    callId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallIgnore(int callId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallIgnore",
                    callId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [callId, sipStatusCode], both Integer, so only position tells them apart.
         */
        @Override
        public boolean sendSipManagerCommandCallAnswerWithResponseCodeCustom(int callId, int sipStatusCode) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallAnswerWithResponseCodeCustom",
                    callId,
                    sipStatusCode
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallAnswerWithResponseCodeCustom(int callId, int sipStatusCode, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallAnswerWithResponseCodeCustom",
                    callId,
                    sipStatusCode,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [callId]; the reference overload appends one value.
         */
        @Override
        public boolean sendSipManagerCommandCallConnectToAnsweringMachine(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallConnectToAnsweringMachine",
                    callId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallConnectToAnsweringMachine(int callId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallConnectToAnsweringMachine",
                    callId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Same one-or-two-value layout under its own identifier.
         */
        @Override
        public boolean sendSipManagerCommandCallConnectToAnnounce(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallConnectToAnnounce",
                    callId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallConnectToAnnounce(int callId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallConnectToAnnounce",
                    callId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Same one-or-two-value layout under its own identifier.
         */
        @Override
        public boolean sendSipManagerCommandCallConnectToOperator(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallConnectToOperator",
                    callId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallConnectToOperator(int callId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallConnectToOperator",
                    callId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [callId, scriptId]; the reference overload appends a third value.
         */
        @Override
        public boolean sendSipManagerCommandCallConnectToScript(int callId, String scriptId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallConnectToScript",
                    callId,
                    scriptId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallConnectToScript(int callId, String scriptId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallConnectToScript",
                    callId,
                    scriptId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [callId], or [callId, referenceIdentifier] below.
         */
        @Override
        public boolean sendSipManagerCommandCallHangup(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallHangup",
                    callId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallHangup(int callId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallHangup",
                    callId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * A single overload, always recording three values: [callId, targetAddress,
         * referenceIdentifier].
         */
        @Override
        public boolean sendSipManagerCommandCallRedirect(int callId, String targetAddress, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallRedirect",
                    callId,
                    targetAddress,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [sourceCallId, destinationCallId], both Integer, source first.
         */
        @Override
        public boolean sendSipManagerCommandCallTransfer(int sourceCallId, int destinationCallId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallTransfer",
                    sourceCallId,
                    destinationCallId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallTransfer(int sourceCallId, int destinationCallId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallTransfer",
                    sourceCallId,
                    destinationCallId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [sourceCallId, targetAddress]; the reference overload appends a third value.
         */
        @Override
        public boolean sendSipManagerCommandCallBlindTransfer(int sourceCallId, String targetAddress) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallBlindTransfer",
                    sourceCallId,
                    targetAddress
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandCallBlindTransfer(int sourceCallId, String targetAddress, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandCallBlindTransfer",
                    sourceCallId,
                    targetAddress,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * ZRTP commands use the same layout as call commands: call id first, optional reference
         * last.
         */
        @Override
        public boolean sendSipManagerCommandZrtpVerifyRemoteEndpoint(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandZrtpVerifyRemoteEndpoint",
                    callId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandZrtpVerifyRemoteEndpoint(int callId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandZrtpVerifyRemoteEndpoint",
                    callId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [callId] or [callId, referenceIdentifier].
         */
        @Override
        public boolean sendSipManagerCommandZrtpUnverifyRemoteEndpoint(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandZrtpUnverifyRemoteEndpoint",
                    callId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandZrtpUnverifyRemoteEndpoint(int callId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandZrtpUnverifyRemoteEndpoint",
                    callId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [callId] or [callId, referenceIdentifier].
         */
        @Override
        public boolean sendSipManagerCommandZrtpEnrollToPbx(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandZrtpEnrollToPbx",
                    callId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandZrtpEnrollToPbx(int callId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandZrtpEnrollToPbx",
                    callId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Takes a pbx id rather than a call id, recorded as Integer in the first position.
         */
        @Override
        public boolean sendSipManagerCommandZrtpUnenrollFromPbx(int pbxId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandZrtpUnenrollFromPbx",
                    pbxId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandZrtpUnenrollFromPbx(int pbxId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandZrtpUnenrollFromPbx",
                    pbxId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * A request with no parameters: records nothing, or only the reference identifier below,
         * and returns false like the other commands.
         */
        @Override
        public boolean sendSipManagerCommandZrtpGetlistofEnrolledPbxs() {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandZrtpGetlistofEnrolledPbxs"
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandZrtpGetlistofEnrolledPbxs(String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandZrtpGetlistofEnrolledPbxs",
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [conferenceId, doMute]; the reference overload appends a third value.
         */
        @Override
        public boolean sendSipManagerCommandConferenceMute(int conferenceId, boolean doMute) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandConferenceMute",
                    conferenceId,
                    doMute
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandConferenceMute(int conferenceId, boolean doMute, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandConferenceMute",
                    conferenceId,
                    doMute,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [conferenceId], or [conferenceId, referenceIdentifier] below.
         */
        @Override
        public boolean sendSipManagerCommandConferenceRecordingStart(int conferenceId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandConferenceRecordingStart",
                    conferenceId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandConferenceRecordingStart(int conferenceId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandConferenceRecordingStart",
                    conferenceId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Same layout as recording start, under its own identifier.
         */
        @Override
        public boolean sendSipManagerCommandConferenceRecordingPause(int conferenceId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandConferenceRecordingPause",
                    conferenceId
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandConferenceRecordingPause(int conferenceId, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandConferenceRecordingPause",
                    conferenceId,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Four overloads share this identifier and record one to four values, each a prefix of
         * [callId, slotIdentifier, parkSpecialNumber, referenceIdentifier]; the array length
         * selects the overload.
         */
        @Override
        public boolean sendSipManagerCommandParkSlotPark(int callId) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandParkSlotPark",
                    callId
            );

            return false;
        }

        /**
         * Records [callId, slotIdentifier].
         */
        @Override
        public boolean sendSipManagerCommandParkSlotPark(int callId, String slotIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandParkSlotPark",
                    callId,
                    slotIdentifier
            );

            return false;
        }

        /**
         * Records [callId, slotIdentifier, parkSpecialNumber].
         */
        @Override
        public boolean sendSipManagerCommandParkSlotPark(int callId, String slotIdentifier, String parkSpecialNumber) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandParkSlotPark",
                    callId,
                    slotIdentifier,
                    parkSpecialNumber
            );

            return false;
        }

        /**
         * The longest form: all four values.
         */
        @Override
        public boolean sendSipManagerCommandParkSlotPark(int callId, String slotIdentifier, String parkSpecialNumber, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandParkSlotPark",
                    callId,
                    slotIdentifier,
                    parkSpecialNumber,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [slotIdentifier, unparkSpecialNumber] with no call id; the reference overload
         * appends a third value.
         */
        @Override
        public boolean sendSipManagerCommandParkSlotUnpark(String slotIdentifier, String unparkSpecialNumber) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandParkSlotUnpark",
                    slotIdentifier,
                    unparkSpecialNumber
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandParkSlotUnpark(String slotIdentifier, String unparkSpecialNumber, String referenceIdentifier) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandParkSlotUnpark",
                    slotIdentifier,
                    unparkSpecialNumber,
                    referenceIdentifier
            );

            return false;
        }

        /**
         * Records [sourceIp, destIp, dumpCapture, startLocalPlayback], the two flags boxed to
         * Boolean.
         */
        @Override
        public boolean sendSipManagerCommandRtpStreamStart(String sourceIp, String destIp, boolean dumpCapture, boolean startLocalPlayback) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandRtpStreamStart",
                    sourceIp,
                    destIp,
                    dumpCapture,
                    startLocalPlayback
            );

            return false;
        }

        @Override
        public boolean sendSipManagerCommandRtpStreamStop() {
            // No values; returns false like the other commands.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendSipManagerCommandRtpStreamStop"
            );

            return false;
        }

        /**
         * Held strongly in the queue; a callback registered now can only run if the connector's
         * handleMockFunctionData acts on it.
         */
        @Override
        public void addServiceConnectedCallback(ServiceConnector.ServiceConnectedCallback serviceConnectedCallback) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addServiceConnectedCallback",
                    serviceConnectedCallback
            );
        }

        /**
         * Queued with a strong reference to the handler.
         */
        @Override
        public void addCustomIntentHandler(ServiceConnector.CustomActivityCommandHandler customIntentHandler) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addCustomIntentHandler",
                    customIntentHandler
            );
        }

        /**
         * Queued as its own entry after any earlier add.
         */
        @Override
        public void removeCustomIntentHandler(ServiceConnector.CustomActivityCommandHandler customIntentHandler) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeCustomIntentHandler",
                    customIntentHandler
            );
        }

        /**
         * False, and unlike isValid this query records nothing.
         */
        @Override
        public boolean isServiceConnected() {
            return false;
        }

        /**
         * A getter that still records an entry on every call before returning false, so polling it
         * before registration grows the queue by one entry per poll.
         */
        @Override
        public boolean getRealCallIsActive() {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "getRealCallIsActive"
            );

            return false;
        }

        /**
         * Records a boxed Boolean; a later call adds another entry instead of replacing this one,
         * so a receiver replaying in order ends with the last value.
         */
        @Override
        public void setRealCallIsActive(boolean realCallIsActive) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "setRealCallIsActive",
                    realCallIsActive
            );
        }

        /**
         * No-op and not recorded; a push registration requested now is not replayed.
         */
        @Override
        public void triggerPushRegister() {

        }

        /**
         * Zero missed calls, with no state kept.
         */
        @Override
        public int getMissedCallCount() {
            return 0;
        }

        /**
         * False; no ringtone can play without a connector.
         */
        @Override
        public boolean isPlayingRingtone() {
            return false;
        }

        /**
         * False: the placeholder holds no restart command, although restart requests are queued.
         */
        @Override
        public boolean hasRestartCommand() {
            return false;
        }

        /**
         * OFF, matching the SIP service placeholder's answer.
         */
        @Override
        public PushStatus getPushStatus() {
            return PushStatus.OFF;
        }

        /**
         * No-op and not recorded.
         */
        @Override
        public void requestCallMediaDumpData(int callId) {

        }
    }


    // ########################################## SipService Methods ###############################################

    public static void setSipService(SipService sipService) {
        // SipServiceMock's isValid records nothing, so unlike the connector, the hand-over happens
        // only when something was queued.
        startToUseRealGlobalClass(
                GlobalClassType.SIP_SERVICE,
                sipService
        );
    }

    /**
     * Removes whichever service is registered.
     */
    public static void unsetSipService() {
        stopToUseRealGlobalClass(
                GlobalClassType.SIP_SERVICE
        );
    }

    /**
     * Returns SipServiceMock until a service is registered.
     */
    public static SipServiceInterface getSipService() {
        return (SipServiceInterface) getGlobalClass(
                GlobalClassType.SIP_SERVICE
        );
    }



    /**
     * Entry points of the SIP service: intents and events, sip-manager lifecycle and account
     * operations, connectivity listeners and the PendingIntents used for notifications.
     */
    public interface SipServiceInterface extends GlobalClassInterface {
        void receiveIntent(Intent intent);

        void handleEvent(Intent eventIntent);
        void sipManagerRestart(String commandIdentifier, SipManagerRestartCommandQueue.RestartReason restartReason);
        boolean sipManagerStart(String commandIdentifier, SipManagerRestartCommandQueue.RestartReason restartReason);
        boolean sipManagerStop(String commandIdentifier, SipManagerRestartCommandQueue.RestartReason reason);
        boolean validateNetwork(SipManagerRestartCommandQueue.RestartReason restartReason);
        boolean initSoundSystemAndAddAccount(SipManagerRestartCommandQueue.RestartReason restartReason,
                                             ObjectMap<SettingPaths.GlobalSettingPath> globalSettingOverrides,
                                             ObjectMap<SettingPaths.ProfileSettingPath> profileSettingOverrides,
                                             Bundle extra);
        void sipManagerUpdateIpAddress();
        void sipManagerLostIpAddress();
        void sipManagerAccountAdd();
        void sipManagerAccountModify(AccountSettings accountSettings);
        void sipManagerAccountRemove();
        void sipManagerAccountReregisterAllAccountsIfTimeout(int reregistrationTimeout, boolean forceReregistrationWithoutTimeoutCheck);
        void sipManagerAccountSwitchToWorkingServerSet(int lastWorkingIndex);
        void destroy(boolean isTerminate);
        void addCustomEventHandler(ActivityBroadcastReceiver.CustomServiceEventHandler customIntentHandler);
        void removeCustomEventHandler(ActivityBroadcastReceiver.CustomServiceEventHandler customIntentHandler);

        ServiceConnectivityManager.ConnectivityStatus getCurrentConnectivityStatus();

        PendingIntent getServiceStateNotificationContent();

        PendingIntent getMissedCallNotificationContent();
        PendingIntent getIncomingCallNotificationContent(CallDataProvider currentIncomingCall);

        PendingIntent getIncomingCallNotificationFullScreenContent(CallDataProvider currentIncomingCall);

        PendingIntent getIncomingCallNotificationActionAcceptContent(CallDataProvider currentIncomingCall);
        PendingIntent getIncomingCallNotificationActionHangupContent(CallDataProvider currentIncomingCall);

        SipStatus getCurrentSipStatus();
        SipStatus getLastSipStatus();

        SipService getService();

        SipServiceState getSipServiceState();

        boolean addConnectivityChangeListener(ServiceConnectivityManager.ConnectivityChangeListener listener);
        boolean removeConnectivityChangeListener(ServiceConnectivityManager.ConnectivityChangeListener listener);

        PushStatus getPushStatus();

        void triggerPushRegister();
    }


    /**
     * Placeholder for the SIP service. Commands and handler registrations are queued, most queries
     * return null, false, NOT_CONNECTED or OFF, and notification-content getters build throwaway
     * PendingIntents so notification code receives a non-null intent.
     */
    public static class SipServiceMock implements SipServiceInterface, GlobalClassMockInterface {

        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Mock Only Methods <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

        @Override
        public void onGlobalAccessActivation() {

        }

        /**
         * No-op; there is nothing to release.
         */
        @Override
        public void onGlobalAccessDeactivation() {

        }

        /**
         * False without logging or recording.
         */
        @Override
        public boolean isValid() {
            return false;
        }

        /**
         * Ignores the list; hand-overs go to the real service.
         */
        @Override
        public void handleMockFunctionData(List<Pair<String, Object[]>> mockFunctionData) {

        }


        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Real Methods <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

        @Override
        public void receiveIntent(Intent intent) {
            // The Intent is queued by reference; a caller that changes it afterwards changes the
            // queued entry too.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "receiveIntent",
                    intent
            );
        }

        @Override
        public void handleEvent(Intent eventIntent) {
            // Queued by reference like receiveIntent, under its own identifier.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "handleEvent",
                    eventIntent
            );
        }

        /**
         * Records [commandIdentifier, restartReason].
         */
        @Override
        public void sipManagerRestart(String commandIdentifier, SipManagerRestartCommandQueue.RestartReason restartReason) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sipManagerRestart",
                    commandIdentifier,
                    restartReason
            );
        }

        @Override
        public boolean sipManagerStart(String commandIdentifier, SipManagerRestartCommandQueue.RestartReason restartReason) {
            // Records [commandIdentifier, restartReason] and returns false, so callers see the
            // start as not done.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sipManagerStart",
                    commandIdentifier,
                    restartReason
            );

            return false;
        }

        @Override
        public boolean sipManagerStop(String commandIdentifier, SipManagerRestartCommandQueue.RestartReason reason) {
            // Records [commandIdentifier, reason] and returns false.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sipManagerStop",
                    commandIdentifier,
                    reason
            );

            return false;
        }

        /**
         * Records only the restart reason; the two override maps and the Bundle are dropped. A
         * receiver replaying this entry gets a one-element array and has to use its own defaults
         * for the rest.
         */
        @Override
        public boolean initSoundSystemAndAddAccount(SipManagerRestartCommandQueue.RestartReason restartReason, ObjectMap<SettingPaths.GlobalSettingPath> globalSettingOverrides, ObjectMap<SettingPaths.ProfileSettingPath> profileSettingOverrides, Bundle additionalParams) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "initSoundSystemAndAddAccount",
                    restartReason
            );

            return false;
        }

        @Override
        public void sipManagerUpdateIpAddress() {
            // No values; several queued updates stay separate entries.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sipManagerUpdateIpAddress"
            );
        }

        @Override
        public void sipManagerLostIpAddress() {
            // No values, queued like the update above.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sipManagerLostIpAddress"
            );
        }

        @Override
        public void sipManagerAccountAdd() {
            // No values.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sipManagerAccountAdd"
            );
        }

        @Override
        public void sipManagerAccountModify(AccountSettings accountSettings) {
            // The AccountSettings object is queued by reference.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sipManagerAccountModify",
                    accountSettings
            );
        }

        @Override
        public void sipManagerAccountRemove() {
            // No values.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sipManagerAccountRemove"
            );
        }

        @Override
        public void sipManagerAccountReregisterAllAccountsIfTimeout(int reregistrationTimeout, boolean forceReregistrationWithoutTimeoutCheck) {
            // Records [reregistrationTimeout, forceReregistrationWithoutTimeoutCheck] as Integer
            // and Boolean.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sipManagerAccountReregisterAllAccountsIfTimeout",
                    reregistrationTimeout,
                    forceReregistrationWithoutTimeoutCheck
            );
        }

        @Override
        public void sipManagerAccountSwitchToWorkingServerSet(int lastWorkingIndex) {
            // Records the index as Integer.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sipManagerAccountSwitchToWorkingServerSet",
                    lastWorkingIndex
            );
        }

        @Override
        public void destroy(boolean isTerminate) {
            // Queued rather than dropped, so a destroy requested before the service registers
            // reaches it in the hand-over list.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "destroy",
                    isTerminate
            );
        }

        @Override
        public void addCustomEventHandler(ActivityBroadcastReceiver.CustomServiceEventHandler customIntentHandler) {
            // Queued with a strong reference to the handler.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addCustomEventHandler",
                    customIntentHandler
            );
        }

        @Override
        public void removeCustomEventHandler(ActivityBroadcastReceiver.CustomServiceEventHandler customIntentHandler) {
            // Queued as its own entry after any earlier add.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeCustomEventHandler",
                    customIntentHandler
            );
        }

        /**
         * NOT_CONNECTED, regardless of the device's actual network.
         */
        @Override
        public ServiceConnectivityManager.ConnectivityStatus getCurrentConnectivityStatus() {
            return ServiceConnectivityManager.ConnectivityStatus.NOT_CONNECTED;
        }

        /**
         * An activity PendingIntent around an empty Intent with request code 0 and
         * FLAG_CANCEL_CURRENT. Android treats PendingIntents of the same kind, request code and
         * equal Intent as one, so each call here or in the other activity getters cancels the
         * previous one; a notification still holding an older one keeps a cancelled intent.
         */
        @Override
        public PendingIntent getMissedCallNotificationContent() {
            return PendingIntent.getActivity(ApplicationBase.getContext(), 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        }

        /**
         * Shares the activity slot described above; the call data is ignored.
         */
        @Override
        public PendingIntent getIncomingCallNotificationContent(CallDataProvider currentIncomingCall) {
            return PendingIntent.getActivity(ApplicationBase.getContext(), 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        }

        /**
         * Same empty activity intent; the call data is ignored.
         */
        @Override
        public PendingIntent getIncomingCallNotificationFullScreenContent(CallDataProvider currentIncomingCall) {
            return PendingIntent.getActivity(ApplicationBase.getContext(), 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        }

        /**
         * getBroadcast creates a different kind of PendingIntent from getActivity, so the accept
         * and hangup getters share one broadcast slot with each other but not with the activity
         * getters.
         */
        @Override
        public PendingIntent getIncomingCallNotificationActionAcceptContent(CallDataProvider currentIncomingCall) {
            return PendingIntent.getBroadcast(ApplicationBase.getContext(), 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        }

        /**
         * Same empty broadcast intent as accept; each call cancels the one returned before.
         */
        @Override
        public PendingIntent getIncomingCallNotificationActionHangupContent(CallDataProvider currentIncomingCall) {
            return PendingIntent.getBroadcast(ApplicationBase.getContext(), 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        }

        @Override
        public SipStatus getCurrentSipStatus() {
            // Null: no SIP status exists yet.
            return null;
        }

        @Override
        public SipStatus getLastSipStatus() {
            // Null as well; no earlier status is kept.
            return null;
        }

        @Override
        public SipService getService() {
            // Null: there is no SipService instance.
            return null;
        }

        @Override
        public PendingIntent getServiceStateNotificationContent() {
            // Same empty activity intent as the other activity getters, sharing their slot.
            return PendingIntent.getActivity(ApplicationBase.getContext(), 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        }

        @Override
        public SipServiceState getSipServiceState() {
            // Null rather than a default state object, so callers must check for null.
            return null;
        }

        @Override
        public boolean addConnectivityChangeListener(ServiceConnectivityManager.ConnectivityChangeListener listener) {
            // The listener is neither stored nor queued; false is the only sign the caller gets.
            return false;
        }

        @Override
        public boolean removeConnectivityChangeListener(ServiceConnectivityManager.ConnectivityChangeListener listener) {
            // False, since nothing was ever added.
            return false;
        }

        @Override
        public boolean validateNetwork(SipManagerRestartCommandQueue.RestartReason restartReason) {
            // The only method of this placeholder returning true: network validation reports
            // success while no service is registered.
            return true;
        }

        @Override
        public void triggerPushRegister() {

        }

        @Override
        public PushStatus getPushStatus() {
            // OFF, the same answer as the connector placeholder.
            return PushStatus.OFF;
        }
    }


    // ########################################## AccountManager Methods ###############################################

    public static void setAccountManager(AccountManager accountManager) {
        // Registers the account manager; the placeholder's isValid records nothing.
        startToUseRealGlobalClass(
                GlobalClassType.ACCOUNT_MANAGER,
                accountManager
        );
    }

    /**
     * Removes whichever account manager is registered.
     */
    public static void unsetAccountManager() {
        stopToUseRealGlobalClass(
                GlobalClassType.ACCOUNT_MANAGER
        );
    }

    /**
     * Returns AccountManagerMock until a manager is registered.
     */
    public static AccountManagerInterface getAccountManager() {
        return (AccountManagerInterface) getGlobalClass(
                GlobalClassType.ACCOUNT_MANAGER
        );
    }


    /**
     * Ready-state tracking with two listener kinds, one for becoming ready and one for every state
     * change.
     */
    public interface AccountManagerInterface extends GlobalClassInterface {
        SipServiceState.ReadyState getReadyState();
        boolean isReady();

        void updateReadyState(SipServiceState.ReadyState newState);

        void addGotReadyListener(AccountManager.GotReadyListener listener);
        void removeGotReadyListener(AccountManager.GotReadyListener listener);
        void addReadyStateChangedListener(AccountManager.ReadyStateChangedListener listener);
        void removeReadyStateChangedListener(AccountManager.ReadyStateChangedListener listener);
    }


    /**
     * Placeholder reporting NOT_READY; listener changes and ready-state updates are queued in call
     * order.
     */
    public static class AccountManagerMock implements AccountManagerInterface, GlobalClassMockInterface {

        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Mock Only Methods <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

        @Override
        public void onGlobalAccessActivation() {

        }

        /**
         * No-op; there is nothing to release.
         */
        @Override
        public void onGlobalAccessDeactivation() {

        }

        /**
         * False without logging or recording.
         */
        @Override
        public boolean isValid() {
            return false;
        }

        /**
         * Ignores the list.
         */
        @Override
        public void handleMockFunctionData(List<Pair<String, Object[]>> mockFunctionData) {

        }


        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Real Methods <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

        @Override
        public void addGotReadyListener(AccountManager.GotReadyListener listener) {
            // Queued with a strong reference; the placeholder itself never fires the listener,
            // because it never becomes ready.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addGotReadyListener",
                    listener
            );
        }

        @Override
        public void removeGotReadyListener(AccountManager.GotReadyListener listener) {
            // Queued as its own entry after any earlier add.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeGotReadyListener",
                    listener
            );
        }

        @Override
        public void addReadyStateChangedListener(AccountManager.ReadyStateChangedListener listener) {
            // Queued with a strong reference; no state change is reported by the placeholder.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addReadyStateChangedListener",
                    listener
            );
        }

        @Override
        public void removeReadyStateChangedListener(AccountManager.ReadyStateChangedListener listener) {
            // Queued as its own entry.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeReadyStateChangedListener",
                    listener
            );
        }

        @Override
        public SipServiceState.ReadyState getReadyState() {
            // Stays NOT_READY even after an update is queued, because the placeholder stores no
            // state.
            return SipServiceState.ReadyState.NOT_READY;
        }

        @Override
        public void updateReadyState(SipServiceState.ReadyState newState) {
            // Queues the new state; the receiver can replay the updates in order to reach the last
            // one.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "updateReadyState",
                    newState
            );
        }

        @Override
        public boolean isReady() {
            // False, consistent with NOT_READY above.
            return false;
        }
    }


    // ########################################## CallManager Methods ###############################################

    public static void setCallManager(CallManager callManager) {
        // Registers the call manager; the placeholder's isValid records nothing.
        startToUseRealGlobalClass(
                GlobalClassType.CALL_MANAGER,
                callManager
        );
    }

    /**
     * Removes whichever call manager is registered.
     */
    public static void unsetCallManager() {
        stopToUseRealGlobalClass(
                GlobalClassType.CALL_MANAGER
        );
    }


    /**
     * Returns CallManagerMock until a manager is registered.
     */
    public static CallManagerInterface getCallManager() {
        return (CallManagerInterface) getGlobalClass(
                GlobalClassType.CALL_MANAGER
        );
    }


    /**
     * Dialling, call control and listener management, plus the on... callbacks through which SIP
     * results and events reach the call manager.
     */
    public interface CallManagerInterface extends GlobalClassInterface {
        CallStatus.OverallCallState getOverallCallState();
        String getLastNumberDialed();

        void updateLastNumberDialed(String lastNumberDialed);
        void makeCallWithDeviceDialer(String addressToCall);

        boolean call(String addressToCall);
        boolean call(String addressToCall, String calledAddressPrefix, String calledName, boolean sanitizeAddress, boolean combineWithLongDistancePrefix, CurrentDialingRules.CurrentDialingRule.DialBehavior dialBehaviorOverrideOrNull, boolean skipOutgoingCallingRules, HashMap<String, String> customHeaders, String customData);
        boolean redial();
        void showDialogForChooseApplicationToDial(final String calledAddress, final String calledAddressPrefix, final String calledName, final boolean skipOutgoingCallingRules, final String customData);
        boolean canMakeCall();
        CallManager.DialInputOverrideHandler getDialInputOverrideHandler();

        boolean isCallActive();
        boolean getProximitySensorIsTriggered();

        void acceptCall();
        void acceptCall(int callId);
        void acceptAndHoldCall();
        void acceptAndHoldCall(int callId);
        void hangUpCall(int callId);
        void hangUpCall();
        void holdOrUnholdCall();
        void holdCall(int callId);
        void unholdCall(int callId);
        boolean canUnholdCall(int callId);
        void rejectCall();
        void rejectCallWithBusy(int callId);
        void rejectCallWithDecline(int callId);
        void answerCallWithResponseCodeCustom(int callId, int callStatusCode);
        void ignoreCall(int callId);
        void connectCallToAnsweringMachine(int callId);
        void connectCallToAnnounce(int callId);
        void connectCallToOperator(int callId);
        void sendDTMF(String dtmfDigit);
        void transferCall(int sourceCallId, int targetCallId);

        void addCallStateListener(CallManager.CallStateListener callStateListener);
        void addCallStateListener(int callId, CallManager.CallStateListener callStateListener);
        void removeCallStateListener(CallManager.CallStateListener callStateListener);

        void addCallEnvironmentListener(CallManager.CallEnvironmentListener listener);
        void removeCallEnvironmentListener(CallManager.CallEnvironmentListener listener);

        int getFirstCallMatchingQuery(CallManager.CallStateQuery[] potentialCallStates);
        int getNextCallMatchingQuery(CallManager.CallStateQuery[] potentialCallStates);
        int getNextCallMatchingQuery(CallManager.CallStateQuery[] potentialCallStates, int previousCallId);

        void handleLibraryReset();

        void blindTransfer(int sourceCallId, String calledAddress, String referenceIdentifier);

        void onCallAcceptWithResponseCodeOkResult(int callId);
        void onCallAnswerWithResponseCodeCustomResult(int callId);
        void onCallIgnoreResult(int callId);
        void onCallConnectToAnnounceResult(int callId);
        void onCallConnectToOperatorResult(int callId);
        void onCallRejectWithResponseCodeBusyResult(int callId);
        void onCallRejectWithResponseCodeDeclineResult(int callId);
        void onCallDialResult(boolean success, int callId);
        void onCallSendDTMFResult(int callId);
        void onCallHoldResult(int callId, int statusCode);
        void onCallUnholdResult(int callId, int statusCode);
        void onCallHangupResult(int callId);
        void onCallIncoming(int callId);
        void onCallIncoming(int callId, boolean isSipManagerEvent);
        void onCallOutgoingPlaced(int callId);
        void onCallOutgoingPlaced(int callId, boolean isSipManagerEvent);
        void onCallEstablished(int callId);
        void onCallHold(int callId, boolean remotely);
        void onCallReplaced(int oldCallId, int replacementCallId);
        void onCallDisconnected(int callId);
        void onCallOperationTypeChanged(int callId);
        void onCallRemoteInfoUpdate(int callId);
        void onCallWasConnectedToAnsweringMachine(int callId);
        void onCallWasConnectedToAnnounce(int callId);
        void onConferenceStreaming(int conferenceId, boolean isStreaming);
        void onConferenceRecording(int conferenceId, boolean isRecording);
    }

    /**
     * Placeholder for calls. Queries answer idle or empty, call and redial attempts report false
     * without being queued, actions and event callbacks are queued, and most listener methods
     * queue the listener wrapped in a SoftReference.
     */
    public static class CallManagerMock implements CallManagerInterface, GlobalClassMockInterface {

        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Mock Only Methods <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

        @Override
        public void onGlobalAccessActivation() {

        }

        /**
         * No-op; there is nothing to release.
         */
        @Override
        public void onGlobalAccessDeactivation() {

        }

        /**
         * False without logging or recording.
         */
        @Override
        public boolean isValid() {
            return false;
        }

        /**
         * Ignores the list.
         */
        @Override
        public void handleMockFunctionData(List<Pair<String, Object[]>> mockFunctionData) {

        }



        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Real Methods <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

        @Override
        public CallStatus.OverallCallState getOverallCallState() {
            // IDLE, whatever has been queued.
            return CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE;
        }

        @Override
        public String getLastNumberDialed() {
            // An empty string rather than null, and it does not change after
            // updateLastNumberDialed, since nothing is stored.
            return "";
        }

        @Override
        public void updateLastNumberDialed(String lastNumberDialed) {
            // Queues the number; it is not returned by getLastNumberDialed meanwhile.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "updateLastNumberDialed",
                    lastNumberDialed
            );
        }

        @Override
        public void makeCallWithDeviceDialer(String addressToCall) {
            // Queued, in contrast with call and redial, which are dropped.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "makeCallWithDeviceDialer",
                    addressToCall
            );
        }

        @Override
        public boolean call(String addressToCall) {
            // Returns false and records nothing, so a dial made before registration is reported as
            // failed and is not replayed later.
            return false;
        }

        @Override
        public boolean call(String addressToCall, String calledAddressPrefix, String calledName, boolean sanitizeAddress, boolean combineWithLongDistancePrefix, CurrentDialingRules.CurrentDialingRule.DialBehavior dialBehaviorOverrideOrNull, boolean skipOutgoingCallingRules, HashMap<String, String> customHeaders, String customData) {
            // Same as the short overload: false, nothing recorded, all nine arguments discarded.
            return false;
        }

        @Override
        public boolean redial() {
            // False and not recorded; there is no last number to redial.
            return false;
        }

        @Override
        public void showDialogForChooseApplicationToDial(String calledAddress, String calledAddressPrefix, String calledName, boolean skipOutgoingCallingRules, String customData) {

        }

        @Override
        public boolean isCallActive() {
            // False, consistent with the IDLE overall state.
            return false;
        }

        @Override
        public boolean getProximitySensorIsTriggered() {
            // False; no sensor state is tracked.
            return false;
        }

        @Override
        public boolean canMakeCall() {
            // False, matching call returning false.
            return false;
        }

        @Override
        public CallManager.DialInputOverrideHandler getDialInputOverrideHandler() {
            // A fresh handler on every call, so changes made to one returned object are not seen
            // by the next caller.
            return new CallManager.DialInputOverrideHandler();
        }

        @Override
        public void acceptCall() {
            // No values; acceptCall(int) shares the identifier and records one, so the length
            // tells them apart.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "acceptCall"
            );
        }

        @Override
        public void acceptCall(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "acceptCall",
                    callId
            );
        }

        @Override
        public void acceptAndHoldCall() {
            // No values, or [callId] for the overload below.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "acceptAndHoldCall"
            );
        }

        @Override
        public void acceptAndHoldCall(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "acceptAndHoldCall",
                    callId
            );
        }

        @Override
        public void hangUpCall(int callId) {
            // Records [callId]; the no-argument overload shares the identifier with an empty
            // array.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "hangUpCall",
                    callId
            );
        }

        @Override
        public void hangUpCall() {
            // No values.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "hangUpCall"
            );
        }

        @Override
        public void holdOrUnholdCall() {
            // No values; the receiver decides whether it means hold or unhold at replay time.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "holdOrUnholdCall"
            );
        }

        @Override
        public void holdCall(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "holdCall",
                    callId
            );
        }

        @Override
        public void unholdCall(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "unholdCall",
                    callId
            );
        }

        @Override
        public boolean canUnholdCall(int callId) {
            // False for any call id; no call exists to unhold.
            return false;
        }

        @Override
        public void rejectCall() {
            // No values.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "rejectCall"
            );
        }

        @Override
        public void rejectCallWithBusy(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "rejectCallWithBusy",
                    callId
            );
        }

        @Override
        public void rejectCallWithDecline(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "rejectCallWithDecline",
                    callId
            );
        }

        @Override
        public void answerCallWithResponseCodeCustom(int callId, int callStatusCode) {
            // Records [callId, callStatusCode], both Integer, so only position tells them apart.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "answerCallWithResponseCodeCustom",
                    callId,
                    callStatusCode
            );
        }

        @Override
        public void ignoreCall(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "ignoreCall",
                    callId
            );
        }

        @Override
        public void connectCallToAnsweringMachine(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "connectCallToAnsweringMachine",
                    callId
            );
        }

        @Override
        public void connectCallToAnnounce(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "connectCallToAnnounce",
                    callId
            );
        }

        @Override
        public void connectCallToOperator(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "connectCallToOperator",
                    callId
            );
        }

        @Override
        public void sendDTMF(String dtmfDigit) {
            // Stores whatever string is passed, as one value.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "sendDTMF",
                    dtmfDigit
            );
        }

        @Override
        public void transferCall(int sourceCallId, int targetCallId) {
            // Records [sourceCallId, targetCallId], source first.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "transferCall",
                    sourceCallId,
                    targetCallId
            );
        }

        @Override
        public void addCallStateListener(CallManager.CallStateListener callStateListener) {
            // Wrapped in a SoftReference, so the queue does not keep the listener strongly
            // reachable. Under memory pressure the collector may clear it, the receiver then finds
            // get() returning null and has no listener to add for that entry.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addCallStateListener",
                    new SoftReference<>(callStateListener)
            );
        }

        @Override
        public void addCallStateListener(int callId, CallManager.CallStateListener callStateListener) {
            // Records [callId, SoftReference]; the leading Integer and the length of 2 separate it
            // from the one-value overload.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addCallStateListener",
                    callId,
                    new SoftReference<>(callStateListener)
            );
        }

        @Override
        public void removeCallStateListener(CallManager.CallStateListener callStateListener) {
            // Creates a new SoftReference, distinct from the one the matching add queued, and
            // Reference does not override equals. A receiver pairing add and remove therefore has
            // to compare the referents returned by get().
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeCallStateListener",
                    new SoftReference<>(callStateListener)
            );
        }

        @Override
        public void addCallEnvironmentListener(CallManager.CallEnvironmentListener listener) {
            // Wrapped in a SoftReference like the call state listeners.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addCallEnvironmentListener",
                    new SoftReference<>(listener)
            );
        }

        @Override
        public void removeCallEnvironmentListener(CallManager.CallEnvironmentListener listener) {
            // A new SoftReference again; compare referents, not wrappers, to match it with its
            // add.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeCallEnvironmentListener",
                    new SoftReference<>(listener)
            );
        }

        @Override
        public int getFirstCallMatchingQuery(CallManager.CallStateQuery[] potentialCallStates) {
            // Returns -1 for any query, even a null array, without inspecting it.
            return -1;
        }

        @Override
        public int getNextCallMatchingQuery(CallManager.CallStateQuery[] potentialCallStates) {
            // Also -1 for any query.
            return -1;
        }

        @Override
        public int getNextCallMatchingQuery(CallManager.CallStateQuery[] potentialCallStates, int previousCallId) {
            // -1 regardless of the query and of previousCallId.
            return -1;
        }

        @Override
        public void handleLibraryReset() {
            // Queued with no values, so a reset that happens before registration reaches the
            // manager in the hand-over.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "handleLibraryReset"
            );
        }

        @Override
        public void blindTransfer(int sourceCallId, String calledAddress, String referenceIdentifier) {
            // Records [sourceCallId, calledAddress, referenceIdentifier].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "blindTransfer",
                    sourceCallId,
                    calledAddress,
                    referenceIdentifier
            );
        }

        @Override
        public void onCallAcceptWithResponseCodeOkResult(int callId) {
            // From here on, event callbacks are queued like commands, so results arriving before
            // registration are delivered in arrival order through the hand-over list.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallAcceptWithResponseCodeOkResult",
                    callId
            );
        }

        @Override
        public void onCallAnswerWithResponseCodeCustomResult(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallAnswerWithResponseCodeCustomResult",
                    callId
            );
        }

        @Override
        public void onCallIgnoreResult(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallIgnoreResult",
                    callId
            );
        }

        @Override
        public void onCallConnectToAnnounceResult(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallConnectToAnnounceResult",
                    callId
            );
        }

        @Override
        public void onCallConnectToOperatorResult(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallConnectToOperatorResult",
                    callId
            );
        }

        @Override
        public void onCallRejectWithResponseCodeBusyResult(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallRejectWithResponseCodeBusyResult",
                    callId
            );
        }

        @Override
        public void onCallRejectWithResponseCodeDeclineResult(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallRejectWithResponseCodeDeclineResult",
                    callId
            );
        }

        @Override
        public void onCallDialResult(boolean success, int callId) {
            // Records [success, callId], the Boolean first, unlike most entries here where the
            // call id leads.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallDialResult",
                    success,
                    callId
            );
        }

        @Override
        public void onCallSendDTMFResult(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallSendDTMFResult",
                    callId
            );
        }

        /**
         * Queued as [Integer callId, Integer statusCode].
         */
        @Override
        public void onCallHoldResult(int callId, int statusCode) {
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallHoldResult",
                    callId,
                    statusCode
            );
        }

        @Override
        public void onCallUnholdResult(int callId, int statusCode) {
            // Same [callId, statusCode] layout as the hold result above.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallUnholdResult",
                    callId,
                    statusCode
            );
        }

        @Override
        public void onCallHangupResult(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallHangupResult",
                    callId
            );
        }

        @Override
        public void onCallIncoming(int callId) {
            // Records [callId]; the overload below shares the identifier and records two values.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallIncoming",
                    callId
            );
        }

        @Override
        public void onCallIncoming(int callId, boolean isSipManagerEvent) {
            // Records [callId, isSipManagerEvent].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallIncoming",
                    callId,
                    isSipManagerEvent
            );
        }

        @Override
        public void onCallOutgoingPlaced(int callId) {
            // Records [callId], or two values for the overload below.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallOutgoingPlaced",
                    callId
            );
        }

        @Override
        public void onCallOutgoingPlaced(int callId, boolean isSipManagerEvent) {
            // Records [callId, isSipManagerEvent].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallOutgoingPlaced",
                    callId,
                    isSipManagerEvent
            );
        }

        @Override
        public void onCallEstablished(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallEstablished",
                    callId
            );
        }

        @Override
        public void onCallHold(int callId, boolean remotely) {
            // Records [callId, remotely].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallHold",
                    callId,
                    remotely
            );
        }

        @Override
        public void onCallReplaced(int oldCallId, int replacementCallId) {
            // Records [oldCallId, replacementCallId], both Integer, old first.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallReplaced",
                    oldCallId,
                    replacementCallId
            );
        }

        @Override
        public void onCallDisconnected(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallDisconnected",
                    callId
            );
        }

        @Override
        public void onCallOperationTypeChanged(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallOperationTypeChanged",
                    callId
            );
        }

        @Override
        public void onCallRemoteInfoUpdate(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallRemoteInfoUpdate",
                    callId
            );
        }

        @Override
        public void onCallWasConnectedToAnsweringMachine(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallWasConnectedToAnsweringMachine",
                    callId
            );
        }

        @Override
        public void onCallWasConnectedToAnnounce(int callId) {
            // Records [callId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onCallWasConnectedToAnnounce",
                    callId
            );
        }

        @Override
        public void onConferenceStreaming(int conferenceId, boolean isStreaming) {
            // Records [conferenceId, isStreaming].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onConferenceStreaming",
                    conferenceId,
                    isStreaming
            );
        }

        @Override
        public void onConferenceRecording(int conferenceId, boolean isRecording) {
            // Records [conferenceId, isRecording].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onConferenceRecording",
                    conferenceId,
                    isRecording
            );
        }
    }


    // ########################################## ConversationManager Methods ###############################################

    public static void setConversationManager(ConversationManager conversationManager) {
        // Registers the conversation manager; the placeholder's isValid records nothing.
        startToUseRealGlobalClass(
                GlobalClassType.CONVERSATION_MANAGER,
                conversationManager
        );
    }

    /**
     * Removes whichever conversation manager is registered.
     */
    public static void unsetConversationManager() {
        stopToUseRealGlobalClass(
                GlobalClassType.CONVERSATION_MANAGER
        );
    }

    /**
     * Returns ConversationManagerMock until a manager is registered.
     */
    public static ConversationManagerInterface getConversationManager() {
        return (ConversationManagerInterface) getGlobalClass(
                GlobalClassType.CONVERSATION_MANAGER
        );
    }


    /**
     * Conversation bookkeeping over calls: count limits, per-conversation actions, lookups by id,
     * call id or index, filtered and unfiltered views, and ZRTP event forwarding.
     */
    public interface ConversationManagerInterface extends GlobalClassInterface {
        int getGlobalActiveConversationCountLimit();
        public void setGlobalMaximumActiveConversationCountLimit(int globalMaximumActiveConversationCountLimit);
        /**
         * The second parameter is an out-parameter through which the manager reports whether the
         * user limit changed as well.
         */
        void setGlobalMaximumActiveConversationCountLimit(int globalMaximumActiveConversationCountLimit, ReturnParameters.BooleanReturnParameter userConversationCountChanged);

        int getUserActiveConversationCountLimit();
        void setUserActiveConversationCountLimit(int userMaximumActiveConversationCountLimit);

        void onConferenceUpdate(int conferenceId);

        boolean canUnholdConversation(int targetId);
        void setIsHoldAllExceptInProgress(boolean holdAllExceptInProgress);

        void holdConversation(int id);
        void recordingStart(int id);
        void recordingPause(int id);
        void muteConversation(int id, boolean muted);

        void blindTransferConversation(int targetId, String calledAddress, String referenceIdentifier);

        void dispose();

        void addNewConversation(int callToAddId, boolean makeActive);
        void setActivateConversation(int id, boolean holdOtherConversations);

        void removeParticipant(int callId);

        void transferConversation(int conversationFrom, int conversationTo);

        void pickupConversation(int id, boolean makeActive);

        void answerConversationWithResponseCodeCustom(int id, int sipStatusCode);

        void hangUpConversation(int id);

        void rejectConversationWithBusy(int id);
        void rejectConversationWithDecline(int id);

        void ignoreConversation(int id);
        void unholdConversation(int id);

        void onConversationWasConnectedToAnnounce(int id);
        void onConversationWasConnectedToAnsweringMachine(int id);

        void connectConversationToAnnounce(int id);
        void connectConversationToAnsweringMachine(int id);
        void connectConversationToOperator(int id);


        void addConversationStateListener(ConversationManager.ConversationStateListener conversationStateListener);
        void addConversationStateListener(int conversationId, ConversationManager.ConversationStateListener conversationStateListener);
        void removeConversationStateListener(ConversationManager.ConversationStateListener conversationStateListener);

        void addActiveConversationChangedListener(ConversationManager.ActivateConversationChangeListener listener);
        void removeActiveConversationChangedListener(ConversationManager.ActivateConversationChangeListener listener);

        ConversationData getConversationDataById(int id);
        ConversationData getActiveConversation();
        ConversationData getConversationDataByCallId(int callId);
        ConversationData getConversationDataByIndex(int index);
        int getConversationCount();

        public void handleZrtpProtocolEvent(CallDataProvider callData, ZrtpInfoProvider.ZrtpProtocolEvent event);
        public void handleZrtpSecurityEvent(CallDataProvider callData, ZrtpInfoProvider.ZrtpSecurityEvent event);
        public void registerZrtpEventListener(ConversationManager.ZrtpEventListener listener);
        public void unregisterZrtpEventListener(ConversationManager.ZrtpEventListener listener);

        void handleLibraryReset();

        ArrayList<ConversationData> getUnfilteredConversations();
        ArrayList<ConversationData> getTalkingConversations();
        ArrayList<ConversationData> getUnfilteredTalkingConversations();

        ConversationData getUnfilteredConversationDataByIndex(int index);
        int getUnfilteredConversationCount();
        void addGeneralConversationFilterChangedCallback(ConversationManager.ConversationFilterChangedCallback callback);
        void addSpecificConversationFilterChangedCallback(int conversationId, ConversationManager.ConversationFilterChangedCallback callback);
        void removeConversationFilterChangedCallback(ConversationManager.ConversationFilterChangedCallback callback);
    }


    /**
     * Placeholder for conversations: lookups return null, 0 or new empty lists, actions are
     * queued, state listeners are queued inside a SoftReference, and ZRTP listener and event calls
     * are dropped.
     */
    public static class ConversationManagerMock implements ConversationManagerInterface, GlobalClassMockInterface {

        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Mock Only Methods <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

        @Override
        public void onGlobalAccessActivation() {

        }

        /**
         * No-op; there is nothing to release.
         */
        @Override
        public void onGlobalAccessDeactivation() {

        }

        /**
         * False without logging or recording.
         */
        @Override
        public boolean isValid() {
            return false;
        }

        /**
         * Ignores the list.
         */
        @Override
        public void handleMockFunctionData(List<Pair<String, Object[]>> mockFunctionData) {

        }


        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Real Methods <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

        @Override
        public void registerZrtpEventListener(ConversationManager.ZrtpEventListener listener) {

        }

        /**
         * Both ZRTP listener methods do nothing and record nothing, unlike the other listener
         * methods of this placeholder, so a ZRTP listener registered now does not reach the later
         * manager.
         */
        @Override
        public void unregisterZrtpEventListener(ConversationManager.ZrtpEventListener listener) {

        }

        /**
         * 0, with no stored limit.
         */
        @Override
        public int getGlobalActiveConversationCountLimit() {
            return 0;
        }

        @Override
        public void setGlobalMaximumActiveConversationCountLimit(int globalMaximumActiveConversationCountLimit) {

            // Delegates with a null out-parameter, so both overloads produce the same one-value
            // entry.
            setGlobalMaximumActiveConversationCountLimit(globalMaximumActiveConversationCountLimit, null);
        }

        @Override
        public void setGlobalMaximumActiveConversationCountLimit(int globalMaximumActiveConversationCountLimit, ReturnParameters.BooleanReturnParameter userConversationCountChanged) {
            // Records only the limit; the out-parameter is neither recorded nor set, so a caller
            // reading it afterwards sees whatever it held before.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "setGlobalMaximumActiveConversationCountLimit",
                    globalMaximumActiveConversationCountLimit
            );
        }

        @Override
        public int getUserActiveConversationCountLimit() {
            // 0, unaffected by the queued setter below.
            return 0;
        }

        @Override
        public void setUserActiveConversationCountLimit(int userActiveConversationCountLimit) {
            // Records the limit as Integer.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "setUserActiveConversationCountLimit",
                    userActiveConversationCountLimit
            );
        }

        @Override
        public void onConferenceUpdate(int conferenceId) {
            // Records [conferenceId].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onConferenceUpdate",
                    conferenceId
            );
        }

        @Override
        public boolean  canUnholdConversation(int id) {
            // False for any id.
            return false;
        }

        @Override
        public void setIsHoldAllExceptInProgress(boolean isHoldAllExceptInProgress) {
            // Records the flag as Boolean; later calls add further entries.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "setIsHoldAllExceptInProgress",
                    isHoldAllExceptInProgress
            );
        }

        @Override
        public void holdConversation(int id) {
            // Records [id].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "holdConversation",
                    id
            );
        }

        @Override
        public void recordingStart(int id) {
            // Records [id].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "recordingStart",
                    id
            );
        }

        @Override
        public void recordingPause(int id) {
            // Records [id].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "recordingPause",
                    id
            );
        }

        @Override
        public void muteConversation(int id, boolean muted) {
            // Records [id, muted].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "muteConversation",
                    id,
                    muted
            );
        }

        @Override
        public void blindTransferConversation(int id, String calledAddress, String referenceIdentifier) {
            // Records [id, calledAddress, referenceIdentifier].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "blindTransferConversation",
                    id,
                    calledAddress,
                    referenceIdentifier
            );
        }

        @Override
        public void dispose() {
            // Queued without values, so a dispose before registration is handed to the next
            // manager.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "dispose"
            );
        }

        @Override
        public void addNewConversation(int callToAddId, boolean makeActive) {
            // Records [callToAddId, makeActive].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addNewConversation",
                    callToAddId,
                    makeActive
            );
        }

        @Override
        public void setActivateConversation(int id, boolean holdOtherConversations) {
            // Records [id, holdOtherConversations].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "setActivateConversation",
                    id,
                    holdOtherConversations
            );
        }

        @Override
        public void removeParticipant(int callId) {
            // Records [callId]; the argument is a call id, not a conversation id.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeParticipant",
                    callId
            );
        }

        @Override
        public void transferConversation(int conversationFrom, int conversationTo) {
            // Records [conversationFrom, conversationTo], both Integer, source first.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "transferConversation",
                    conversationFrom,
                    conversationTo
            );
        }

        @Override
        public void pickupConversation(int id, boolean makeActive) {
            // Records [id, makeActive].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "pickupConversation",
                    id,
                    makeActive
            );
        }

        @Override
        public void answerConversationWithResponseCodeCustom(int id, int sipStatusCode) {
            // Records [id, sipStatusCode], both Integer.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "answerConversationWithResponseCodeCustom",
                    id,
                    sipStatusCode
            );
        }

        @Override
        public void hangUpConversation(int id) {
            // Records [id].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "hangUpConversation",
                    id
            );
        }

        @Override
        public void rejectConversationWithBusy(int id) {
            // Records [id].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "rejectConversationWithBusy",
                    id
            );
        }

        @Override
        public void rejectConversationWithDecline(int id) {
            // Records [id].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "rejectConversationWithDecline",
                    id
            );
        }

        @Override
        public void ignoreConversation(int id) {
            // Records [id].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "ignoreConversation",
                    id
            );
        }

        @Override
        public void unholdConversation(int id) {
            // Records [id].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "unholdConversation",
                    id
            );
        }

        @Override
        public void onConversationWasConnectedToAnnounce(int id) {
            // Records [id].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onConversationWasConnectedToAnnounce",
                    id
            );
        }

        @Override
        public void onConversationWasConnectedToAnsweringMachine(int id) {
            // Records [id].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onConversationWasConnectedToAnsweringMachine",
                    id
            );
        }

        @Override
        public void connectConversationToAnnounce(int id) {
            // Records [id].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "connectConversationToAnnounce",
                    id
            );
        }

        @Override
        public void connectConversationToAnsweringMachine(int id) {
            // Records [id].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "connectConversationToAnsweringMachine",
                    id
            );
        }

        @Override
        public void connectConversationToOperator(int id) {
            // Records [id].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "connectConversationToOperator",
                    id
            );
        }

        @Override
        public void addConversationStateListener(ConversationManager.ConversationStateListener conversationStateListener) {
            // Wrapped in a SoftReference, so the listener may be cleared by the collector before
            // the hand-over, and the receiver then finds null in get().
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addConversationStateListener",
                    new SoftReference<>(conversationStateListener)
            );
        }

        @Override
        public void addConversationStateListener(int conversationId, ConversationManager.ConversationStateListener conversationStateListener) {
            // Records [conversationId, SoftReference]; the length of 2 separates it from the
            // overload above.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addConversationStateListener",
                    conversationId,
                    new SoftReference<>(conversationStateListener)
            );
        }

        @Override
        public void removeConversationStateListener(ConversationManager.ConversationStateListener conversationStateListener) {
            // A new SoftReference distinct from the one the add queued; matching must compare
            // referents.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeConversationStateListener",
                    new SoftReference<>(conversationStateListener)
            );
        }

        @Override
        public void addActiveConversationChangedListener(ConversationManager.ActivateConversationChangeListener listener) {
            // Also wrapped in a SoftReference.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addActiveConversationChangedListener",
                    new SoftReference<>(listener)
            );
        }

        @Override
        public void removeActiveConversationChangedListener(ConversationManager.ActivateConversationChangeListener listener) {
            // A fresh SoftReference, as for the other removals.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeActiveConversationChangedListener",
                    new SoftReference<>(listener)
            );
        }

        @Override
        public ConversationData getConversationDataById(int id) {
            // Null for any id.
            return null;
        }

        @Override
        public ConversationData getConversationDataByCallId(int callId) {
            // Null for any call id.
            return null;
        }

        @Override
        public ConversationData getConversationDataByIndex(int index) {
            // Null for any index, so it does not throw for an index that is out of range.
            return null;
        }

        @Override
        public int getConversationCount() {
            // 0, so a loop from 0 to this count never calls the index getters.
            return 0;
        }

        @Override
        public void handleZrtpProtocolEvent(CallDataProvider callData, ZrtpInfoProvider.ZrtpProtocolEvent event) {

        }

        @Override
        public void handleZrtpSecurityEvent(CallDataProvider callData, ZrtpInfoProvider.ZrtpSecurityEvent event) {

        }

        @Override
        public ConversationData getActiveConversation() {
            // Null: no conversation is active.
            return null;
        }

        @Override
        public void handleLibraryReset() {
            // Queued without values, like the call manager's reset.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "handleLibraryReset"
            );
        }

        @Override
        public ArrayList<ConversationData> getUnfilteredConversations() {
            // A new empty list on every call, so the result is never null and changes to it do not
            // affect later calls.
            return new ArrayList<>();
        }

        @Override
        public ArrayList<ConversationData> getTalkingConversations() {
            // A new empty list on every call.
            return new ArrayList<>();
        }

        @Override
        public ArrayList<ConversationData> getUnfilteredTalkingConversations() {
            // A new empty list on every call.
            return new ArrayList<>();
        }

        @Override
        public ConversationData getUnfilteredConversationDataByIndex(int index) {
            // Null for any index.
            return null;
        }

        @Override
        public int getUnfilteredConversationCount() {
            // 0, consistent with the empty unfiltered list.
            return 0;
        }

        @Override
        public void addGeneralConversationFilterChangedCallback(ConversationManager.ConversationFilterChangedCallback callback) {
            // Held strongly, unlike the state listeners above, which are wrapped in SoftReference.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addGeneralConversationFilterChangedCallback",
                    callback
            );
        }

        @Override
        public void addSpecificConversationFilterChangedCallback(int conversationId, ConversationManager.ConversationFilterChangedCallback callback) {
            // Records [conversationId, callback], the callback held strongly.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addSpecificConversationFilterChangedCallback",
                    conversationId,
                    callback
            );
        }

        @Override
        public void removeConversationFilterChangedCallback(ConversationManager.ConversationFilterChangedCallback callback) {
            // Queued as its own entry after any earlier add.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeConversationFilterChangedCallback",
                    callback
            );
        }
    }


    // ########################################## ParkManager Methods ###############################################

    public static void setParkManager(ParkManager parkManager) {
        // Registers the park manager; the placeholder's isValid records nothing.
        startToUseRealGlobalClass(
                GlobalClassType.PARK_MANAGER,
                parkManager
        );
    }

    /**
     * Removes whichever park manager is registered.
     */
    public static void unsetParkManager() {
        stopToUseRealGlobalClass(
                GlobalClassType.PARK_MANAGER
        );
    }

    /**
     * Returns ParkManagerMock until a manager is registered.
     */
    public static ParkManagerInterface getParkManager() {
        return (ParkManagerInterface) getGlobalClass(
                GlobalClassType.PARK_MANAGER
        );
    }


    /**
     * Park slot monitoring events, listener management, park and unpark requests, and slot lookups
     * by index or identifier.
     */
    public interface ParkManagerInterface extends GlobalClassInterface {
        void onSipParkSlotMonitoringStarted(String slotIdentifier, SipParkStatus currentParkStatus);
        void onSipParkSlotMonitoringStopped(String slotIdentifier, SipParkStatus currentParkStatus);
        void onSipParkStatusUpdate(String slotIdentifier, SipParkStatus currentParkStatus);

        void addParkStatusChangedListener(ParkManager.ParkSlotChangeListener listener);
        void addParkStatusChangedListener(String slotIdentifier, ParkManager.ParkSlotChangeListener listener);
        void removeParkStatusChangedListener(ParkManager.ParkSlotChangeListener listener);

        void unparkSlot(String slotIdentifier);
        void unparkSlot(String slotIdentifier, String unparkNumber);

        boolean parkCall(int callId);
        void parkCall(int callId, String slotIdentifier);
        void parkCall(int callId, String slotIdentifier, String parkNumber);

        /**
         * The index variant declares IndexOutOfBoundsException; the placeholder throws it for
         * every index.
         */
        ParkManager.ApplicationParkSlotData getParkSlotData(int index) throws IndexOutOfBoundsException;
        ParkManager.ApplicationParkSlotData getParkSlotData(String slotIdentifier);
        int getEmptyParkSlotCount();
        int getParkSlotCount();

        ParkManager getParkManager();
        ParkState getParkState();

        void printToLog();
    }


    /**
     * Placeholder for parking: slot events, listener changes and most park or unpark requests are
     * queued, and lookups report zero slots, null or an exception.
     */
    public static class ParkManagerMock implements ParkManagerInterface, GlobalClassMockInterface {

        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Mock Only Methods <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

        @Override
        public void onGlobalAccessActivation() {

        }

        /**
         * No-op; there is nothing to release.
         */
        @Override
        public void onGlobalAccessDeactivation() {

        }

        /**
         * False without logging or recording.
         */
        @Override
        public boolean isValid() {
            return false;
        }

        /**
         * Ignores the list.
         */
        @Override
        public void handleMockFunctionData(List<Pair<String, Object[]>> mockFunctionData) {

        }


        // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Real Methods <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

        @Override
        public void onSipParkSlotMonitoringStarted(String slotIdentifier, SipParkStatus currentParkStatus) {
            // Records [slotIdentifier, currentParkStatus], the status by reference.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onSipParkSlotMonitoringStarted",
                    slotIdentifier,
                    currentParkStatus
            );
        }

        @Override
        public void onSipParkSlotMonitoringStopped(String slotIdentifier, SipParkStatus currentParkStatus) {
            // Same layout as monitoring started.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onSipParkSlotMonitoringStopped",
                    slotIdentifier,
                    currentParkStatus
            );
        }

        @Override
        public void onSipParkStatusUpdate(String slotIdentifier, SipParkStatus currentParkStatus) {
            // Same layout; successive updates for one slot stay separate entries.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "onSipParkStatusUpdate",
                    slotIdentifier,
                    currentParkStatus
            );
        }

        @Override
        public void addParkStatusChangedListener(ParkManager.ParkSlotChangeListener listener) {
            // Records the listener alone, held strongly.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addParkStatusChangedListener",
                    listener
            );
        }

        @Override
        public void addParkStatusChangedListener(String slotIdentifier, ParkManager.ParkSlotChangeListener listener) {
            // Records [slotIdentifier, listener]; the length of 2 separates it from the overload
            // above.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "addParkStatusChangedListener",
                    slotIdentifier,
                    listener
            );
        }

        @Override
        public void removeParkStatusChangedListener(ParkManager.ParkSlotChangeListener listener) {
            // Queued as its own entry after any earlier add.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "removeParkStatusChangedListener",
                    listener
            );
        }

        @Override
        public void unparkSlot(String slotIdentifier) {
            // Records [slotIdentifier]; the overload below appends the unpark number.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "unparkSlot",
                    slotIdentifier
            );
        }

        @Override
        public void unparkSlot(String slotIdentifier, String unparkNumber) {
            // Records [slotIdentifier, unparkNumber].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "unparkSlot",
                    slotIdentifier,
                    unparkNumber
            );
        }

        @Override
        public boolean parkCall(int callId) {
            // Unlike the two overloads below, this one returns a result and is not queued; it
            // reports false.
            return false;
        }

        @Override
        public void parkCall(int callId, String slotIdentifier) {
            // Records [callId, slotIdentifier]; the three-argument overload appends parkNumber.
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "parkCall",
                    callId,
                    slotIdentifier
            );
        }

        @Override
        public void parkCall(int callId, String slotIdentifier, String parkNumber) {
            // Records [callId, slotIdentifier, parkNumber].
            GlobalClassAccess.addGlobalClassMockFunctionData(
                    this,
                    "parkCall",
                    callId,
                    slotIdentifier,
                    parkNumber
            );
        }

        @Override
        public ParkManager.ApplicationParkSlotData getParkSlotData(int index) throws IndexOutOfBoundsException {
            // Throws for every index, including 0. This matches getParkSlotCount returning 0, so a
            // caller that checks the index against the count first does not get here.
            throw new IndexOutOfBoundsException();
        }

        @Override
        public ParkManager.ApplicationParkSlotData getParkSlotData(String slotIdentifier) {
            // Null for any identifier.
            return null;
        }

        @Override
        public int getEmptyParkSlotCount() {
            // 0, consistent with having no slots.
            return 0;
        }

        @Override
        public int getParkSlotCount() {
            // 0; see the index lookup above.
            return 0;
        }

        @Override
        public ParkManager getParkManager() {
            // Null: there is no ParkManager instance.
            return null;
        }

        @Override
        public ParkState getParkState() {
            // Null rather than a default state.
            return null;
        }

        @Override
        public void printToLog() {

        }
    }
}
