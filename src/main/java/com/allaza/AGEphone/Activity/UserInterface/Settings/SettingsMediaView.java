/*
 * Builds the media settings page of a profile and sends each button to its target. The Wi-Fi and
 * mobile codec priority buttons, the codec property button and the detailed media button open
 * further settings sub views for the same profile. The sound wizard runs in place, and the
 * answering machine button starts a separate activity. Profile flags decide after inflation
 * whether the sound wizard group and the answering machine entry are shown, and hidden buttons get
 * no listener. lockView and unlockView extend the base locking to the sound wizard button.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.AnsweringMachineRecorder;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTextView;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SpinnerSettingWidget;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.SoundWizard;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.agephonelibrary.R;

public class SettingsMediaView extends SettingsSubView
{
    private static final String LOG_TAG = "SettingsMediaView";

    private SpinnerSettingWidget echoCancellationTypeSpinner;

    private Button soundWizardButton;
    private Button buttonOpenCodecPrioritiesWifiView;
    private Button buttonOpenCodecPrioritiesMobileView;
    private Button buttonOpenCodecPropertiesView;
    private Button buttonAnsweringMachineMessageRecording;
    private Button buttonOpenDetailedMediaSettingsView;

    public SettingsMediaView(Context context)
    {
        super(context);
    }

    public SettingsMediaView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        final View soundWizardGroup = UserInterface.findSubViewWithAssertion(this, R.id.SoundWizardGroup);
        soundWizardButton = (Button) UserInterface.findSubViewWithAssertion(this, R.id.SoundWizardButton);

        // The listener is attached only when the profile uses the sound wizard. The group's
        // visibility is set explicitly in both branches.
        if (AGEphoneProfile.useSoundWizard())
        {
            soundWizardButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                        "Sound wizard button activated");

                    // The view's context is cast to Activity, so this view must be inflated with
                    // an Activity context or the click throws ClassCastException.
                    SoundWizard soundWizard = new SoundWizard((Activity) getContext());
                    soundWizard.start();

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            });

            soundWizardGroup.setVisibility(VISIBLE);
        }
        else
        {
            soundWizardGroup.setVisibility(GONE);
        }

        buttonOpenCodecPrioritiesWifiView =
            (Button) UserInterface.findSubViewWithAssertion(this, R.id.SettingsMediaViewCodecPrioritiesWifiViewButton);

        buttonOpenCodecPrioritiesMobileView =
            (Button) UserInterface.findSubViewWithAssertion(this, R.id.SettingsMediaViewCodecPrioritiesMobileViewButton);

        buttonOpenCodecPropertiesView =
            (Button) UserInterface.findSubViewWithAssertion(this, R.id.SettingsMediaViewCodecPropertiesViewButton);

        buttonOpenDetailedMediaSettingsView =
            (Button) UserInterface.findSubViewWithAssertion(this, R.id.SettingsMediaViewDetailedMediaSettingsButton);

        buttonAnsweringMachineMessageRecording =
            (Button) UserInterface.findSubViewWithAssertion(this, R.id.SettingsMediaViewAnsweringMachineMessageRecordingButton);

        //init the echo cancellation spinner
        echoCancellationTypeSpinner =
            (SpinnerSettingWidget) UserInterface.findSubViewWithAssertion(this, R.id.SettingsMediaViewEchoCancellationTypeSpinner);

        // The four navigation buttons are wired unconditionally. Each one passes
        // getProfileUniqueId, so the opened sub view edits the same profile, and each wraps its
        // action in interaction entry and exit logging.
        buttonOpenCodecPrioritiesWifiView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                    "Codec priorities (wifi) button activated");

                showSettingsSubView(R.layout.view_settings_codec_priorities, getProfileUniqueId());

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        buttonOpenCodecPrioritiesMobileView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                    "Codec priorities (mobile) button activated");

                // Differs from the Wi-Fi handler only in the layout it opens.
                showSettingsSubView(R.layout.view_settings_codec_priorities_3g, getProfileUniqueId());

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        buttonOpenCodecPropertiesView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                    "Codec properties button activated");

                showSettingsSubView(R.layout.view_settings_codec_properties, getProfileUniqueId());

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        buttonOpenDetailedMediaSettingsView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                    "Detailed Media Settings button activated");

                showSettingsSubView(R.layout.view_settings_media_detailed, getProfileUniqueId());

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        // The recording entry needs both ready mode and the answering machine. If either is
        // missing, both its title and its button are hidden.
        if (AGEphoneProfile.useReadyMode() && AGEphoneProfile.useAnsweringMachine())
        {
            buttonAnsweringMachineMessageRecording.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER,
                        "Answering machine message recording button activated");

                    // An explicit intent that names AnsweringMachineRecorder in the application's
                    // own package. It is started from the hosting activity without requesting a
                    // result, so nothing comes back to this view.
                    Intent intent = new Intent();
                    intent.setClassName(ApplicationBase.getApplicationPackageName(), AnsweringMachineRecorder.class.getName());
                    getActivity().startActivity(intent);

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            });
        }
        else
        {
            ((CustomTextView) UserInterface.findSubViewWithAssertion(this, R.id.SettingsMediaViewAnsweringMachineMessageRecordingTitle)).setVisibility(GONE);
            buttonAnsweringMachineMessageRecording.setVisibility(GONE);
        }
    }

    /**
     * Only forwards to the base class and does no media-specific setup.
     */
    @Override
    public void initialize(Context context,
                           ProfileUniqueIdentifier profileUniqueId,
                           Bundle additionalInitializationData)
    {
        super.initialize(context, profileUniqueId, additionalInitializationData);
    }

    /**
     * The sound wizard button is disabled even when its group is hidden, which has no visible
     * effect in that case.
     */
    @Override
    public void lockView()
    {
        super.lockView();

        soundWizardButton.setEnabled(false);
    }

    @Override
    public void unlockView()
    {
        // Re-enables the sound wizard button regardless of useSoundWizard. When the feature is
        // off, the group stays gone, so the button cannot be reached.
        super.unlockView();

        soundWizardButton.setEnabled(true);
    }

    /**
     * Returns the same title as SettingsMediaDetailedView.
     */
    @Override
    public String getTitle()
    {
        return StringFormatter.getString(R.string.media);
    }
}
