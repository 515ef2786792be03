/*
 * Routes error broadcasts into a step-by-step help flow for SIP registration failures. A static
 * registry is filled once by initialize. It holds groups, each matching one error type and status
 * code, and the ordered providers inside each group; both get string unique IDs so they can be
 * looked up later. checkErrorAndTakeOverIfApplicable either forwards an error to an
 * ErrorAssistantActivity that is already running, or checks the global setting and the current
 * profile, finds a matching group and shows ErrorAssistantInitialDialog. That dialog starts the
 * activity with the ID of the group's first provider, can switch the feature off, and closes
 * itself when the account ready state changes.
 */
package com.allaza.agephone.errorassistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.AccountManager;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorType;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.InteractionMonitoring.InteractionSource;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Service.SipServiceState.ReadyState;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.agephone.errorassistant.ErrorAssistantSuggestionFragment.ErrorAssistantFragmentInteraction;
import com.allaza.agephone.errorassistant.groups.registration.registerforbidden.ErrorAssistantGroupRegisterForbidden;
import com.allaza.agephone.errorassistant.groups.registration.registertimeout.ErrorAssistantGroupRegisterTimeout;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All state is static and shared with the nested types. Groups and providers register themselves
 * from their constructors; registering after isInitialized is set reports a BUG error, but the
 * entry is still added.
 */
public class ErrorAssistantManager
{
	private static final String LOG_TAG = "ErrorAssistantManager";
	public static final String LOG_FUNCTIONALITY_TAG = "ERROR_ASSIST";

	/**
	 * Keyed by the ID built in addRegistrationBasedErrorsErrorAssistantGroup; initialize clears it
	 * before the groups register again.
	 */
	private static Map<String, ErrorAssistantGroup> mappingUniqueIdToErrorAssistantGroup = new HashMap<>();
	/**
	 * Registration order sets priority: getMatchingErrorAssistantGroupOrNull returns the first
	 * applicable group, and a group's position in this list forms the prefix of its unique ID.
	 */
	private static List<ErrorAssistantGroup> registrationBasedErrorAssistantGroups = new LinkedList<>();
	/**
	 * Keyed by ErrorAssistantProvider.getUniqueId; putting a provider whose ID already exists
	 * replaces the earlier entry.
	 */
	private static HashMap<String, ErrorAssistantProvider> mappingUniqueIdToErrorAssistantProvider = new HashMap<>();

	/**
	 * Weak, so the manager does not keep a closed activity alive; it is reset when the activity
	 * unregisters or is found finishing or destroyed.
	 */
	private static WeakReference<ErrorAssistantActivity> runningActivityReference = new WeakReference<>(null);

	private static boolean isInitialized = false;

	/**
	 * Called from the ErrorAssistantGroup constructor while that group is still being built, so
	 * only getIdentifier may be used on it here.
	 */
	private static String addRegistrationBasedErrorsErrorAssistantGroup(ErrorAssistantGroup errorAssistantGroup)
	{
		ManagedLog.dTagged(
				LOG_TAG,
				LOG_FUNCTIONALITY_TAG,
				"Adding error group (%s)",
				errorAssistantGroup.getIdentifier());

		// Reports the problem but does not stop; the group is still added and mapped.
		if (isInitialized)
		{
			ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Initialization code runs but class already is initialized");
		}

		registrationBasedErrorAssistantGroups.add(errorAssistantGroup);
		// The index before the identifier keeps IDs distinct even when two groups share an
		// identifier, e.g. a second group with identifier "timeout" gets "1timeout".
		String uniqueId = String.valueOf(registrationBasedErrorAssistantGroups.size() - 1) + errorAssistantGroup.getIdentifier();
		mappingUniqueIdToErrorAssistantGroup.put(uniqueId, errorAssistantGroup);

		return uniqueId;
	}

