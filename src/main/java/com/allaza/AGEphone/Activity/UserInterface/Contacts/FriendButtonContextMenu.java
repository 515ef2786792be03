/*
 * Builds a context menu dialog for a contact button in one of three layouts, chosen by an
 * identifier: choosing a number to dial, controlling the call matched to the contact, or managing
 * the contact itself. Callers first pass the button, pending contact data, menu identifier,
 * matching call id and phone-number count to prepareDialog. fillDialog then dispatches to one
 * builder, which adds buttons tagged with a MenuType. Buttons registered with this instance as
 * listener end in onClick, which maps the clicked view's id to a MenuType, calls the call manager
 * or a contact handler, then hides the dialog. Per-number call and transfer buttons carry their
 * own listeners. While a contact lookup is pending, the contact menu starts disabled and a lookup
 * callback enables or hides its buttons once the result arrives.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData.PendingContactData;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData.PendingContactData.PendingContactLookupCallback;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactSourceInterface;
import com.allaza.AGEphone.Activity.Fragments.FragmentContacts.ContactsViewInterface;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallState;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.ContextMenuDialog;
import com.allaza.AGEphone.Helper.DialogManager.MessageBoxData;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.GlobalClassAccess.CallManagerInterface;
import com.allaza.AGEphone.Helper.GlobalClassAccess.ConversationManagerInterface;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.InteractionMonitoring.InteractionSource;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;

public class FriendButtonContextMenu extends ContextMenuDialog implements
		View.OnClickListener {

	/**
	 * Tag shared by the log, error-reporting and interaction-monitoring calls in this class.
	 */
	private static final String LOG_TAG = "FriendButtonContextMenu";
	
	private ContactsViewInterface contactsView;
	/**
	 * Button the menu acts on; used to test whether the contact matches a call, to open the
	 * contact picker and to remove the contact.
	 */
	private FriendButton friendButton;
	/**
	 * Contact whose lookup may still be running; builders branch on hasFinishedLoading, and onHide
	 * swaps it for an empty instance.
	 */
	private PendingContactData contactData;

	/**
	 * Selects which builder fillDialog runs; expected to be one of the three constants below, and
	 * any other value is reported as an error and leaves the menu without items.
	 */
	private int contextMenuIdentifier;
	public static final int CONTEXT_MENU_CHOOSE_DIAL_NUMBER = 1;
	public static final int CONTEXT_MENU_INSTRUCTION_CALL = 2;
	public static final int CONTEXT_MENU_CHOICES_CONTACT_FRIEND = 3;

	/**
	 * Not read by the menu itself; only handed on unchanged to the contact-options submenu.
	 */
	private int contactIndex = 0;
	/**
	 * Phone-number count supplied by the caller; gates the dial entries and is reduced by one when
	 * the contact matches the current call.
	 */
	private int contactPhoneNumberCount = 0;

	private CallManagerInterface callManager;
	/**
	 * Id of the call tied to this button, used by every call action and by skip-number lookups;
	 * holds -1 until prepareDialog supplies a value.
	 */
	private int matchingCallIdIfExists;

	public FriendButtonContextMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		matchingCallIdIfExists = -1;

		buildAndShow(this.getContext(), false);
	}

	@Override
	protected void fillMessageBoxData(MessageBoxData messageBoxData) {

		// Default title; only the contact-management builder replaces it at runtime through
		// updateTitle.
		messageBoxData.titleResourceId = R.string.friend_button_menu_title;

	}

	/**
	 * Stores everything the builders and click handlers read, so it has to run before fillDialog;
	 * otherwise contactData and callManager are still null when dereferenced.
	 */
	public void prepareDialog(FriendButton friendButton,
			PendingContactData contactData, int contextMenuIdentifier,
			int matchingCallId, int contactIndex, int contactPhoneNumberCount) {

		this.friendButton = friendButton;

		contactsView = UserInterface.getContactsView();

		callManager = GlobalClassAccess.getCallManager();

		this.contactData = contactData;

		this.contextMenuIdentifier = contextMenuIdentifier;

		this.matchingCallIdIfExists = matchingCallId;

		this.contactIndex = contactIndex;
		this.contactPhoneNumberCount = contactPhoneNumberCount;
	}

    @Override
    protected void fillDialog() {

        // Exactly one builder runs per fill, so each menu type shows only its own buttons.
        switch (this.contextMenuIdentifier) {

		default:
			ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG,
					"Encountered unknwon context menu type");

			break;
		case CONTEXT_MENU_CHOOSE_DIAL_NUMBER:
			createMenuForChooseDialNumber();

			break;
		case CONTEXT_MENU_INSTRUCTION_CALL:
			createMenuForInstructionCall();
			break;
		case CONTEXT_MENU_CHOICES_CONTACT_FRIEND:
			createMenuForChoicesContactFriend();
			break;
		}
	}

	/**
	 * Adds one "call <number>" button per phone number of the contact, skipping empty entries and
	 * ignoreNumber. For example, numbers "", "123" and "456" with ignoreNumber "123" yield a
	 * single button for "456". Because equals(null) is false, a null ignoreNumber keeps every
	 * non-empty number. These listeners are not this instance, so onClick and its hide step do not
	 * run for them. The submenu overrides this method.
	 */
	protected void addMenuItemsForCallWithoutIgnoreNumber(
			final String ignoreNumber) {
		// add all other call options
		for (final String phoneNumber : contactData.getCurrentValue()
				.getPhoneNumbers()) {

			if (TextUtils.isEmpty(phoneNumber)) {
				continue;
			}

			// Drops the number already carried by the matched call, so the menu does not offer to
			// dial it again.
			if (phoneNumber.equals(ignoreNumber)) {
				continue;
			}

			ManagedLog.d(LOG_TAG,
					"Adding phone number to context menu: %s", phoneNumber);

			addContextMenuButton(StringFormatter.getString(
					R.string.call_format_string, phoneNumber),
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							// The loop variable is final, so each listener dials the number it was
							// created for.
							callManager.call(phoneNumber);
						}
					}, MenuType.CALL);
		}

	}

	@Override
	protected void onShow() {
		ManagedLog.d(LOG_TAG, "onShow");

	}

	@Override
	protected void onHide() {
		ManagedLog.d(LOG_TAG, "onHide");

		// very important to get rid of anything stored here
		contactData = new PendingContactData();
	}

	/**
	 * Dial-number menu: with a positive count and an available call slot it lists every non-empty
	 * number, since null ignores none; otherwise the menu stays empty.
	 */
	private void createMenuForChooseDialNumber() {

		// add all other call options
		if ((this.contactPhoneNumberCount > 0) && callManager.canMakeCall()) {
			addMenuItemsForCallWithoutIgnoreNumber(null);
		}
	}

	/**
	 * Builds call controls from the matched call's state, checking each state block in turn.
	 * Example: RINGING with the answering machine enabled gives answer, hold, answering machine,
	 * busy, decline and ignore, but no hangup. TALKING on a normal line gives hold, hangup, any
	 * transfer entries and possibly contact options.
	 */
	private void createMenuForInstructionCall() {
		CallDataProvider callData = GlobalClassAccess.getMainActivity()
				.getActivitySipStatus()
				.getCallData(this.matchingCallIdIfExists);
		CallState callState = callData.getCallState();
		ConversationManagerInterface conversationManager = GlobalClassAccess
				.getConversationManager();
		ConversationData activeConversation = conversationManager
				.getActiveConversation();

        if (callState == CallState.RINGING) {
            addContextMenuButton(R.string.answer, this, MenuType.ANSWER);
			addContextMenuButton(R.string.hold, this, MenuType.HOLD);
            if (AGEphoneProfile.useAnsweringMachine()) {
				addContextMenuButton(R.string.answering_machine, this, MenuType.ANSWERING_MACHINE);
            }
            addContextMenuButton(R.string.hangup_busy, this, MenuType.HANGUP_BUSY);
            addContextMenuButton(R.string.decline, this, MenuType.HANGUP_DECLINE);
            addContextMenuButton(R.string.ignore, this, MenuType.IGNORE);
        }

		if (callState == CallState.TALKING) {

			// A call on the answering machine gets only accept plus the general hangup added
			// below, with no hold or transfer.
			if (callData.isConnectedToAnsweringMachine()) {
				// should be the only option
                addContextMenuButton(R.string.accept, this, MenuType.CONNECT_TO_OPERATOR);
			} else {
                addContextMenuButton(R.string.hold, this, MenuType.HOLD);
			}
		}

		if (callState == CallState.HOLD) {
			// With a single conversation the held call must belong to it, so unhold is offered
			// directly.
			if (conversationManager.getConversationCount() == 1) {
                addContextMenuButton(R.string.unhold, this, MenuType.UNHOLD);
            } else {
                // in any multiconversation case we have to handle the selectedCall
                // TODO: handle complex case of multi-conversation with call on hold here or matching needs to be done before
				if (activeConversation.getCallData(0).getCallId() == callData.getCallId()) {
                    // call on hold belongs to the selected conversation
                    addContextMenuButton(R.string.unhold, this, MenuType.UNHOLD);
                } else {
					// call is on hold but doesnt belong into the selected
					// conversation
					if (activeConversation.getCallState() != CallState.DIALING) {
                        addContextMenuButton(R.string.switch_call, this, MenuType.SWITCH_CALL);
					}
				}
			}
		}

		// Ringing calls are ended through the busy, decline or ignore entries instead.
		if (callState != CallState.RINGING) {
			// we can hangup everything here except for ringing calls
            addContextMenuButton(R.string.hangup, this, MenuType.HANGUP);
		}

		if (callState == CallState.TALKING) {
			if (!callData.isConnectedToAnsweringMachine()) {
				// Transfers are offered only for a live talking call, not one on the answering
				// machine.
				addMenuItemsForTransfer(callData);
			}
		}

		// TODO: in complex multicall scenarios, unmatched contacts might not be
		// visible when picking/creating a new contact
		if (callState == CallState.HOLD || callState == CallState.TALKING) {
			// Contact options appear only if the contact has a number other than the one in this
			// call. Example: count 2 with a match gives 1, so the entry is shown; count 1 with a
			// match gives 0, so it is not.
			if ((getPhoneNumberCountWithoutMatchCallData(callData) > 0)
					&& callManager.canMakeCall()) {
				addSubMenuForContactOption();
			}
		}
	}


	/**
	 * Contact-management menu. Once loading has finished, an invalid contact gets pick or create,
	 * and a valid one gets its name as title, view or edit as the contact source allows, remove,
	 * and call entries. While lookup is pending, the same buttons are added disabled and a
	 * callback settles them later.
	 */
	protected void createMenuForChoicesContactFriend() {
		ManagedLog.d(LOG_TAG, "createMenuForChoicesContactFriend");

		ContactSourceInterface currentContactSource = ContactAccessor
				.getCurrentContactSource();

		if (contactData.hasFinishedLoading()) {

			if (!contactData.getCurrentValue().isValid()) {

				// Resets the title for this case instead of showing a contact name.
				updateTitle(R.string.friend_button_menu_title);
				addContextMenuButton(R.string.pick_new_contact, this,
						MenuType.CONTACT_PICK);

				if (currentContactSource.supportsCreatingContacts()) {
					addContextMenuButton(R.string.create_contact, this,
							MenuType.CONTACT_CREATE);
				}
			} else {
				updateTitle(contactData.getCurrentValue().generateDisplayName());
				if (currentContactSource.supportsViewingContacts()) {
					addContextMenuButton(R.string.view_contact, this,
							MenuType.CONTACT_VIEW);
				}

				if (currentContactSource.supportsEditingContacts()) {
					addContextMenuButton(R.string.edit_contact, this,
							MenuType.CONTACT_EDIT);
				}

				addContextMenuButton(R.string.remove_contact, this,
						MenuType.CONTACT_REMOVE);

				// If the contact is valid, we can start calls ourselves
				if (callManager.canMakeCall()) {

					ManagedLog.d(LOG_TAG,
							"createMenuForChoicesContactFriend this.matchingCallIdIfExists is %s",
							this.matchingCallIdIfExists);

					// Fetches the matched call's remote id so the number already in the call is
					// not listed as a call option.
					String skipNumber = GlobalClassAccess.getMainActivity()
							.getActivitySipStatus()
							.getCallData(this.matchingCallIdIfExists)
							.getRemoteUserInfo()
							.getFilteredRemoteUserIdForLookup();


					addMenuItemsForCallWithoutIgnoreNumber(skipNumber);
				}
			}
		} else {

			// Pending lookup: every button is created disabled so it cannot act on contact data
			// that is not loaded yet.
			updateTitle(R.string.pending_contact_lookup_context_menu_title);
			// Buttons are held in final locals so the lookup callback can enable or hide them
			// later.
			final Button pickContactButton = addContextMenuButton(
					R.string.pick_new_contact, this, MenuType.CONTACT_PICK);
			pickContactButton.setEnabled(false);

			final Button createContactButton;
			if (currentContactSource.supportsCreatingContacts()) {
				createContactButton = addContextMenuButton(
						R.string.create_contact, this,
						MenuType.CONTACT_CREATE);
				createContactButton.setEnabled(false);
			} else {
				// A null marks a button the contact source does not support; the callback checks
				// for it before touching the button.
				createContactButton = null;
			}

			final Button viewContactButton;
			if (currentContactSource.supportsViewingContacts()) {
				viewContactButton = addContextMenuButton(R.string.view_contact,
						this, MenuType.CONTACT_VIEW);
				viewContactButton.setEnabled(false);
			} else {
				viewContactButton = null;
			}

			final Button editContactButton;
			if (currentContactSource.supportsEditingContacts()) {
				editContactButton = addContextMenuButton(R.string.edit_contact,
						this, MenuType.CONTACT_EDIT);
				editContactButton.setEnabled(false);
			} else {
				editContactButton = null;
			}

			final Button deleteContactButton = addContextMenuButton(
					R.string.remove_contact, this, MenuType.CONTACT_REMOVE);
			deleteContactButton.setEnabled(false);

            // A disabled placeholder call button; the callback hides it in both outcomes and adds
            // real call buttons for a valid contact.
            final Button callContactButton = addContextMenuButton(
                    R.string.pending_contact_lookup_disabled_call_button_text,
                    this, MenuType.CALL);
            callContactButton.setEnabled(false);

			// Runs when the lookup result arrives, changing the already created buttons in place.
			contactData.addCallback(new PendingContactLookupCallback() {

				@Override
				public void onPendingContactLookupResult(
						boolean lookupCallSucceeded,
						ContactData contactData) {

					// The parameter shadows the field; validity is checked on the parameter, while
					// the title in the valid branch reads the field through
					// FriendButtonContextMenu.this.
					if (!contactData.isValid()) {
						// Invalid contact: only pick and, if supported, create remain and become
						// enabled; every other button is hidden.
						updateTitle(R.string.contact_options);
						pickContactButton.setEnabled(true);
						if (createContactButton != null) {
							createContactButton.setEnabled(true);
						}
						if (viewContactButton != null) {
							viewContactButton.setVisibility(View.GONE);
						}
						if (editContactButton != null) {
							editContactButton.setVisibility(View.GONE);
						}
						deleteContactButton.setVisibility(View.GONE);
                    callContactButton.setVisibility(View.GONE);
					} else {

						updateTitle(FriendButtonContextMenu.this.contactData
								.getCurrentValue().generateDisplayName());

						// Valid contact: the pick and create entries are hidden, and view, edit
						// and remove become usable.
						pickContactButton.setVisibility(View.GONE);
						if (createContactButton != null) {
							createContactButton.setVisibility(View.GONE);
						}
						if (viewContactButton != null) {
							viewContactButton.setEnabled(true);
						}
						if (editContactButton != null) {
							editContactButton.setEnabled(true);
						}
						deleteContactButton.setEnabled(true);
                    callContactButton.setVisibility(View.GONE);

						if (callManager.canMakeCall()) {

							ManagedLog.d(LOG_TAG,
									"createMenuForChoicesContactFriend this.matchingCallIdIfExists is %s",
                                    FriendButtonContextMenu.this.matchingCallIdIfExists);

							CallDataProvider callData = GlobalClassAccess
									.getMainActivity()
									.getActivitySipStatus()
									.getCallData(
                                        FriendButtonContextMenu.this.matchingCallIdIfExists);
							String skipNumber = callData.getRemoteUserInfo()
									.getFilteredRemoteUserIdForLookup();

							// Appends per-number call buttons to a dialog that may already be on
							// screen.
							addMenuItemsForCallWithoutIgnoreNumber(skipNumber);
						}
					}
				}
			});

		}
	}

	/**
	 * Returns the caller's phone-number count, reduced by one when the button reports that the
	 * contact matches the call. Example: 3 numbers with a match returns 2. The result is never
	 * recomputed from the contact itself.
	 */
	private int getPhoneNumberCountWithoutMatchCallData(CallDataProvider callData) {
		int result = contactPhoneNumberCount;

		boolean contactMatchesCallData = friendButton
				.doesContactMatchCallData(contactData.getCurrentValue(),
						callData);
		if (contactMatchesCallData) {

			--result;
		}

		return result;
	}

	private void addSubMenuForContactOption() {

		// only possibility - contact options menu

        addContextMenuButton(R.string.contact_options, this,
                MenuType.CONTACT_OPTIONS);
	}

	/**
	 * Adds one transfer button for each other talking conversation, and nothing when there are
	 * fewer than two. With exactly two, the single button gets the plain transfer label. With
	 * more, each label names the first remote party of the target, for example three conversations
	 * give two named buttons.
	 */
	private void addMenuItemsForTransfer(final CallDataProvider callData) {

		ConversationManagerInterface conversationManager = GlobalClassAccess
				.getConversationManager();

		ArrayList<ConversationData> conversations = conversationManager
				.getUnfilteredTalkingConversations();
		if (conversations.size() <= 1) {
			return;
		}

		ConversationData conversationData = conversationManager
				.getConversationDataByCallId(callData.getCallId());
		// Without this call's own conversation the others cannot be told apart from it, so no
		// transfer entries are added.
		if (conversationData == null) {
			ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG,
					"Can not retrieve current conversation data");
			return;
		}

		final boolean canShowAttendedTransferOption = (conversations.size() == 2);

		for (final ConversationData otherConversationData : conversations) {
			if (otherConversationData == null) {
				ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG,
						"Can not retrieve conversation data");
				continue;
			}

			// Identity comparison skips this call's own conversation.
			if (otherConversationData == conversationData) {
				continue;
			}

			String buttonText;
			if (canShowAttendedTransferOption) {

                buttonText = StringFormatter.getString(R.string.transfer);
			} else {

                buttonText = StringFormatter
                        .getString(
                                R.string.transfer_to_format,
                                otherConversationData.getCallData(0)
                                        .getMainRemoteInfo());
			}

			this.addContextMenuButton(buttonText, new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Transfers this call to the first call of the chosen conversation; both ids
					// are read when clicked, not when the button is built.
					int sourceCallId = callData.getCallId();
					int targetCallId = otherConversationData.getCallData(0)
							.getCallId();

					callManager.transferCall(sourceCallId, targetCallId);
				}
			}, MenuType.TRANSFER_CALL);
		}
	}

	/**
	 * Handles every button registered with this instance as listener; the view id is turned back
	 * into the MenuType the button was added with.
	 */
	@Override
	public void onClick(View view) {

		switch (MenuType.fromInt(view.getId())) {
		case ANSWER:
			callManager.acceptCall(this.matchingCallIdIfExists);
			break;

		case HANGUP:
			callManager.hangUpCall(this.matchingCallIdIfExists);
			break;

		case HANGUP_BUSY:
			callManager.rejectCallWithBusy(this.matchingCallIdIfExists);
			break;

		case HANGUP_DECLINE:
			callManager.rejectCallWithDecline(this.matchingCallIdIfExists);
			break;

		case IGNORE:
			callManager.ignoreCall(this.matchingCallIdIfExists);
			break;

        case HOLD:
			handleHoldButtonPressed();
			break;

        case UNHOLD:
			callManager.unholdCall(this.matchingCallIdIfExists);
			break;

        case SWITCH_CALL:
			handleSwitchCallButtonPressed();
			break;

		case ANSWERING_MACHINE:
			callManager.connectCallToAnsweringMachine(
                matchingCallIdIfExists);
			break;

		case CONNECT_TO_OPERATOR:
			callManager.connectCallToOperator(
                matchingCallIdIfExists);
			break;

		case CONTACT_CREATE:
			handleCreateContactButtonPressed();
			break;

		case CONTACT_PICK:
			handlePickContactButtonPressed();
			break;

		case CONTACT_VIEW:
			handleViewContactButtonPressed();
			break;

		case CONTACT_EDIT:
			handleEditContactButtonPressed();
			break;

		case CONTACT_REMOVE:
			handleRemoveContactButtonPressed();
			break;

        case CONTACT_OPTIONS:
			handleContactOptionsButtonPressed();
			break;
		}

		// The menu closes after the action, so a stale menu never stays open over a changed call.
		hideDialogIfShowing();
	}

	/**
	 * Holds the matched call, or accepts and holds it if it is still ringing; interaction entry
	 * and exit are logged around the action.
	 */
	private void handleHoldButtonPressed() {
		{
			InteractionMonitoring.interactionEntry(LOG_TAG,
					InteractionSource.USER,
					"Friend Button context call hold option activated");

			// Without an active conversation nothing is held, but the interaction exit is still
			// recorded.
			if (GlobalClassAccess.getConversationManager()
					.getActiveConversation() == null) {

				InteractionMonitoring.interactionExit(LOG_TAG,
						InteractionSource.USER);
				return;
			}

			// A ringing call is accepted and held rather than only held.
			if (GlobalClassAccess.getMainActivity().getActivitySipStatus()
					.getCallData(this.matchingCallIdIfExists).getCallState() == CallState.RINGING) {
				callManager.acceptAndHoldCall(this.matchingCallIdIfExists);

			} else {
				callManager.holdCall(this.matchingCallIdIfExists);
			}

			InteractionMonitoring.interactionExit(LOG_TAG,
					InteractionSource.USER);
		}
	}

	/**
	 * Makes the conversation that contains the held call the active one; the true flag is passed
	 * through to the conversation manager.
	 */
	private void handleSwitchCallButtonPressed() {
		{
			InteractionMonitoring
					.interactionEntry(LOG_TAG, InteractionSource.USER,
                            "Friend Button context menu switch call option activated");

			ConversationData conversationData = GlobalClassAccess
					.getConversationManager()
					.getConversationDataByCallId(this.matchingCallIdIfExists);

			GlobalClassAccess.getConversationManager()
					.setActivateConversation(conversationData.getId(), true);

			InteractionMonitoring.interactionExit(LOG_TAG,
					InteractionSource.USER);
		}
	}

	/**
	 * Starts the contact source's create-contact screen from this dialog's context.
	 */
	private void handleCreateContactButtonPressed() {

		{
			InteractionMonitoring
					.interactionEntry(LOG_TAG, InteractionSource.USER,
                            "Friend Button context menu create contact option activated");

			// create a contact
			ContactAccessor.openCreateContactActivity(getContext());

			InteractionMonitoring.interactionExit(LOG_TAG,
					InteractionSource.USER);
		}
	}

	private void handlePickContactButtonPressed() {
		{
			InteractionMonitoring
					.interactionEntry(LOG_TAG, InteractionSource.USER,
                            "Friend Button context menu pick contact option activated");

			// The button owns the picker flow; this menu only triggers it.
			friendButton.openContactPicker();

			InteractionMonitoring.interactionExit(LOG_TAG,
					InteractionSource.USER);
		}
	}

	/**
	 * Opens the contact in the viewer only when the contact is valid and has a unique identifier;
	 * otherwise it logs a warning.
	 */
	private void handleViewContactButtonPressed() {
		{
			InteractionMonitoring
					.interactionEntry(LOG_TAG, InteractionSource.USER,
                            "Friend Button context menu view contact option activated");

			// view a contact
			if (!contactData.getCurrentValue().isValid()) {
				ManagedLog
                        .w(LOG_TAG,
                                "Cannot view contact, invalid contact info in use");
				return;
			}

			if (contactData.getCurrentValue().getUniqueContactIdentifier() != null) {

				ContactAccessor.openViewContactActivity(getContext(),
						contactData.getCurrentValue()
								.getUniqueContactIdentifier());
			} else {
				ManagedLog.w(LOG_TAG, "No ContactUri");
			}

			InteractionMonitoring.interactionExit(LOG_TAG,
					InteractionSource.USER);
		}
	}

	/**
	 * Opens the contact editor under the same validity and identifier checks as viewing.
	 */
	private void handleEditContactButtonPressed() {
		{
			InteractionMonitoring
					.interactionEntry(LOG_TAG, InteractionSource.USER,
                            "Friend Button context menu edit contact option activated");

			// edit a contact
			if (!contactData.getCurrentValue().isValid()) {
				ManagedLog
                        .w(LOG_TAG,
                                "Cannot edit contact, invalid contact info in use");
				return;
			}

			if (contactData.getCurrentValue().getUniqueContactIdentifier() != null) {

				ContactAccessor.openEditContactActivity(getContext(),
						contactData.getCurrentValue()
								.getUniqueContactIdentifier());
			} else {
				ManagedLog.w(LOG_TAG, "No ContactUri");
			}

			InteractionMonitoring.interactionExit(LOG_TAG,
					InteractionSource.USER);
		}
	}

	private void handleRemoveContactButtonPressed() {
		{
			InteractionMonitoring
					.interactionEntry(LOG_TAG, InteractionSource.USER,
                            "Friend Button context menu delete contact option activated");

			// disconnect contact from callButton
			friendButton.removeContact();

			InteractionMonitoring.interactionExit(LOG_TAG,
					InteractionSource.USER);
		}
	}

	/**
	 * Replaces this menu with the contact-options submenu and passes on all prepared state
	 * unchanged.
	 */
	private void handleContactOptionsButtonPressed() {
		{
			InteractionMonitoring
					.interactionEntry(LOG_TAG, InteractionSource.USER,
                            "Friend Button context menu contact options option activated");

			// replace this menu with the contact options sub menu
			hideDialog();


			// Created from this outer instance, so the submenu's outer reference points back to
			// this menu.
			FriendButtonSubContextMenu contextMenu = new FriendButtonSubContextMenu(
					getContext(), null);

			contextMenu.prepareDialog(this.friendButton,
					this.contactData, this.contextMenuIdentifier,
					this.matchingCallIdIfExists, this.contactIndex,
					this.contactPhoneNumberCount);

			contextMenu.showDialogIfNotShowing();

			InteractionMonitoring.interactionExit(LOG_TAG,
					InteractionSource.USER);
		}
	}

	// getter
	public PendingContactData getContactData() {
		return contactData;
	}

	public FriendButton getFriendButton() {
		return friendButton;
	}

	/**
	 * Reduced menu titled "contact options" that lists callable numbers of the contact, skipping
	 * the number already in the matched call.
	 */
	public class FriendButtonSubContextMenu extends FriendButtonContextMenu {

		public FriendButtonSubContextMenu(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		protected void fillMessageBoxData(MessageBoxData messageBoxData) {
			messageBoxData.titleResourceId = R.string.contact_options;
		}

		@Override
		public void prepareDialog() {

			// Reads the call id of the enclosing menu, not the submenu's own inherited field.
			final String skipNumber = GlobalClassAccess.getMainActivity()
					.getActivitySipStatus()
					.getCallData(FriendButtonContextMenu.this.matchingCallIdIfExists)
					.getRemoteUserInfo().getFilteredRemoteUserIdForLookup();
			/*
			 * TODO: we need a way to retrieve a unique identifier in case
			 * of multiple similiar matching remote infos possible (e.g. same
			 * remote name for multiple phone numbers) Because otherwise the
			 * mechanism for swapping remote infos automatically to the active
			 * conversation wont work properly
			 */

			addMenuItemsForCallWithoutIgnoreNumber(skipNumber);

		}
		
		/**
		 * Same filtering as the base version, but each call button also hides this submenu after
		 * dialing, because these listeners bypass onClick.
		 */
		@Override
		protected void addMenuItemsForCallWithoutIgnoreNumber(
				final String ignoreNumber) {

			// add all other call options
			for (final String phoneNumber : super.contactData
					.getCurrentValue().getPhoneNumbers()) {

				// Like the base version, empty numbers are skipped, as is the number already in
				// the call.
				if (TextUtils.isEmpty(phoneNumber) || phoneNumber.equals(ignoreNumber)) {
					continue;
				}

				addContextMenuButton(StringFormatter.getString(
						R.string.call_format_string, phoneNumber),
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								
								callManager.call(phoneNumber);
								FriendButtonSubContextMenu.this.hideDialog();
							}
						}, MenuType.CALL);
			}
		}
		
	}
}
