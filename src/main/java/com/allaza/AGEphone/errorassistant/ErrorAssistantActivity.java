/*
 * Runs the error assistant as a sequence of fragments in one container and keeps an
 * ErrorAssistantHistory of the finished steps. onCreate resolves a provider from the starting
 * intent and restores the history from saved state. If the container is still empty, it adds a
 * suggestion fragment for that provider. The fragments call updateErrorCase, showFailureResult and
 * showSuccessResult, which append the finished provider instance to the shared history and swap
 * the step fragment through changeStepFragment; showCustomFragment instead stacks a fragment on
 * the back stack. The activity registers with ErrorAssistantManager in onStart and unregisters in
 * onStop. Also in onStop, it finishes itself unless a configuration change caused a recreate, then
 * disposes the current fragment.
 */
package com.allaza.agephone.errorassistant;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allaza.AGEphone.Activity.BaseActivityClasses;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ReturnParameters;

@SuppressWarnings("ALL")
public class ErrorAssistantActivity extends BaseActivityClasses.BaseFragmentActivity
{
    private static final String LOG_TAG = "ErrorAssistantActivity";

    public static final String BUNDLE_IDENTIFIER_HISTORY = "ErrorAssistantHistory";
    public static final String BUNDLE_IDENTIFIER_ERROR_ASSISTANT_PROVIDER_UNIQUE_ID = "ErrorAssistantProviderUniqueId";

    private ErrorAssistantHistory history = new ErrorAssistantHistory();

    private boolean isDestroyed = false;
    private boolean gotCanceled = false;
    private boolean isRestartingBecauseOfConfigurationChange;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Creating ErrorAssist activity");
        UserInterface.checkAndUpdateDisplayOrientationAccordingToUserSetting(ErrorAssistantActivity.this);

        this.setContentView(R.layout.error_assistant_activity);

        // get the error assistant provider from the starting intent
        final ErrorAssistantManager.ErrorAssistantProvider errorAssistantProviderFromStartingIntent = this.getErrorAssistantProviderFromStartingIntent();
        // With no resolvable provider the activity closes. finish only requests closing and sets
        // gotCanceled, so the rest of onCreate still runs.
        if (errorAssistantProviderFromStartingIntent == null)
        {
            this.finish();
        }

        // refresh display dimensions
        UserInterface.retrieveDisplayDimensions(this);

        // FragmentActivity restores saved fragments during super.onCreate, so the container lookup
        // below finds the restored fragment after a recreate instead of adding a second one.
        super.onCreate(savedInstanceState);

