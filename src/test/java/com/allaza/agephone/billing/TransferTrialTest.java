package com.allaza.agephone.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.allaza.AGEphone.host.AppStart;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(DeviceTestRunner.class)
public class TransferTrialTest {
    @Test
    public void theTransferTrialUnlocksTransferForADayThenTheShopIsOffered() {
        Launcher launcher = AppStart.startRegistered();
        // what Application does once the main screen has started (its startup callback; see notes)
        TransferTrialItem.initialize(PurchaseConnector.getInstance());
        PurchaseActivity.startActivity();
        assertTrue(launcher.runUntil(() -> launcher.currentActivity() instanceof PurchaseActivity, 10_000));
        ListView items = launcher.currentActivity().findViewById(R.id.inapp_purchase_items);
        View trialRow = null;
        for (int i = 0; i < items.getCount(); i++) {
            if (((PurchaseItemCatalog.PurchaseItem) items.getItemAtPosition(i)).getItemId().equals(TransferTrialItem.ITEM_ID)) {
                trialRow = items.getAdapter().getView(i, null, items);
            }
        }

        trialRow.findViewById(R.id.item_status_buy).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        launcher.step();
        assertTrue(PurchaseConnector.getInstance().isTransferUnlocked());

        // a day later (the device's uptime clock; the trial's wall-clock check is not moved here)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TransferTrialItem.TRIAL_DURATION_IN_MS));
        launcher.step();
        AlertDialog over = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(over.isShowing());
        assertEquals(View.VISIBLE, over.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(PurchaseItemCatalog.OwnershipState.NOT_OWNED,
                PurchaseConnector.getInstance().getItemCatalog().getItem(TransferTrialItem.ITEM_ID).getOwnershipState());
        over.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(launcher.runUntil(() -> launcher.currentActivity() instanceof PurchaseActivity, 10_000));
    }
}
