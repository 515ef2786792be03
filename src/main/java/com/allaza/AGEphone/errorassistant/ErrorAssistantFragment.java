package com.allaza.agephone.errorassistant;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.allaza.AGEphone.Helper.ReturnParameters;

/**
 * Base class for the fragments hosted by the error assistant. Each subclass provides its tag, its
 * disposal and its reaction to newly reported errors.
 */
public abstract class ErrorAssistantFragment extends Fragment
{
    private final static String LOG_TAG = "ErrorAssistantFragment";

    /**
     * This method is called when the user presses the Back-Button.
     * The default implementation does not cancel the original back-button behaviour.
     *
     * @param cancelBack tells whether the original back-button behaviour
     * should be canceled
     */
    public void handleBackButtonPressed(ReturnParameters.BooleanReturnParameter cancelBack)
    {
        // By default the back button keeps its normal behaviour. Subclasses override this and set
        // the parameter to true to consume it.
        cancelBack.setToFalse();
    }

    public abstract String getFragmentTag();

    /**
     * This method is called when the fragment is disposed/canceled.
     */
    public abstract void dispose(boolean willQuit, boolean wasCanceled);


    /**
     * This method is called when a new error occurred
     */
    public abstract void handleErrorUpdated(Intent errorIntent);


    public void hideSoftkeyboard()
    {
        // Does nothing while detached, since there is no window to take a token from.
        Activity activity = super.getActivity();
        if(activity == null)
        {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // Uses the decor view's token so the keyboard is hidden whichever view currently has
        // focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

}
