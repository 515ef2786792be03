/*
 * Runs the shop under plain Robolectric, with no started app. Buying the ad-free and transfer
 * items from PurchaseActivity must leave both not owned, with their buy buttons still shown. A
 * transfer trial whose stored start time is older than the trial duration must count as over and
 * must not be granted a second time.
 */
package com.allaza.agephone.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final String AD_FREE = "com_allaza_agephone_inappbilling_adfree";
    private static final String TRANSFER = "com_allaza_agephone_inappbilling_transfer";

    /** The app's purchase connector, bound to the store at start (TestApplication), once it is initialized. */
    @Before
    public void waitForThePurchaseConnector() throws InterruptedException {
        // At most 200 rounds, each draining the main looper and then sleeping 10 ms of real time,
        // so the wait gives up after roughly two seconds plus idling; the assertion after it fails
        // the test if the connector never finished.
        for (int i = 0; i < 200 && !PurchaseConnector.getInstance().isFullyInitialized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(PurchaseConnector.getInstance().isFullyInitialized());
    }

    private static View rowOf(ListView items, String itemId) {
        for (int i = 0; i < items.getCount(); i++) {
            if (((PurchaseItemCatalog.PurchaseItem) items.getItemAtPosition(i)).getItemId().equals(itemId)) {
                // Passing null as the recycled view makes the adapter build a new row from the
                // item's current state, which is why the row is looked up again after each click.
                return items.getAdapter().getView(i, null, items);
            }
        }
        throw new AssertionError("no row for " + itemId);
    }

    @Test
    public void buyingAdFreeOrTransferFromTheShopLeavesThemNotOwned() {
        PurchaseActivity shop = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        ListView items = shop.findViewById(R.id.inapp_purchase_items);
        assertTrue(PurchaseConnector.getInstance().isBillingSupported());

        for (String itemId : new String[] {AD_FREE, TRANSFER}) {
            View buy = rowOf(items, itemId).findViewById(R.id.item_status_buy);
            assertEquals(View.VISIBLE, buy.getVisibility());
            buy.performClick();
            // Runs what the click posted to the main looper before ownership is read.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(PurchaseItemCatalog.OwnershipState.NOT_OWNED,
                    PurchaseConnector.getInstance().getItemCatalog().getItem(itemId).getOwnershipState());
            assertEquals(View.VISIBLE, rowOf(items, itemId).findViewById(R.id.item_status_buy).getVisibility());
        }
        assertFalse(PurchaseConnector.getInstance().isAdFreeOwned());
        assertFalse(PurchaseConnector.getInstance().isTransferUnlocked());
    }

    /** The trial itself is started from the shop of the started app (TransferTrialTest); here its wall-clock check. */
    @Test
    public void aTrialStartedMoreThanADayBeforeTheNextStartIsOverAndIsNotGivenAgain() {
        PurchaseItemCatalog catalog = PurchaseConnector.getInstance().getItemCatalog();
        // the next start, a day and a minute after the trial was started
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("TransferTrialItem", Context.MODE_PRIVATE).edit()
                .putLong("purchaseTimestamp", System.currentTimeMillis() - TransferTrialItem.TRIAL_DURATION_IN_MS - 60_000).commit();
        TransferTrialItem.initialize(PurchaseConnector.getInstance());

        assertEquals(PurchaseItemCatalog.OwnershipState.NOT_OWNED, catalog.getItem(TransferTrialItem.ITEM_ID).getOwnershipState());
        assertFalse(PurchaseConnector.getInstance().isTransferUnlocked());
        // the trial is given once
        TransferTrialItem.purchaseTrialItem(PurchaseConnector.getInstance());
        assertFalse(PurchaseConnector.getInstance().isTransferUnlocked());
    }
}
