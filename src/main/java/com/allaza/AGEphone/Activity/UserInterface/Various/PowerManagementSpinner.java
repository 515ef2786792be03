/*
 * Gates selection changes on a spinner behind confirmation dialogs. Every setSelection call goes
 * through selectedSpinnerItem, which compares the requested position with the current one. A
 * higher position shows a battery confirmation, a lower one shows a connectivity warning, and an
 * equal one is committed directly. The requested position is kept in storedSelectionIndex until
 * the shared dialog listener reads which button was pressed.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomSpinner;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

public class PowerManagementSpinner extends CustomSpinner
{
    private final static String LOG_TAG = "PowerManagementSpinner";

    /**
     * Both dialogs share this listener, so they differ only in their text. Accept or OK commits
     * the stored request, deny or cancel re-applies the current position, and any other button
     * code leaves the selection as it is.
     */
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick( DialogInterface dialog, int which )
        {
            InteractionMonitoring.interactionEntry( LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Power management dialog clicked (%d)", which );
            switch( which )
            {
            case DialogInterface.BUTTON_POSITIVE:
                // Apply the requested selection
                PowerManagementSpinner.super.setSelection( storedSelectionIndex );
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // Keep the current selection
                PowerManagementSpinner.super.setSelection( getSelectedItemPosition() );
                break;

            default:
                // do nothing
            }
            InteractionMonitoring.interactionExit( LOG_TAG, InteractionMonitoring.InteractionSource.USER );
        }
    };

    /**
     * Position requested by the last call to selectedSpinnerItem; a second request before the
     * dialog is answered overwrites it.
     */
    private int storedSelectionIndex;

    public PowerManagementSpinner( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        initialize();
    }

    public PowerManagementSpinner( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        initialize();
    }

    private void initialize()
    {
        // The prompt may contain formatter keys, which are replaced once at construction.
        setPrompt( StringFormatter.replaceFormatterKeysWithFormatterValues( getPrompt().toString() ) );
    }

    @Override
    public void setSelection( int position )
    {
        // Passing null as the dialog makes the equal-position branch use super.setSelection
        // instead of super.onClick.
        selectedSpinnerItem( null, position );
    }

    public void selectedSpinnerItem( DialogInterface dialog, int which )
    {
        InteractionMonitoring.interactionEntry( LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Click on power management spinner" );
        storedSelectionIndex = which;
        // Example: with current position 1, a request for 2 shows the battery dialog, a request
        // for 0 shows the connectivity warning, and a request for 1 skips both.
        if( getSelectedItemPosition() < which )
        {
            // Show confirmation dialog
            showBatteryConfimrationDialog();
        }
        else if( getSelectedItemPosition() > which )
        {
            showConnectivityWarningDialog();
        }
        else
        {
            if( dialog != null )
            {
                super.onClick( dialog, which );
            }
            else
            {
                super.setSelection( getSelectedItemPosition() );
            }
        }
        InteractionMonitoring.interactionExit( LOG_TAG, InteractionMonitoring.InteractionSource.USER );
    }

    private void showBatteryConfimrationDialog()
    {
        DialogManager.showMessageBox( StringFormatter.getString( R.string.power_management_battery_confirmation_heading ),
                                      StringFormatter.getString( R.string.power_management_battery_confirmation_text ),
                                      StringFormatter.getString( R.string.i_accept ), dialogClickListener,
                                      StringFormatter.getString( R.string.i_deny ), dialogClickListener );
    }

    private void showConnectivityWarningDialog()
    {
        DialogManager.showMessageBox( StringFormatter.getString( R.string.power_management_connectivity_warning_heading ),
                                      StringFormatter.getString( R.string.power_management_connectivity_warning_text ),
                                      StringFormatter.getString( R.string.ok ), dialogClickListener,
                                      StringFormatter.getString( R.string.cancel ), dialogClickListener );
    }
}
