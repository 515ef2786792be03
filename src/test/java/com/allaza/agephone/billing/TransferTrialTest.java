/*
 * Drives the transfer trial through the started app as a user would. The main screen's settings
 * tab leads to the shop, and the trial's button and its confirmation dialog unlock transfer, which
 * raises the active-conversation limit from one to two. A day of main-looper time later, a dialog
 * ends the trial and leads to a new shop where the trial row shows bought with no button.
 */
package com.allaza.agephone.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;
import com.allaza.agephone.ads.InterstitialReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(DeviceTestRunner.class)
public class TransferTrialTest {

    /** Settings tab -> Purchase: the shop, as the user opens it. */
    private static ListView openShop(Launcher launcher) {
        Activity main = launcher.currentActivity();
        main.findViewById(R.id.TabButtonSettings).performClick();
        launcher.step();
        ArrayList<View> found = new ArrayList<>();
        // Finds the Purchase entry by its shown text anywhere in the window; get(0) throws if the
        // settings screen shows no such text.
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.billing_purchase), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertTrue(launcher.runUntil(() -> launcher.currentActivity() instanceof PurchaseActivity, 10_000));
        return launcher.currentActivity().findViewById(R.id.inapp_purchase_items);
    }

    private static View trialRow(ListView items) {
        String name = items.getContext().getString(R.string.billing_purchase_item_transfer_trial);
        for (int i = 0; i < items.getCount(); i++) {
            // Each row is built afresh from the adapter and matched by the trial's shown name, not
            // by item id.
            View row = items.getAdapter().getView(i, null, items);
            if (name.contentEquals(((TextView) row.findViewById(R.id.item_name)).getText()))
                return row;
        }
        throw new AssertionError("the shop has no " + name);
    }

    @Test
    public void theTransferTrialFromTheShopUnlocksTransferForADayThenTheShopIsOffered() {
        Launcher launcher = AppStart.startRegistered();
        // the startup callback: ad-free is not owned, so the interstitial receiver is switched on
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, launcher.currentActivity().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(launcher.currentActivity(), InterstitialReceiver.class)));
        assertEquals(1, AGEphoneProfile.maximumActiveConversation());

        View tryIt = trialRow(openShop(launcher)).findViewById(R.id.item_status_buy);
        assertEquals(View.VISIBLE, tryIt.getVisibility());
        tryIt.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        launcher.step();
        // transfer unlocked: two active conversations
        assertEquals(2, AGEphoneProfile.maximumActiveConversation());
        // The conversation manager's global limit must follow the profile's maximum, both reading
        // two once transfer is unlocked.
        assertEquals(2, GlobalClassAccess.getConversationManager().getGlobalActiveConversationCountLimit());

        // a day later on the device's clock (the trial's timer; its wall-clock check at the next start is not moved here)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        launcher.step();
        AlertDialog over = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(over.isShowing());
        // Kept so the wait below can tell a newly opened shop from this one still showing.
        Activity shop = launcher.currentActivity();
        over.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(launcher.runUntil(() -> launcher.currentActivity() != shop && launcher.currentActivity() instanceof PurchaseActivity, 10_000));
        // the trial is given once: its row shows it used, with no button
        View row = trialRow(launcher.currentActivity().findViewById(R.id.inapp_purchase_items));
        // GONE buy and VISIBLE bought mark the trial as used, leaving this row with no button to
        // start it again.
        assertEquals(View.GONE, row.findViewById(R.id.item_status_buy).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_status_bought).getVisibility());
    }
}
