/*
 * Builds and runs the context menu for one line of a multi-line call screen. prepareDialog stores
 * the conversation and shows the dialog, and fillDialog then adds buttons chosen from the state of
 * that conversation's first call. While the menu is visible it listens for conversation, filter
 * and call updates: a call or filter change rebuilds it, and deletion of its conversation hides
 * it. Clicks on enum-tagged buttons go through onClick to one handler per MenuType, and most
 * handlers log an interaction entry, send one command, hide the menu and log the exit. A nested
 * helper shows a separate message box with a number field and passes the typed text to a callback.
 */
package com.allaza.AGEphone.Activity.UserInterface.MultiLine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.CallManager;
import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.ContactsView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.ContextMenuDialog;
import com.allaza.AGEphone.Activity.UserInterface.Various.MicStatusToast;
import com.allaza.AGEphone.Activity.UserInterface.Various.SpeakerStatusToast;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

/**
 * Acts as call, conversation and filter listener only between onShow and onHide. As a click
 * listener it serves the buttons added with a MenuType, while transfer and mute buttons carry
 * their own listeners.
 */
public class MultiLineContextMenuDialog extends ContextMenuDialog implements CallManager.CallStateListener,
                                                                             ConversationManager.ConversationStateListener,
                                                                             ConversationManager.ConversationFilterChangedCallback,
                                                                             View.OnClickListener {

    private static final String LOG_TAG = "MultiLineContextMenuDialog";

    /**
     * Created once in the constructor and reused for every speaker switch made from this menu.
     */
    protected SpeakerStatusToast speakerStatusToast;
    /**
     * Created once in the constructor and reused for every mute toggle made from this menu.
     */
    protected MicStatusToast micStatusToast;
    /**
     * Conversation this menu belongs to, set by prepareDialog. The builders, listeners and
     * handlers all read it, so it must be set before the dialog is built or shown.
     */
    protected ConversationData conversationData;

    public MultiLineContextMenuDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        speakerStatusToast = new SpeakerStatusToast(context);
        micStatusToast = new MicStatusToast(context);
    }

    /**
     * The conversation name may still be resolving. The title text is set only once its lookup is
     * done, so getOrBlock never waits here, while the title resource id is filled in every case.
     */
    @Override
    protected void fillMessageBoxData(DialogManager.MessageBoxData messageBoxData) {
        PendingOperation<String> conversationName = conversationData.getConversationName();
        if (conversationName.isDone()) {
            messageBoxData.title = conversationName.getOrBlock();
        }
        messageBoxData.titleResourceId = R.string.conversation_choices;
    }

    /**
     * prepare and show this dialog
     */
    public void prepareDialog(ConversationData conversationData) {
        // Stored before buildAndShow because fillDialog and onShow both read this field during
        // showing.
        this.conversationData = conversationData;
        this.buildAndShow(ApplicationBase.getContext(), true);
    }

    /**
     * Only the first call of the conversation decides the button set. The branches are tried in
     * order and the first match wins, so a dialing call gets only hang up whatever else it
     * reports. A call that matches no branch, such as a talking call on remote hold, gets no
     * buttons. An empty conversation is reported as an error and also leaves the menu empty.
     */
    @Override
    protected void fillDialog() {
        if (conversationData.getMemberCount() == 0) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR,
                    LOG_TAG,
                    "Conversation is empty/outdated");
            return;
        }

        CallDataProvider callData = conversationData.getCallData(0);
        if (callData.isDialing()) {
            super.addContextMenuButton(R.string.hangup, this, MenuType.HANGUP);
        } else if (callData.isRinging()) {
            super.addContextMenuButton(R.string.answer, this, MenuType.ANSWER);
            super.addContextMenuButton(R.string.hold, this, MenuType.HOLD);
            if (AGEphoneProfile.useAnsweringMachine()) {
                super.addContextMenuButton(R.string.answering_machine, this, MenuType.ANSWERING_MACHINE);
            }
            super.addContextMenuButton(R.string.hangup_busy, this, MenuType.HANGUP_BUSY);
            super.addContextMenuButton(R.string.hangup_decline, this, MenuType.HANGUP_DECLINE);
            super.addContextMenuButton(R.string.hangup_ignore, this, MenuType.IGNORE);
        } else if (callData.isHold()) {
            GlobalClassAccess.ConversationManagerInterface conversationManager = GlobalClassAccess.getConversationManager();
            ConversationData activeConversation = conversationManager.getActiveConversation();
            // Switch is offered only when there are exactly two conversations and the active one
            // is a different, non-dialing conversation, for example this held line plus one
            // talking line.
            if (conversationManager.getConversationCount() == 2 &&
                    !activeConversation.isDialing() &&
                    activeConversation.getConversationId() != conversationData.getConversationId()) {
                super.addContextMenuButton(R.string.switch_call, this, MenuType.SWITCH_CALL);
            }
            // When the manager refuses unhold for this conversation, a disabled unhold entry is
            // shown in place of the active one.
            if (GlobalClassAccess.getConversationManager().canUnholdConversation(conversationData.getConversationId())) {
                super.addContextMenuButton(R.string.unhold, this, MenuType.UNHOLD);
            } else {
                super.addContextMenuDisabledButton(R.string.unhold);
            }
            // Calling from contacts needs both a free call slot and a contact source that supports
            // picking.
            if (GlobalClassAccess.getCallManager().canMakeCall() &&
                    ContactAccessor.getCurrentContactSource().supportsPickingContacts()) {
                super.addContextMenuButton(R.string.call_from_contacts, this, MenuType.CALL_FROM_CONTACTS);
            }
            // Park is left out when the remote side holds the call. The park number is also
            // checked again inside addContextMenuParkButton.
            if (!callData.isRemoteHold() && isSetParkSpecialNumber()) {
                addContextMenuParkButton();
            }
            super.addContextMenuButton(R.string.switch_speaker, this, MenuType.SWITCH_SPEAKER);
            super.addContextMenuButton(R.string.hangup, this, MenuType.HANGUP);
        } else if (callData.isTalking() && callData.isConnectedToAnsweringMachine()) {
            super.addContextMenuButton(R.string.accept, this, MenuType.CONNECT_TO_OPERATOR);
            super.addContextMenuButton(R.string.hangup, this, MenuType.HANGUP);
        } else if (callData.isTalking() && !callData.isRemoteHold()) {
            super.addContextMenuButton(R.string.hold, this, MenuType.HOLD);
            super.addContextMenuButton(R.string.switch_speaker, this, MenuType.SWITCH_SPEAKER);
            // The recording caption follows the current recording state, so only one of pause or
            // start is shown.
            if (AGEphoneProfile.useCallRecording()) {
                if (callData.isRecording()) {
                    super.addContextMenuButton(R.string.call_record_pause, this, MenuType.CALL_RECORD_PAUSE);
                } else {
                    super.addContextMenuButton(R.string.call_record_start, this, MenuType.CALL_RECORD_START);
                }
            }
            addContextMenuTransferButton();
            if (isSetParkSpecialNumber()) {
                addContextMenuParkButton();
            }
            addContextMenuMuteButton();
            if (AGEphoneProfile.useBlindTransfer()) {
                addContextMenuButton(R.string.blind_transfer, this, MenuType.BLIND_TRANSFER);
            }
            super.addContextMenuButton(R.string.hangup, this, MenuType.HANGUP);
        }
    }

    /**
     * Adds one transfer button for each talking conversation, filtered ones included, except this
     * one. The exclusion compares object references, not ids. Each caption uses the target name's
     * value at build time. Each listener captures its own target and transfers this conversation's
     * id to that target's id.
     */
    protected void addContextMenuTransferButton() {
        for (final ConversationData targetConversationData :
                GlobalClassAccess.getConversationManager().getUnfilteredTalkingConversations()) {
            if (targetConversationData != conversationData) {
                PendingOperation name = targetConversationData.getName();
                super.addContextMenuButton(
                        StringFormatter.getString(R.string.transfer_to_format, name.getCurrentValue()),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InteractionMonitoring.interactionEntry(LOG_TAG,
                                        InteractionMonitoring.InteractionSource.USER,
                                        "Conversation line context menu transfer option activated");

                                GlobalClassAccess.getConversationManager().
                                        transferConversation(conversationData.getId(),
                                                targetConversationData.getId());
                                hideDialog();

                                InteractionMonitoring.interactionExit(LOG_TAG,
                                        InteractionMonitoring.InteractionSource.USER);
                            }
                        });
            }
        }
    }

    /**
     * Adds nothing when the profile disables mute. The lambda captures the mute state read at
     * build time and asks for its opposite: a muted call shows unmute, and a press passes false.
     */
    protected void addContextMenuMuteButton() {
        if (!AGEphoneProfile.useCallMute()) {
            ManagedLog.d(LOG_TAG, "Does not add mute button");
            return;
        }

        // check the current mute state to adjust the button caption
        boolean mute = conversationData.getCallData(0).isMute();
        addContextMenuButton(mute ? R.string.unmute : R.string.mute, v -> handleMuteButtonPressed(!mute));
    }

    /**
     * Repeats the park-number check so callers can use this method without checking first.
     */
    protected void addContextMenuParkButton() {
        if (!isSetParkSpecialNumber()) {
            return;
        }

        super.addContextMenuButton(R.string.park, this, MenuType.PARK);
    }

    /**
     * Reads the park special number from the current profile, and an empty or null value means
     * parking is off. A settings exception is logged as a warning and also counts as not set. The
     * method runs while the menu is built and again when park is pressed.
     */
    public boolean isSetParkSpecialNumber() {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        try {
            String parkSpecialNumber = settingsAccessor.readCurrentProfileStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.PARK_PARK_SPECIAL_NUMBER));
            return !TextUtils.isEmpty(parkSpecialNumber);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
            return false;
        }
    }

    /**
     * Registers for changes to this conversation id, for general filter changes and for all call
     * state changes. Each registration must match one removal in onHide.
     */
    @Override
    protected void onShow() {
        GlobalClassAccess.getConversationManager().addConversationStateListener(conversationData.getConversationId(),
                this);
        GlobalClassAccess.getConversationManager().addGeneralConversationFilterChangedCallback(this);
        GlobalClassAccess.getCallManager().addCallStateListener(this);
    }

    /**
     * Removes the three registrations made in onShow, so a hidden menu stops reacting to updates.
     * The conversation listener is removed by listener, not by id.
     */
    @Override
    protected void onHide() {
        GlobalClassAccess.getConversationManager().removeConversationStateListener(this);
        GlobalClassAccess.getConversationManager().removeConversationFilterChangedCallback(this);
        GlobalClassAccess.getCallManager().removeCallStateListener(this);
    }

    /**
     * Only deletion of this menu's own conversation matters here. The conversationData parameter
     * hides the field, which is therefore reached through this.
     */
    @Override
    public void handleConversationStateUpdate(int conversationId,
                                              ConversationData conversationData,
                                              ConversationManager.ConversationStateChangeType changeType) {
        if (conversationId == this.conversationData.getConversationId() &&
            changeType == ConversationManager.ConversationStateChangeType.DELETED) {
            hideDialogIfShowing();
        }
    }

    /**
     * Any change on any call rebuilds a visible menu, because switch, transfer and unhold entries
     * depend on the state of other conversations.
     */
    @Override
    public void handleCallStateUpdate(int callId, CallDataProvider callData, CallManager.CallStateChangeType changeType) {
        if (isShowing()) {
            updateDialog();
        }
    }

    /**
     * A filter change can change the unfiltered count that updateDialog checks, so a visible menu
     * is re-evaluated.
     */
    @Override
    public void onConversationGotFiltered(ConversationData conversationData, ConversationManager.FilterType activeFilter) {
        ManagedLog.i(LOG_TAG, "conversation got filtered(%s, %s), updating context menu",
                               conversationData.getConversationName().getCurrentValue(),
                               String.valueOf(activeFilter));
        if (isShowing()) {
            updateDialog();
        }
    }

    /**
     * Rebuilds only while more than one unfiltered conversation exists and this conversation's
     * first call is valid and busy; otherwise the menu hides. For example, if the other line hangs
     * up and one conversation is left, the count is 1 and the menu closes. The member count is
     * checked before getCallData(0) so an empty conversation is never indexed. Calling this while
     * hidden only logs a warning.
     */
    @Override
    public void updateDialog() {
        if (!isShowing()) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING,
                    LOG_TAG,
                    "Dialog is not visible");
        } else {
            // close MultiLineContextMenu, when there are one or none conversations
            if (GlobalClassAccess.getConversationManager().getUnfilteredConversationCount() > 1 &&
                    conversationData != null &&
                    conversationData.getMemberCount() != 0 &&
                    conversationData.getCallData(0).isValid() &&
                    conversationData.getCallData(0).isBusy()) {
                super.updateDialog();
            } else {
                hideDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each view id must be a MenuType ordinal because it indexes values() directly. The
        // default branch only logs enum constants that have no case here.
        MenuType type = MenuType.values()[v.getId()];
        switch (type) {
            case ANSWER:
                handleAnswerButtonPressed();
                break;
            case HOLD:
                handleHoldButtonPressed();
                break;
            case UNHOLD:
                handleUnholdButtonPressed();
                break;
            case HANGUP:
                handleHangupButtonPressed();
                break;
            case HANGUP_BUSY:
                handleHangupBusyButtonPressed();
                break;
            case HANGUP_DECLINE:
                handleHangupDeclineButtonPressed();
                break;
            case IGNORE:
                handleIgnoreButtonPressed();
                break;
            case ANSWERING_MACHINE:
                handleAnsweringMachineButtonPressed();
                break;
            case ANNOUNCE:
                handleAnnounceButtonPressed();
                break;
            case CALL_RECORD_PAUSE:
                handleCallRecordPauseButtonPressed();
                break;
            case CALL_RECORD_START:
                handleCallRecordStartButtonPressed();
                break;
            case SWITCH_CALL:
                handleSwitchCallButtonPressed();
                break;
            case SWITCH_SPEAKER:
                handleSwitchSpeakerButtonPressed();
                break;
            case PARK:
                handleParkButtonPressed();
                break;
            case ATTEND_TRANSFER:
                handleAttendTransferButtonPressed();
                break;
            case BLIND_TRANSFER:
                handleBlindTransferButtonPressed();
                break;
            case CALL_FROM_CONTACTS:
                handleCallFromContactsButtonPressed();
                break;
            case CONNECT_TO_OPERATOR:
                handleConnectToOperatorButtonPressed();
                break;

            default:
                ManagedLog.i(LOG_TAG, "onClick() type is not found. view id is %s", v.getId());
                break;
        }
    }

    /**
     * Picks up without the hold flag, then makes this conversation the active one.
     */
    protected void handleAnswerButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu answer option activated");

        GlobalClassAccess.getConversationManager().pickupConversation(conversationData.getConversationId(), false);
        GlobalClassAccess.getConversationManager().setActivateConversation(conversationData.getConversationId(), true);
        hideDialog();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleHoldButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu answer and hold option activated");

        // HOLD serves two states. A ringing conversation is answered with the hold flag set, and
        // any other conversation is put on hold.
        if (conversationData.isRinging()) {
            GlobalClassAccess.getConversationManager().pickupConversation(conversationData.getConversationId(), true);
        } else {
            GlobalClassAccess.getConversationManager().holdConversation(conversationData.getConversationId());
        }
        hideDialog();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleUnholdButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu unhold option activated");

        // Whether unhold is allowed was checked when the button was built, and this call does not
        // check it again.
        GlobalClassAccess.getConversationManager().unholdConversation(conversationData.getConversationId());
        hideDialog();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleHangupButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu hangup option activated");

        // Hangs up the whole conversation by id, not only the first call that chose the buttons.
        GlobalClassAccess.getConversationManager().hangUpConversation(conversationData.getConversationId());
        hideDialog();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleHangupBusyButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu hangup because busy option activated");

        // Offered only for a ringing call, like decline and ignore below.
        GlobalClassAccess.getConversationManager().rejectConversationWithBusy(conversationData.getConversationId());
        hideDialog();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleHangupDeclineButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu hangup decline option activated");

        GlobalClassAccess.getConversationManager().rejectConversationWithDecline(conversationData.getConversationId());
        hideDialog();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleIgnoreButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu ignore option activated");

        // Offered with the refusal options for a ringing call.
        GlobalClassAccess.getConversationManager().ignoreConversation(conversationData.getConversationId());
        hideDialog();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleAnsweringMachineButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu answering machine option activated");

        // Shown only when the profile enables the answering machine.
        GlobalClassAccess.getConversationManager().connectConversationToAnsweringMachine(conversationData.getConversationId());
        hideDialog();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleAnnounceButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu answering machine option activated");

        // Hands this conversation to the announce function by its id.
        GlobalClassAccess.getConversationManager().connectConversationToAnnounce(conversationData.getConversationId());
        hideDialog();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);

    }

    protected void handleCallRecordPauseButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu hangup decline option activated");

        // Shown only while the first call is recording and the profile enables call recording.
        GlobalClassAccess.getConversationManager().recordingPause(conversationData.getConversationId());
        hideDialog();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);

    }

    protected void handleSwitchCallButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu switch to call option activated");

        // Switching is done by activating this held conversation, the same call answer makes after
        // pickup.
        GlobalClassAccess.getConversationManager().setActivateConversation(conversationData.getConversationId(), true);
        hideDialog();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleCallRecordStartButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu hangup decline option activated");

        // Shown only while the first call is not recording and the profile enables call recording.
        GlobalClassAccess.getConversationManager().recordingStart(conversationData.getConversationId());
        hideDialog();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);

    }

    /**
     * Toggles from the audio manager's current speakerphone state: with the speakerphone on the
     * new route is INTERNAL, otherwise EXTERNAL. The toast shows the new route before the route
     * command is sent to the service.
     */
    protected void handleSwitchSpeakerButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu speaker option activated");

        // automatically switch to the other route
        SipTypes.SpeakerRoute route;
        if (AGEphone.audioManager.isSpeakerphoneOn()) {
            route = SipTypes.SpeakerRoute.INTERNAL;
        } else {
            route = SipTypes.SpeakerRoute.EXTERNAL;
        }

        speakerStatusToast.show(route);
        GlobalClassAccess.getServiceConnector().sendSipManagerCommandSoundSetUserPreferredSpeakerRoute(route);
        hideDialog();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleParkButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu park option activated");

        // The park number is checked again when the button is pressed. On this early return the
        // interaction exit is still logged, so every entry has a matching exit.
        if (!isSetParkSpecialNumber()) {
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            return;
        }

        // Parks the conversation's first call by its call id, with an empty string as the second
        // argument.
        GlobalClassAccess.getParkManager().parkCall(conversationData.getCallData(0).getCallId(), "");
        hideDialog();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleAttendTransferButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu attend transfer option activated");

        // Puts this conversation on hold first, then shows the attended transfer message box.
        GlobalClassAccess.getConversationManager().holdConversation(conversationData.getConversationId());
        DialogManager.showMessageBox(StringFormatter.getString(R.string.attend_transfer),
                StringFormatter.getString(R.string.attend_transfer_message));

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleBlindTransferButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu blind transfer option activated");

        // The blind transfer target is whatever number the dial view holds at the moment of the
        // press.
        GlobalClassAccess.getConversationManager().blindTransferConversation(
                conversationData.getConversationId(),
                UserInterface.getDialView().getDialNumber(),
                ""
        );

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleCallFromContactsButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu call from contacts button activated");

        // The menu is hidden before the contact picker starts.
        hideDialog();
        new ContactsView.ContactPicker().start();

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleMuteButtonPressed(boolean desiredMuteState) {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Conversation line context menu mute button activated(desiredMuteState = %s)",
                                       desiredMuteState ? "Mute" : "Unmute");

        // The menu is hidden first, then the toast shows the requested state and the mute command
        // is sent with it.
        hideDialog();

        micStatusToast.show(desiredMuteState);
        GlobalClassAccess.getConversationManager().muteConversation(conversationData.getConversationId(), desiredMuteState);

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    protected void handleConnectToOperatorButtonPressed() {
        InteractionMonitoring.interactionEntry(LOG_TAG,
                                               InteractionMonitoring.InteractionSource.USER,
                                               "Conversation line context menu connect to operator button activated");

        // Offered only for a talking call connected to the answering machine, as the accept entry.
        hideDialog();
        GlobalClassAccess.getConversationManager().connectConversationToOperator(conversationData.getConversationId());

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    /**
     * Shows a separate OK/Cancel message box with a number field and reports the typed text
     * through the callback when OK is pressed. show registers this object as both the
     * layout-inflated and the about-to-be-shown callback: the first captures the EditText and the
     * second takes over the positive button.
     */
    public static class ContextMenuOperationDialog implements DialogInterface.OnDismissListener,
                                                              DialogManager.MessageBoxDialogLayoutInflatedCallback,
                                                              DialogManager.MessageBoxAboutToGetShownCallback {

        /**
         * Captured when the layout is inflated and cleared in onDismiss, so it is only valid while
         * the box exists.
         */
        private EditText operationNumber;
        /**
         * Null whenever no box is held; isShowing relies on this to return false without touching
         * a dialog.
         */
        private Dialog dialog = null;
        /**
         * Receives the typed number when OK is pressed.
         */
        private ContextMenuOperationCallback callback;

        public ContextMenuOperationDialog(ContextMenuOperationCallback callback) {
            this.callback = callback;
        }

        /**
         * The title and message ids are passed through to the message box unchanged.
         */
        public void show(int titleId, int messageId) {
            DialogManager.MessageBoxData dialogData = new DialogManager.MessageBoxData();
            dialogData.messageBoxDialogLayoutInflatedCallback = this;
            dialogData.messageBoxAboutToGetShownCallback = this;

            dialogData.layoutResourceId = R.layout.dialog_context_menu_operation;
            dialogData.themeResourceId = DialogManager.THEME_HOLO_DARK;
            dialogData.titleResourceId = titleId;
            dialogData.messageResourceId = messageId;
            dialogData.positiveButtonTextResourceId = R.string.ok;
            dialogData.negativeButtonTextResourceId = R.string.cancel;

            dialog = DialogManager.showMessageBox(dialogData);
            // Window attributes are changed after the box is shown, which centers it and makes its
            // height wrap its content.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
        }

        /**
         * The dialog is dismissed so that its window is released. The reference is dropped here
         * so that isShowing reports false afterwards.
         */
        public void hide() {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }

        public boolean isShowing() {
            // A dropped reference counts as not showing, and only a held dialog is asked for its
            // own state.
            if (dialog == null) {
                ManagedLog.d(LOG_TAG, "isShowing() dialog is null");
                return false;
            } else {
                return dialog.isShowing();
            }
        }

        @Override
        public void onDialogLayoutInflated(AlertDialog alertDialog, View inflatedLayout) {
            // The field id must exist in dialog_context_menu_operation, because the lookup asserts
            // on it.
            operationNumber = (EditText) UserInterface.findSubViewWithAssertion(inflatedLayout, R.id.OperationNumber);
        }

        @Override
        public void onMessageBoxAboutToGetShown(AlertDialog dialog) {
            // A listener set directly on the shown button replaces the dialog's default handling,
            // which would otherwise dismiss it. This listener passes the text on and then
            // dismisses the box itself.
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "ContextMenuOperationDialog button pressed");

                    // The text is passed as typed, so it may be empty.
                    callback.ContextMenuOperationDialogButtonPressed(operationNumber.getText().toString());
                    ContextMenuOperationDialog.this.dialog.dismiss();

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            });
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            this.dialog = null;
            this.operationNumber = null;
        }

        /**
         * Receives the raw text of the number field when OK is pressed.
         */
        public interface ContextMenuOperationCallback {
            void ContextMenuOperationDialogButtonPressed(String operationNumber);
        }

    }

}
