/*
 * Places phone calls through the device's default phone application by sending an ACTION_CALL
 * intent with a tel: URI, optionally after the user confirms in a dialog. The context used to
 * start the intent depends on whether the code runs in the activity process.
 */
package com.allaza.AGEphone.Helper;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.agephonelibrary.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceDialer
{
    private static final String LOG_TAG = "DeviceDialer";

    public DeviceDialer()
    {
    }

    public void callWithConfimation(final String addressToCall)
    {
        // The call happens only from the OK button's listener; cancel has no listener and so does
        // nothing.
        DialogManager.showMessageBox(
                StringFormatter.getString(R.string.confirmation_dialog_heading),
                StringFormatter.getString(R.string.device_call_confirmatiion_text),
                StringFormatter.getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        call(addressToCall);
                    }
                },
                StringFormatter.getString(R.string.cancel),
                null
            );
    }


    public void call(String address)
    {
        ManagedLog.i(LOG_TAG, "Broadcasting ACTION_CALL intent");

        Intent intent = createDeviceCallIntent(address);

        try
        {
            // In the activity process the main activity's context is used; any other context needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
            {
                GlobalClassAccess.getMainActivity().getDisplayContext().startActivity(intent);
            }
            else
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationBase.getContext().startActivity(intent);
            }
        }
        catch (ActivityNotFoundException e)
        {
            // A missing phone application is reported as an error rather than propagated.
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Could not start default phone application");
        }
    }


    private Intent createDeviceCallIntent(String address)
    {
        Intent intent = new Intent(android.content.Intent.ACTION_CALL);

        try
        {
            // Encodes characters such as '#' so they survive in the tel: URI, e.g. "*123#" becomes
            // "*123%23". Spaces become "%20".
            address = URLEncoder.encode(address, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            // On failure the address is used unencoded.
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Could not url encode phone number");
        }

        String uriString = "tel:" + address;

        intent.setData(Uri.parse(uriString));

        return intent;
    }
}
