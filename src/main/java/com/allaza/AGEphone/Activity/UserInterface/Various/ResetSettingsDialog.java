/*
 * Asks the user to confirm deleting every user-accessible setting of a settings profile, and
 * performs that deletion if they press OK. The no-argument show() targets the current profile id.
 * The OK listener wraps conductReset in interaction-monitoring entry and exit calls, and the
 * dismiss listener records a rejection entry. conductReset shows a completion message when the
 * deletion returns, and sends each failure type to a different handler.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.DialogInterface;

import com.allaza.AGEphone.Activity.BaseActivityClasses;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;
import com.allaza.agephonelibrary.R;

public class ResetSettingsDialog
{
	private static final String LOG_TAG = "ResetSettingsDialog";

	/**
	 * Returns false when the current profile cannot be accessed, so callers then see nothing to
	 * reset.
	 */
	public static boolean doesCurrentProfileHaveNonDefaultValuesAccessibleByTheUser()
	{
		try
		{
			return SettingsProfileRepository.getCurrentProfile().doesProfileHaveNonDefaultSettingValuesAccessibleByTheUser();
		}
		catch (ObjectNotAccessibleException e)
		{
			return false;
		}
	}

	public static void show()
	{
		ProfileUniqueIdentifier profileUniqueId = SettingsProfileRepository.getCurrentProfileUniqueId();
		show(profileUniqueId);
	}

	/**
	 * The id is final because the OK listener captures it and uses it later, when the user
	 * confirms.
	 */
	public static void show(final ProfileUniqueIdentifier profileUniqueId)
	{
		// Show as message box
		DialogManager.MessageBoxData messageBoxData = new DialogManager.MessageBoxData();
		messageBoxData.iconResourceId = android.R.drawable.ic_dialog_alert;
		messageBoxData.titleResourceId = R.string.confirmation_dialog_heading;
		messageBoxData.messageResourceId = R.string.settings_all_delete_confirmation;
		messageBoxData.positiveButtonTextResourceId = R.string.ok;
		messageBoxData.positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "User confirms complete setting deletion");
				conductReset(profileUniqueId);
				InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
			}
		};
		messageBoxData.negativeButtonTextResourceId = R.string.cancel;
		messageBoxData.onDismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "User rejects complete setting deletion");
				InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
			}
		};
		DialogManager.showMessageBox(messageBoxData);
	}

	private static void conductReset(ProfileUniqueIdentifier profileUniqueId)
	{
		// Try to reset
		boolean reset = false;
		try
		{
			// Use the current profile for an invalid id, otherwise the desired profile
			reset = (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID
					? SettingsProfileRepository.getCurrentProfile()
					: SettingsProfileRepository.getProfile(profileUniqueId))
					.deleteAllProfileSettingsAccessibleByTheUser();

			// Show success message
			DialogManager.showMessageBox(
					"",
					StringFormatter.getString(R.string.settings_all_delete_complete));
		}
		catch (ObjectNotAccessibleException e)
		{
			ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
		}
		catch (ValidityCheckFailedExceptionCollection validityCheckFailedExceptionCollection)
		{
			// Validity failures are shown in a dialog on the current activity when one exists, and
			// are otherwise only reported as a warning.
			BaseActivityClasses.AgephoneActivityInterface currentActivity = ApplicationBase.getCurrentActivity();
			if (currentActivity != null)
			{
				DialogManager.showSettingsValidityFailedDialog(
						currentActivity.getActivity(),
						validityCheckFailedExceptionCollection);
			}
			else
			{
				ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, validityCheckFailedExceptionCollection);
			}
		}
		catch (Exceptions.SettingBaseException e)
		{
			ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
		}

		// reset stays false whenever one of the catch blocks ran.
		ManagedLog.i(LOG_TAG, "setting reset conducted, result: " + reset);
	}
}