        // restore current status
        if (savedInstanceState != null)
        {
            final Parcelable historyParcelable = savedInstanceState.getParcelable(ErrorAssistantActivity.BUNDLE_IDENTIFIER_HISTORY);
            // The instanceof test also rejects null, so an absent or foreign entry ends in the
            // error branch and the fresh, empty history is kept.
            if ((historyParcelable != null) && (historyParcelable instanceof ErrorAssistantHistory))
            {
                this.history = (ErrorAssistantHistory) historyParcelable;
            } else
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, ErrorAssistantActivity.LOG_TAG, "Invalid history is stored");
            }
        }

        // re-create fragment at start, if necessary
        final FragmentManager fragmentManager = super.getSupportFragmentManager();
        final Fragment currentFragment = fragmentManager.findFragmentById(R.id.containerId);
        if (currentFragment == null)
        {
            // add new fragment
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            final ErrorAssistantSuggestionFragment fragment = ErrorAssistantSuggestionFragment.newInstance(errorAssistantProviderFromStartingIntent, this.history);
            fragmentTransaction.add(R.id.containerId, fragment, null);
            // commitAllowingStateLoss lets the add go through even if state was already saved; the
            // transaction may then be lost on a later restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        // Stores the history under the same key onCreate reads, so the steps done so far survive a
        // recreate.
        super.onSaveInstanceState(outState);

        // save history
        outState.putParcelable(ErrorAssistantActivity.BUNDLE_IDENTIFIER_HISTORY, this.history);
    }

    @Override
    public void onStart()
    {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Starting ErrorAssist activity");

        super.onStart();

        // Paired with unregisterRunningActivity in onStop, so the manager only knows this activity
        // while it is started.
        ErrorAssistantManager.registerRunningActivity(this);
    }

    @Override
    public void onResume()
    {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Resuming ErrorAssist activity");

        super.onResume();
    }

    @Override
    public void onStop()
    {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Stopping ErrorAssist activity");

        // Set only by onConfigurationChanged just before recreate; any other stop closes the
        // assistant for good.
        if (this.isRestartingBecauseOfConfigurationChange)
        {
            ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Not finishing activity as it gets recreated...");
        } else
        {
            // finish sets gotCanceled to true, so the dispose call below receives wasCanceled true
            // whenever this branch runs.
            this.finish();
        }

        ErrorAssistantManager.unregisterRunningActivity(this);

        final ErrorAssistantFragment currentFragmentOrNull = this.getCurrentFragmentOrNull();
        if (currentFragmentOrNull != null)
        {
            // Disposing with willQuit true lets the fragment release what it holds even on a
            // configuration restart, since the recreated activity builds its fragments again.
            currentFragmentOrNull.dispose(true, this.gotCanceled);
        }

        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Destroying ErrorAssist activity");

        super.onDestroy();

        // Set after super.onDestroy; the isDestroyed override below reports this field instead of
        // the platform's own state.
        this.isDestroyed = true;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Configuration changed (%s)", newConfig);
        super.onConfigurationChanged(newConfig);
        // The flag must be set before recreate, because recreate stops this instance and onStop
        // reads it; the new instance starts with the field false.
        this.isRestartingBecauseOfConfigurationChange = true;
        this.recreate();    // Forcefully restart activity
    }

    @Override
    public boolean isDestroyed()
    {
        return this.isDestroyed;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event)
    {
        // intercept back button
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled())
        {
            if (this.handleBackButtonPressed())
            {
                return true;
            }
        }

        // Unhandled keys, including an unhandled back press, get the default behaviour, which for
        // back closes the activity.
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns true only when the current fragment sets the passed parameter; otherwise gotCanceled
     * is marked so that the later dispose reports a cancel.
     */
    private boolean handleBackButtonPressed()
    {
        boolean retValue = false;
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Back button pressed");

        final ErrorAssistantFragment currentFragmentOrNull = this.getCurrentFragmentOrNull();
        if (currentFragmentOrNull != null)
        {
            final ReturnParameters.BooleanReturnParameter parameterHandledByProvider = new ReturnParameters.BooleanReturnParameter(false);
            currentFragmentOrNull.handleBackButtonPressed(parameterHandledByProvider);
            if (parameterHandledByProvider.isTrue())
            {
                retValue = true;
            }
        }

        if (!retValue)
        {
            // remember that we got canceled
            this.gotCanceled = true;
        }
        return retValue;
    }

    @Override
    public void finish()
    {
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Activity should get closed");

        // remember that we got canceled
        this.gotCanceled = true;

        super.finish();
    }

    /**
     * Looks up the extra unique id first. If the extra is missing or unknown, it asks the manager
     * with a null id, and onCreate still treats that result as possibly null.
     */
    private ErrorAssistantManager.ErrorAssistantProvider getErrorAssistantProviderFromStartingIntent()
    {
        final Intent startingIntent = ErrorAssistantActivity.super.getIntent();
        if (startingIntent != null)
        {
            final String errorAssistantProviderUniqueId = startingIntent.getStringExtra(ErrorAssistantActivity.BUNDLE_IDENTIFIER_ERROR_ASSISTANT_PROVIDER_UNIQUE_ID);
            if (errorAssistantProviderUniqueId != null)
            {
                final ErrorAssistantManager.ErrorAssistantProvider errorAssistantProvider = ErrorAssistantManager.getErrorAssistantProviderByUniqueId(errorAssistantProviderUniqueId);
                if (errorAssistantProvider != null)
                {
                    return errorAssistantProvider;
                }
            }
        }

        return ErrorAssistantManager.getErrorAssistantProviderByUniqueId(null);
    }

    /**
     * Forwards a new starting intent to the fragment in the container. An empty container or a
     * non-assistant fragment is logged, and the assistant closes.
     */
    public void handleErrorUpdated(final Intent startingIntent)
    {
        final FragmentManager fragmentManager = super.getSupportFragmentManager();
        final Fragment currentFragment = fragmentManager.findFragmentById(R.id.containerId);
        if (currentFragment != null && currentFragment instanceof ErrorAssistantFragment)
        {
            ((ErrorAssistantFragment) currentFragment).handleErrorUpdated(startingIntent);
        } else
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, ErrorAssistantActivity.LOG_TAG, "Invalid fragment is in use");
            this.finish();
        }
    }

    public void updateErrorCase(final ErrorAssistantManager.ErrorAssistantProviderInstance currentErrorAssistantProviderInstance, final ErrorAssistantManager.ErrorAssistantGroup errorAssistantGroup)
    {
        // use the first error assistant provider of the group
        final ErrorAssistantManager.ErrorAssistantProvider errorAssistantProvider = errorAssistantGroup.getFirstErrorAssistantProvider();

        // update error case
        this.updateErrorCase(currentErrorAssistantProviderInstance, errorAssistantProvider);
    }

    public void updateErrorCase(final ErrorAssistantManager.ErrorAssistantProviderInstance currentErrorAssistantProviderInstance, final ErrorAssistantManager.ErrorAssistantProvider errorAssistantProvider)
    {
        // switch fragment
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Switching fragment to show new error suggestion (%s)", errorAssistantProvider.getUniqueId());
        // The history only grows when a current instance is given; a null instance switches
        // fragments without recording a step.
        if (currentErrorAssistantProviderInstance != null)
        {
            this.history.addToHistory(currentErrorAssistantProviderInstance);
        }

        this.changeStepFragment(ErrorAssistantSuggestionFragment.newInstance(errorAssistantProvider, this.history));
    }

    public void showFailureResult(final ErrorAssistantManager.ErrorAssistantProviderInstance currentErrorAssistantProviderInstance)
    {
        // get the group from the provider
        final ErrorAssistantManager.ErrorAssistantGroup errorAssistantGroup = currentErrorAssistantProviderInstance.getErrorAssistantProvider().getErrorAssistantGroup();

        // switch to failure fragment
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Switching fragment to show failure result (%s)", errorAssistantGroup.getUniqueId());
        // The instance is recorded before the failure fragment is created, so the new fragment
        // receives a history that already holds this last step.
        this.history.addToHistory(currentErrorAssistantProviderInstance);
        this.changeStepFragment(ErrorAssistantFailureFragment.newInstance(errorAssistantGroup, this.history));
    }

    public void showSuccessResult(final boolean succeededBecauseOfUserInteraction, final ErrorAssistantManager.ErrorAssistantProviderInstance currentErrorAssistantProviderInstance, final ErrorAssistantManager.ErrorAssistantGroup errorAssistantGroup)
    {
        // switch to success fragment
        ManagedLog.dTagged(LOG_TAG, "ERROR_ASSIST", "Switching fragment to show success result (%s)", errorAssistantGroup.getUniqueId());
        this.history.addToHistory(currentErrorAssistantProviderInstance);
        this.changeStepFragment(ErrorAssistantSuccessFragment.newInstance(succeededBecauseOfUserInteraction, errorAssistantGroup, this.history));
    }

    /**
     * First pops custom fragments until a step fragment is on top. For example, step, custom A,
     * custom B takes two pops and then stops at the step fragment.
     */
    private void changeStepFragment(final ErrorAssistantStepFragment newStepFragment)
    {
        final FragmentManager fragmentManager = super.getSupportFragmentManager();

        // pop all non-step fragments
        ErrorAssistantFragment currentFragment = this.getCurrentFragmentOrNull();
        // getCurrentFragmentOrNull also returns null for a foreign fragment type, which ends the
        // loop the same way as an empty container.
        while (currentFragment != null && !(currentFragment instanceof ErrorAssistantStepFragment))
        {
            // pop fragment from back stack
            fragmentManager.popBackStackImmediate();

            // get the new top-most fragment - if there is one
            currentFragment = this.getCurrentFragmentOrNull();
        }

        // dispose current fragment, if necessary
        if (currentFragment != null)
        {
            currentFragment.hideSoftkeyboard();
            // Disposes with willQuit false and wasCanceled false, because the assistant continues
            // with the new step.
            currentFragment.dispose(false, false);
        } else
        {
            // With no step fragment left the activity closes, yet the replacement below is still
            // committed.
            this.finish();
        }

        // change fragment
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment tag given here is what ErrorAssistantCustomFragment stores as its parent
        // tag and resolves through findFragmentByTag.
        fragmentTransaction.replace(R.id.containerId, newStepFragment, newStepFragment.getFragmentTag());

        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showCustomFragment(final ErrorAssistantCustomFragment newCustomFragment)
    {
        final FragmentManager fragmentManager = super.getSupportFragmentManager();

        // change fragment
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.containerId, newCustomFragment, null);
        // Adding to the back stack lets back navigation and changeStepFragment's popping return to
        // the step fragment underneath.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns null for an empty container and for a fragment that is not an
     * ErrorAssistantFragment, logging only the second case.
     */
    private ErrorAssistantFragment getCurrentFragmentOrNull()
    {
        final FragmentManager fragmentManager = super.getSupportFragmentManager();
        final Fragment currentFragment = fragmentManager.findFragmentById(R.id.containerId);
        if (currentFragment != null)
        {
            if (currentFragment instanceof ErrorAssistantFragment)
            {
                return (ErrorAssistantFragment) currentFragment;
            } else
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, ErrorAssistantActivity.LOG_TAG, "Invalid fragment is in use");
            }
        }

        return null;
    }
}
