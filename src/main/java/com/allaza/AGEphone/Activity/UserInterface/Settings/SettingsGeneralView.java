/*
 * Builds the general settings page of a profile: after inflation it hides the widgets that profile
 * flags switch off, trims the call history modes, and wires the ringtone picker and action URL
 * buttons. This class keeps the ringtone URI itself, outside any widget. loadFromStorage seeds
 * both the current and the last-loaded string from the stored profile value. The system picker
 * result in handleActivityResult replaces only the current string, and saveToStorage queues it for
 * writing before delegating to the base class. hasChanges and differsFromDefaults compare the
 * current string against the loaded value and the default ringtone URI, then fall back to the base
 * checks.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.ActivityResultManager;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomButton;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.Special.ReadyModeSettingWidgetCollection;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SpinnerSettingWidget;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Service.RingTonePlayer;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as its own click listener for the ringtone button and as the handler that receives the
 * ringtone picker's result.
 */
public class SettingsGeneralView extends SettingsSubView
    implements View.OnClickListener, ActivityResultManager.ActivityResultHandler
{

    private final static String LOG_TAG = "SettingsGeneralView";

    private SpinnerSettingWidget displayOrientationWidget;
    private Button buttonOpenActionUrlView;
    private SpinnerSettingWidget callHistoryModeWidget;
    private CustomButton ringtonePickerButton;
    private SpinnerSettingWidget backgroundTypeSubWidget;
    /**
     * Ringtone URI selected in this view. It stays null until loadFromStorage, setDefaults or a
     * picker result sets it, and while it is null nothing is saved and no ringtone change is
     * reported.
     */
    private String currentRingtoneUriString;
    /**
     * Baseline for hasChanges, and only loadFromStorage assigns it.
     */
    private String lastRingtoneUriString;

    private SpinnerSettingWidget actionOnPushSubWidget;

    public SettingsGeneralView(Context context)
    {
        super(context);
    }

    public SettingsGeneralView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        final ReadyModeSettingWidgetCollection readyModeWidgetCollection =
            (ReadyModeSettingWidgetCollection) UserInterface.findSubViewWithAssertion(this, R.id.ReadyModeWidgetCollection);

        final boolean useReadyMode = AGEphoneProfile.useReadyMode();
        if (!useReadyMode)
        {
            readyModeWidgetCollection.setVisibility(View.GONE);
        }

        //background settings
        backgroundTypeSubWidget = (SpinnerSettingWidget) UserInterface.findSubViewWithAssertion(this, R.id.BackgroundTypeSubWidget);

        // Hidden when the profile disables background settings, or when a valid main activity
        // reports no available background setting. If the main activity is not valid, the profile
        // flag alone decides.
        if (!AGEphoneProfile.enableBackgroundTypeSetting() ||
            (GlobalClassAccess.getMainActivity().isValid() &&
             !GlobalClassAccess.getMainActivity().getActivity().getBackgroundSetting().isAvailableBackgroundSetting()))
        {
            backgroundTypeSubWidget.setVisibility(GONE);
        }

        ringtonePickerButton = (CustomButton)UserInterface.findSubViewWithAssertion(this, R.id.RingtonePicker);
        ringtonePickerButton.setOnClickListener(this);

        // the display orientation spinner is only shown if the orientation may change dynamically
        displayOrientationWidget = ((SpinnerSettingWidget)UserInterface.findSubViewWithAssertion(this, R.id.DisplayOrientation));
        // Both landscape support and dynamic orientation must be enabled for the spinner to stay
        // visible.
        if (!AGEphoneProfile.enableLandscapeOrientation() ||
            !AGEphoneProfile.enableDynamicallyDisplayOrientation())
        {
            displayOrientationWidget.setVisibility(GONE);
        }

        LinearLayout actionUrlGroup =
            (LinearLayout) UserInterface.findSubViewWithAssertion(this, R.id.ActionUrlGroup);

        buttonOpenActionUrlView =
            (Button) UserInterface.findSubViewWithAssertion(this, R.id.SettingsGeneralViewSettingActionUrlButton);

        // Without action URL support the whole group is hidden and the button never gets a
        // listener. Otherwise a click opens the action URL sub view for the same profile.
        if (!AGEphoneProfile.useActionUrl())
        {
            actionUrlGroup.setVisibility(GONE);
        }
        else
        {
            buttonOpenActionUrlView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Action Url Settings button activated");
                    showSettingsSubView(R.layout.view_settings_action_url, getProfileUniqueId());
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            });
        }

        callHistoryModeWidget = (SpinnerSettingWidget) UserInterface.findSubViewWithAssertion(this, R.id.CallHistoryModeWidget);

        final boolean useContactManagement = AGEphoneProfile.useContactManagement();
        // With contact management the call history spinner is hidden entirely. Without it, the
        // spinner stays but loses the AGEPHONE_CRM and PLUS_PHONE_BOOK_CLOUD entries.
        if (useContactManagement)
        {
            callHistoryModeWidget.setVisibility(GONE);
        }
        else
        {
            removeSpecificCallHistoryModeItem(SipGeneralSettings.CallHistoryMode.AGEPHONE_CRM);
            removeSpecificCallHistoryModeItem(SipGeneralSettings.CallHistoryMode.PLUS_PHONE_BOOK_CLOUD);
        }
    }

    /**
     * Removes one mode by finding its enum name among the mapped values and dropping the displayed
     * label at the same index, so both arrays must be parallel. Example: mapped [A, AGEPHONE_CRM,
     * B] gives index 1, which leaves mapped [A, B] and the two matching labels. An absent name
     * yields -1, and the spinner is left untouched.
     */
    private void removeSpecificCallHistoryModeItem(final SipGeneralSettings.CallHistoryMode callHistoryModeToRemove)
    {
        // The result is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and would throw on remove.
        List<String> mappedItems = new ArrayList<String>(Arrays.asList(callHistoryModeWidget.getMappedSpinner().getMappedItems()));
        List<String> presentedItems = new ArrayList<String>(Arrays.asList(callHistoryModeWidget.getMappedSpinner().getDisplayedItems(new String[mappedItems.size()])));

        final int indexToRemove = mappedItems.indexOf(callHistoryModeToRemove.name());

        if (indexToRemove >= 0)
        {
            mappedItems.remove(indexToRemove);
            presentedItems.remove(indexToRemove);

            // Both arrays are replaced together so that labels and stored values stay aligned.
            callHistoryModeWidget.setArrays(getContext(), presentedItems.toArray(new String[presentedItems.size()]), mappedItems.toArray(new String[mappedItems.size()]));
        }
    }

    /**
     * Resolves the stored URI to a title, with getRingtoneInfoOrDefault falling back to the
     * default ringtone's info, but stores the raw string in both fields. A setting read failure is
     * logged as a warning and leaves the ringtone fields as they were, and the base load still
     * runs afterwards.
     */
    @Override
    protected void loadFromStorage()
    {
        try
        {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            final String uriString = settingsAccessor.readCurrentProfileStringValue(settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.GENERAL_RINGTONE_URI_STRING));
            RingTonePlayer.RingtoneInfo ringtoneInfo = RingTonePlayer.getRingtoneInfoOrDefault(uriString);

            ManagedLog.d(LOG_TAG, "loadFromStorage() uriString = %s, %s", uriString, ringtoneInfo.toString());

            currentRingtoneUriString = uriString;
            lastRingtoneUriString = uriString;

            ringtonePickerButton.setText(ringtoneInfo.getTitle());
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
        }

        super.loadFromStorage();
    }

    /**
     * Queues the ringtone write only when a value is set, then returns the base class result for
     * the remaining settings. A setting exception from either step is logged and turns into false.
     */
    @Override
    protected boolean saveToStorage(CloseViewSpecialReason closeReason)
    {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

        try
        {
            if (currentRingtoneUriString != null)
            {
                ProfileSettings.ProfileSettingsUpdateCollection updatedRegularSettingValues =
                    new ProfileSettings.ProfileSettingsUpdateCollection();

                updatedRegularSettingValues.addOrReplaceProfileSettingUpdate(
                    settingsAccessor.readCurrentProfileUniqueId(),
                    settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.GENERAL_RINGTONE_URI_STRING),
                    currentRingtoneUriString);

                settingsAccessor.writeSettingRegularValuesAsynchronous(updatedRegularSettingValues);
            }

            return super.saveToStorage(closeReason);
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);

            return false;
        }
    }

    /**
     * Changes only the current URI and not lastRingtoneUriString, so hasChanges reports a change
     * whenever the default differs from the loaded value.
     */
    @Override
    public void setDefaults()
    {
        RingTonePlayer.RingtoneInfo defaultRingtone = RingTonePlayer.getDefaultRingtoneInfo();
        ringtonePickerButton.setText(defaultRingtone.getTitle());

        currentRingtoneUriString = defaultRingtone.getUri().toString();

        super.setDefaults();
    }

    @Override
    public boolean hasChanges()
    {
        // Example: loaded "a" and picked "b" returns true. Picking "a" again falls through, and
        // the base class decides.
        if (currentRingtoneUriString != null &&
            !currentRingtoneUriString.equals(lastRingtoneUriString))
        {
            return true;
        }

        return super.hasChanges();
    }

    @Override
    public boolean differsFromDefaults()
    {
        // The same null guard as in hasChanges, but the comparison is against the default
        // ringtone's URI string.
        if (currentRingtoneUriString != null &&
            !currentRingtoneUriString.equals(RingTonePlayer.getDefaultRingtoneInfo().getUri().toString()))
        {
            return true;
        }

        return super.differsFromDefaults();
    }

    @Override
    public String getTitle()
    {
        return StringFormatter.getString(R.string.general);
    }

    /**
     * Opens the system ringtone picker with the current URI preselected (or none when it is null)
     * and the silent entry hidden. The answer arrives later in handleActivityResult through
     * ActivityResultManager.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == ringtonePickerButton.getId())
        {
            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "User started ringtone picker");
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentRingtoneUriString != null ? Uri.parse(currentRingtoneUriString) : null);

            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

            ActivityResultManager.startSafeActivityForResult(intent, this);
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
        }
    }

    /**
     * Only RESULT_OK with a non-null picked URI updates the current string and the button title.
     * Cancel, other codes or a missing URI keep the previous choice. Nothing is persisted here;
     * that waits for saveToStorage.
     */
    @Override
    public void handleActivityResult(int resultCode, Intent data)
    {
        switch (resultCode)
        {
            case Activity.RESULT_OK:

                if (data != null)
                {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                    if (uri != null)
                    {
                        currentRingtoneUriString = uri.toString();

                        if (currentRingtoneUriString != null)
                        {
                            // show the ringtone title on the button
                            ringtonePickerButton.setText(RingTonePlayer.getRingtoneInfoOrDefault(currentRingtoneUriString).getTitle());
                        }
                    }
                }
                break;

            case Activity.RESULT_CANCELED:
            default:
                // nothing to do
                break;
        }
    }
}
