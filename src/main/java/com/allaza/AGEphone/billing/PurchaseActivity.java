package com.allaza.agephone.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.allaza.AGEphone.Activity.BaseActivityClasses;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.SafeArrayAdapter;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.util.Locale;

/**
 * The UserInterface for purchases of this application
 */
public class PurchaseActivity extends BaseActivityClasses.BaseActionBarActivity implements ApplicationBase.ApplicationUserInterface, PurchaseItemChangeListeners.GeneralPurchaseItemChangeListener {

    private static final String LOG_TAG = "PurchaseActivity";

    private ListView itemsTable;
    private ArrayAdapter<PurchaseItemCatalog.PurchaseItem> itemTableAdapter;

    private Button backButton;

    public PurchaseActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Mandatory call in onCreate method of every activity, must be called as early as possible in onCreate but after the super.onCreate() call
        UserInterface.checkAndUpdateDisplayOrientationAccordingToUserSetting(this);
        ApplicationBase.applicationUserGotActivated(this);

        // Set the activity layout
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.billing_in_app_purchase_headline);
        }
        setContentView(R.layout.billing_purchase_main);

        // Setup the widgets in the layout (see method below for details)
        setupWidgets();

        // Monitor all change of any purchase item
        PurchaseConnector.getInstance().addGeneralPurchaseItemChangeListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Check early if billing may not be supported
        if (!PurchaseConnector.getInstance().isBillingSupported()) {
            showDialog(R.string.billing_cannot_connect_title, R.string.billing_cannot_connect_message);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregister from the purchase item change monitoring, now that this purchase UI will be no more
        PurchaseConnector.getInstance().removeGeneralPurchaseItemChangeListener(this);

        super.onDestroy();

        // Mandatory call in onDestroy method of every activity, should be the very last call in onDestroy method
        ApplicationBase.applicationUserGotDeactivated(this);
    }

    /**
     * Replaces the language and region place holders in the help URL with the current ones and shows an error dialog with a "learn more" link to the user
     * @param titleResourceId The string resource ID to use for the title of the error dialog
     * @param messageResourceId The string resource ID to use for the actual message body of the error dialog
     * @return The displayed dialog instance
     */
    private Dialog showDialog(int titleResourceId, int messageResourceId)
    {
        String helpUrlString = replaceLanguageAndRegion(getString(R.string.billing_help_url));
        if (Consts.DEBUG) ManagedLog.i(LOG_TAG, helpUrlString);
        final Uri helpUri = Uri.parse(helpUrlString);

        AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseActivity.this);
        builder.setTitle(titleResourceId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageResourceId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener)null)
                .setNegativeButton(R.string.billing_learn_more, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Learn more button activated (%s)", helpUri.toString());

                        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                        PurchaseActivity.this.startActivity(intent);

                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });
        return builder.show();
    }

    /**
     * A helper method to replace the language placeholder (%lang%) in the given URL with the current language and replacing the region placeholder (%region%) with the current region's two-digit country code
     * @param url The URL potentially containing the place holder %lang% for the language and %region% for the two-digit country code of the current region
     * @return The URL with any place holders replaced by the corresponding language or two-digit country code
     */
    private String replaceLanguageAndRegion(String url) {

        if (url.contains("%lang%") || url.contains("%region%")) {

            Locale locale = Locale.getDefault();
            url = url.replace("%lang%", locale.getLanguage().toLowerCase(Locale.US))
                    .replace("%region%", locale.getCountry().toLowerCase(Locale.US));
        }

        return url;
    }

    private void setupWidgets() {

        // Get references to widgets in the layout
        itemsTable = (ListView)findViewById(R.id.inapp_purchase_items);

        final PurchaseActivity context = this;

        // Setup the custom items table
        itemTableAdapter = new SafeArrayAdapter<PurchaseItemCatalog.PurchaseItem>(this, R.layout.billing_purchase_item_row, R.id.item_name, PurchaseConnector.getInstance().getItemCatalog().getItems()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);

                final PurchaseItemCatalog.PurchaseItem purchaseItem = getItem(position);

                // Get references to the various widgets in this layout
                TextView itemNameTextView = (TextView)UserInterface.findSubViewWithAssertion(row, R.id.item_name);
                TextView itemDescriptionTextView = (TextView)UserInterface.findSubViewWithAssertion(row, R.id.item_description);
                final FrameLayout purchaseStateFrameLayout = (FrameLayout)UserInterface.findSubViewWithAssertion(row, R.id.item_status_group);

                // Set static information about this purchase item
                itemNameTextView.setText(purchaseItem.getName());
                itemDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
                itemDescriptionTextView.setText(purchaseItem.getDescription());

                // Configure the status widgets for this purchase item
                final View purchaseItemPurchaseButton = UserInterface.findSubViewWithAssertion(purchaseStateFrameLayout, R.id.item_status_buy);
                final View purchaseInProgressButton = UserInterface.findSubViewWithAssertion(purchaseStateFrameLayout, R.id.item_status_in_progress);
                final ImageView purchaseBoughtCheckMarkImageView = (ImageView)UserInterface.findSubViewWithAssertion(purchaseStateFrameLayout, R.id.item_status_bought);

                boolean purchaseItemIsTransferTrialItem = purchaseItem.getItemId().equals("com_allaza_agephone_inappbilling_trial_transfer");
                PurchaseItemCatalog.OwnershipState purchaseItemOwnershipState = purchaseItem.getOwnershipState();
                switch (purchaseItemOwnershipState) {

                    case PENDING: {

                        // Make the "purchase in progress" view visible and disable all others (only possible option)
                        purchaseItemPurchaseButton.setVisibility(View.GONE);
                        purchaseBoughtCheckMarkImageView.setVisibility(View.GONE);
                        purchaseInProgressButton.setVisibility(View.VISIBLE);

                    } break;

                    case OWNED: {

                        if (purchaseItemIsTransferTrialItem) {
                            // Always show the bought check mark view for this transfer trial item

                            boolean realTransferItemIsOwned = PurchaseConnector.getInstance().isRealTransferOwned();
                            if (realTransferItemIsOwned) {
                                // Make the "bought" image view visible and disable all others
                                purchaseItemPurchaseButton.setVisibility(View.GONE);
                                purchaseBoughtCheckMarkImageView.setVisibility(View.VISIBLE);
                                purchaseInProgressButton.setVisibility(View.GONE);

                                purchaseBoughtCheckMarkImageView.setColorFilter(getPurchaseStateDoneColor());
                            }
                            else {
                                // Make the "bought" image view visible and disable all others
                                purchaseItemPurchaseButton.setVisibility(View.GONE);
                                purchaseBoughtCheckMarkImageView.setVisibility(View.VISIBLE);
                                purchaseInProgressButton.setVisibility(View.GONE);

                                boolean transferTrialItemIsActive = TransferTrialItem.isTransferTrialPeriodActive(purchaseItem.getLastChangeTimestamp());
                                if (transferTrialItemIsActive) {
                                    purchaseBoughtCheckMarkImageView.setColorFilter(getPurchaseStateDoneColor());
                                }
                                else {
                                    purchaseBoughtCheckMarkImageView.setColorFilter(getPurchaseStateTrialPeriodOverColor());
                                }
                            }
                        }
                        else {

                            // Make the "bought" image view visible and disable all others (only possible option)
                            purchaseItemPurchaseButton.setVisibility(View.GONE);
                            purchaseBoughtCheckMarkImageView.setVisibility(View.VISIBLE);
                            purchaseInProgressButton.setVisibility(View.GONE);

                            purchaseBoughtCheckMarkImageView.setColorFilter(getPurchaseStateDoneColor());
                        }
                    } break;

                    case NOT_OWNED: {

                        if (purchaseItemIsTransferTrialItem) {
                            // Always show the bought check mark view for this transfer trial item

                            boolean transferTrialItemEverActive = TransferTrialItem.isOrWasTransferTrialPeriodActive();
                            if (transferTrialItemEverActive || PurchaseConnector.getInstance().isRealTransferOwned()) {
                                // The transfer trial period is/was active or the buyer already bought the real transfer item in the meantime —> show "bought" item

                                // Make the "bought" image view visible and disable all others
                                purchaseItemPurchaseButton.setVisibility(View.GONE);
                                purchaseBoughtCheckMarkImageView.setVisibility(View.VISIBLE);
                                purchaseInProgressButton.setVisibility(View.GONE);

                                purchaseBoughtCheckMarkImageView.setColorFilter(getPurchaseStateTrialPeriodOverColor());
                            }
                            else {
                                // Neither was the trial period ever active nor has the buyer already bought the real transfer item —> show purchase button

                                // Make the "purchase an item" image view visible and disable all others
                                purchaseItemPurchaseButton.setVisibility(View.VISIBLE);
                                purchaseBoughtCheckMarkImageView.setVisibility(View.GONE);
                                purchaseInProgressButton.setVisibility(View.GONE);

                                purchaseBoughtCheckMarkImageView.setColorFilter(getPurchaseStateDoneColor());

                                TextView additionalTextTextView = (TextView) UserInterface.findSubViewWithAssertion(row, R.id.additional_text);
                                if (purchaseItem.getItemId().equals("com_allaza_agephone_inappbilling_trial_transfer")) {
                                    additionalTextTextView.setText(R.string.billing_free);
                                    purchaseItemPurchaseButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Buy transfer trial item button activated");

                                            TransferTrialItem.showBuyDialog(context, PurchaseConnector.getInstance());

                                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                                        }
                                    });
                                } else {
                                    additionalTextTextView.setText("");
                                    purchaseItemPurchaseButton.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Buy default market item button activated");

                                            // The buy button was clicked —> start the purchase request
                                            boolean isRequestSuccessful = PurchaseConnector.getInstance().requestPurchase(PurchaseActivity.this, purchaseItem.getItemId());
                                            if (isRequestSuccessful) {
                                                // The purchase request was build but not yet confirmed —> show the "purchase in progress" circle
                                                purchaseItemPurchaseButton.setVisibility(View.GONE);
                                                purchaseBoughtCheckMarkImageView.setVisibility(View.GONE);
                                                purchaseInProgressButton.setVisibility(View.VISIBLE);
                                                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);

                                            } else {
                                                DialogManager.showMessageBox("Error", "An error happened while trying to purchase this item, we are sorry for the inconvenience.");
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        else {

                            // Make the "purchase an item" image view visible and disable all others
                            purchaseItemPurchaseButton.setVisibility(View.VISIBLE);
                            purchaseBoughtCheckMarkImageView.setVisibility(View.GONE);
                            purchaseInProgressButton.setVisibility(View.GONE);

                            purchaseBoughtCheckMarkImageView.setColorFilter(getPurchaseStateDoneColor());

                            TextView additionalTextTextView = (TextView)UserInterface.findSubViewWithAssertion(row, R.id.additional_text);
                            if (purchaseItem.getItemId().equals("com_allaza_agephone_inappbilling_trial_transfer")) {
                                additionalTextTextView.setText(R.string.billing_free);
                                purchaseItemPurchaseButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Buy transfer trial item button activated");

                                        TransferTrialItem.showBuyDialog(context, PurchaseConnector.getInstance());

                                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                                    }
                                });
                            } else {
                                additionalTextTextView.setText("");
                                purchaseItemPurchaseButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Buy default market item button activated");

                                        // The buy button was clicked —> start the purchase request
                                        boolean isRequestSuccessful = PurchaseConnector.getInstance().requestPurchase(PurchaseActivity.this, purchaseItem.getItemId());
                                        if (isRequestSuccessful) {
                                            // The purchase request was build but not yet confirmed —> show the "purchase in progress" circle
                                            purchaseItemPurchaseButton.setVisibility(View.GONE);
                                            purchaseBoughtCheckMarkImageView.setVisibility(View.GONE);
                                            purchaseInProgressButton.setVisibility(View.VISIBLE);
                                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);

                                        } else {
                                            DialogManager.showMessageBox("Error", "An error happened while trying to purchase this item, we are sorry for the inconvenience.");
                                        }
                                    }
                                });
                            }
                        }
                    } break;

                    default:
                        throw new RuntimeException();
                }

                return row;
            }
        };
        itemsTable.setAdapter(itemTableAdapter);
    }

    /**
     * Starts this activity in the current main activity context
     */
    public static void startActivity() {

        Intent startIntent = new Intent();
        startIntent.setClassName(ApplicationBase.getApplicationPackageName(), PurchaseActivity.class.getName());
        Context parentContext;

        GlobalClassAccess.MainActivityInterface mainActivity = GlobalClassAccess.getMainActivity();
        if (mainActivity.isValid()) {
            // We are "running normally", e.g. the user is using the main app —> start the new activity in the context of the current task
            parentContext = mainActivity.getDisplayContext();
        }
        else {
            // It seems that the main activity is not currently loaded so we have to start this activity "from scratch" (also a new app task)
            parentContext = ApplicationBase.getContext();
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        parentContext.startActivity(startIntent);
    }

    /**
     * Gets the ARGB color integer for purchase done checkmarks
     * @return The ARGB color integer for purchase done checkmarks
     */
    private static int getPurchaseStateDoneColor()
    {
        return ApplicationBase.getContext().getResources().getColor(R.color.billing_purchase_item_bought_done);
    }

    /**
     * Gets the ARGB color integer for purchase trial period over checkmarks
     * @return The ARGB color integer for purchase trial period over checkmarks
     */
    private static int getPurchaseStateTrialPeriodOverColor()
    {
        return ApplicationBase.getContext().getResources().getColor(R.color.billing_purchase_item_trial_period_over);
    }

    /* Methods of interface GeneralPurchaseItemChangeListener */
    @Override
    public void onPurchaseItemChange(PurchaseItemCatalog.PurchaseItem itemWithChangedStateOrNullIfMultipleItems) {
        // An item has changed —> force the UI to update all items
        ManagedLog.i(LOG_TAG, "IN_APP_PURCHASE", "An item changed, updating list");
        itemTableAdapter.notifyDataSetChanged();
    }
    /* End of methods of interface GeneralPurchaseItemChangeListener */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        PurchaseConnector.getInstance().onPurchaseActivityResult(requestCode, resultCode, data);
    }
}
