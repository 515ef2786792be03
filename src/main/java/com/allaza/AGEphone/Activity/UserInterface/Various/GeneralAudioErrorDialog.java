/*
 * Shows a message box about an audio problem as soon as it is constructed, offering the sound
 * wizard and, where useful, the media settings. The constructors only choose between the string
 * and resource forms of the title and description, passing the unused form as null or 0 to
 * initialize. initialize reads the current activity and the overall call state, assembles two or
 * three messages and up to three buttons, and hands them to DialogManager. Both action buttons
 * first hang up every call through hangupAllCalls before they open their screen.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.DialogInterface;
import android.graphics.Rect;

import com.allaza.AGEphone.Activity.BaseActivityClasses;
import com.allaza.AGEphone.Activity.SettingsActivity;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsMediaDetailedView;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsSubView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.SoundWizard;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import java.util.LinkedList;

public class GeneralAudioErrorDialog
{
    private final static String LOG_TAG = "GeneralAudioErrorDialog";

    public GeneralAudioErrorDialog(int titleResourceId, int descriptionResourceId)
    {
        initialize(null, titleResourceId, null, descriptionResourceId);
    }

    public GeneralAudioErrorDialog(String title, String description)
    {
        initialize(title, 0, description, 0);
    }

    public GeneralAudioErrorDialog(String title, int descriptionResourceId)
    {
        initialize(title, 0, null, descriptionResourceId);
    }

    public GeneralAudioErrorDialog(int titleResourceId, String description)
    {
        initialize(null, titleResourceId, description, 0);
    }

    /**
     * The constructors set exactly one form of each title and description pair. A non-null
     * description string wins; otherwise the resource is looked up.
     */
    private void initialize(String title, int titleResourceId, String description, int descriptionResourceId)
    {
        boolean showMediaSettingsOption;
        BaseActivityClasses.AgephoneActivityInterface currentAgephoneActivityInterface = ApplicationBase.getCurrentActivity();
        // Offering media settings here would open the screen that is already shown, so the option
        // is dropped only in that case.
        if(    currentAgephoneActivityInterface != null                                   // there is a main activity and
            && currentAgephoneActivityInterface.getActivity() instanceof SettingsActivity // it is the SettingsActivity
            && ((SettingsActivity) currentAgephoneActivityInterface.getActivity()).getSettingsSubView() instanceof SettingsMediaDetailedView // and it currently shows the media settings dialog
          )
            showMediaSettingsOption = false;
        else
            showMediaSettingsOption = true;
        // Any overall state other than idle counts as being in a call, which adds the consequences
        // message below.
        boolean isInCall = (GlobalClassAccess.getCallManager().getOverallCallState() != CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE);

        /////// Build message box ////////
        DialogManager.MessageBoxData data = new DialogManager.MessageBoxData();

        data.title = title;
        data.titleResourceId = titleResourceId;

        // Messages come in this order: the error description, then the options text worded for one
        // or two options, and, only during a call, the consequences text. For example, during a
        // call outside the media settings screen there are three messages.
        LinkedList<String> messages = new LinkedList<>();
        {
            messages.add(description == null ? StringFormatter.getString(descriptionResourceId) : description);

            int messageResourceId;
            if(showMediaSettingsOption)
                messageResourceId = R.string.general_audio_error_dialog_sound_wizard_and_media_settings_options_description;
            else
                messageResourceId = R.string.general_audio_error_dialog_sound_wizard_option_description;
            messages.add(StringFormatter.getString(messageResourceId));

            if(isInCall)
            {
                if(showMediaSettingsOption)
                    messageResourceId = R.string.general_audio_error_dialog_sound_wizard_and_media_settings_consequences_description;
                else
                    messageResourceId = R.string.general_audio_error_dialog_sound_wizard_consequence_description;
                messages.add(StringFormatter.getString(messageResourceId));
            }
        }
        // The array passed to toArray already has the right size, so the result has the String
        // type and the exact length.
        data.messages = new String[messages.size()];
        data.messages = messages.toArray(data.messages);

        data.paddingBetweenMessages = 10;
        data.layoutPadding = new Rect(20, 20, 20, 20);
        data.useScrollView = true;

        data.negativeButtonTextResourceId = R.string.cancel;

        // The short label is chosen when the media settings button is shown as well.
        if(showMediaSettingsOption)
            data.neutralButtonTextResourceId = R.string.general_audio_error_dialog_button_text_open_sound_wizard_short;
        else
            data.neutralButtonTextResourceId = R.string.general_audio_error_dialog_button_text_open_sound_wizard;
        data.neutralButtonOnClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Sound wizard dialog option activated");

                // Ends every call before the wizard starts.
                hangupAllCalls();

                SoundWizard soundWizard = new SoundWizard();

                soundWizard.start(false, true);

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        };

        if(showMediaSettingsOption)
        {
            data.positiveButtonTextResourceId = R.string.general_audio_error_dialog_button_text_open_media_settings_short;
            data.positiveButtonOnClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Media settings dialog option activated");

                    hangupAllCalls();

                    UserInterface.openView(CustomTabHost.TabType.SETTINGS);
                    // If openView did not make the settings view valid, an error is reported and
                    // the media sub view is not opened.
                    if(!UserInterface.getSettingsView().isValid())
                        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "SettingsView is not accessible");
                    else
                        SettingsSubView.showSettingsSubView(R.layout.view_settings_media_detailed, SettingsProfileRepository.getCurrentProfileUniqueId());

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            };
        }

        DialogManager.showMessageBox(data);
    }

    /**
     * Sends one hangup command for each call id in every conversation. Both counts are read again
     * on each pass of the loops, and nothing waits for the calls to end.
     */
    private void hangupAllCalls()
    {
        for(int i = 0; i < GlobalClassAccess.getConversationManager().getConversationCount(); i++)
        {
            ConversationData conversationData = GlobalClassAccess.getConversationManager().getConversationDataByIndex(i);
            for(int n = 0; n < conversationData.getMemberCount(); n++)
                GlobalClassAccess.getServiceConnector().sendSipManagerCommandCallHangup(conversationData.getCallData(n).getCallId());
        }
    }
}