	/**
	 * Called from the ErrorAssistantProvider constructor after the provider's unique ID has been
	 * assigned, since the map is keyed on it.
	 */
	private static void addUniqueIdToQuickHelpProviderMapping(ErrorAssistantProvider errorAssistantProvider)
	{
		if (isInitialized)
		{
			ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Initialization code runs but class already is initialized");
		}

		mappingUniqueIdToErrorAssistantProvider.put(errorAssistantProvider.getUniqueId(), errorAssistantProvider);
	}

	/**
	 * The latest registration replaces any earlier one.
	 */
	static void registerRunningActivity(ErrorAssistantActivity errorAssistantActivity)
	{
		ManagedLog.dTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "Registering ErrorAssist activity");

		runningActivityReference = new WeakReference<>(errorAssistantActivity);
	}

	static void unregisterRunningActivity(ErrorAssistantActivity errorAssistantActivity)
	{
		ManagedLog.dTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "Unregistering ErrorAssist activity");

		// Clears only when the caller is the registered instance, so an older activity that
		// unregisters late does not remove a newer one.
		ErrorAssistantActivity previousRunningActivity = runningActivityReference.get();
		if (previousRunningActivity == errorAssistantActivity)
		{
			runningActivityReference = new WeakReference<>(null);
		}
	}

	public static ErrorAssistantGroup getErrorAssistantGroupByUniqueId(String uniqueId)
	{
		return mappingUniqueIdToErrorAssistantGroup.get(uniqueId);
	}

	public static ErrorAssistantProvider getErrorAssistantProviderByUniqueId(String uniqueId)
	{
		return mappingUniqueIdToErrorAssistantProvider.get(uniqueId);
	}

	/**
	 * Clears all registries, then constructs the groups, whose constructors add themselves. The
	 * flag is set last so that this registration does not trigger the BUG report in the add
	 * methods.
	 */
	public static void initialize()
	{
		if (isInitialized)
		{
			return;
		}

		mappingUniqueIdToErrorAssistantGroup.clear();
		mappingUniqueIdToErrorAssistantProvider.clear();
		registrationBasedErrorAssistantGroups.clear();

		// creating the groups registers them
		new ErrorAssistantGroupRegisterForbidden();
		new ErrorAssistantGroupRegisterTimeout();

		isInitialized = true;
	}

	/**
	 * Returns true when the error was taken over, meaning it was forwarded to a live activity or a
	 * matching group was handed to the dialog. It also returns true when show then skips the
	 * dialog, for example because the ready state is not NOT_READY. It returns false when the
	 * feature is disabled, the profile forbids it, or no group matches.
	 */
	public static boolean checkErrorAndTakeOverIfApplicable(final Context context, Intent errorEventIntent)
	{
		ManagedLog.iTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "Checking if error should be handled by ErrorAssist component");

		// Lazy setup, so a broadcast that arrives before explicit initialization still finds the
		// registries filled.
		if (!isInitialized)
		{
			initialize();
		}

		ErrorAssistantActivity errorAssistantActivity = runningActivityReference.get();
		if (errorAssistantActivity != null)
		{
			// check if the activity is still alive
			if (!errorAssistantActivity.isFinishing() && !errorAssistantActivity.isDestroyed())
			{
				ManagedLog.dTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "ErrorAssist activity is already running and will try to handle the error");

				errorAssistantActivity.handleErrorUpdated(errorEventIntent);
				return true;
			}
			else
			{
				runningActivityReference = new WeakReference<>(null);
			}
		}

		// check for enabled state
		try
		{
			boolean isErrorAssistantEnabled = ApplicationBase.getSettingsAccessor().readGlobalBooleanValue(SettingPaths.GlobalSettingPath.GENERAL_USE_ERROR_ASSISTANT);
			if (!isErrorAssistantEnabled)
			{
				ManagedLog.dTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "ErrorAssist has been disabled");
				return false;
			}
		}
		catch (SettingBaseException e)
		{
			// If the setting cannot be read, the assistant is treated as enabled and the checks
			// continue.
			e.printStackTrace();
		}

		// check for a custom settings profile restriction
		try
		{
			if (!SettingsProfileRepository.getCurrentProfile().allowShowingErrorAssistant(errorEventIntent))
			{
				ManagedLog.dTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "Current settings profile does not want error assist to run");
				return false;
			}
		}
		catch (ObjectNotAccessibleException e)
		{
		}

		// Reached only when no live activity exists, the feature is not switched off, and the
		// profile allows it or cannot be accessed.
		ErrorAssistantGroup errorAssistantGroup = getMatchingErrorAssistantGroupOrNull(errorEventIntent);
		if (errorAssistantGroup == null)
		{
			ManagedLog.dTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "This error is not covered");
			return false;
		}

		ManagedLog.dTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "This error can get handled, asking user if he wants help");

		ErrorAssistantInitialDialog.show(context, errorAssistantGroup);

		return true;
	}

	/**
	 * Only LOG_TYPE_SIP_REGISTRATION errors are matched; any other type falls through the switch
	 * and yields null. The status code is read from the intent, and the first group in
	 * registration order whose isApplicable accepts both the type and the code wins.
	 */
	public static ErrorAssistantGroup getMatchingErrorAssistantGroupOrNull(Intent errorEventIntent)
	{
		ErrorAssistantGroup errorAssistantGroup = null;

		try
		{
			ErrorType errorType = ErrorType.fromInt(
					MessagingSystem.getInt(
							errorEventIntent,
							"errorType"));

			switch (errorType)
			{
			case LOG_TYPE_SIP_REGISTRATION:
				int statusCode = MessagingSystem.getStatusCode(errorEventIntent);

				ManagedLog.dTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "LOG_TYPE_SIP_REGISTRATION - %d", statusCode);

				for (ErrorAssistantGroup plausableErrorAssistantGroup : registrationBasedErrorAssistantGroups)
				{
					if (plausableErrorAssistantGroup.isApplicable(errorType, statusCode))
					{
						errorAssistantGroup = plausableErrorAssistantGroup;
						break;
					}
				}
			}
		}
		catch (InvalidParameterException e)
		{
			// An InvalidParameterException while reading the intent leaves the result null.
			e.printStackTrace();
		}

		return errorAssistantGroup;
	}

	/**
	 * Lifecycle: show builds an instance and passes it to DialogManager.
	 * onMessageBoxAboutToGetShown stores the AlertDialog, marks this instance as current and
	 * subscribes to ready-state changes; onDismiss undoes both. At most one dialog is tracked at a
	 * time.
	 */
	public static class ErrorAssistantInitialDialog implements
		DialogInterface.OnClickListener,
		DialogManager.MessageBoxAboutToGetShownCallback,
		DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener,
		AccountManager.ReadyStateChangedListener
	{
		private Context context;
		private ErrorAssistantGroup errorAssistantGroup;
		private View dialogLayout;
		private CheckBox doNotShowAgainCheckbox;
		/**
		 * Set by onCancel, which is triggered by a ready-state change, by replacement with a newer
		 * dialog, or by any other cancel; a cancelled dialog ignores the checkbox in onDismiss.
		 */
		private boolean gotCanceled = false;
		/**
		 * Null until onMessageBoxAboutToGetShown runs, so show and onReadyStateChanged check it
		 * before cancelling.
		 */
		private DialogInterface dialogInterfaceOrNull;

		private static WeakReference<ErrorAssistantInitialDialog> currentlyDisplayedDialogReference = new WeakReference<>(null);

		private ErrorAssistantInitialDialog(
				Context context,
				ErrorAssistantGroup errorAssistantGroup)
		{
			this.context = context;
			this.errorAssistantGroup = errorAssistantGroup;
			// Inflated without a parent, because DialogManager places it as the dialog layout.
			this.dialogLayout = LayoutInflater.from(context).inflate(R.layout.error_assistant_dialog_initial_support_offer, null);

			TextView shortProblemDescriptionView = (TextView) UserInterface.findSubViewWithAssertion(dialogLayout, R.id.shortProblemDescription);
			shortProblemDescriptionView.setText(
					StringFormatter.getText(
							errorAssistantGroup.getShortErrorDescriptionResourceIdForStartupDialog()));

			this.doNotShowAgainCheckbox = (CheckBox) UserInterface.findSubViewWithAssertion(dialogLayout, R.id.notAgain);
		}

		public static void show(Context context, ErrorAssistantGroup errorAssistantGroup)
		{
			// check if a dialog is already displayed and we might want to close it or not show a new only
			final ErrorAssistantInitialDialog currentlyDisplayedDialog = currentlyDisplayedDialogReference.get();
			if (currentlyDisplayedDialog != null)
			{
				// Groups are compared by identity. initialize builds each group once, so a
				// repeated error of the same kind resolves to the same instance and no second
				// dialog is opened.
				if (currentlyDisplayedDialog.errorAssistantGroup == errorAssistantGroup)
				{
					ManagedLog.iTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "Dialog for current error already is showing, will skip additional dialog...");
					return;
				}
				else if (currentlyDisplayedDialog.dialogInterfaceOrNull != null)
				{
					ManagedLog.iTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "Dialog for different error still is showing, will close the old dialog and show an updated one...");
					// Cancelling sets gotCanceled on the old dialog, so its checkbox is not
					// applied when it is dismissed.
					currentlyDisplayedDialog.dialogInterfaceOrNull.cancel();
				}
			}

			ReadyState readyState = GlobalClassAccess.getAccountManager().getReadyState();
			// The offer is made only while the account manager reports NOT_READY; in any other
			// state this error is dropped, and a later error can still show the dialog.
			if (readyState != ReadyState.NOT_READY)
			{
				ManagedLog.iTagged(
						LOG_TAG,
						LOG_FUNCTIONALITY_TAG,
						"Expected a ready state of NOT READY, but it is %s. Will not show error assistant dialog now. It might be shown if another error happens",
						readyState);
				return;
			}

			ErrorAssistantInitialDialog instance = new ErrorAssistantInitialDialog(context, errorAssistantGroup);

			DialogManager.MessageBoxData messageBoxData = new DialogManager.MessageBoxData();

			// The title is left empty because the inflated layout carries the problem description.
			messageBoxData.title = "";
			messageBoxData.layout = instance.dialogLayout;

			messageBoxData.positiveButtonTextResourceId = R.string.proceed;
			// One instance serves both buttons; onClick tells them apart by the which argument.
			messageBoxData.positiveButtonOnClickListener = instance;

			messageBoxData.negativeButtonTextResourceId = R.string.cancel;
			messageBoxData.negativeButtonOnClickListener = instance;

			messageBoxData.messageBoxAboutToGetShownCallback = instance;
			messageBoxData.onDismissListener = instance;
			messageBoxData.onCancelListener = instance;

			DialogManager.showMessageBox(messageBoxData);
		}

		/**
		 * The positive button passes the group's first provider ID to ErrorAssistantActivity.
		 * getFirstErrorAssistantProvider cannot fail here, because isApplicable only matches
		 * groups that have providers. The negative button only logs, since the checkbox is
		 * evaluated in onDismiss, which follows either button.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			case DialogInterface.BUTTON_POSITIVE:
				InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "User wants help, starting activity");

				ManagedLog.dTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "User wants help, starting activity");

				Intent openActivityIntent = new Intent(context, ErrorAssistantActivity.class);
				openActivityIntent.putExtra(
						"ErrorAssistantProviderUniqueId",
						errorAssistantGroup.getFirstErrorAssistantProvider().getUniqueId());
				context.startActivity(openActivityIntent);

				InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);

				break;

			case DialogInterface.BUTTON_NEGATIVE:
				InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "User does not want help");

				ManagedLog.dTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "User does not want help");

				InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);

				break;

			default:
				InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "User uses invalid button");

				ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Invalid button in use");

				InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
			}
		}

		@Override
		public void onMessageBoxAboutToGetShown(AlertDialog alertDialog)
		{
			InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.OS, "Showing dialog");

			// Kept so that show and onReadyStateChanged can cancel this dialog later.
			this.dialogInterfaceOrNull = alertDialog;

			currentlyDisplayedDialogReference = new WeakReference<>(this);

			// Removed again in onDismiss, so the listener lives exactly as long as the dialog is
			// shown.
			GlobalClassAccess.getAccountManager().addReadyStateChangedListener(this);

			InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.OS);
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			gotCanceled = true;
		}

		@Override
		public void onDismiss(DialogInterface dialog)
		{
			InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Closing ErrorAssist dialog");

			// The identity check keeps a late dismissal of a replaced dialog from clearing the
			// reference held by its successor.
			if (currentlyDisplayedDialogReference.get() == this)
			{
				currentlyDisplayedDialogReference = new WeakReference<>(null);
			}

			// The checkbox is applied only when the dialog closed without a cancel, i.e. through
			// either button, so choosing Proceed with the box ticked also disables future offers.
			if (!gotCanceled)
			{
				if (doNotShowAgainCheckbox.isChecked())
				{
					ManagedLog.dTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "Disabling ErrorAssist for the future");

					try
					{
						ApplicationBase.getSettingsAccessor().writeGlobalValue(
								SettingPaths.GlobalSettingPath.GENERAL_USE_ERROR_ASSISTANT,
								false);
					}
					catch (SettingBaseException e)
					{
						e.printStackTrace();
					}
				}
			}

			GlobalClassAccess.getAccountManager().removeReadyStateChangedListener(this);

			InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
		}

		@Override
		public boolean onReadyStateChanged(ReadyState newReadyState)
		{
			ManagedLog.iTagged(LOG_TAG, LOG_FUNCTIONALITY_TAG, "Ready state changed, closing dialog");

			// Cancelling runs onCancel and then onDismiss, which unsubscribes this listener.
			if (dialogInterfaceOrNull != null)
			{
				dialogInterfaceOrNull.cancel();
			}

			return true;
		}
	}

	/**
	 * Constructing a provider registers it with its group, which assigns its index and unique ID,
	 * and then with the manager's ID map.
	 */
	public static abstract class ErrorAssistantProvider
	{
		private String identifier;
		private String uniqueId;
		private ErrorAssistantGroup group;
		private int indexInGroup;

		public ErrorAssistantProvider(String identifier, ErrorAssistantGroup group)
		{
			this.identifier = identifier;
			this.group = group;

			// Holder that addQuickHelpProvider fills with the provider's index; the initial 0 is
			// overwritten.
			ReturnParameters.IntegerReturnParameter getBackIndexInGroup = new ReturnParameters.IntegerReturnParameter(0);
			// identifier and group must be assigned before this call, because addQuickHelpProvider
			// reads getIdentifier on this object.
			uniqueId = this.group.addQuickHelpProvider(this, getBackIndexInGroup);
			indexInGroup = getBackIndexInGroup.get();

			ErrorAssistantManager.addUniqueIdToQuickHelpProviderMapping(this);
		}

		public ErrorAssistantProvider retrievePreviousErrorAssistantProviderInGroupOrNull()
		{
			// Returns null for the first provider or for one the group does not contain.
			return group.retrievePreviousErrorAssistantProviderOrNull(this);
		}

		public ErrorAssistantProvider retrieveNextErrorAssistantProviderInGroupOrNull()
		{
			return group.retrieveNextErrorAssistantProviderOrNull(this);
		}

		public ErrorAssistantGroup getErrorAssistantGroup()
		{
			return group;
		}

		public String getUniqueId()
		{
			return uniqueId;
		}

		public String getIdentifier()
		{
			return identifier;
		}

		public int getIndexInGroup()
		{
			return indexInGroup;
		}

		public abstract int getSuggestionLayoutId();

		public abstract ErrorAssistantProviderInstance createInstanceForUsageWithinErrorAssistantActivity(ErrorAssistantFragmentInteraction errorAssistantInteraction);
	}

	/**
	 * A group matches one error type and status code and owns an ordered list of providers. The
	 * activity can step through that list with the previous/next lookups.
	 */
	public static abstract class ErrorAssistantGroup
	{
		private static final String LOG_TAG = "ErrorAssistantGroup";

		/**
		 * Separates the group ID from the provider part in provider unique IDs.
		 */
		private static String UNIQUE_ID_SEPARATOR = "|";

		private String uniqueId;
		private String identifier;
		private ErrorType handledErrorType;
		private int handledStatusCode;

		private List<ErrorAssistantProvider> errorAssistantProviders;

		protected ErrorAssistantGroup(String identifier, ErrorType handledErrorType, int handledStatusCode)
		{
			this.errorAssistantProviders = new LinkedList<>();

			this.identifier = identifier;
			this.handledErrorType = handledErrorType;
			this.handledStatusCode = handledStatusCode;

			// Registered at the end of construction, after identifier is set, because the manager
			// reads getIdentifier to build the ID.
			this.uniqueId = ErrorAssistantManager.addRegistrationBasedErrorsErrorAssistantGroup(this);
		}

		private String addQuickHelpProvider(ErrorAssistantProvider errorAssistantProvider, ReturnParameters.IntegerReturnParameter getBackIndexInGroup)
		{
			ManagedLog.dTagged(
					LOG_TAG,
					LOG_FUNCTIONALITY_TAG,
					"Adding error suggestion (%s -> %s)",
					errorAssistantProvider.getIdentifier(),
					identifier);

			// The index is the list size before adding, so the first provider gets 0.
			getBackIndexInGroup.set(errorAssistantProviders.size());

			errorAssistantProviders.add(errorAssistantProvider);

			// Example: in group "1timeout", a provider "retry" added first gets "1timeout|0retry".
			return uniqueId + UNIQUE_ID_SEPARATOR + (errorAssistantProviders.size() - 1) + errorAssistantProvider.getIdentifier();
		}

		/**
		 * All three conditions must hold. A group without providers never matches, so
		 * getFirstErrorAssistantProvider always has an element when the dialog calls it.
		 */
		public boolean isApplicable(ErrorType errorType, int statusCode)
		{
			return (handledErrorType == errorType)
					& (!errorAssistantProviders.isEmpty())
					& (handledStatusCode == statusCode);
		}

		public int getProviderCount()
		{
			return errorAssistantProviders.size();
		}

		public ErrorAssistantProvider getFirstErrorAssistantProvider() throws IndexOutOfBoundsException
		{
			return errorAssistantProviders.get(0);
		}

		/**
		 * A null current provider returns the first provider, the same as
		 * retrieveNextErrorAssistantProviderOrNull. A provider outside the group, or the first
		 * one, yields null. indexOf compares with equals.
		 */
		public ErrorAssistantProvider retrievePreviousErrorAssistantProviderOrNull(ErrorAssistantProvider currentErrorAssistantProviderOrNull)
		{
			if (errorAssistantProviders.isEmpty())
			{
				return null;
			}

			if (currentErrorAssistantProviderOrNull == null)
			{
				return getFirstErrorAssistantProvider();
			}

			int indexInGroup = errorAssistantProviders.indexOf(currentErrorAssistantProviderOrNull);
			if (indexInGroup < 0)
			{
				// provider is not part of this group
				return null;
			}

			if (indexInGroup == 0)
			{
				return null;
			}

			return errorAssistantProviders.get(indexInGroup - 1);
		}

		/**
		 * Example with three providers: current at index 2 becomes 3, which is not below the size
		 * of 3, so null is returned.
		 */
		public ErrorAssistantProvider retrieveNextErrorAssistantProviderOrNull(ErrorAssistantProvider currentErrorAssistantProviderOrNull)
		{
			if (errorAssistantProviders.isEmpty())
			{
				return null;
			}

			if (currentErrorAssistantProviderOrNull == null)
			{
				return getFirstErrorAssistantProvider();
			}

			int indexInGroup = errorAssistantProviders.indexOf(currentErrorAssistantProviderOrNull);
			if (indexInGroup < 0)
			{
				// provider is not part of this group
				return null;
			}

			++indexInGroup;

			if (indexInGroup >= errorAssistantProviders.size())
			{
				// already the last provider
				return null;
			}

			return errorAssistantProviders.get(indexInGroup);
		}

		/**
		 * An empty group has no first provider, so false is returned instead of calling get(0).
		 */
		public boolean isFirstErrorAssistantProvider(ErrorAssistantProvider errorAssistantProvider)
		{
			if (errorAssistantProviders.isEmpty())
			{
				return false;
			}

			return (errorAssistantProviders.get(0) == errorAssistantProvider);
		}

		public String getUniqueId()
		{
			return uniqueId;
		}

		public String getIdentifier()
		{
			return identifier;
		}

		public abstract String getShortErrorIdentifierString();

		public abstract int getShortErrorDescriptionResourceIdForStartupDialog();

		public abstract int getErrorDescriptionLayoutId();

		/**
		 * Fills views only where they exist. Layouts without a sipAccount or errorIdentifier view,
		 * or with a non-TextView at those IDs, are left untouched.
		 */
		public void prepareErrorDescriptionLayout(View errorDescriptionLayout)
		{
			View accountNameView = errorDescriptionLayout.findViewById(R.id.sipAccount);
			if ((accountNameView != null) && (accountNameView instanceof TextView))
			{
				TextView accountNameTextView = (TextView) accountNameView;

				try
				{
					accountNameTextView.setText(
							SettingsProfileRepository.getCurrentProfile().getActiveAccountUri());
				}
				catch (ObjectNotAccessibleException e)
				{
					// The error is reported and the account field keeps its layout text.
					ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
				}
			}

			View errorIdentifierView = errorDescriptionLayout.findViewById(R.id.errorIdentifier);
			if ((errorIdentifierView != null) && (errorIdentifierView instanceof TextView))
			{
				TextView errorIdentifierTextView = (TextView) errorIdentifierView;
				errorIdentifierTextView.setText(getShortErrorIdentifierString());
			}
		}
	}

	/**
	 * Counterpart of a provider created per activity use through
	 * createInstanceForUsageWithinErrorAssistantActivity. It holds the provider and the fragment
	 * interaction; subclasses implement the layout setup, the start and stop hooks and the history
	 * description.
	 */
	public static abstract class ErrorAssistantProviderInstance
	{
		private ErrorAssistantProvider errorAssistantProvider;
		private ErrorAssistantFragmentInteraction errorAssistantInteraction;

		public ErrorAssistantProviderInstance(
				ErrorAssistantProvider errorAssistantProvider,
				ErrorAssistantFragmentInteraction errorAssistantInteraction)
		{
			this.errorAssistantProvider = errorAssistantProvider;
			this.errorAssistantInteraction = errorAssistantInteraction;
		}

		public ErrorAssistantProvider getErrorAssistantProvider()
		{
			return errorAssistantProvider;
		}

		public ErrorAssistantFragmentInteraction getErrorAssistantInteraction()
		{
			return errorAssistantInteraction;
		}

		public abstract void prepareSuggestionLayout(View suggestionLayout, ErrorAssistantFragmentInteraction errorAssistantInteraction);

		public abstract void onUsageWithinErrorAssistantActivityStarted(ErrorAssistantFragmentInteraction errorAssistantInteraction);

		public abstract void onUsageWithinErrorAssistantActivityStopped(boolean wasCanceled, ErrorAssistantFragmentInteraction errorAssistantInteraction);

		public abstract String[] describeChangesForHistory();
	}
}
