package com.allaza.agephone.billing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;

/**
 * The trial is tracked as a start timestamp in shared preferences. A missing or zero value means
 * it was never started.
 */
public class TransferTrialItem {
    private static final String LOG_TAG = "TransferTrialItem";

    /** Id of transfer trial item. */
    public static final String ITEM_ID = "com_allaza_agephone_inappbilling_trial_transfer";

    private static final String SHARED_PREFERENCES_IDENTIFIER = "TransferTrialItem";
    private static final String SHARED_PREFERENCES_IDENTIFIER_PURCHASE_TIMESTAMP = "purchaseTimestamp";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. This is computed in int and fits below the int maximum.
     */
    public static final long TRIAL_DURATION_IN_MS = 1000 * 60 * 60 * 24; // 1 day

    /**
     * Initializes and registers transfer trial item, i.e. initializes transfer trial based on trial period and sets transfer trial item ownership.
     * <p>
     * <b>Note:</b> Trial item must be registered in catalog before initialization.
     * @param purchaseConnector - purchase connector instance
     */
    public static void initialize(PurchaseConnector purchaseConnector) {
        SharedPreferences preferences = ApplicationBase.getContext().getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE);

        // A default of 0 stands for never started, so a stored timestamp has to be positive.
        long purchasedTimestamp = preferences.getLong(SHARED_PREFERENCES_IDENTIFIER_PURCHASE_TIMESTAMP, 0);
        long remainingTrialPeriod = TRIAL_DURATION_IN_MS;
        boolean isTrialPeriodActive = false;
        if (purchasedTimestamp > 0) {
            // purchased timestamp was stored, calculate if we are not over trial period
            remainingTrialPeriod = TRIAL_DURATION_IN_MS - (System.currentTimeMillis() - purchasedTimestamp);
            // A remaining time of exactly 0 counts as over here.
            isTrialPeriodActive = remainingTrialPeriod > 0;
        }

        if (isTrialPeriodActive) {
            // trial period is still running, register trial period over callback
            registerTrialPeriodOverCallback(remainingTrialPeriod);
        } else {
            // trial is not active
            ManagedLog.iTagged(LOG_TAG, "IN_APP_PURCHASE", "Transfer trial period is not active");
        }

