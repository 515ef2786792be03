/*
 * Coordinates calls on the activity side. It decides how a requested number is dialed, sends call
 * commands through the service connector, and turns SIP call events into notices for call-state
 * and call-environment listeners. An outgoing request runs from call() through
 * determineDialBehaviorForCall() to makeCallWithAgephone(), the device dialer, or a chooser
 * dialog. Event callbacks read the shared CallStatus, update the conversation manager, and start
 * or stop the call environment when the unfiltered conversation count reaches one or zero. While a
 * call is placed or established, a proximity-sensor listener locks the screen; it is released only
 * once the overall call state is idle.
 */
package com.allaza.AGEphone.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Fragments.FragmentDial;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules.CurrentDialingRule;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules.CurrentDialingRule.DialBehavior;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings.TransitionOnCall;
import com.allaza.AGEphone.Activity.SipStatus.CallData;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus.OverallCallState;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.SipStatus.SipStatus;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost.TabType;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface.LayoutLoadingCompletedCallback;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.CallbackHandlerCollection;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections.ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion;
import com.allaza.AGEphone.Helper.DeviceDialer;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.GlobalClassAccess.CallManagerInterface;
import com.allaza.AGEphone.Helper.GlobalClassAccess.ConversationManagerInterface;
import com.allaza.AGEphone.Helper.GlobalClassAccess.MainActivityInterface;
import com.allaza.AGEphone.Helper.GlobalClassAccess.SipServiceInterface;
import com.allaza.AGEphone.Helper.InitializationManager;
import com.allaza.AGEphone.Helper.InitializationManager.InitializationElement;
import com.allaza.AGEphone.Helper.InitializationManager.InitializationElementType;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ReturnParameters.BooleanReturnParameter;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Service.SipServiceState;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.SettingsAccessor.GlobalSettingChangeListener;
import com.allaza.AGEphone.Settings.SettingsAccessor.NoCurrentProfileException;
import com.allaza.AGEphone.Settings.SettingsAccessor.ProfileSettingChangeListener;
import com.allaza.agephonelibrary.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * Registered through GlobalClassAccess and the InitializationManager, so the constructor reports
 * itself as initialized and dispose() reports the opposite. Command methods here only send
 * requests; the matching on...Result and on...Call callbacks bring the outcome back.
 */
