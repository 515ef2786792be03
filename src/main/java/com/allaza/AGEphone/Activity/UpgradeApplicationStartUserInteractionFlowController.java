package com.allaza.AGEphone.Activity;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.SoundWizard;

/**
 * This is a utility class used to handle interaction with the user after an application start
 * in which the program was upgraded.
 */
public class UpgradeApplicationStartUserInteractionFlowController {

    private static final String LOG_TAG = "UpgradeApplicationStartUserInteractionFlowController";

    public static void choreographInitialUserInteractionOnUpgradeApplicationStart(final AGEphone agephoneActivity) {
        // display the sound wizard, if applicable
        displaySoundWizardOrContinue(agephoneActivity);
    }

    //
    // all these methods are called consecutively
    //


    private static void displaySoundWizardOrContinue(final AGEphone agephoneActivity) {

        // The wizard is shown only when the profile enables it and SoundWizard.canBasicallyStart
        // agrees. Otherwise the chain goes on at once and passes wasStepSkipped as true.
        if (AGEphoneProfile.useSoundWizard() && SoundWizard.canBasicallyStart(agephoneActivity)) {
            ManagedLog.i(LOG_TAG, "Starting sound wizard");

            // The next step runs from the listener, so normal operation begins only after the
            // wizard stops, not when this method returns.
            new SoundWizard(agephoneActivity, new SoundWizard.SoundWizardFlowListener() {
                @Override
                public void onSoundWizardStarted() {
                }

                @Override
                public void onSoundWizardStopped(boolean wizardFinishedWithSuccess) {
                    // continue further processing after this step is done

                    continueAfterDisplaySoundWizardOrContinue(agephoneActivity, false);
                }
            })
                    .checkStateAndStartIfApplicable(agephoneActivity);
        }
        else {
            if (AGEphoneProfile.useSoundWizard()) {
                ManagedLog.i(LOG_TAG, "Working audio settings are already known, no need to display the sound wizard");
            }

            // continue further processing after this step is done

            continueAfterDisplaySoundWizardOrContinue(agephoneActivity, true);
        }
    }

    private static void continueAfterDisplaySoundWizardOrContinue(final AGEphone agephoneActivity,
                                                                  boolean wasStepSkipped) {

        if (!wasStepSkipped) {
            ManagedLog.d(LOG_TAG, "Sound wizard stopped");
        }

        // continue further processing after this step is done

        onNormalProgramOperationBeginsAfterUpgradeApplicationStart();
    }

    /**
     * This callback method is called when normal program operation begins when in the first
     * execution step after an upgrade application start.
     */
    public static void onNormalProgramOperationBeginsAfterUpgradeApplicationStart() {
        ManagedLog.i(LOG_TAG, "normal operation begins after application start with an upgrade situation");
    }
}