        // Precondition: the trial item must already be in the catalog. Otherwise this only warns
        // and the item stays PENDING. When it is present, this always replaces PENDING with OWNED
        // or NOT_OWNED.
        purchaseConnector.getItemCatalog().updateItemOwnershipState(ITEM_ID, isTrialPeriodActive ? PurchaseItemCatalog.OwnershipState.OWNED : PurchaseItemCatalog.OwnershipState.NOT_OWNED);
    }

    /**
     * Shows buy dialog for trial transfer and handles everything related to user interaction.
     * @param displayContext - context to show dialog in
     * @param purchaseConnector - purchase connector
     */
    public static void showBuyDialog(Context displayContext, final PurchaseConnector purchaseConnector) {
        // Nothing is stored unless the positive button is pressed. Cancel only logs the
        // interaction.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(displayContext);

        // configure title and message
        dialogBuilder.setTitle(R.string.billing_purchase_item_transfer_trial);
        dialogBuilder.setMessage(R.string.billing_purchase_item_transfer_trial_buy_message);

        // configure buttons
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each button handler brackets its work with a matching interaction entry and
                // exit.
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Transfer trial purchase canceled");

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        dialogBuilder.setPositiveButton(R.string.billing_purchase_trial_item_try_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Transfer trial purchase confirmed");

                // start trial
                purchaseTrialItem(purchaseConnector);

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        // show dialog
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Should be called when trial item is purchased. Marks trial item as purchased and schedules trial over callback.
     * @param purchaseConnector - purchase connector instance
     */
    public static void purchaseTrialItem(PurchaseConnector purchaseConnector) {
        ManagedLog.iTagged(LOG_TAG, "IN_APP_PURCHASE", "Trial item gets purchased");

        // check if trial was already activated by a call to this method
        SharedPreferences preferences = ApplicationBase.getContext().getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE);
        // The timestamp is written only once and is never cleared here, so a trial cannot be
        // restarted.
        if (preferences.getLong(SHARED_PREFERENCES_IDENTIFIER_PURCHASE_TIMESTAMP, 0) > 0) {
            ManagedLog.wTagged(LOG_TAG, "IN_APP_PURCHASE", "Trial item already was purchased!");
            return;
        }

        // set purchased timestamp to enable the trial offer
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(SHARED_PREFERENCES_IDENTIFIER_PURCHASE_TIMESTAMP, System.currentTimeMillis());
        // commit writes synchronously, so the timestamp is stored before ownership changes and the
        // timer starts. A repeated call then sees it.
        editor.commit();

        // mark as owned
        purchaseConnector.getItemCatalog().updateItemOwnershipState(ITEM_ID, PurchaseItemCatalog.OwnershipState.OWNED);

        // set trial period over callback
        registerTrialPeriodOverCallback(TRIAL_DURATION_IN_MS);
    }

    /**
     * Determines if transfer trial is started or has been started. Note that this value would return "<code>true</code>" after the trial has ran out too.
     * In other way, this value simply represents if trial was started, and not if it is currently available.
     * @return <code>true</code> if trial item was valid or is still valid, <code>false</code> if trial item has not been started yet
     */
    public static boolean isOrWasTransferTrialPeriodActive() {
        SharedPreferences preferences = ApplicationBase.getContext().getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE);

        // Stays true after the trial has expired.
        return preferences.getLong(SHARED_PREFERENCES_IDENTIFIER_PURCHASE_TIMESTAMP, 0) > 0;
    }

    /**
     * Determines if transfer trial period is currently active.
     * @return <code>true</code> if currently active, <code>false</code> if trial period is not active
     */
    public static boolean isTransferTrialPeriodActive() {
        SharedPreferences preferences = ApplicationBase.getContext().getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE);

        long purchaseTimestamp = preferences.getLong(SHARED_PREFERENCES_IDENTIFIER_PURCHASE_TIMESTAMP, 0);
        // With no timestamp, the clock is never consulted.
        if (purchaseTimestamp <= 0) {
            return false;
        }

        // has purchase item and timestamp is set for the trial item, validate it
        return isTransferTrialPeriodActive(purchaseTimestamp);
    }

    /**
     * Determines if transfer trial period is still active based on trial item purchase timestamp.
     * @param purchaseTimestamp - trial item purchase timestamp
     * @return <code>true</code> if trial period is currently valid, <code>false</code> if trial period has ran out
     */
    public static boolean isTransferTrialPeriodActive(long purchaseTimestamp) {
        // Uses <=, so the exact end instant still counts as active. A start 86,400,000 ms ago
        // returns true.
        return (System.currentTimeMillis() - purchaseTimestamp) <= TRIAL_DURATION_IN_MS;
    }

    /**
     * Schedules a runnable to execute on trial period over.
     * @param timeout - minimal time to give until trial period ends
     */
    private static void registerTrialPeriodOverCallback(long timeout) {
        // With no activity, no timer is set and the item stays OWNED until the next initialize
        // checks the time again.
        AGEphone activity = GlobalClassAccess.getMainActivity().getActivity();
        if (activity == null) {
            // no active instance of the app
            return;
        }

        Handler handler = activity.getHandler();
        if (handler == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "No handler.");
            return;
        }

        // The delay lives only in this handler and is not stored. After a restart, initialize
        // schedules the remaining time again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The connector and activity are fetched when the timer fires, because the
                // activity from scheduling time may be gone by then.
                PurchaseConnector purchaseConnector = PurchaseConnector.getInstance();
                AGEphone activity = GlobalClassAccess.getMainActivity().getActivity();
                if (activity == null) {
                    // no active instance of the app, no need to show dialog
                    return;
                }

                // When the real transfer is owned, the trial item keeps its OWNED state and no
                // dialog appears.
                if (purchaseConnector.isRealTransferOwned()) {
                    // real transfer is owned, ignore trial period over
                    ManagedLog.iTagged(LOG_TAG, "TransferTrialItem IN_APP_PURCHASE", "Transfer got purchased, skipping trial period over dialog");
                } else {
                    // trial period is over, show dialog and update trial item ownership state
                    purchaseConnector.getItemCatalog().updateItemOwnershipState(ITEM_ID, PurchaseItemCatalog.OwnershipState.NOT_OWNED);

                    // The shop button is offered only when billing is supported. Otherwise a
                    // single OK button closes the dialog.
                    boolean isInAppBillingSupported = purchaseConnector.isBillingSupported();

                    // Show dialog informing that trial is over
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle(R.string.billing_purchase_item_transfer_trial);
                    dialogBuilder.setMessage(R.string.billing_purchase_item_transfer_trial_timed_out_message);

                    // configure buttons
                    if (isInAppBillingSupported) {
                        // in-app billing is supported, user is offered to see in-app products
                        dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        });
                        dialogBuilder.setPositiveButton(R.string.billing_open_shop, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // start purchase activity
                                PurchaseActivity.startActivity();
                            }
                        });
                    } else {
                        // in-app billing is not available
                        dialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        });
                    }

                    // show dialog
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
            }
        }, timeout);
    }

}
