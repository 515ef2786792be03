/*
 * Locks parts of the user interface while SIP operations run, by covering them with a progress
 * layer. A static repository builds named lockers and maps each identifier to one; each locker
 * listens for command and event types that switch it on and off, and when switched it locks or
 * unlocks every view group registered with it. A group shows its progress layer while at least one
 * locking source holds it and hides it when the last one lets go. Views declared in XML name
 * lockers by identifier, register with them each time they attach and deregister when they detach,
 * so the repository must be initialized before such views attach, and
 * BasicFunctionalityLocker.initialize must run after the repository has created its lockers so
 * that they start listening.
 */
package com.allaza.AGEphone.Helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver;
import com.allaza.AGEphone.Activity.ServiceConnector;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomFrameLayout;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.BackgroundProgressLayer;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Messaging.ActivityCommandIntent;
import com.allaza.AGEphone.Messaging.MessagingTypes.CommandType;
import com.allaza.AGEphone.Messaging.MessagingTypes.EventType;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.agephonelibrary.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FunctionalityLocker {

    public static final String FUNCTIONALITY_LOCKER_TAG = "FUNCTIONALITY_LOCKER";

    /**
     * Anything that can lock a BackgroundProgressLayerSecuredGroup; the group keeps the source in
     * a set and uses its identifier in log messages.
     */
    public interface BackgroundProgressLayerSecuredGroupLockingSource {
        String getIdentifier();
    }

    /**
     * Repository key of the locker built in FunctionalityLockerRepository.initialize; views refer
     * to it through their functionalityIdentifier XML attribute.
     */
    public static final String FUNCTIONALITY_HOLD_ALL_EXCEPT = "HoldAllExcept";

    public static final String FUNCTIONALITY_RECONNECT_ACCOUNT = "ReconnectAccount";

    public static class FunctionalityLockerRepository {

        private final static String LOG_TAG = "FunctionalityLockerRepository";

        /**
         * Static identifier-to-locker map, shared by every caller; registerComponent keeps one
         * locker per identifier.
         */
        protected static Map<String, BasicFunctionalityLocker> mappedComponents = new HashMap<String, BasicFunctionalityLocker>();

        /**
         * Rebuilds the map from scratch. "Hold" has no timeout, starts on a hold or unhold command
         * and stops on a hold or disconnect event. HoldAllExcept starts on its command and stops
         * on the completion event or after 30 seconds. ReconnectAccount starts on a restart
         * command or a stop-result event and stops on the start-finished event or after 30
         * seconds.
         */
        public static void initialize() {
            ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "initializing FunctionalityLockerRepository");

            mappedComponents.clear();

            registerComponent(new BasicFunctionalityLocker("Hold", new CommandType[]{
                    CommandType.COMMAND_SIP_MANAGER_CALL_HOLD, CommandType.COMMAND_SIP_MANAGER_CALL_UNHOLD},
                    new EventType[]{EventType.EVENT_ON_CALL_HOLD,EventType.EVENT_ON_CALL_DISCONNECTED}) {

            });

            registerComponent(new BasicFunctionalityLocker(FUNCTIONALITY_HOLD_ALL_EXCEPT, 30, new CommandType[]{
                    CommandType.COMMAND_SIP_MANAGER_CALL_HOLD_ALL_EXCEPT},
                    new EventType[] {EventType.EVENT_ON_CALL_HOLD_ALL_EXCEPT_COMPLETE}));

            registerComponent(new BasicFunctionalityLocker(FUNCTIONALITY_RECONNECT_ACCOUNT, 30,
                    new CommandType[] {CommandType.COMMAND_SIP_MANAGER_RESTART},
                    new EventType[] {EventType.EVENT_CMD_ON_STOP_RESULT}, new CommandType[] {},
                    new EventType[] {EventType.EVENT_SIP_MANAGER_START_FINISHED}));

            // Starts in the locked state, so views attached from now on stay covered until the
            // start-finished event arrives or 30 seconds pass; the lookup cannot be null because
            // the locker was registered just above.
            getComponent(FUNCTIONALITY_RECONNECT_ACCOUNT).activate();
        }

        public static void dispose() {
            mappedComponents.clear();
        }

        /**
         * HashMap.put returns the mapping it replaced, so a non-null result means a duplicate
         * identifier; by the time the exception is thrown the new locker has already replaced the
         * old one in the map.
         */
        public static void registerComponent(BasicFunctionalityLocker component) {
            BasicFunctionalityLocker returnValue = mappedComponents.put(component.getIdentifier(), component);
            if (returnValue != null) {
                //identifier is already in use
                throw new RuntimeException(String.format("component identifier is already in use (%s)", component.getIdentifier()));
            }
        }

        /**
         * An unknown identifier is reported as an error and yields null, so callers such as
         * prepare must check the result.
         */
        public static BasicFunctionalityLocker getComponent(String functionalityIdentifier) {
            if (!mappedComponents.containsKey(functionalityIdentifier)) {
                ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Trying to access unknown component");
                return null;
            }

            return mappedComponents.get(functionalityIdentifier);
        }

    }

    public static class BasicFunctionalityLocker implements ActivityBroadcastReceiver.CustomServiceEventHandler, ServiceConnector.CustomActivityCommandHandler, BackgroundProgressLayerSecuredGroupLockingSource {

        private final static String LOG_TAG = "BasicFunctionalityLocker";

        /**
         * Every locker built through the identifier constructors adds itself here; the no-argument
         * constructor does not, so such a locker is skipped by the static initialize and dispose.
         */
        protected static Set<BasicFunctionalityLocker> createdInstances = new HashSet<BasicFunctionalityLocker>();

        /**
         * Hooks each created locker to the dispatchers for its start triggers; stop triggers are
         * hooked later by activate.
         */
        public static void initialize() {
            for (BasicFunctionalityLocker basicFunctionalityLocker : createdInstances) {
                basicFunctionalityLocker.initializeInstance();
            }
        }

        /**
         * Unhooks every locker and then forgets all of them, so a later initialize only reaches
         * lockers created afterwards.
         */
        public static void dispose() {
            for (BasicFunctionalityLocker basicFunctionalityLocker : createdInstances) {
                basicFunctionalityLocker.disposeInstance();
            }

            createdInstances.clear();
        }

        protected String identifier;

        /**
         * Groups locked and unlocked with this locker; addInterfaceComponentToLock keeps each
         * group in the list at most once.
         */
        protected List<BackgroundProgressLayerSecuredGroup> interfaceComponentsToLock = new LinkedList<BackgroundProgressLayerSecuredGroup>();

        protected boolean isActivated = false;

        /**
         * Set only by the timeout constructors; otherwise the seconds stay -1 and the handler and
         * runnable stay null, which is why every use is guarded by this flag.
         */
        protected boolean usesActivationTimeout = false;
        protected int activationTimeoutInSeconds = -1;
        protected Handler activationTimeoutHandler = null;
        protected Runnable activationTimeoutRunnable = null;

        /**
         * The four trigger sets decide listening: while idle the locker listens only for start
         * triggers, while activated only for stop triggers.
         */
        protected Set<CommandType> commandTypesThatStartActivation = new HashSet<CommandType>();

        protected Set<EventType> eventTypesThatStartActivation = new HashSet<EventType>();

        protected Set<CommandType> commandTypesThatStopActivation = new HashSet<CommandType>();

        protected Set<EventType> eventTypesThatStopActivation = new HashSet<EventType>();

        public BasicFunctionalityLocker() {
            //empty
        }

        /**
         * Null arrays leave the matching set empty. The constructor does not hook the locker to
         * any dispatcher; that happens in initializeInstance, activate and deactivate.
         */
        public BasicFunctionalityLocker(String identifier,
                                           CommandType[] commandTypesThatStartActivation,
                                           EventType[] eventTypesThatStartActivation,
                                           CommandType[] commandTypesThatStopActivation,
                                           EventType[] eventTypesThatStopActivation) {
            ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "creating \"%s\" BasicFunctionalityLocker", identifier);
            this.identifier = identifier;

            if (commandTypesThatStartActivation != null)
                this.commandTypesThatStartActivation.addAll(Arrays.asList(commandTypesThatStartActivation));

            if (eventTypesThatStartActivation != null)
                this.eventTypesThatStartActivation.addAll(Arrays.asList(eventTypesThatStartActivation));

            if (commandTypesThatStopActivation != null)
                this.commandTypesThatStopActivation.addAll(Arrays.asList(commandTypesThatStopActivation));

            if (eventTypesThatStopActivation != null)
                this.eventTypesThatStopActivation.addAll(Arrays.asList(eventTypesThatStopActivation));

            createdInstances.add(this);
        }

        /**
         * Short form for lockers started by commands and stopped by events, with the other two
         * sets left empty.
         */
        public BasicFunctionalityLocker(String identifier,
                                           CommandType[] commandTypesThatStartActivation,
                                           EventType[] eventTypesThatStopActivation) {
            this(identifier, commandTypesThatStartActivation, null, null, eventTypesThatStopActivation);
        }

        public BasicFunctionalityLocker(String identifier, int activationTimeoutInSeconds,
                                           CommandType[] commandTypesThatStartActivation,
                                           EventType[] eventTypesThatStopActivation) {
            this(identifier, activationTimeoutInSeconds, commandTypesThatStartActivation, null, null, eventTypesThatStopActivation);
        }

        /**
         * The Handler is bound to the main looper, so the timeout runnable runs on the UI thread,
         * where deactivate touches views.
         */
        public BasicFunctionalityLocker(String identifier, int activationTimeoutInSeconds,
                                        CommandType[] commandTypesThatStartActivation,
                                        EventType[] eventTypesThatStartActivation,
                                        CommandType[] commandTypesThatStopActivation,
                                        EventType[] eventTypesThatStopActivation) {
            this(identifier, commandTypesThatStartActivation, eventTypesThatStartActivation,
                    commandTypesThatStopActivation, eventTypesThatStopActivation);
            this.usesActivationTimeout = true;
            this.activationTimeoutInSeconds = activationTimeoutInSeconds;
            this.activationTimeoutHandler = new Handler(Looper.getMainLooper());
            this.activationTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs only when no stop trigger arrived in time; deactivate then unlocks the
                    // groups and switches back to listening for start triggers.
                    ManagedLog.wTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Locking of component timed out (%s)",
                            BasicFunctionalityLocker.this.identifier);
                    deactivate();
                }
            };
        }

        /**
         * Assumes the idle state and registers only for start triggers, each kind of trigger with
         * its own dispatcher.
         */
        public void initializeInstance() {
            ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "initializing \"%s\" BasicFunctionalityLocker",
                    identifier);

            if (!commandTypesThatStartActivation.isEmpty()) {
                GlobalClassAccess.getServiceConnector().addCustomIntentHandler(this);
            }

            if (!eventTypesThatStartActivation.isEmpty()) {
                ActivityBroadcastReceiver.addCustomIntentHandler(this);
            }
        }

        /**
         * Removes the handler from a dispatcher when either the start or the stop set uses it,
         * which covers both the idle and the activated state. Groups still listed are dropped
         * without being unlocked, and any pending timeout is cancelled.
         */
        public void disposeInstance() {
            ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "disposing \"%s\" BasicFunctionalityLocker",
                    identifier);

            if (!interfaceComponentsToLock.isEmpty()) {
                ErrorManager.handleError(ErrorEventType.WARNING, LOG_TAG, "There are still components to lock registered!");

                if (AGEphoneProfile.isDebug()) {
                    for (BackgroundProgressLayerSecuredGroup group : interfaceComponentsToLock) {
                        ManagedLog.wTagged(LOG_TAG, "FUNCTIONALITY_LOCKER LIFECYCLE", "component to lock still registered : %s",
                                group.toString());
                    }
                }

                interfaceComponentsToLock.clear();
            }

            if (!commandTypesThatStartActivation.isEmpty() || !commandTypesThatStopActivation.isEmpty()) {
                GlobalClassAccess.getServiceConnector().removeCustomIntentHandler(this);
            }

            if (!eventTypesThatStartActivation.isEmpty() || !eventTypesThatStopActivation.isEmpty()) {
                ActivityBroadcastReceiver.removeCustomIntentHandler(this);
            }

            if (usesActivationTimeout) {
                activationTimeoutHandler.removeCallbacks(activationTimeoutRunnable);
            }
        }

        /**
         * Returns false for a group already listed. If the locker is already activated, the new
         * group is locked at once so that it matches the current state.
         */
        public boolean addInterfaceComponentToLock(BackgroundProgressLayerSecuredGroup interfaceComponent) {
            if (interfaceComponentsToLock.contains(interfaceComponent)) {
                return false;
            }

            if (isActivated) {
                interfaceComponent.lock(this);
            }

            interfaceComponentsToLock.add(interfaceComponent);

            return true;
        }

        /**
         * Returns false for an unknown group. While activated the group is unlocked first, so it
         * does not keep this locker among its locking sources after leaving the list.
         */
        public boolean removeInterfaceComponentToLock(BackgroundProgressLayerSecuredGroup interfaceComponent) {
            if (!interfaceComponentsToLock.contains(interfaceComponent)) {
                return false;
            }

            if (isActivated) {
                interfaceComponent.unlock(this);
            }

            interfaceComponentsToLock.remove(interfaceComponent);

            return true;
        }

        /**
         * Calling it twice has no further effect, so the timeout is never posted twice for one
         * activation. It locks every group, then swaps listening from start triggers to stop
         * triggers.
         */
        public void activate() {
            if (isActivated) {
                return; //already activated
            }

            ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Activating functionality locker \"%s\"", identifier);

            for (BackgroundProgressLayerSecuredGroup securedGroup : interfaceComponentsToLock) {
                securedGroup.lock(this);
            }

            if (!commandTypesThatStartActivation.isEmpty()) {
                GlobalClassAccess.getServiceConnector().removeCustomIntentHandler(this);
            }

            if (!eventTypesThatStartActivation.isEmpty()) {
                ActivityBroadcastReceiver.removeCustomIntentHandler(this);
            }

            if (!commandTypesThatStopActivation.isEmpty()) {
                GlobalClassAccess.getServiceConnector().addCustomIntentHandler(this);
            }

            if (!eventTypesThatStopActivation.isEmpty()) {
                ActivityBroadcastReceiver.addCustomIntentHandler(this);
            }

            if (usesActivationTimeout) {
                // The delay is computed as a long: 30 seconds times 1000L gives 30000
                // milliseconds, and large second counts cannot overflow int arithmetic.
                activationTimeoutHandler.postDelayed(activationTimeoutRunnable, activationTimeoutInSeconds * 1000L);
            }

            isActivated = true;
        }

        /**
         * Mirrors activate: unlocks every group, swaps listening back to start triggers and
         * cancels the pending timeout, so a runnable from an earlier activation cannot cut a later
         * one short.
         */
        public void deactivate() {
            if (!isActivated) {
                return; //already deactivated
            }

            ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Deactivating functionality locker \"%s\"", identifier);

            for (BackgroundProgressLayerSecuredGroup securedGroup : interfaceComponentsToLock) {
                securedGroup.unlock(this);
            }

            if (!commandTypesThatStopActivation.isEmpty()) {
                GlobalClassAccess.getServiceConnector().removeCustomIntentHandler(this);
            }

            if (!eventTypesThatStopActivation.isEmpty()) {
                ActivityBroadcastReceiver.removeCustomIntentHandler(this);
            }


            if (!commandTypesThatStartActivation.isEmpty()) {
                GlobalClassAccess.getServiceConnector().addCustomIntentHandler(this);
            }

            if (!eventTypesThatStartActivation.isEmpty()) {
                ActivityBroadcastReceiver.addCustomIntentHandler(this);
            }

            if (usesActivationTimeout) {
                activationTimeoutHandler.removeCallbacks(activationTimeoutRunnable);
            }

            isActivated = false;
        }

        /**
         * Stop triggers are checked before start triggers, so an event in both sets deactivates
         * and then re-activates, which also restarts the timeout. Example: for Hold, a hold
         * command has activated it; EVENT_ON_CALL_HOLD then arrives and deactivates it. The method
         * returns false in every case.
         */
        @Override
        public boolean handleServiceEvent(ServiceEventIntent serviceEvent) {
            ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "\"%s\" handleServiceEvent(%s)",identifier,
                    serviceEvent.getEventType().toString());

            if (eventTypesThatStopActivation.contains(serviceEvent.getEventType())) {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "eventTypesThatStopActivation correspond to intent");
                deactivate();
            }

            if (eventTypesThatStartActivation.contains(serviceEvent.getEventType())) {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "eventTypesThatStartActivation correspond to intent");
                activate();
            }

            return false;
        }

        /**
         * Same order as handleServiceEvent, applied to the command type: a hold command on the
         * idle "Hold" locker is not in its stop set, is in its start set, and so activates it.
         */
        @Override
        public boolean handleActivityCommand(ActivityCommandIntent activityCommand) {
            ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "\"%s\" handleActivityCommand(%s)", identifier,
                    activityCommand.getCommandType().toString());

            if (commandTypesThatStopActivation.contains(activityCommand.getCommandType())) {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "commandTypesThatStopActivation correspond to intent");
                deactivate();
            }

            if (commandTypesThatStartActivation.contains(activityCommand.getCommandType())) {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "commandTypesThatStartActivation correspond to intent");
                activate();
            }

            return false;
        }

        @Override
        public String getIdentifier() {
            return identifier;
        }

        public boolean isActivated() {
            return isActivated;
        }

        /**
         * Same value as isActivated: a locker counts as locked exactly while it is activated.
         */
        public boolean isLocked() {
            return isActivated;
        }

        /**
         * Groups log their sources through toString, including the TextUtils.join message in
         * unlock, so the identifier appears there.
         */
        @Override
        public String toString() {
            return identifier;
        }
    }

    /**
     * Frame layout that adds a BackgroundProgressLayer child and counts who holds it locked: the
     * layer is shown on each lock and hidden once the set of locking sources becomes empty.
     */
    public static class BackgroundProgressLayerSecuredGroup extends CustomFrameLayout implements BackgroundProgressLayer.OnBackgroundProgressLayerHideListener {

        private final static String LOG_TAG = "BackgroundProgressLayerSecuredGroup";

        protected BackgroundProgressLayer progressLayer;

        /**
         * A set, so a source that locks twice is counted once and one unlock from it releases it.
         */
        private Set<BackgroundProgressLayerSecuredGroupLockingSource> currentLockingSources = new HashSet<BackgroundProgressLayerSecuredGroupLockingSource>();

        /**
         * Optional name from the viewIdentifier XML attribute, used only in log messages; an empty
         * value is stored as null.
         */
        private String viewIdentifierOrNull = null;

        public BackgroundProgressLayerSecuredGroup(Context pContext) {
            super(pContext);
        }

        public BackgroundProgressLayerSecuredGroup(Context pContext, AttributeSet pAttr) {
            super(pContext, pAttr);

            initializeFromAttributeSet(pContext, pAttr);
        }

        public BackgroundProgressLayerSecuredGroup(Context pContext, AttributeSet pAttr, int pDefStyle) {
            super(pContext, pAttr, pDefStyle);

            initializeFromAttributeSet(pContext, pAttr);
        }


        /**
         * Reads the viewIdentifier attribute; the TypedArray is recycled after the read, as
         * Android requires.
         */
        private void initializeFromAttributeSet(Context context, AttributeSet attributeSet) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.com_allaza_AGEphone_BackgroundProgressLayerSecuredGroup);

            viewIdentifierOrNull = a.getString(R.styleable.com_allaza_AGEphone_BackgroundProgressLayerSecuredGroup_viewIdentifier);
            if (TextUtils.isEmpty(viewIdentifierOrNull)) {
                viewIdentifierOrNull = null;
            }

            a.recycle();
        }

        /**
         * The progress layer is inflated as an extra child after the XML children. Views built in
         * code get it on their first attach instead.
         */
        @Override
        public void onFinishInflate() {
            // The progress layer is added after the XML children, so it is the last child and is
            // drawn over the rest of the group.
            super.onFinishInflate();

            LayoutInflater content_layoutinflater = LayoutInflater.from(getContext());
            content_layoutinflater.inflate(R.layout.view_various_background_progress_layer, this);

            progressLayer = (BackgroundProgressLayer)UserInterface.findSubViewWithAssertion(this, R.id.ProgressLayer);

            progressLayer.setOnBackgroundProgressLayerHideListener(this);
        }

        /**
         * Views built in code never go through onFinishInflate, so the layer is inflated here when
         * missing. Because this runs on every attach, the layer is hidden again each time the view
         * is attached.
         */
        public void initializeInstance() {
            if (progressLayer == null) {
                LayoutInflater content_layoutinflater = LayoutInflater.from(getContext());
                content_layoutinflater.inflate(R.layout.view_various_background_progress_layer, this);

                progressLayer = (BackgroundProgressLayer)UserInterface.findSubViewWithAssertion(this, R.id.ProgressLayer);

                progressLayer.setOnBackgroundProgressLayerHideListener(this);
            }

            // hide layer in beginning and without any animation
            progressLayer.setVisibility(View.GONE, true);
        }

        /**
         * Drops any remaining sources without hiding the layer; the next attach hides it through
         * initializeInstance.
         */
        public void disposeInstance() {
            if (!currentLockingSources.isEmpty()) {
                ErrorManager.handleError(ErrorEventType.WARNING, LOG_TAG, "There are still locking users registered!");

                if (AGEphoneProfile.isDebug()) {
                    for (BackgroundProgressLayerSecuredGroupLockingSource lockingSource : currentLockingSources) {
                        ManagedLog.wTagged(LOG_TAG, "FUNCTIONALITY_LOCKER LIFECYCLE", "locking user still registered : %s",
                                lockingSource.toString());
                    }
                }

                currentLockingSources.clear();
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            // Attaching to a window is what starts the lifecycle, so a view built in code has its
            // progress layer only after its first attach.
            initializeInstance();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();

            // Detaching ends the lifecycle; subclasses deregister from their lockers in their own
            // disposeInstance.
            disposeInstance();
        }

        /**
         * Requires the progress layer to exist, which holds after inflation or after the first
         * attach. Every call shows the layer again with the argument 30, even when other sources
         * already hold the group.
         */
        public void lock(BackgroundProgressLayerSecuredGroupLockingSource source) {
            if (viewIdentifierOrNull == null) {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Received request to lock unnamed component (%s)", source.getIdentifier());
            } else {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Received request to lock component \"%s\" (%s)", viewIdentifierOrNull,
                        source.getIdentifier());
            }

            if (!currentLockingSources.isEmpty()) {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Component is already locked, only resetting timeout");
            }

            currentLockingSources.add(source);

            progressLayer.show(30);
        }

        /**
         * Removing a source that is not held does nothing to the set. Example: Hold and
         * HoldAllExcept both lock the group; Hold unlocks, the set still holds HoldAllExcept, so
         * the layer stays and the remaining sources are logged.
         */
        public void unlock(BackgroundProgressLayerSecuredGroupLockingSource source) {
            if (viewIdentifierOrNull == null) {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Received request to unlock unnamed component (%s)", source.getIdentifier());
            } else {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Received request to unlock component \"%s\" (%s)", viewIdentifierOrNull,
                        source.getIdentifier());
            }

            currentLockingSources.remove(source);

            if (currentLockingSources.isEmpty()) {
                progressLayer.hide();
            } else {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Component remains locked because of other locking sources (%s)",
                        TextUtils.join(", ", currentLockingSources));
            }
        }

        /**
         * Called by the progress layer when it hides; clearing the sources keeps the set in step
         * with what is shown, so the next lock starts from an empty set.
         */
        @Override
        public void onBackgroundProgressLayerHide() {
            currentLockingSources.clear();
        }

        public String getViewIdentifierOrNull() {
            return viewIdentifierOrNull;
        }
    }

    /**
     * Group declared in XML or code that names one or more lockers and registers itself with each
     * of them while attached.
     */
    public static class FunctionalityLockedComponent extends BackgroundProgressLayerSecuredGroup {

        private final static String LOG_TAG = "FunctionalityLockedComponent";

        /**
         * Parsed by splitting the functionalityIdentifier attribute on single whitespace
         * characters: "Hold HoldAllExcept" gives two identifiers, and a missing attribute gives an
         * empty array. A doubled separator yields an empty identifier, which the repository
         * reports as unknown.
         */
        protected String[] functionalityIdentifiers = null;

        /**
         * Lockers this view is currently registered with; prepare registers only when this set is
         * empty.
         */
        protected Set<BasicFunctionalityLocker> functionalityLockers = new HashSet<BasicFunctionalityLocker>();

        public FunctionalityLockedComponent(Context pContext, AttributeSet pAttr) {
            super(pContext, pAttr);
            TypedArray a = pContext.obtainStyledAttributes(pAttr, R.styleable.com_allaza_AGEphone_FunctionalityLockedComponent);
            String identifiers = a.getString(R.styleable.com_allaza_AGEphone_FunctionalityLockedComponent_functionalityIdentifier);
            a.recycle();

            functionalityIdentifiers = identifiers == null ? new String[0] : identifiers.split("\\s");
        }

        /**
         * The identifier array is used as passed; prepare iterates over it on attach.
         */
        public FunctionalityLockedComponent(Context pContext, String[] pFunctionalityIds) {
            super(pContext);
            functionalityIdentifiers = pFunctionalityIds;
        }

        @Override
        public void initializeInstance() {
            // The parent call comes first so the progress layer exists before a locker that is
            // already activated locks this view during prepare.
            super.initializeInstance();

            if(super.getViewIdentifierOrNull()!=null) {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Initializing component \"%s\"", super.getViewIdentifierOrNull());
            } else {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Initializing unnamed component");
            }

            prepare();
        }

        /**
         * Deregisters from every locker first, which also unlocks this view from active lockers
         * and removes it from their lists, and only then lets the parent clear leftover sources.
         */
        @Override
        public void disposeInstance() {
            if(super.getViewIdentifierOrNull()!=null) {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Disposing component \"%s\"", super.getViewIdentifierOrNull());
            } else {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Disposing unnamed component");
            }

            for(BasicFunctionalityLocker functionalityLocker : functionalityLockers) {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Deregistering from identifier \"%s\"", functionalityLocker.getIdentifier());

                functionalityLocker.removeInterfaceComponentToLock(this);
            }
            functionalityLockers.clear();

            super.disposeInstance();
        }

        /**
         * Looks up each named locker in the repository and registers this view with it. The empty
         * check stops a second registration pass while the view is still registered from an
         * earlier one.
         */
        private void prepare() {
            if(super.getViewIdentifierOrNull()!=null) {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Preparing component \"%s\"", super.getViewIdentifierOrNull());
            } else {
                ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Preparing unnamed component");
            }

            if (functionalityLockers.isEmpty()) {
                for (String identifier : functionalityIdentifiers) {
                    ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Registering for identifier \"%s\"", identifier);

                    BasicFunctionalityLocker functionalityLocker = FunctionalityLockerRepository.getComponent(identifier);

                    if (functionalityLocker == null) {
                        // A missing locker is reported and skipped, so the view stays usable but
                        // is never locked for that identifier.
                        ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Xml file specifies non existent functionality locker (%s)", identifier);
                    } else {
                        if (functionalityLocker.isLocked()) {
                            ManagedLog.dTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Functionality is currently locked");
                        } else {
                            ManagedLog.vTagged(LOG_TAG, FUNCTIONALITY_LOCKER_TAG, "Functionality is not locked currently");
                        }

                        // If the locker is already activated, this call locks the view straight
                        // away, for example while ReconnectAccount is still waiting for the
                        // start-finished event.
                        functionalityLocker.addInterfaceComponentToLock(this);
                        functionalityLockers.add(functionalityLocker);
                    }
                }
            }
        }
    }

}
