/*
 * Checks the main screen's status strip once the app has started registered: the ready text, the
 * icon and availability animators, and the profile info lines. Each view is read from the main
 * activity, and the info lines' texts are joined so they can be searched.
 */
package com.allaza.AGEphone.Activity.UserInterface.TopAnimator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.allaza.AGEphone.R;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The account registers through SipService in its process, and the main screen's status strip shows it ready. */
@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountStatusViewTest {

    @Test
    public void statusStripShowsTheRegisteredAccountReady() {
        Launcher launcher = AppStart.startRegistered();
        Activity main = launcher.currentActivity();
        // The condition is never true, so this only runs the app for the 500 limit, giving the
        // strip time to update; the result is ignored.
        launcher.runUntil(() -> false, 500);

        TextView readyStatus = main.findViewById(R.id.AccountStatusView_ReadyStatusText);
        assertTrue(readyStatus.isShown());
        assertEquals(main.getString(R.string.sip_service_state_text_ready_state_ready), readyStatus.getText().toString());
        ViewAnimator icons = main.findViewById(R.id.StateIconCollection);
        assertEquals(2, icons.getDisplayedChild()); // the READY icon
        ViewAnimator availability = main.findViewById(R.id.AccountAvailibilityAnimator);
        assertEquals(R.id.AccountAvailableGroup, availability.getCurrentView().getId());
        ViewGroup screenInfo = main.findViewById(R.id.AccountStatusView_ProfileScreenInfo);
        StringBuilder shown = new StringBuilder();
        // Every child of the info group is cast to TextView; their texts are joined one per line,
        // the joined text is the failure message, and it must contain 1001.
        for (int i = 0; i < screenInfo.getChildCount(); i++)
            shown.append(((TextView) screenInfo.getChildAt(i)).getText()).append('\n');
        assertTrue(shown.toString(), shown.toString().contains("1001"));
    }
}