public class CallManager implements CallManagerInterface, ProfileSettingChangeListener,
                                    InitializationElement {
    private static final String LOG_TAG = "CallManager";

    /**
     * Number offered for redial. Set by each successful makeCallWithAgephone() or
     * makeCallWithDeviceDialer() call, by updateLastNumberDialed(), and by the background
     * call-history lookup when that yields a non-empty number. Starts empty, so redial() before
     * any of these passes an empty address to call().
     */
    private String lastNumberDialed = "";

    /**
     * Reloads the redial number whenever the call-history mode changes, so lastNumberDialed
     * follows the history source in use. Registered only when the profile uses call history.
     */
    private CallHistoryAccessor.CallHistoryModeChangeListener callHistoryModeChangeListener =
            newMode -> initializeRedialNumber();

    /**
     * True while the proximity sensor reports an object nearer than its maximum range. Written by
     * the sensor callback and reset to false whenever the sensor is registered or released.
     */
    private boolean proximitySensorIsTriggered;

    /**
     * Listeners told when the first conversation starts and when the last one ends; see
     * informCallEnvironmentListener().
     */
    private ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion<CallEnvironmentListener>
                                                        callEnvironmentListeners = null;

    /**
     * Call state shared with the main activity's SipStatus. Every on...Call event looks up its
     * CallDataProvider here, so the activity must already exist when this object is built.
     */
    private CallStatus callStatus;

    private SensorManager           sensorManager;
    private SensorEventListener     proximityScreenlockListener;
    /**
     * Guards registration of proximityScreenlockListener. It is set only when registerListener()
     * succeeds, so startCallScreenLock() can be called once per call event without registering
     * twice.
     */
    private boolean                 proximitySensorIsActive;

    /**
     * Dispatches call-state changes, keyed by call id, to CallStateListener instances. Cleared on
     * dispose() and on library reset.
     */
    private
    CallbackHandlerCollection.IdBasedChangeCallbackHandler<CallStateListener,
            CallDataProvider, CallStateChangeType> callChangeCallbackHandler;

    /**
     * Listens for a change of the current profile while a call is active.
     */
    private GlobalSettingChangeListener globalSettingChangeListener = new GlobalSettingChangeListener() {
        @Override
        public void onSettingChanged(SettingsAccessor.SettingChangeType changeType,
                                     GlobalSettingsDatabaseEntry oldEntry, GlobalSettingsDatabaseEntry newEntry,
                                     int changesetId) {
            // Unregisters and then registers again, so the listener is rebound through the
            // settings accessor after the profile switch.
            stopListeningForSettingChanges();
            startListeningForSettingChanges();
        }
    };

    /**
     * Hook object that may veto or intercept dial input. The default one does nothing; a subclass
     * may swap in its own, since the field is protected.
     */
    protected DialInputOverrideHandler dialInputOverrideHandler = new DialInputOverrideHandler();

    @Override
    public boolean getProximitySensorIsTriggered() {
        return proximitySensorIsTriggered;
    }

    /**
     * Builds the manager with an empty redial number, an inactive proximity sensor and no
     * listeners. It must run after the main activity exists, because callStatus is fetched from
     * it.
     */
    public CallManager() {
        lastNumberDialed = "";

        callStatus = GlobalClassAccess.getMainActivity().getActivitySipStatus().getCallStatus();

        callEnvironmentListeners =
                new ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion<>();

        // The sensor listener is created once here and reused for every call. Only registration
        // and unregistration change between calls.
        sensorManager =
                (SensorManager) ApplicationBase.getContext().getSystemService(Context.SENSOR_SERVICE);
        proximityScreenlockListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // The sensor reports a distance. A value below the maximum range counts as "near",
                // for example a face at the ear, so the screen is locked. Any reading at or above
                // the range unlocks it.
                if(event.values[0] < event.sensor.getMaximumRange()) {
                    proximitySensorIsTriggered = true;
                    ScreenlockManager.lockScreen();
                } else {
                    proximitySensorIsTriggered = false;
                    ScreenlockManager.unlockScreen();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        proximitySensorIsActive = false;

        // Adapts the generic id-based handler to this listener type: each notice becomes a
        // handleCallStateUpdate() call with the call id, its data and the change type.
        callChangeCallbackHandler =
        new CallbackHandlerCollection.IdBasedChangeCallbackHandler<CallStateListener,
                CallDataProvider, CallStateChangeType>(
                        new CallbackHandlerCollection.IdBasedChangeCallbackUser<CallStateListener,
                                CallDataProvider, CallStateChangeType>() {
            @Override
            public void informListener(CallStateListener elementToInform, Integer elementId,
                                       CallDataProvider userData, CallStateChangeType changeType) {
                elementToInform.handleCallStateUpdate(elementId, userData, changeType);
            }
        });

        // The call-history listener and the first redial lookup are tied to the same profile flag.
        // dispose() checks the flag again before removing the listener.
        if (AGEphoneProfile.useCallHistory()) {
            CallHistoryAccessor.addCallHistoryModeChangeListener(callHistoryModeChangeListener);
            initializeRedialNumber();
        }

        // Reported last, so the InitializationManager sees the element only once all fields are
        // set.
        InitializationManager.elementHasBeenInitialized(this);
    }

    @Override
    public void onGlobalAccessActivation() {
    }

    @Override
    public void onGlobalAccessDeactivation() {
        // Losing global access tears the instance down fully through dispose().
        dispose();
    }

    /**
     * Loads the redial number from call history without blocking the caller. The lookup runs on
     * AsyncTask's thread pool, and the result is applied on the main thread in onPostExecute().
     */
    private void initializeRedialNumber() {
        if (AGEphoneProfile.useCallHistory()) {
            // A fresh task is started on each call, for example from the constructor and on each
            // mode change. Results arrive in completion order, so a later lookup overwrites an
            // earlier one.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    String recallNumber = null;

                    InteractionMonitoring.interactionEntry(
                            LOG_TAG, InteractionMonitoring.InteractionSource.OS,
                            "Retrieving redial number on background thread");
                    boolean isPreviouslyAllowed =
                            InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(true);

                    // getOrBlock() waits for the history query. This is acceptable only because
                    // doInBackground runs off the main thread.
                    recallNumber = CallHistoryAccessor.retrieveRedialNumber().getOrBlock();

                    if (isPreviouslyAllowed) {
                        InteractionMonitoring.setWetherWrappedInteractionIsCurrentlyAllowed(false);
                    }
                    InteractionMonitoring.interactionExit(LOG_TAG,
                            InteractionMonitoring.InteractionSource.OS);

                    return recallNumber;
                }

                @Override
                protected void onPostExecute(String recallNumber) {
                    // A null or empty result keeps the existing lastNumberDialed, so a number
                    // dialed in the meantime is not wiped by an empty history.
                    if (!TextUtils.isEmpty(recallNumber)) {
                        lastNumberDialed = recallNumber;
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Releases everything this instance registered: the call-history listener (under the same flag
     * as registration), the proximity listener, the setting listeners and all call-state
     * listeners. It then reports the disposal to the InitializationManager.
     */
    public void dispose() {
        if (AGEphoneProfile.useCallHistory()) {
            CallHistoryAccessor.removeCallHistoryModeChangeListener(callHistoryModeChangeListener);
        }

        sensorManager.unregisterListener(proximityScreenlockListener);
        stopListeningForSettingChanges();
        callChangeCallbackHandler.clear();
        InitializationManager.elementHasBeenDisposed(this);
    }

    @Override
    public OverallCallState getOverallCallState() {
        return callStatus.getOverallCallState();
    }

    @Override
    public boolean isCallActive() {
        // Any overall state other than idle counts as active, including ringing and dialing.
        return (getOverallCallState() != OverallCallState.OVERALL_CALL_STATE_IDLE);
    }

    @Override
    public int getFirstCallMatchingQuery(CallStateQuery[] query) {
        // Returns the id of the first call in CallStatus order that satisfies every query entry,
        // or -1 when none does.
        return getNextCallMatchingQuery(query, true, -1);
    }

    @Override
    public int getNextCallMatchingQuery(CallStateQuery[] query) {
        return getNextCallMatchingQuery(query, true, -1);
    }

    @Override
    public int getNextCallMatchingQuery(CallStateQuery[] query, int callPreviousCallId) {
        return getNextCallMatchingQuery(query, false, callPreviousCallId);
    }

    /**
     * With returnFirstMatch true, returns the first matching call id. Otherwise it locates
     * callPreviousCallId among the matching calls and returns the next matching call after it,
     * wrapping round to the start. It returns -1 if the previous call is not found among matching
     * calls or nothing matches.
     */
    private int getNextCallMatchingQuery(CallStateQuery[] query, boolean returnFirstMatch,
                                         int callPreviousCallId) {
        final CallDataProvider data[] = callStatus.getData();

        int nextFoundCallId = -1;

        int i;
        boolean previousCallFound = false;

        // When the previous call is found, the loop breaks with i still pointing at it, so the
        // scan below resumes after that index instead of at zero.
        for(i = 0; i < data.length; i++) {
            CallDataProvider current = data[i];
            // In "next" mode the previous call only counts when it also matches the query. A
            // previous id that no longer matches leads to -1.
            if(doesCallDataMatchQuery(current, query)) {
                if(returnFirstMatch) {
                    nextFoundCallId = current.getCallId();
                    break;
                } else if(current.getCallId() == callPreviousCallId) {
                    previousCallFound = true;
                    break;
                }
            }
        }

        // Example for next mode: matching ids in order 4, 7, 9 and previous 9. The forward scan
        // after index 2 finds nothing, so the wrap-around scan returns 4. With a single match, 7,
        // the wrap returns 7 itself.
        if(nextFoundCallId != -1) {
            return nextFoundCallId;

        } else if(previousCallFound) {

            // Continues with the call after the previous call
            for(i = i + 1; i < data.length; i++) {
                CallDataProvider current = data[i];
                if(doesCallDataMatchQuery(current, query)) {
                    nextFoundCallId = current.getCallId();
                    break;
                }
            }

            // A match after the previous call's index wins. Otherwise the scan restarts from index
            // 0.
            if(nextFoundCallId != -1) {
                return nextFoundCallId;
            }

            for(i = 0; i < data.length; i++) {
                CallDataProvider current = data[i];
                if(doesCallDataMatchQuery(current, query)) {
                    nextFoundCallId = current.getCallId();
                    break;
                }
            }

            return nextFoundCallId;

        } else {
            return -1;
        }
    }

    @Override
    public String getLastNumberDialed() {
        return lastNumberDialed;
    }

    @Override
    public void updateLastNumberDialed(String updatedNumber) {
        lastNumberDialed = updatedNumber;
    }

    /**
     * Treats the query as an AND of all conditions: the first failing entry returns false. An
     * empty array matches every call.
     */
    private boolean doesCallDataMatchQuery(CallDataProvider callData, CallStateQuery[] query) {
        // Example: {INCOMING, RINGING} accepts only calls whose direction is INCOMING and whose
        // isRinging() is true.
        for(CallStateQuery currentStateQuery : query) {
            switch(currentStateQuery) {
                case BUSY:
                    if(!callData.isBusy()) {
                        return false;
                    }
                    break;

                case NOT_BUSY:
                    if(callData.isBusy()) {
                        return false;
                    }
                    break;

                case RINGING:
                    if(!callData.isRinging()) {
                        return false;
                    }
                    break;

                case ESTABLISHED:
                    if(!callData.isTalking()) {
                        return false;
                    }
                    break;

                case LOCAL_HOLD:
                    if(!callData.isLocalHold()) {
                        return false;
                    }
                    break;

                case NOT_ON_LOCAL_HOLD:
                    if(callData.isLocalHold()) {
                        return false;
                    }
                    break;

                case INCOMING:
                    if(callData.getCallDirection() != CallDataProvider.CallDirection.INCOMING) {
                        return false;
                    }
                    break;

                case OUTGOING:
                    if(callData.getCallDirection() != CallDataProvider.CallDirection.OUTGOING) {
                        return false;
                    }
                    break;

                default:
                    ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Unknown CallStateQuery");
                    break;
            }
        }
        // An unknown query value is reported as a bug but does not reject the call. Only the known
        // conditions can cause a mismatch.
        return true;
    }

    /**
     * Checks if the user can make a call manually.
     *
     * @return true if the user can make a call.
     */
    @Override
    public boolean canMakeCall() {
        if (GlobalClassAccess.getAccountManager().isReady() == false) {
            ManagedLog.d(LOG_TAG, "cannot make call because not ready");
            return false;
        } else if (GlobalClassAccess.getServiceConnector().getRealCallIsActive()) {
            ManagedLog.d(LOG_TAG, "cannot make call because real call is active");
            return false;
        }

        MainActivityInterface main = GlobalClassAccess.getMainActivity();

        // Check ringing call
        if(main.getActivitySipStatus().getCallStatus().hasRingingCall()) {
            ManagedLog.d(LOG_TAG, "cannot make call because ringing state currently exists.");
            return false;
        }

        // Check dialing call
        if(main.getActivitySipStatus().getCallStatus().hasDialingCall()) {
            ManagedLog.d(LOG_TAG, "cannot make call because dialing state currently exists.");
            return false;
        }

        // Check remote holding call
        if (main.getActivitySipStatus().getCallStatus().hasRemoteHoldingCall()) {
            ManagedLog.d(LOG_TAG, "cannot make call because remote holding state currently exists.");
            return false;
        }

        // Check max call count
        ConversationManagerInterface cmgr = GlobalClassAccess.getConversationManager();
        // Rejects once the count reaches the limit: with a limit of 2, a count of 2 gives 2 > 1
        // and blocks a new call, while a count of 1 allows it.
        if (cmgr.getUnfilteredConversationCount() > (cmgr.getUserActiveConversationCountLimit() - 1)) {
            ManagedLog.d(LOG_TAG, "cannot make call because maximum call count is exceeded");
            return false;
        }

        // Check dialing, ringing or answering machine conversations
        for (int i = 0; i < cmgr.getConversationCount(); i++) {
            ConversationData c = cmgr.getConversationDataByIndex(i);
            if (c.isDialing() || c.isRinging() || c.isConnectedToAnsweringMachine()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Redials the last dialed number.
     *
     * @return true if the redial had been executed.
     *         false if it's blcoked by a call state, see canMakeCall()
     */
    @Override
    public boolean redial() {
        ManagedLog.d(LOG_TAG, "[CALL_INTENT] redial() lastNumberDialed = ", lastNumberDialed);

        return call(lastNumberDialed);
    }

    /**
     * Initiates a call to the given address.
     *
     * @param calledAddress the address to call.
     *
     * @return true if the call had been executed.
     *         false if it's blcoked by a call state, see canMakeCall()
     */
    @Override
    public boolean call(String calledAddress) {
        return call(calledAddress, null, null, true, false, null, false, null, null);
    }

    /**
     * Initiates a call to the given address.
     *
     * @param calledAddress the address to call.
     * @param calledAddressPrefix a prefix to be added to the called address or null
     * @param calledName the name associated to the contact as shown in the remote end (if available)
     * @param sanitizeNumber if true, the passed called address gets sanitized by removing spaces and hyphens
     * @param callOriginatesFromExternal true if the call originates from an external, e.g. a broadcast receiver
     *                                   or dial dialog. If true, an ASK behavior gets replaced by AGEphone
     *                                   dialing as long as the current account is ready.
     * @param dialBehaviorOverrideOrNull if not null, this indicates a dial behavior that overrides the default check
     *                                   for the current situation and the one determined by calling rules.
     *                                   The passed dial behavior can be disregarded if canMakeCall() holds false.
     * @param customHeaders if not null, this indicates custom headers which should be included in the call
     * @param customData if not null, this indicates custom data which should be included in the call
     *
     * @return true if the call had been executed.
     *         false if it's blcoked by a call state, see canMakeCall()
     */
    @Override
    public boolean call(String calledAddress, String calledAddressPrefix,
                        String calledName, boolean sanitizeNumber, boolean callOriginatesFromExternal,
                        DialBehavior dialBehaviorOverrideOrNull,
                        boolean skipOutgoingCallingRules, HashMap<String, String> customHeaders,
                        String customData) {
        ManagedLog.dTagged(LOG_TAG, "CALL_INTENT", "call(%s(calledAddressPrefix = %s, calledName = %s), isFromExternal = %s)",
                calledAddress, calledAddressPrefix, calledName, callOriginatesFromExternal);

        // The override handler sees the raw address first. If it sets the flag, nothing is dialed
        // and false is returned.
        BooleanReturnParameter dialInputRequestsStop = new BooleanReturnParameter(false);
        getDialInputOverrideHandler().onCallTriggered(calledAddress, dialInputRequestsStop);
        if (dialInputRequestsStop.isTrue()) {
            ManagedLog.iTagged(LOG_TAG, "CALL_INTENT", "Call handling was stopped");
            return false;
        }

        // Sanitizing removes only spaces and hyphens. For example, "030 123-45" becomes
        // "03012345"; other characters such as '+' or '/' are kept.
        String replacedNumber =
                (sanitizeNumber ? calledAddress.replaceAll("[ -]", "") : calledAddress);
        ManagedLog.dTagged(LOG_TAG, "CALL_INTENT", "replaced number : " + replacedNumber);

        // The prefixed form is used for the behavior decision and for the device dialer. The
        // AGEPHONE path gets the number and the prefix separately.
        String calledAddressWithPrefix;
        if (!TextUtils.isEmpty(calledAddressPrefix)) {
            calledAddressWithPrefix = calledAddressPrefix + replacedNumber;
        } else {
            calledAddressWithPrefix = replacedNumber;
        }

        // An explicit override skips emergency-number and dialing-rule checks entirely. It still
        // yields to canMakeCall() in the AGEPHONE branch.
        DialBehavior dialBehavior;
        if (dialBehaviorOverrideOrNull != null) {
            dialBehavior = dialBehaviorOverrideOrNull;
        } else {
            dialBehavior =
                    determineDialBehaviorForCall(
                            calledAddressWithPrefix, callOriginatesFromExternal,
                            ApplicationBase.getSettingsAccessor());
        }
        ManagedLog.dTagged(LOG_TAG, "CALL_INTENT", "dialBehavior : %s", dialBehavior);

        // The return value tells only whether the request was refused. DEVICE_DIALER and ASK
        // return true even though the device dialer or the user decides afterwards.
        switch (dialBehavior) {
            case DEVICE_DIALER:
                makeCallWithDeviceDialer(calledAddressWithPrefix);
                break;

            // canMakeCall() is checked here and again inside makeCallWithAgephone(). Either can
            // turn the request down and produce false.
            case AGEPHONE:
                if (canMakeCall()) {
                    if (!makeCallWithAgephone(replacedNumber, calledAddressPrefix, calledName,
                                            skipOutgoingCallingRules, customHeaders, customData)) {
                        return false;
                    }
                } else {
                    ManagedLog.dTagged(LOG_TAG, "CALL_INTENT", "cannot make call in the current situation");
                    return false;
                }
                break;

            // The dialog receives the sanitized number and the prefix separately. customHeaders
            // are not passed on, so a call started from the dialog carries none.
            case ASK:
                showDialogForChooseApplicationToDial(
                        replacedNumber, calledAddressPrefix, calledName, skipOutgoingCallingRules, customData);
                break;
        }

        // Reached after any dispatch that was not refused.
        return true;
    }

    @Override
    public void showDialogForChooseApplicationToDial(final String calledAddress,
                                                     final String calledAddressPrefix,
                                                     final String calledName,
                                                     final boolean skipOutgoingCallingRules,
                                                     final String customData) {
        DialogManager.showMessageBox(StringFormatter.getString(R.string.choose_phone_application),
                R.layout.dialog_context_menu_choose_application_to_dial,
                StringFormatter.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        InteractionMonitoring.interactionEntry(LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Phone application dialog canceled");
                        InteractionMonitoring.interactionExit(LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                },
                new DialogManager.MessageBoxDialogLayoutInflatedCallback() {
                    @Override
                    public void onDialogLayoutInflated(final AlertDialog alertDialog, View dialogLayout) {
                        // Each view lookup asserts that the id exists in the inflated dialog
                        // layout.
                        LinearLayout agePhoneArea = (LinearLayout)UserInterface.findSubViewWithAssertion(
                                dialogLayout, R.id.AGEphoneArea);
                        LinearLayout standardPhoneArea = (LinearLayout)UserInterface.findSubViewWithAssertion(
                                dialogLayout, R.id.StandardPhoneArea);
                        ImageView agePhoneIcon = (ImageView)UserInterface.findSubViewWithAssertion(
                                agePhoneArea, R.id.AGEphoneIcon);
                        TextView agePhoneText = (TextView)UserInterface.findSubViewWithAssertion(
                                agePhoneArea, R.id.AGEphoneText);

                        // canMakeCall() is evaluated once, when the dialog is inflated. If the
                        // state changes while it is open, the look of the AGEphone area does not
                        // follow.
                        if (canMakeCall()) {
                            agePhoneArea.setEnabled(true);
                            agePhoneIcon.setImageAlpha(255);
                            agePhoneText.setTextColor(ApplicationBase.getContext().getResources().
                                    getColor(R.color.choose_app_dialog_text));
                        } else {
                            agePhoneArea.setEnabled(false);
                            agePhoneIcon.setImageAlpha(128);
                            agePhoneText.setTextColor(Color.GRAY);
                        }

                        agePhoneArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                InteractionMonitoring.interactionEntry(LOG_TAG,
                                        InteractionMonitoring.InteractionSource.USER,
                                        "Phone application dialog AGEphone button activated");
                                // The dialog is cancelled before dialing, so the cancel button's
                                // listener is not what closes it here. makeCallWithAgephone()
                                // still checks canMakeCall() on its own.
                                alertDialog.cancel();
                                makeCallWithAgephone(calledAddress, calledAddressPrefix, calledName,
                                        skipOutgoingCallingRules, null, customData);
                                InteractionMonitoring.interactionExit(LOG_TAG,
                                        InteractionMonitoring.InteractionSource.USER);
                            }
                        });
                        standardPhoneArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                InteractionMonitoring.interactionEntry(LOG_TAG,
                                        InteractionMonitoring.InteractionSource.USER,
                                        "Phone application dialog default application button activated");
                                alertDialog.cancel();
                                // The device dialer receives the prefix joined to the number, the
                                // same form call() uses for the DEVICE_DIALER branch.
                                if (TextUtils.isEmpty(calledAddressPrefix)) {
                                    makeCallWithDeviceDialer(calledAddress);
                                } else {
                                    makeCallWithDeviceDialer(calledAddressPrefix + calledAddress);
                                }
                                InteractionMonitoring.interactionExit(LOG_TAG,
                                        InteractionMonitoring.InteractionSource.USER);
                            }
                        });
                    }
                });
    }

    /**
     * Same as the four-argument form, without reporting whether the decision had to be deferred.
     */
    public static DialBehavior determineDialBehaviorForCall(String calledNumber,
                                                            boolean callOriginatesFromExternal,
                                                            SettingsAccessor settings) {
        return determineDialBehaviorForCall(calledNumber, callOriginatesFromExternal, settings, null);
    }

    /**
     * Decides in priority order: an emergency-number match forces DEVICE_DIALER; otherwise the
     * first matching dialing rule decides, or the profile default when no rule matches. External
     * requests then turn ASK into AGEPHONE, and fall back to ASK when the SIP account is not
     * READY.
     */
    public static DialBehavior determineDialBehaviorForCall(String calledNumber,
                                                            boolean callOriginatesFromExternal,
                                                            SettingsAccessor settings,
                                                            BooleanReturnParameter unableToDetermineBehaviorRightNow) {
        ManagedLog.i(LOG_TAG, "Determining dial behavior for call to \"%s\"", calledNumber);

        // The out-flag is reset first, so it is true only when the ready-state check below could
        // not be made.
        if (unableToDetermineBehaviorRightNow != null) {
            unableToDetermineBehaviorRightNow.setToFalse();
        }

        /**
         * If the number matches an emergency number, enforce the device dialer
         */
        String[] emergencyNumbers = new String[0];
        try {
            emergencyNumbers =
                    settings.readGlobalStringList(GlobalSettingPath.EMERGENCY_NUMBERS_LIST).toArray(new String[0]);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorEventType.WARNING, LOG_TAG,
                    e, "Could not read emergency numbers");
        }

        // Each list entry is used as a regular expression through String.matches(), which must
        // match the whole number. An entry "112" matches "112" but not "0112". If the list cannot
        // be read, no number is treated as emergency.
        for (String eachEmergencyNumber : emergencyNumbers) {
            if (calledNumber.matches(eachEmergencyNumber)) {
                ManagedLog.d(LOG_TAG, "An emergency number was dialed, enforcing device dialer");
                return DialBehavior.DEVICE_DIALER;
            }
        }

        /**
         * Retrieve dial behavior from current dialing rules
         */
        CurrentDialingRules dialingRules = new CurrentDialingRules(settings);
        DialBehavior dialBehavior = null;
        // Only the first matching rule counts; its behavior is used as-is, including ASK.
        CurrentDialingRule matchingDialingRule = dialingRules.getFirstMatchingRule(calledNumber);
        if (matchingDialingRule != null) {
            ManagedLog.d(LOG_TAG, "Using dialing rule %s", matchingDialingRule.toString());
            dialBehavior = matchingDialingRule.getDialBehavior();
        } else {
            ManagedLog.i(LOG_TAG, "No matching dialing rule found");

            /**
             * If no dialing rule has been found, but the default behavior is to
             * dial with AGEphone, then use AGEphone.
             * Otherwise, ask for the application to use for dialing.
             */
            try {
                // The profile flag picks AGEPHONE or ASK. A missing current profile or an
                // unreadable setting both lead to ASK.
                Boolean defaultIsDialingWithAGEphone = ApplicationBase.getSettingsAccessor().
                        readCurrentProfileBooleanValue(ProfileSettingPath.GENERAL_DIAL_WITH_AGEPHONE);
                if (defaultIsDialingWithAGEphone) {
                    dialBehavior = DialBehavior.AGEPHONE;
                } else {
                    dialBehavior = DialBehavior.ASK;
                }
            } catch (NoCurrentProfileException exc) {
                dialBehavior = DialBehavior.ASK;
            } catch (Exceptions.SettingBaseException exc) {
                ErrorManager.handleException(ErrorEventType.WARNING, LOG_TAG, exc);
                dialBehavior = DialBehavior.ASK;
            }
        }

        /**
         * If the number dialing originates from an external call source,
         * replace ASK with AGEphone unless the current account is not ready.
         */
        if (callOriginatesFromExternal) {
            // An external source cannot wait for a choice, so ASK becomes AGEPHONE. It may become
            // ASK again if the account is not ready.
            ManagedLog.d(LOG_TAG, "Intermediary dial behavior: %s", dialBehavior);
            ManagedLog.d(LOG_TAG, "Call request originates from external source");
            if (dialBehavior == DialBehavior.ASK) {
                //No waiting on user interaction, default to AGEphone dialing
                dialBehavior = DialBehavior.AGEPHONE;
            }

            // Starts as NOT_READY. A process type other than ACTIVITY or SERVICE, or an invalid
            // SIP service, therefore counts as not ready.
            SipServiceState.ReadyState readyState = SipServiceState.ReadyState.NOT_READY;
            boolean unableToDetermineReadyStateRightNow = false;

            // In the activity process the state comes from the account manager, and only once the
            // service is connected. Without a connection the decision is marked as provisional.
            if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY) {
                if (!GlobalClassAccess.getServiceConnector().isServiceConnected()) {
                    // Cannot decide if ready right now
                    unableToDetermineReadyStateRightNow = true;
                } else {
                    readyState = GlobalClassAccess.getAccountManager().getReadyState();
                }
            } else if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.SERVICE) {
                SipServiceInterface sipService = GlobalClassAccess.getSipService();
                if(sipService.isValid()) {
                    readyState = sipService.getSipServiceState().getReadyState();
                }
            }

            // DEVICE_DIALER, from an emergency number or a rule, is kept regardless of account
            // state. Any other behavior becomes ASK when not READY, and the out-flag is raised
            // only in the disconnected-activity case.
            if (dialBehavior != DialBehavior.DEVICE_DIALER &&
                    readyState != SipServiceState.ReadyState.READY) {
                ManagedLog.d(LOG_TAG, "Current account is not ready");
                dialBehavior = DialBehavior.ASK;
                if (unableToDetermineReadyStateRightNow && unableToDetermineBehaviorRightNow != null) {
                    unableToDetermineBehaviorRightNow.setToTrue();
                }
            }
        }

        ManagedLog.d(LOG_TAG, "Final dial behavior: %s", dialBehavior);
        return dialBehavior;
    }

    /**
     * Dials through the SIP service. It checks that the main activity is valid, that canMakeCall()
     * holds and that the address is non-empty. It then records the redial number, sends the dial
     * command, puts each other busy, unheld call on hold and arms the proximity lock. It returns
     * false on the first failed check.
     */
    protected boolean makeCallWithAgephone(String calledAddress,
                                           String calledAddressPrefix,
                                           String calledName,
                                           boolean skipOutgoingCallingRules,
                                           HashMap<String, String> customHeaders,
                                           String customData) {
        ManagedLog.i(LOG_TAG, "makeCallWithAgephone(%s (calledAddressPrefix = %s, calledName = %s))",
                calledAddress, calledAddressPrefix, calledName);

        final MainActivityInterface main = GlobalClassAccess.getMainActivity();
        // The check is needed because the call list below is read from the main activity's
        // SipStatus.
        if (!main.isValid()) {
            ManagedLog.dTagged(LOG_TAG, "CALL_INTENT", "cannot make call in the current situation");
            return false;
        }

        if (canMakeCall() == false) {
            ManagedLog.dTagged(LOG_TAG, "CALL_INTENT", "cannot make call in the current situation");
            return false;
        }

        /// check call address
        if ((calledAddress == null) || (calledAddress.length() == 0)) {
            ManagedLog.e(LOG_TAG, "[CALL_INTENT] invalid parameter");
            UserInterface.messageToUser("UserInterface.call() invalid parameter!");
            return false;
        }

        // Stored without the prefix, so redial() calls the bare number again.
        lastNumberDialed = calledAddress;

        // prepare heldList
        CallDataProvider[] datas = main.getActivitySipStatus().getCallStatus().getData();
        // One slot per call entry, with -1 marking entries to leave alone. Example: busy unheld,
        // idle, busy held gives {id0, -1, -1}.
        int[] heldList = new int[datas.length];
        int i = 0;
        // The list is built before the dial command, so the new call is not among the entries to
        // hold.
        for (CallDataProvider d : datas) {
            if (d.isBusy() && !d.isHold()) {
                heldList[i] = d.getId();
            } else {
                heldList[i] = -1;
            }
            i++;
        }

        // issue command "call dial"
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallDial(
                calledAddress, calledAddressPrefix, calledName, skipOutgoingCallingRules,
                customHeaders, customData);

        // issue command "call hold" on other calls than dialed call
        for (i = 0; i < heldList.length; i++) {
            if (heldList[i] != -1) {
                GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallHold(heldList[i]);
            }
        }

        // The lock is armed before the dial result arrives. onCallDialResult() with a failure
        // releases it again when no call remains.
        startCallScreenLock();

        return true;
    }

    @Override
    public void makeCallWithDeviceDialer(String calledAddress) {
        // A null or empty address is only logged. The redial number changes only when something is
        // actually dialed.
        if ((calledAddress != null) && (calledAddress.length() > 0)) {
            lastNumberDialed = calledAddress;
            new DeviceDialer().callWithConfimation(calledAddress);
        } else {
            ManagedLog.i(LOG_TAG, "makeCallWithDeviceDialer() addressToCall is invalid");
        }
    }

    /**
     * Hands the address straight to the device dialer. It does not check the address, does not
     * update lastNumberDialed and does not use the confirmation path.
     */
    public static void makeCallWithDeviceDialerWithoutAdditionalProcessing(String calledAddress) {
        new DeviceDialer().call(calledAddress);
    }

    @Override
    public void acceptCall() {
        // Accepts the first call that is both incoming and ringing. The false flag is the same
        // accept command without holding, unlike acceptAndHoldCall().
        int callId = getFirstCallMatchingQuery(
                new CallStateQuery[]{CallStateQuery.INCOMING, CallStateQuery.RINGING});

        if(callId == -1) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve incoming ringing call");
            return;
        }

        // Only the command is sent here; onCallAcceptWithResponseCodeOkResult() receives the
        // outcome and does nothing with it.
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallAcceptWithResponseCodeOk(callId, false);
    }
    
    @Override
    public void acceptCall(int callId) {
        if(callId == -1) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve incoming ringing call");
            return;
        }

        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallAcceptWithResponseCodeOk(callId, false);
    }
    
    @Override
    public void acceptAndHoldCall() {
        int callId = getFirstCallMatchingQuery(
                new CallStateQuery[]{CallStateQuery.INCOMING, CallStateQuery.RINGING});

        if(callId == -1) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve incoming ringing call");
            return;
        }

        // Same lookup as acceptCall(), but the true flag asks the service to accept with hold.
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallAcceptWithResponseCodeOk(callId, true);
    }
    
    @Override
    public void acceptAndHoldCall(int callId) {
        if(callId == -1) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve incoming ringing call");
            return;
        }
        
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallAcceptWithResponseCodeOk(callId, true);
    }
    
    @Override
    public void hangUpCall(int callId) {
        if(callId == -1) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call to hang up");
            return;
        }
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallHangup(callId);
    }
    
    @Override
    public void hangUpCall() {
        // The target is the first call of the active conversation (index 0); with no active
        // conversation the id stays -1 and an error is reported.
        int callId = -1;
        ConversationManagerInterface conversationManager = GlobalClassAccess.getConversationManager();
        ConversationData conversationData = conversationManager.getActiveConversation();
        if (conversationData != null) {
            callId = conversationData.getCallData(0).getCallId();
        }

        if(callId == -1) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call to hang up");
            return;
        }

        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallHangup(callId);
    }
    
    @Override
    public void holdOrUnholdCall() {
        int callId = -1;
        ConversationManagerInterface conversationManager = GlobalClassAccess.getConversationManager();
        ConversationData conversationData = conversationManager.getActiveConversation();
        if (conversationData != null) {
            callId = conversationData.getCallData(0).getCallId();
        } else {
            ManagedLog.w(LOG_TAG, "[HOLD] holdOrUnholdCall() no conversationData");
        }

        if(callId == -1) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call to hold/unhold");
            return;
        }

        final MainActivityInterface main = GlobalClassAccess.getMainActivity();
        if (!main.isValid()) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Main activity is not active");
            return;
        }

        CallDataProvider callData = main.getActivitySipStatus().getCallData(callId);
        if(callData == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Error accessing call data for call id %d", callId);
            return;
        }

        // The hold button is disabled until the outcome arrives. onCallHold() or an error status
        // in onCallHoldResult()/onCallUnholdResult() re-enables it, as do a disconnect and a
        // library reset.
        UserInterface.getDialView().setHoldButtonEnabledState(false);

        // A call on hold is unheld only when the hold is local. A call that is on hold but not
        // locally held gets neither command.
        if (!callData.isHold()) {
            //If the call is not on hold we send the hold command
            ManagedLog.d(LOG_TAG, "[HOLD] holdOrUnholdCall() holding call");
            GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallHold(callId);
        } else if (callData.isLocalHold()){
            //If we are on hold locally, we can issue an unhold
            ManagedLog.d(LOG_TAG, "[HOLD] holdOrUnholdCall() unholding call");
            GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallUnhold(callId);
        }
    }

    @Override
    public void holdCall(int callId) {
        if(callId == -1) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call to hold");
            return;
        }
        final MainActivityInterface main = GlobalClassAccess.getMainActivity();
        if (!main.isValid()) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Main activity is not active");
            return;
        }
        CallDataProvider callData = main.getActivitySipStatus().getCallData(callId);
        if(callData == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Error accessing call data for call id %d", callId);
            return;
        }
        // A call connected to the answering machine is not held; only a warning is logged.
        if (!callData.isConnectedToAnsweringMachine()) {
            ManagedLog.i(LOG_TAG, "holdCall("+callId+")");
            GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallHold(callId);
        } else {
            ManagedLog.w(LOG_TAG, "Cloud not hold call because connected answering machine(callId = %d)", callId);
        }
    }

    @Override
    public boolean canUnholdCall(int callId) {
        final MainActivityInterface main = GlobalClassAccess.getMainActivity();
        if (!main.isValid()) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Main activity is not active");
            return false;
        }
        SipStatus sipstatus = main.getActivitySipStatus();
        CallDataProvider callData = sipstatus.getCallData(callId);

        if(callData == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Error accessing call data for call id %d", callId);
            return false;
        }

        // callId is only checked for existence. Unholding is allowed only when no valid, busy call
        // is currently unheld, so at most one call is active at a time.
        CallDataProvider[] dataList = sipstatus.getCallStatus().getData();
        boolean canUnhold = true;
        for (final CallDataProvider data : dataList) {
            if (data.isValid() && data.isBusy() && !data.isHold()) {
                canUnhold = false;
                break;
            }
        }

        return canUnhold;
    }

    @Override
    public void unholdCall(int callId) {
        if(callId == -1) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call to hold");
            return;
        }

        // canUnholdCall() reports its own errors; this method adds one more before giving up.
        if(canUnholdCall(callId) == false) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Unhold call %d is currently not possible", callId);
            return;
        }

        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallUnhold(callId);
    }

    @Override
    public void rejectCall() {
        int callId = getFirstCallMatchingQuery(
                new CallStateQuery[]{CallStateQuery.INCOMING, CallStateQuery.RINGING});

        if(callId == -1) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call to reject");
            return;
        }

        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallRejectWithResponseCodeBusy(callId);
    }

    @Override
    public void rejectCallWithBusy(int callId) {
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallRejectWithResponseCodeBusy(callId);
    }

    @Override
    public void rejectCallWithDecline(int callId) {
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallRejectWithResponseCodeDecline(callId);
    }

    @Override
    public void answerCallWithResponseCodeCustom(int callId, int code) {
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallAnswerWithResponseCodeCustom(callId, code);
    }

    @Override
    public void ignoreCall(int callId) {
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallIgnore(callId);
    }

    @Override
    public void connectCallToAnsweringMachine(int callId) {
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallConnectToAnsweringMachine(callId);
    }

    @Override
    public void connectCallToAnnounce(int callId) {
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallConnectToAnnounce(callId);
    }

    @Override
    public void connectCallToOperator(int callId) {
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallConnectToOperator(callId);
    }

    @Override
    public void sendDTMF(final String dtmf) {
        int callId = -1;
        ConversationManagerInterface conversationManager = GlobalClassAccess.getConversationManager();
        ConversationData conversationData = conversationManager.getActiveConversation();
        if (conversationData != null) {
            callId = conversationData.getCallData(0).getCallId();
        }

        if(callId == -1) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call to send DTMF");
            return;
        }

        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallSendDtmf(callId, dtmf);
    }


    @Override
    public void transferCall(int fromCallId, int targetCallId) {
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallTransfer(fromCallId, targetCallId);
    }

    @Override
    public void blindTransfer(int callId, String calledAddress, String customIdentifier) {
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallBlindTransfer(
                callId, calledAddress, customIdentifier);
    }

    @Override
    public void onCallDialResult(boolean isSuccess, int callId) {
        // On failure the lock is released only if the overall state is idle, because
        // stopCallScreenLock() checks that itself.
        if (!isSuccess) {
            stopCallScreenLock();
        }
    }

    @Override
    public void onCallIgnoreResult(int callId) {}

    @Override
    public void onCallAnswerWithResponseCodeCustomResult(int callId) {}

    @Override
    public void onCallRejectWithResponseCodeBusyResult(int callId) {}

    @Override
    public void onCallRejectWithResponseCodeDeclineResult(int callId) {}

    @Override
    public void onCallAcceptWithResponseCodeOkResult(int callId) {}

    @Override
    public void onCallConnectToAnnounceResult(int callId) {}

    @Override
    public void onCallConnectToOperatorResult(int callId) {}

    @Override
    public void onCallHoldResult(int callId, int status_code) {
        // A non-zero status means the hold request failed, so no onCallHold() event will re-enable
        // the button. It is re-enabled here instead.
        if (status_code != 0) {
            ManagedLog.d(LOG_TAG, "[HOLD] onCallHoldResult() returned error, re-enabling hold button!");
            UserInterface.getDialView().setHoldButtonEnabledState(true);
        }
    }

    @Override
    public void onCallUnholdResult(int callId, int status_code) {
        if (status_code != 0) {
            ManagedLog.d(LOG_TAG, "[HOLD] onCallUnholdResult() returned error, re-enabling hold button!");
            UserInterface.getDialView().setHoldButtonEnabledState(true);
        }
    }

    @Override
    public void onCallHangupResult(int callId) {}

    @Override
    public void onCallSendDTMFResult(int callId) {}

    @Override
    public void onCallIncoming(int callId) {
        onCallIncoming(callId, true);
    }

    @Override
    public void onCallIncoming(int callId, boolean isActive) {
        // Every event handler starts by looking the call up in the shared CallStatus. A missing
        // entry is reported and the event is dropped.
        CallDataProvider callData = callStatus.getData(callId);
        if(callData == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call data for call id %d", callId);
            return;
        }

        // The conversation is added before listeners are informed, so listeners can already find
        // it through the conversation manager.
        GlobalClassAccess.getConversationManager().addNewConversation(callId, isActive);
        informCallStateListeners(callId, callData, CallStateChangeType.INCOMING);
        ScreenlockManager.handleCallStateChanged();

        // Exactly one conversation means this is the first, so the call environment starts only
        // once per run of calls.
        if (GlobalClassAccess.getConversationManager().getUnfilteredConversationCount() == 1) {
            startCallEnvironment();
        }
    }

    @Override
    public void onCallOutgoingPlaced(int callId) {
        onCallOutgoingPlaced(callId, true);
    }

    @Override
    public void onCallOutgoingPlaced(int callId, boolean isActive) {
        CallDataProvider callData = callStatus.getData(callId);
        if(callData == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call data for call id %d", callId);
            return;
        }

        GlobalClassAccess.getConversationManager().addNewConversation(callId, isActive);
        informCallStateListeners(callId, callData, CallStateChangeType.OUTGOING_PLACED);
        ScreenlockManager.handleCallStateChanged();
        // Unlike an incoming call, a placed outgoing call arms the proximity lock at once. An
        // incoming call arms it on onCallEstablished().
        startCallScreenLock();

        if (GlobalClassAccess.getConversationManager().getUnfilteredConversationCount() == 1) {
            startCallEnvironment();
        }
    }

    @Override
    public void onCallEstablished(int callId) {
        CallDataProvider callData = callStatus.getData(callId);
        if(callData == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call data for call id %d", callId);
            return;
        }
        informCallStateListeners(callId, callData, CallStateChangeType.ESTABLISHED);
        ScreenlockManager.handleCallStateChanged();
        startCallScreenLock();
    }

    @Override
    public void onCallHold(int callId, boolean isHold) {
        ManagedLog.d(LOG_TAG, "[HOLD] onCallHold()");
        CallDataProvider callData = callStatus.getData(callId);

        if(callData == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call data for call id %d", callId);
            return;
        }

        informCallStateListeners(callId, callData, isHold ? CallStateChangeType.HOLD : CallStateChangeType.UNHOLD);
        ScreenlockManager.handleCallStateChanged();
        // The button returns on unhold or on a local hold. On a remote hold it stays as it is.
        if (!isHold || (isHold && callData.isLocalHold()))
            UserInterface.getDialView().setHoldButtonEnabledState(true);
    }

    @Override
    public void onCallReplaced(int oldCallId, int replacedCallId) {
        CallDataProvider oldCallData = callStatus.getData(oldCallId);
        if(oldCallData == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call data for call id %d", oldCallId);
            return;
        }
        CallDataProvider replacedCallData = callStatus.getData(replacedCallId);
        if(replacedCallData == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call data for call id %d", replacedCallId);
            return;
        }

        // The replacing call becomes a new active conversation and is announced as INCOMING. The
        // old call's data is only checked for existence.
        GlobalClassAccess.getConversationManager().addNewConversation(replacedCallId, true);
        informCallStateListeners(replacedCallId, replacedCallData, CallStateChangeType.INCOMING);
        ScreenlockManager.handleCallStateChanged();
    }

    @Override
    public void onCallOperationTypeChanged(int callId) {
        ManagedLog.d(LOG_TAG, "onCallOperationTypeChanged()");

        CallDataProvider callData = callStatus.getData(callId);
        if(callData == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call data for call id %d", callId);
            return;
        }

        informCallStateListeners(callId, callData, CallStateChangeType.OPERATION_TYPE_CHANGED);
    }

    @Override
    public void onCallRemoteInfoUpdate(int callId) {
        ManagedLog.d(LOG_TAG, "onCallRemoteInfoUpdate()");

        CallDataProvider callData = callStatus.getData(callId);
        if(callData == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call data for call id %d", callId);
            return;
        }

        informCallStateListeners(callId, callData, CallStateChangeType.REMOTE_INFO_UPDATE);
    }

    @Override
    public void onConferenceRecording(int conferenceId, boolean isRecording) {
        ManagedLog.d(LOG_TAG, "onConferenceRecording() conferenceId = %d, isRecording = %b",
                conferenceId, isRecording);

        // Each call in the conference gets a RECORDING notice. An exception from the lookup or a
        // listener is logged and ends the remaining notices.
        try {
            // Iterate through all call data of this conference
            for (final CallData currentCallData : GlobalClassAccess.getMainActivity().
                                                        getActivitySipStatus().getCallStatus().
                                                            getCallsInConference(conferenceId)) {
                // Notify the call state listeners about the recording change
                informCallStateListeners(currentCallData.getCallId(), currentCallData,
                        CallStateChangeType.RECORDING);
            }
        } catch (Exception e) {
            ManagedLog.e(LOG_TAG, "onConferenceRecording() Error: " + e.getMessage());
        }
    }

    @Override
    public void onConferenceStreaming(int conferenceId, boolean isStreaming) {
        ManagedLog.d(LOG_TAG, "onConferenceStreaming() conferenceId = %d, isStreaming = %b",
                conferenceId, isStreaming);

        try {
            // Iterate through all call data of this conference
            for (final CallData currentCallData : GlobalClassAccess.getMainActivity().
                    getActivitySipStatus().getCallStatus().
                    getCallsInConference(conferenceId)) {
                // Notify the call state listeners about the streaming change
                informCallStateListeners(currentCallData.getCallId(), currentCallData,
                        CallStateChangeType.STREAMING);
            }
        } catch (Exception e) {
            ManagedLog.e(LOG_TAG, "onConferenceStreaming() Error: " + e.getMessage());
        }
    }

    @Override
    public void onCallDisconnected(int callId) {
        CallDataProvider callData = callStatus.getData(callId);
        if(callData == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call data for call id %d", callId);
            return;
        }

        // Listeners are informed before the participant is removed, so they can still see the
        // conversation the call belonged to.
        informCallStateListeners(callId, callData, CallStateChangeType.DISCONNECTED);

        // Removing the participant must come before the count check below, which ends the
        // environment when no conversation is left.
        GlobalClassAccess.getConversationManager().removeParticipant(callId);

        UserInterface.getDialView().setHoldButtonEnabledState(true);

        ScreenlockManager.handleCallStateChanged();

        stopCallScreenLock();

        // Zero conversations means the last call ended.
        if (GlobalClassAccess.getConversationManager().getUnfilteredConversationCount() == 0) {
            stopCallEnvironment();
        }
    }

    @Override
    public void onCallWasConnectedToAnsweringMachine(int callId) {
        // Answering-machine and announce events are mapped from call id to conversation id and
        // handed to the conversation manager; an unknown call id is reported and ignored.
        ConversationData conversation =
                GlobalClassAccess.getConversationManager().getConversationDataByCallId(callId);
        if (conversation == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG,
                    "Could not retrieve conversation data for call id %d", callId);
            return;
        }

        GlobalClassAccess.getConversationManager().onConversationWasConnectedToAnsweringMachine(
                conversation.getConversationId());
    }

    @Override
    public void onCallWasConnectedToAnnounce(int callId) {
        ConversationData conversation =
                GlobalClassAccess.getConversationManager().getConversationDataByCallId(callId);
        if (conversation == null) {
            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG,
                    "Could not retrieve conversation data for call id %d", callId);
            return;
        }

        GlobalClassAccess.getConversationManager().onConversationWasConnectedToAnnounce(
                conversation.getConversationId());
    }

    @Override
    public void handleLibraryReset() {
        // After a reset all call-state listeners are gone, the hold button is enabled and the
        // proximity lock is released if no call remains.
        handleLibraryResetByInstance();
        UserInterface.getDialView().setHoldButtonEnabledState(true);
        stopCallScreenLock();
    }

    private void handleLibraryResetByInstance() {
        callChangeCallbackHandler.clear();
    }

    @Override
    public void addCallStateListener(CallStateListener callStateListener) {
        // A listener without an id is registered generally. The two-argument form ties it to one
        // call id inside the callback handler.
        callChangeCallbackHandler.addListener(callStateListener);
    }

    @Override
    public void addCallStateListener(int callId, CallStateListener callStateListener) {
        callChangeCallbackHandler.addListener(callId, callStateListener);
    }

    @Override
    public void removeCallStateListener(CallStateListener callStateListener) {
        callChangeCallbackHandler.removeListener(callStateListener);
    }

    private void informCallStateListeners(int callId, CallDataProvider callData,
                                          CallStateChangeType changeType) {
        callChangeCallbackHandler.informListeners(callId, callData, changeType);
    }

    private void startCallEnvironment() {
        // The tab switch waits until the layout has loaded. The environment listeners below are
        // informed at once, without waiting for it.
        UserInterface.addLayoutLoadingCompletedCallback(new LayoutLoadingCompletedCallback() {
            @Override
            public void handleLayoutLoadingCompleted() {
                // Lock settings and discard all changes
                UserInterface.getSettingsView().lockSettingsAndDiscardChanges(true);

                SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
                // If the setting cannot be read, NO_TRANSITION is kept, which re-opens the current
                // tab.
                TransitionOnCall transitionOnCall = TransitionOnCall.NO_TRANSITION;

                try {
                    String rawTransitionOnCall = settingsAccessor.
                            readGlobalStringValue(GlobalSettingPath.GENERAL_TRANSITION_ON_CALL);
                    transitionOnCall = TransitionOnCall.safeValueOf(rawTransitionOnCall);
                } catch (Exceptions.SettingBaseException exc) {
                    ErrorManager.handleException(ErrorEventType.WARNING, LOG_TAG, exc);
                }

                TabType switchTo = TabType.DIALPAD;
                // DIALPAD and MULTILINE open that tab. NO_TRANSITION re-opens whatever tab is
                // current.
                switch (transitionOnCall) {
                    case DIALPAD:
                        switchTo = TabType.DIALPAD;
                        break;
                    case MULTILINE:
                        switchTo = TabType.MULTILINE;
                        break;
                    case NO_TRANSITION:
                        switchTo = UserInterface.getCurrentTabType();
                        break;
                    default:
                        break;
                }
                UserInterface.openView(switchTo);
            }
        });

        // Runs only when the first conversation appears; see onCallIncoming() and
        // onCallOutgoingPlaced().
        informCallEnvironmentListener(true);

    }

    /**
     * Undoes startCallEnvironment(): unlocks the settings view, clears the last error code and
     * tells listeners the environment stopped.
     */
    private void stopCallEnvironment() {
        // Unlock settings
        UserInterface.getSettingsView().unlockSettings();

        // Reset error code in settings when call is over
        ErrorManager.clearLastErrorCode();

        informCallEnvironmentListener(false);
    }

    @Override
    public void addCallEnvironmentListener(CallEnvironmentListener callEnvironmentListener) {
        callEnvironmentListeners.add(callEnvironmentListener);
    }

    @Override
    public void removeCallEnvironmentListener(CallEnvironmentListener callEnvironmentListener) {
        callEnvironmentListeners.remove(callEnvironmentListener);
    }

    private void informCallEnvironmentListener(boolean callEnvironmentWasStarted) {
        // Each listener receives the same notice, started or stopped.
        for (final CallEnvironmentListener currentCallEnvironmentListener : callEnvironmentListeners) {
            if (callEnvironmentWasStarted) {
                currentCallEnvironmentListener.onCallEnvironmentStarted();
            } else {
                currentCallEnvironmentListener.onCallEnvironmentStopped();
            }
        }
    }

    /**
     * Called on each placed, established or dialed call. The flag check below keeps the sensor
     * listener from being registered more than once.
     */
    private void startCallScreenLock() {
        startListeningForSettingChanges();

        if(proximitySensorIsActive == false) {
            proximitySensorIsTriggered = false;
            Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // registerListener() returns false when the device has no proximity sensor. The flag
            // then stays false, so the next call tries again.
            if (!sensorManager.registerListener(proximityScreenlockListener, proximitySensor,
                    SensorManager.SENSOR_DELAY_NORMAL)) {
                ManagedLog.w(LOG_TAG, "Proximity sensor is not available");
            } else {
                proximitySensorIsActive = true;
            }
        }
    }

    /**
     * Runs on each disconnect, failed dial and library reset. The sensor is kept while any call is
     * non-idle, so one ending call in a multi-call session does not unlock the screen.
     */
    private void stopCallScreenLock() {
        // Once idle, the sensor is released, the trigger flag cleared, and the screen lock state
        // re-checked, so a screen locked by the sensor does not stay locked.
        if(getOverallCallState() == OverallCallState.OVERALL_CALL_STATE_IDLE) {

            if(proximitySensorIsActive) {
                sensorManager.unregisterListener(proximityScreenlockListener);
                proximitySensorIsActive = false;

                if(proximitySensorIsTriggered) {
                    proximitySensorIsTriggered = false;
                }
            }

            ScreenlockManager.checkScreenLock();
        }

        // Setting listeners are removed on every call, even when other calls are still active.
        stopListeningForSettingChanges();
    }

    @Override
    public void onSettingChanged(SettingsAccessor.SettingChangeType changeType,
                                 ProfileSettingsDatabaseEntry oldEntry,
                                 ProfileSettingsDatabaseEntry newEntry,
                                 int changesetId) {
        switch (changeType) {
            case UPDATED:
                break;
            default:
                break;
        }
    }

    /**
     * Only the current-profile global setting is watched. A settings failure here is reported as
     * critical.
     */
    private void startListeningForSettingChanges() {
        try {
            ApplicationBase.getSettingsAccessor().
                    registerSpecificGlobalSettingChangeListener(
                            GlobalSettingPath.CURRENT_PROFILE, globalSettingChangeListener);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }
    }

    /**
     * Removes both the global listener and this object as profile listener. It is called from
     * dispose() too.
     */
    private void stopListeningForSettingChanges() {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        settingsAccessor.unregisterGlobalSettingChangeListener(globalSettingChangeListener);
        settingsAccessor.unregisterProfileSettingChangeListener(this);
    }

    @Override
    public InitializationElementType getInitializationElementType() {
        return InitializationElementType.CALL_MANAGER;
    }

    @Override
    public InitializationElementType[] getInitializationDependencies() {
        // These elements must be initialized before construction; they are the ones used directly
        // while building and dialing.
        return new InitializationElementType[] {
                InitializationElementType.ERROR_MANAGER,
                InitializationElementType.USER_INTERFACE,
                InitializationElementType.DIALOG_MANAGER
        };
    }

    @Override
    public InitializationElementType[] getWorkingDependencies() {
        // These must be available for the manager to work at run time, including the screen lock,
        // service connector and conversation manager used by the call commands and events.
        return new InitializationElementType[] {
                InitializationElementType.ERROR_MANAGER,
                InitializationElementType.SCREENLOCK_MANAGER,
                InitializationElementType.SERVICE_CONNECTOR,
                InitializationElementType.CONVERSATION_MANAGER,
                InitializationElementType.USER_INTERFACE,
                InitializationElementType.USER_INTERFACE_COMPONENTS,
                InitializationElementType.DIALOG_MANAGER
        };
    }

    @Override
    public void rollbackInitialization() {
        // If this instance is the globally registered one, it is unset through GlobalClassAccess;
        // otherwise it is disposed directly.
        if (GlobalClassAccess.getCallManager() == this) {
            GlobalClassAccess.unsetCallManager();
        } else {
            dispose();
        }
    }

    @Override
    public void handleMockFunctionData(List<Pair<String, Object[]>> postponedFunctionCalls) {
        // Replays calls recorded before this manager existed, in recorded order. Listener
        // arguments arrive wrapped in SoftReference; a listener already reclaimed is skipped, and
        // unknown names are only logged.
        for (final Pair<String, Object[]> currentEntry : postponedFunctionCalls) {
            String functionName = currentEntry.first;
            Object[] rawArguments = currentEntry.second;

            ManagedLog.v(LOG_TAG, "handling postponed function (%s)", functionName);

            switch (functionName) {
                case "updateLastNumberDialed":
                    String updatedNumber = (String)rawArguments[0];
                    updateLastNumberDialed(updatedNumber);
                    break;

                case "addCallStateListener":
                    // One argument means a general listener. Two arguments carry a call id
                    // followed by the listener reference.
                    if (rawArguments.length == 1) {
                        CallStateListener callStateListener =
                                (CallStateListener)((SoftReference)rawArguments[0]).get();
                        if (callStateListener != null) {
                            addCallStateListener(callStateListener);
                        }
                    } else {
                        int callId = (int)rawArguments[0];
                        CallStateListener callStateListener =
                                (CallStateListener)((SoftReference)rawArguments[1]).get();
                        if (callStateListener != null) {
                            addCallStateListener(callId, callStateListener);
                        }
                    }
                    break;

                case "removeCallStateListener":
                    CallStateListener callStateListener =
                            (CallStateListener)((SoftReference)rawArguments[0]).get();
                    if (callStateListener != null) {
                        removeCallStateListener(callStateListener);
                    }
                    break;

                case "addCallEnvironmentListener":
                    CallManager.CallEnvironmentListener callEnvironmentListener =
                            (CallManager.CallEnvironmentListener)((SoftReference)rawArguments[0]).get();
                    if (callEnvironmentListener != null) {
                        addCallEnvironmentListener(callEnvironmentListener);
                    }
                    break;

                case "removeCallEnvironmentListener":
                    CallManager.CallEnvironmentListener callEnvironmentListenerRemoval =
                            (CallManager.CallEnvironmentListener)((SoftReference)rawArguments[0]).get();
                    if (callEnvironmentListenerRemoval != null) {
                        removeCallEnvironmentListener(callEnvironmentListenerRemoval);
                    }
                    break;

                default:
                    ManagedLog.debugPrint(LOG_TAG, "unhandled mock function (%s)", functionName);
                    break;
            }
        }
    }

    protected CallbackHandlerCollection.IdBasedChangeCallbackHandler<CallStateListener, CallDataProvider, CallStateChangeType>
                getCallChangeCallbackHandler() {
        return callChangeCallbackHandler;
    }

    @Override
    public DialInputOverrideHandler getDialInputOverrideHandler() {
        return dialInputOverrideHandler;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Hooks called around dial input. Each empty method leaves stopEventHandling unchanged, so the
     * default handler never stops anything; a subclass sets it true to take over the event.
     */
    public static class DialInputOverrideHandler {
        public void onDialButtonPressed(FragmentDial.DialViewInterface dialView, String numberToDial,
                                           BooleanReturnParameter stopEventHandling) {

        }

        /**
         * Called by call() before any sanitizing, with the unprocessed address.
         */
        public void onCallTriggered(String numberToCall, BooleanReturnParameter stopEventHandling) {

        }

        public void onHangupButtonPressed(FragmentDial.DialViewInterface dialView, BooleanReturnParameter stopEventHandling) {

        }

        public void onKeyPressed(FragmentDial.DialViewInterface dialView, String previousNumber, String newKey, BooleanReturnParameter stopEventHandling) {

        }
    }

    /**
     * Notified on the first conversation starting and the last one ending, not on every call.
     */
    public interface CallEnvironmentListener {
        void onCallEnvironmentStarted();

        void onCallEnvironmentStopped();
    }

    /**
     * Conditions combined with AND by doesCallDataMatchQuery(). BUSY and NOT_BUSY, or LOCAL_HOLD
     * and NOT_ON_LOCAL_HOLD, together match nothing.
     */
    public enum CallStateQuery {
        BUSY,
        NOT_BUSY,
        RINGING,
        ESTABLISHED,
        LOCAL_HOLD,
        NOT_ON_LOCAL_HOLD,
        INCOMING,
        OUTGOING
    }

    /**
     * The change types sent to call-state listeners. INCOMING is also used for a call that
     * replaces another, and RECORDING and STREAMING go to every call of a conference.
     */
    public enum CallStateChangeType {
        INCOMING,
        OUTGOING_PLACED,
        ESTABLISHED,
        HOLD,
        UNHOLD,
        DISCONNECTED,
        RECORDING,
        STREAMING,
        REMOTE_INFO_UPDATE,
        OPERATION_TYPE_CHANGED
    }

    /**
     * Receives the call id, its current data and the kind of change. It is called from the event
     * callbacks on this manager.
     */
    public interface CallStateListener {
        void handleCallStateUpdate(int callId, CallDataProvider callData, CallStateChangeType changeType);
    }
}
