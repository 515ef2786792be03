/*
 * Runs the first-start sequence for the main activity as a chain of steps, each ending in a
 * continue method that starts the next one: wait for a settings profile, then maybe run the sound
 * wizard, then mark the start of normal operation. A step either finishes at once and continues
 * with its skipped flag true, or hands off to an asynchronous helper whose callbacks continue with
 * false. FirstApplicationStartProfileCreationController does the profile wait: it listens for a
 * newly created profile, then for changes to that profile's account user id or domain, and when
 * that batch of setting changes finishes it reports whether both are filled in. Every outcome,
 * failure included, leads to the same next step.
 */
package com.allaza.AGEphone.Activity;

import android.content.Context;
import android.text.TextUtils;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.Settings.ProfileManagement.NewSettingsProfileView;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Helper.SoundWizard;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public class FirstApplicationStartUserInteractionFlowController {
    private static final String LOG_TAG = "FirstApplicationStartUserInteractionFlowController";

    /**
     * Entry point that does no first-start check of its own; the chain may finish synchronously or
     * later from callbacks, so the sequence may still be running when this returns.
     */
    public static void choreographInitialUserInteractionOnFirstApplicationStart(AGEphone theMainActivity) {
        waitForInitialProfileOrContinue(theMainActivity);
    }

    private static void waitForInitialProfileOrContinue(final AGEphone theMainActivity) {
        // The flow waits only when there are no profiles at all; any existing profile skips this
        // step.
        if (SettingsProfileRepository.getProfileCount() == 0) {
            ManagedLog.i(LOG_TAG, "Show profile creation/template selection dialog, waiting for first profile to get available");
            NewSettingsProfileView.handleNewSettingsProfileActivated();

            // The controller is not kept in a variable; it is reached only through the listeners
            // it registers, and it ends its monitoring in stop().
            new FirstApplicationStartProfileCreationController(theMainActivity, new FirstApplicationStartProfileCreationController.FirstApplicationStartProfileCreationCallback() {
                @Override
                public void onFirstApplicationStartProfileWasCreatedWithAccountData(Context theContext) {
                    // All three outcomes continue the same way with false; only the debug log in
                    // the continue step tells waiting apart from skipping.
                    continueAfterWaitForInitialProfileOrContinue(theMainActivity, false);
                }

                @Override
                public void onFirstApplicationStartProfileWasCreatedWithoutAccountData(Context theContext) {
                    continueAfterWaitForInitialProfileOrContinue(theMainActivity, false);
                }

                @Override
                public void onFirstApplicationStartProfileCreationFailed(Context context) {
                    continueAfterWaitForInitialProfileOrContinue(theMainActivity, false);
                }
            });
        } else {
            ManagedLog.i(LOG_TAG, "There are already profiles present");
            continueAfterWaitForInitialProfileOrContinue(theMainActivity, true);
        }
    }

    /**
     * didThiStepGetSkipped only affects logging; the next step runs either way.
     */
    private static void continueAfterWaitForInitialProfileOrContinue(AGEphone theMainActivity, boolean didThiStepGetSkipped) {
        if (!didThiStepGetSkipped) {
            ManagedLog.d(LOG_TAG, "Initial profile got available");
        }

        displaySoundWizardOrContinue(theMainActivity);
    }

    private static void displaySoundWizardOrContinue(final AGEphone theMainActivity) {
        // The wizard runs only when the build profile enables it and SoundWizard reports it can
        // start, so the log in the else branch appears only when it is enabled but cannot start.
        if (AGEphoneProfile.useSoundWizard() && SoundWizard.canBasicallyStart(theMainActivity)) {
            ManagedLog.i(LOG_TAG, "Starting sound wizard");

            SoundWizard theSoundWizard = new SoundWizard(theMainActivity, new SoundWizard.SoundWizardFlowListener() {
                @Override
                public void onSoundWizardStopped(boolean wasFinishedSuccessfully) {
                    continueAfterDisplaySoundWizardOrContinue(theMainActivity, false);
                }

                @Override
                public void onSoundWizardStarted() {

                }
            });
            // The flow resumes only from onSoundWizardStopped, and wasFinishedSuccessfully is not
            // passed on; onSoundWizardStarted does nothing.
            theSoundWizard.checkStateAndStartIfApplicable(theMainActivity);
        } else {
            if (AGEphoneProfile.useSoundWizard()) {
                ManagedLog.i(LOG_TAG, "Working audio settings are already known, no need to display the sound wizard");
            }

            continueAfterDisplaySoundWizardOrContinue(theMainActivity, true);
        }
    }

    private static void continueAfterDisplaySoundWizardOrContinue(AGEphone theMainActivity, boolean didThiStepGetSkipped) {
        if (!didThiStepGetSkipped) {
            ManagedLog.d(LOG_TAG, "Sound wizard stopped");
        }

        onNormalProgramOperationBeginsAfterFirstApplicationStart();
    }

    /**
     * Final step of the chain, and public so it can be called from elsewhere too. In release
     * builds it only logs; in debug builds it throws if UpgradeManager says this is not the first
     * program start.
     */
    public static void onNormalProgramOperationBeginsAfterFirstApplicationStart() {
        // in debug builds, reaching this outside the first program start is a programming error
        if (!UpgradeManager.isFirstProgramStart() && AGEphoneProfile.isDebug()) {
            throw new RuntimeException();
        }

        ManagedLog.i(LOG_TAG, "normal operation begins after first application start");
    }

    /**
     * Listens on three levels, armed one after another: profile creation, then setting changes of
     * the created profile, then the end of the current batch of setting changes. The fields stay
     * set until stop() clears the context.
     */
    public static class FirstApplicationStartProfileCreationController implements SettingsProfileRepository.GeneralSettingsProfileChangeListener, SettingsAccessor.ProfileSettingChangeListener, SettingsAccessor.SettingChangesFinishedListener {
        private Context context;
        private SettingsAccessor settingsAccessor;
        /**
         * Profiles whose account user id or domain changed in the current batch; because this is a
         * set, repeated changes to one profile add it only once.
         */
        private Set<ProfileUniqueIdentifier> profileUniqueIdsToCheck = new HashSet<>();
        private FirstApplicationStartProfileCreationCallback callback;

        private BasicPath accountUserIdBasicPath;
        private BasicPath accountDomainBasicPath;

        public FirstApplicationStartProfileCreationController(Context aContext, FirstApplicationStartProfileCreationCallback theCallback) {
            Objects.requireNonNull(aContext);
            Objects.requireNonNull(theCallback);

            context = aContext;
            settingsAccessor = ApplicationBase.getSettingsAccessor();
            callback = theCallback;

            // If either path cannot be resolved, the controller never registers and reports
            // failure from inside the constructor, so the callback can run before the constructor
            // returns.
            try {
                accountUserIdBasicPath = settingsAccessor.getBasicPath(SettingPaths.ProfileSettingPath.ACCOUNT_USER_ID);
                accountDomainBasicPath = settingsAccessor.getBasicPath(SettingPaths.ProfileSettingPath.ACCOUNT_DOMAIN);

                SettingsProfileRepository.registerGeneralSettingsProfileChangeListener(this);
            } catch (EntryNotFoundException theException) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, theException, "Could not start first application start user interaction special handling");
                callback.onFirstApplicationStartProfileCreationFailed(context);
            }
        }

        @Override
        public void onSettingChanged(SettingsAccessor.SettingChangeType changeType, ProfileSettingsDatabaseEntry theOldEntry, ProfileSettingsDatabaseEntry theNewEntry, int changeSetId) {
            // Only entries under one of the two account paths count; changes to any other setting
            // of the profile are ignored.
            BasicPath basicSettingPath = theNewEntry.getPath().getBasicPath();

            if (basicSettingPath.equals(accountUserIdBasicPath) || basicSettingPath.equals(accountDomainBasicPath)) {
                profileUniqueIdsToCheck.add(theNewEntry.getProfileUniqueId());
                settingsAccessor.registerSettingChangesFinishedListener(this); // wait until all setting changes are finished

                // registration will be removed after we got informed once
            }
        }

        @Override
        public void onSettingChangesFinished(ReturnParameters.BooleanReturnParameter theRegisteredParameter) {
            // Only the first profile id from the set is checked, and HashSet order is unspecified,
            // so with two changed profiles either one may decide the result. If the set is empty
            // no callback fires, but monitoring stops all the same.
            Iterator<ProfileUniqueIdentifier> profileUniqueIdIterator = profileUniqueIdsToCheck.iterator();
            if (profileUniqueIdIterator.hasNext()) {
                ProfileUniqueIdentifier profileUniqueIdentifier = profileUniqueIdIterator.next();

                try {
                    String readAccountUserId = settingsAccessor.readProfileStringValue(profileUniqueIdentifier, accountUserIdBasicPath);
                    String readAccountDomain = settingsAccessor.readProfileStringValue(profileUniqueIdentifier, accountDomainBasicPath);

                    // Both values must be non-null and non-empty: for example, a filled-in user id
                    // with an empty domain gives the without-account-data callback.
                    if (!TextUtils.isEmpty(readAccountUserId) && !TextUtils.isEmpty(readAccountDomain)) {
                        ManagedLog.i(LOG_TAG, "Settings profile now uses domain and user id");

                        callback.onFirstApplicationStartProfileWasCreatedWithAccountData(context);
                    } else {
                        callback.onFirstApplicationStartProfileWasCreatedWithoutAccountData(context);
                    }
                } catch (Exceptions.SettingBaseException theException) {
                    ManagedLog.e(LOG_TAG, "Could not read current account data, unable to start sound wizard on first progam start");
                    theException.printStackTrace();

                    callback.onFirstApplicationStartProfileCreationFailed(context);
                }
            }

            // Runs on every path, so only one batch end is handled; after it the controller has
            // unregistered from all three sources.
            profileUniqueIdsToCheck.clear();
            stop();

            // Setting the parameter to false matches the earlier note that this registration lasts
            // for one notification.
            theRegisteredParameter.set(false);
        }

        @Override
        public void onSettingsProfileChanged(SettingsProfile theChangedProfile, Set<SettingsProfileRepository.SettingsProfileChangeType> changeTypes) {
            // Only CREATED arms the per-profile setting listener; a change set without it is
            // ignored.
            if (changeTypes.contains(SettingsProfileRepository.SettingsProfileChangeType.CREATED)) {
                ProfileUniqueIdentifier profileUniqueIdentifier = theChangedProfile.getUniqueProfileIdentifier();
                ManagedLog.i(LOG_TAG, "Settings profile was created (%s), waiting for valid account settings", profileUniqueIdentifier.toString());

                settingsAccessor.registerProfileSpecificProfileSettingChangeListener(profileUniqueIdentifier, this);
            }
        }

        @Override
        public void onSettingsProfileChangesFinished(Set<SettingsProfileRepository.SettingsProfileChangeType> changeTypes) {
            // additional changes do not matter anymore
        }

        /**
         * Called from onSettingChangesFinished; it can also be called from outside to abandon
         * monitoring, in which case no callback fires.
         */
        public void stop() {
            ManagedLog.i(LOG_TAG, "Stopping setting profile monitoring");

            SettingsProfileRepository.unregisterSettingsProfileChangeListener(this);
            settingsAccessor.unregisterProfileSettingChangeListener(this);
            settingsAccessor.unregisterSettingChangesFinishedListener(this);

            context = null; // clear reference to allow garbage collection
        }

        /**
         * Each method receives the controller's context; the callbacks in this file ignore it.
         */
        public interface FirstApplicationStartProfileCreationCallback {
            void onFirstApplicationStartProfileWasCreatedWithAccountData(Context theContext);

            void onFirstApplicationStartProfileWasCreatedWithoutAccountData(Context theContext);

            void onFirstApplicationStartProfileCreationFailed(Context context);
        }
    }
}
