/*
 * Connects the app to the Play Store in-app billing service and keeps a catalog of purchasable
 * items in step with what the user owns. initialize builds the catalog, queues three billing
 * requests and asks Android to bind the service. onServiceConnected stores the service interface
 * and starts a background thread that drains the shared request queue, handing each request a
 * main-looper handler for its results. A purchase starts in requestPurchase and finishes in
 * onPurchaseActivityResult, matched through a request code and a random request id. Item changes
 * reported through handlePurchaseItemChanged fan out to typed listener sets.
 */
package com.allaza.agephone.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsBaseViewDynamicButtons;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsBaseViewDynamicButtons.ButtonProvider;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsBaseViewDynamicButtons.OnFillButtonsListener;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephone.billing.BillingRequest.IsBillingSupportedBillingRequest;
import com.allaza.agephone.billing.BillingRequest.UpdatePurchasesBillingRequest;
import com.allaza.agephone.billing.Consts.ResponseCode;
import com.allaza.agephone.billing.PurchaseItemCatalog.PurchaseItemCatalogBuilder;
import com.allaza.agephone.billing.PurchaseItemChangeListeners.AdFreePurchaseItemChangeListener;
import com.allaza.agephone.billing.PurchaseItemChangeListeners.BillingSupportedChangeListener;
import com.allaza.agephone.billing.PurchaseItemChangeListeners.GeneralPurchaseItemChangeListener;
import com.allaza.agephone.billing.PurchaseItemChangeListeners.TransferAvailabilityListener;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single instance is also the ServiceConnection passed to bindService, so the connect and
 * disconnect callbacks land here and switch billingService between a live interface and null.
 */
public class PurchaseConnector implements ServiceConnection
{
    /**
     * Secondary tag passed to the tagged log calls next to LOG_TAG, so every purchase-related line
     * carries the same extra tag.
     */
    public static final String LOG_TAG_INAPPPURCHASE = "IN_APP_PURCHASE";
    private static final String LOG_TAG = "PurchaseConnector";

    /**
     * Created at class load on the main looper. Each BillingRequest receives it so results can be
     * posted back to the main thread while the requests themselves run on a BillingRequestThread.
     */
    private static Handler handlerToPostRunnablesOnMainThread = new Handler(Looper.getMainLooper());
    /**
     * getInstance creates this lazily without any locking.
     */
    private static PurchaseConnector instance;
    /**
     * Tri-state cache for isAvailableOnThisDeviceAndVersion. It is null until first computed, then
     * fixed for the rest of the process, including a false result.
     */
    private static Boolean isAvailableOnThisDeviceAndVersionOrNull = null;
    /**
     * FIFO of requests waiting for the service. It also serves as the lock for addBillingRequest,
     * onServiceConnected and BillingRequestThread, so the empty check plus add and each poll
     * happen atomically with respect to one another.
     */
    private Queue<BillingRequest> activeBillingRequests = new ConcurrentLinkedQueue<BillingRequest>();
    /**
     * Registered with the settings screen in initialize. Each time the dynamic buttons are filled,
     * it adds the purchase button only when isAvailableOnThisDeviceAndVersion returns true.
     */
    final private OnFillButtonsListener onFillButtonsListener = new OnFillButtonsListener()
    {
        @Override
        public void onFillButtons(ButtonProvider buttonProvider)
        {
            boolean isAvailableOnThisDeviceAndVersion = isAvailableOnThisDeviceAndVersion();
            ManagedLog.d(LOG_TAG, "onFillButtons() isAvailableOnThisDeviceAndVersion = %s", isAvailableOnThisDeviceAndVersion);
            if(isAvailableOnThisDeviceAndVersion)
            {
                addPurchaseButton(buttonProvider);
            }
        }
    };
    /**
     * Null before onServiceConnected and again after onServiceDisconnected. requestPurchase,
     * checkIfBillingIsSupported and updateOwnedItemsFromBillingLibrary return early while it is
     * null, and addBillingRequest only starts a worker when it is set.
     */
    private IInAppBillingService billingService;
    private PurchaseItemCatalog itemCatalog;
    /**
     * Set to true by the callback of isFullyInitializedHandlingBillingRequest and never reset.
     */
    private boolean isFullyInitialized = false;
    /**
     * Holds callbacks registered before isFullyInitialized became true; they are each called once
     * and then the list is cleared.
     */
    private List<IsFullyInitializedCallback> isFullyInitializedCallbacks = new LinkedList<>();
    /**
     * Maps each generated request id to the item id it was started for; onPurchaseActivityResult
     * removes the entry when the matching result arrives.
     */
    private Map<String, String> outstandingPurchaseRequestIdsToItemIds = new HashMap<String, String>();
    /**
     * The index is the request code handed to startIntentSenderForResult and the value is the
     * request id. Handled slots are set to null rather than removed, so codes still outstanding
     * keep their positions.
     */
    private ArrayList<String> outstandingPurchaseRequestIdsOrNullsOrdered = new ArrayList<>(5);
    private final Set<BillingSupportedChangeListener> billingSupportedChangeListeners = new HashSet<>();
    private final Set<GeneralPurchaseItemChangeListener> generalPurchaseItemChangeListeners = new HashSet<>();
    private final Set<AdFreePurchaseItemChangeListener> adFreePurchaseItemChangeListeners = new HashSet<>();
    private final Set<TransferAvailabilityListener> transferAvailabilityListeners = new HashSet<>();

    /**
     * Last stored result of an is-billing-supported request. It starts false and changes only in
     * updateIsBillingSupported.
     */
    private boolean isBillingSupported = false;

    public static PurchaseConnector getInstance()
    {
        if(instance == null)
        {
            instance = new PurchaseConnector();
        }

        return instance;
    }

    //region initialization
    private PurchaseConnector()
    {
    }

    /**
     * Decides whether the purchase UI should be offered. It returns false if
     * wasInstalledFromSourceThatOffersWorkingPurchases rejects the installer, false plus a bug
     * report if the catalog has no items, and otherwise true. It reads the singleton's catalog, so
     * initialize must have run first. The answer is cached in the static field and reused even if
     * the catalog changes later.
     */
    public static boolean isAvailableOnThisDeviceAndVersion()
    {
        // Cache value for performance
        Boolean isAvailableOnThisDeviceAndVersionOrNull = PurchaseConnector.isAvailableOnThisDeviceAndVersionOrNull;
        if(isAvailableOnThisDeviceAndVersionOrNull != null)
        {
            return isAvailableOnThisDeviceAndVersionOrNull;
        }
        else
        {
            // First check if we were installed from one of the supported sources
            if(!wasInstalledFromSourceThatOffersWorkingPurchases())
            {
                // Every branch stores its result before returning, so the installer lookup and the
                // empty-catalog bug report run at most once per process.
                PurchaseConnector.isAvailableOnThisDeviceAndVersionOrNull = false;
                return PurchaseConnector.isAvailableOnThisDeviceAndVersionOrNull;
            }
            else if(getInstance().itemCatalog.isEmpty())
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "In app purchases should be used but no purchase items were defined");
                PurchaseConnector.isAvailableOnThisDeviceAndVersionOrNull = false;
                return PurchaseConnector.isAvailableOnThisDeviceAndVersionOrNull;
            }
            else
            {
                PurchaseConnector.isAvailableOnThisDeviceAndVersionOrNull = true;
                return PurchaseConnector.isAvailableOnThisDeviceAndVersionOrNull;
            }
        }
    }

    /**
     * Accepts debuggable builds, a null installer name and the Play Store package. Every other
     * installer name, including the one tested separately below, yields false. Example: a release
     * build whose installer name is any other string returns false.
     */
    private static boolean wasInstalledFromSourceThatOffersWorkingPurchases()
    {
        // Debuggable builds return true before the installer is looked up at all.
        if(ApplicationBase.isDebuggable())
        {
            ManagedLog.d(LOG_TAG, "wasInstalledFromSourceThatOffersWorkingPurchases() is debuggable");
            return true;
        }

        Context context = ApplicationBase.getContext();
        // Asks the package manager which package installed this app.
        String installationSourcePackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        ManagedLog.d(LOG_TAG, "wasInstalledFromSourceThatOffersWorkingPurchases() installationSource: %s", installationSourcePackageName);

        if(installationSourcePackageName == null)
        {
            ManagedLog.d(LOG_TAG, "wasInstalledFromSourceThatOffersWorkingPurchases() could not get package name");
            // An unknown installation source is reported as supported
            return true;
        }

        // The same package name is used in initialize to bind the billing service.
        if(installationSourcePackageName.equals("com.android.vending"))
        {
            ManagedLog.v(LOG_TAG, "wasInstalledFromSourceThatOffersWorkingPurchases() Installed via google play");
            return true;
        }

        // Check if we are installed via crashlytics
        if(installationSourcePackageName.equals("io.crash.air"))
        {
            // Logged separately, but ends the same way as the final fallthrough.
            ManagedLog.v(LOG_TAG, "wasInstalledFromSourceThatOffersWorkingPurchases() Installed via crashlytics");
            return false;
        }

        ManagedLog.v(LOG_TAG, "wasInstalledFromSourceThatOffersWorkingPurchases() Not installed via google play");
        return false;
    }

    /**
     * Must run before members that read itemCatalog. A null builder still yields an empty catalog,
     * so later calls do not meet a null catalog, but availability is then reported as false. The
     * three initial requests are queued before bindService, so they are already waiting when
     * onServiceConnected fires. If binding fails, they stay in the queue.
     */
    public void initialize(PurchaseItemCatalogBuilder itemCatalogBuilder)
    {
        ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Starting purchase connector");

        // Create the item catalog
        if(itemCatalogBuilder != null)
        {
            itemCatalog = itemCatalogBuilder.build(this);
        }
        else
        {
            List<PurchaseItemCatalog.PurchaseItem> purchaseItems= new LinkedList<>();
            itemCatalog = new PurchaseItemCatalog(this, purchaseItems);
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "No item catalog is available!");
        }

        SettingsBaseViewDynamicButtons.addOnFillButtonsListeners(onFillButtonsListener);

        // Start the binding at the google play store.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to one package makes it explicit, which bindService requires on
        // current Android versions.
        serviceIntent.setPackage("com.android.vending");

        // Queue the initial billing requests, they are conducted once the service is connected
        addBillingRequest(createIsBillingSupportedBillingRequest(null));
        // updatePurchasesBillingRequest is an instance field initialized during construction, so
        // it is non-null here even though it is declared further down.
        addBillingRequest(updatePurchasesBillingRequest);
        // Queued last, so it sits behind the support check and the purchase update in the FIFO.
        addBillingRequest(isFullyInitializedHandlingBillingRequest);

        // BIND_AUTO_CREATE creates the service if needed. onServiceConnected and
        // onServiceDisconnected are delivered later on the main thread.
        if(!ApplicationBase.getContext().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE))
        {
            ManagedLog.eTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Could not bind to billing service!");
        }
        else
        {
            ManagedLog.vTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Billing service binding was requested, waiting for it to connect");
        }
    }

    /**
     * The click is wrapped in interaction monitoring entry and exit calls, so opening
     * PurchaseActivity is recorded as a user interaction.
     */
    private void addPurchaseButton(ButtonProvider buttonProvider)
    {
        buttonProvider.addButton(R.string.billing_purchase, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InteractionMonitoring.interactionEntry(LOG_TAG,
                        InteractionMonitoring.InteractionSource.USER,
                        "Purchase button activated");

                PurchaseActivity.startActivity();

                InteractionMonitoring.interactionExit(LOG_TAG,
                        InteractionMonitoring.InteractionSource.USER);
            }
        });
    }

    /**
     * Runs the callback immediately if initialization already finished; otherwise it stores the
     * callback until isFullyInitializedHandlingBillingRequest completes. Each registration is
     * called once.
     */
    public void addIsFullyInitializedCallback(IsFullyInitializedCallback callback)
    {
        if(isFullyInitialized)
        {
            callback.onPurchaseConnectorIsFullyInitialized(this);
        }
        else
        {
            isFullyInitializedCallbacks.add(callback);
        }
    }

    public boolean isFullyInitialized()
    {
        return isFullyInitialized;
    }

    /**
     * Starts a BillingRequestThread only when the queue goes from empty to non-empty while the
     * service is bound. A request added to a non-empty queue is left for the thread already
     * polling it, and with no service every request waits for onServiceConnected. Example: after
     * connection, three quick adds start one thread, provided the first request is still queued
     * when the others arrive.
     */
    private void addBillingRequest(BillingRequest billingRequest)
    {
        synchronized (activeBillingRequests)
        {
            boolean wasQueueEmpty = activeBillingRequests.isEmpty();
            activeBillingRequests.add(billingRequest);

            // If the service is not yet connected, the request will be conducted when it is connected
            if(billingService != null && wasQueueEmpty)
            {
                // This will conduct all pending requests
                new BillingRequestThread();
            }
        }
    }

    /**
     * Converts the binder to the AIDL interface, then drains any requests queued before the
     * connection, such as the three from initialize.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Billing service connected (%s)", name.toShortString());

        billingService = IInAppBillingService.Stub.asInterface(service);

        // This will start executing all pending requests
        synchronized (activeBillingRequests)
        {
            if(!activeBillingRequests.isEmpty())
            {
                new BillingRequestThread();
            }
        }
    }

    /**
     * Returns false without starting anything when the item id is unknown, the item is in any
     * state other than NOT_OWNED, the service is unbound, or no activity is given. On success, it
     * launches the store's buy flow for the activity's result, records the request under a request
     * code and a request id, and moves the item to PENDING. PENDING blocks a second request for
     * that item until onPurchaseActivityResult resets it.
     */
    public boolean requestPurchase(Activity currentActivityReceivingResult, String itemId)
    {
        PurchaseItemCatalog.PurchaseItem item = itemCatalog.getItem(itemId);
        if(item == null)
        {
            ManagedLog.eTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Invalid item id was requested for purchase (%s)", itemId);
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, LOG_TAG_INAPPPURCHASE, "Invalid item id was requested for purchase (%s)", itemId);
            return false;
        }

        if(item.getOwnershipState() != PurchaseItemCatalog.OwnershipState.NOT_OWNED)
        {
            ManagedLog.eTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Requested item for purchase is already purchased or another request is pending (%s)", itemId);
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, LOG_TAG_INAPPPURCHASE, "Requested item for purchase is already purchased or another request is pending (%s)", itemId);
            return false;
        }

        if(billingService == null)
        {
            ManagedLog.wTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "requestPurchase(), Billing service is currently not running!");
            return false;
        }

        if(currentActivityReceivingResult == null)
        {
            ErrorManager.handleKnownError(ErrorManager.KnownIssueType.NPE_IN_PURCHASE_CONNECTOR_REQUEST_PURCHASE, ErrorManager.ErrorEventType.BUG, LOG_TAG, "Activity to handle result is null");
            return false;
        }

        try
        {
            // The random id goes in as the developer payload argument of getBuyIntent. It comes
            // back as developerPayload in the purchase data, where onPurchaseActivityResult
            // compares it.
            String requestId = generateRandomString();
            // 3 is the billing API version and "inapp" is the product type for one-time items.
            Bundle buyIntentBundle = billingService.getBuyIntent(3, ApplicationBase.getApplicationPackageName(), itemId, "inapp", requestId);
            // A missing RESPONSE_CODE becomes RESULT_UNKNOWN. The code is only logged here;
            // success is judged by whether BUY_INTENT is present.
            ResponseCode response = ResponseCode.fromInt(buyIntentBundle.getInt("RESPONSE_CODE", ResponseCode.RESULT_UNKNOWN.toInt()));
            ManagedLog.dTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Purchase result: %s", response);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            if(pendingIntent != null)
            {
                // Try to remove old request ids from our lists in order to prevent a memory leak
                // when a request was never closed by calling onPurchaseActivityResult.
                for(int i = outstandingPurchaseRequestIdsOrNullsOrdered.size() - 1; i > 0 && outstandingPurchaseRequestIdsOrNullsOrdered.get(i) == null; --i)
                {
                    outstandingPurchaseRequestIdsOrNullsOrdered.remove(i);
                }

                // The request code equals the index at which the request id is appended below,
                // which lets onPurchaseActivityResult find it by position.
                int uniqueRequestCode = outstandingPurchaseRequestIdsOrNullsOrdered.size();
                // The store result is delivered to this activity, so the activity must pass it to
                // onPurchaseActivityResult for the item to leave PENDING.
                currentActivityReceivingResult.startIntentSenderForResult(pendingIntent.getIntentSender(), uniqueRequestCode, null, 0, 0, 0);
                ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Purchase request for item (%s) was sent", itemId);
                if(AGEphoneProfile.isDebug())
                {
                    ManagedLog.vTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Used purchase request code: %d", uniqueRequestCode);
                    ManagedLog.vTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Used purchase request id: %s", requestId);
                }

                // Recorded only after the intent was started, so a SendIntentException leaves no
                // entry and the item keeps its previous state.
                outstandingPurchaseRequestIdsToItemIds.put(requestId, itemId);
                outstandingPurchaseRequestIdsOrNullsOrdered.add(requestId);

                getItemCatalog().updateItemOwnershipState(item, PurchaseItemCatalog.OwnershipState.PENDING);
                return true;
            }
            else
            {
                ErrorManager.handleKnownError(ErrorManager.KnownIssueType.NPE_IN_PURCHASE_CONNECTOR_REQUEST_PURCHASE, ErrorManager.ErrorEventType.BUG, LOG_TAG, "PendingIntent is null (response code: %s)", response.name());
                return false;
            }
        }
        catch(RemoteException e)
        {
            // Both failure paths return false with no bookkeeping and the item left unchanged.
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            return false;
        }
        catch(IntentSender.SendIntentException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            return false;
        }
    }

    /**
     * Maps the request code back to the stored request id and item id. It accepts the purchase
     * only when the response JSON carries a productId and a developerPayload that both equal the
     * stored values. A rejected or failed result returns a PENDING item to NOT_OWNED. Only
     * RESULT_OK with an item found in the catalog sets OWNED.
     */
    public void onPurchaseActivityResult(int requestCode, int resultCode, Intent data)
    {
        ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Received activity result: request code: %d, resultCode: %d", requestCode, resultCode);

        // A code outside the recorded range is ignored and leaves every item state as it is.
        if(requestCode < 0 || requestCode >= outstandingPurchaseRequestIdsOrNullsOrdered.size())
        {
            ManagedLog.wTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Invalid request code received (%d, %d)", requestCode, outstandingPurchaseRequestIdsOrNullsOrdered.size());
            // Could not find the correct request associated with this id!
            return;
        }

        ManagedLog.dTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "This is a purchase response");
        final String requestIdByRequestCode = outstandingPurchaseRequestIdsOrNullsOrdered.get(requestCode);
        // The slot is cleared before validation, so the code is consumed even if the result is
        // rejected. A repeated result with the same code reads null here, and HashMap.remove(null)
        // returns null because no null key is ever stored. The developerPayload comparison then
        // fails.
        outstandingPurchaseRequestIdsOrNullsOrdered.set(requestCode, null); // To free space
        final String itemIdByRequestCode = outstandingPurchaseRequestIdsToItemIds.remove(requestIdByRequestCode);

        String purchaseDataString = null;
        String itemIdOrNull = null;
        String requestIdOrNull = null;
        // Stays RESULT_UNKNOWN when data is null, which leads into the failure branch.
        ResponseCode responseCode = ResponseCode.RESULT_UNKNOWN;
        if(data != null)
        {
            int responseCodeRaw = data.getIntExtra("RESPONSE_CODE", ResponseCode.RESULT_UNKNOWN.toInt());
            responseCode = ResponseCode.fromInt(responseCodeRaw);
            purchaseDataString = data.getStringExtra("INAPP_PURCHASE_DATA");
            if(purchaseDataString != null)
            {
                try
                {
                    JSONObject purchaseData = new JSONObject(purchaseDataString);
                    // getString throws JSONException for a missing key. When productId is present
                    // but developerPayload is missing, itemIdOrNull is set while requestIdOrNull
                    // stays null.
                    itemIdOrNull = purchaseData.getString("productId");
                    ManagedLog.dTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "itemId: %s", itemIdOrNull);
                    requestIdOrNull = purchaseData.getString("developerPayload");
                    ManagedLog.dTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "requestId: %s", requestIdOrNull);
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                    ManagedLog.eTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Could not read purchase response data because of JSON error (%s)", e.getMessage());
                    ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Could not read purchase response data because of JSON error (%s)", e.getMessage());
                }
            }
        }

        ManagedLog.dTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Purchase result: %s", responseCode);

        boolean receivedRequestOrItemIdIsInvalid = false;
        if(AGEphoneProfile.isDebug())
        {
            ManagedLog.vTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "requestCode: %d", requestCode);
            ManagedLog.vTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "requestId: %s", requestIdOrNull);
            ManagedLog.vTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "requestIdByRequestCode: %s", requestIdByRequestCode);
            ManagedLog.vTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "itemId: %s", itemIdOrNull);
            ManagedLog.vTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "itemIdByRequestCode: %s", itemIdByRequestCode);
        }

        // Prefers the item named in the response and falls back to the one stored for the request
        // code. This lets a PENDING item be reset even when the response carries no purchase data.
        PurchaseItemCatalog.PurchaseItem purchasedItem = null;
        if(itemIdOrNull != null)
        {
            purchasedItem = itemCatalog.getItem(itemIdOrNull);
        }
        else if(itemIdByRequestCode != null)
        {
            purchasedItem = itemCatalog.getItem(itemIdByRequestCode);
        }

        if(requestIdOrNull == null)
        {
            ManagedLog.eTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Could not read requestId");
            receivedRequestOrItemIdIsInvalid = true;
        }
        else if(itemIdOrNull == null)
        {
            ManagedLog.eTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Could not read itemId");
            receivedRequestOrItemIdIsInvalid = true;
        }
        else
        {
            // Example: a response whose developerPayload differs from the id stored for its code
            // is rejected even if productId matches, and the PENDING item goes back to NOT_OWNED.
            if(!requestIdOrNull.equals(requestIdByRequestCode))
            {
                ManagedLog.eTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Received invalid requestId");
                receivedRequestOrItemIdIsInvalid = true;
            }
            else if(!itemIdOrNull.equals(itemIdByRequestCode))
            {
                ManagedLog.eTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Received invalid itemId");
                receivedRequestOrItemIdIsInvalid = true;
            }
        }

        if(receivedRequestOrItemIdIsInvalid)
        {
            // Something fishy is going on, ignore and cancel purchase
            ManagedLog.eTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Purchase result with invalid requestId received, will cancel purchase result handling");

            // Update state to not owned (if pending)
            if(purchasedItem != null && purchasedItem.getOwnershipState() == PurchaseItemCatalog.OwnershipState.PENDING)
            {
                itemCatalog.updateItemOwnershipState(purchasedItem, PurchaseItemCatalog.OwnershipState.NOT_OWNED);
            }
        }
        else if(responseCode == ResponseCode.RESULT_OK && purchasedItem != null)
        {
            // RESULT_OK alone is not enough: purchasedItem must also resolve in the catalog,
            // otherwise the failure branch below runs.
            ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Successfully purchased (%s, %s)", purchasedItem.getName(), itemIdOrNull);
            itemCatalog.updateItemOwnershipState(purchasedItem, PurchaseItemCatalog.OwnershipState.OWNED);
        }
        else
        {
            ManagedLog.w(LOG_TAG, "Purchase failed (%s)", itemIdOrNull);
            // Update state to not owned (if pending)
            if(purchasedItem != null && purchasedItem.getOwnershipState() == PurchaseItemCatalog.OwnershipState.PENDING)
            {
                // Only a PENDING item is reset; an item in any other state keeps it.
                itemCatalog.updateItemOwnershipState(purchasedItem, PurchaseItemCatalog.OwnershipState.NOT_OWNED);
            }
        }
    }

    private static String generateRandomString()
    {
        // Returns a random version-4 UUID string, used to tell purchase requests apart.
        return UUID.randomUUID().toString();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Billing service disconnected (%s)", name.toShortString());
        // Only drops the interface. Queued requests stay in activeBillingRequests, and new ones
        // wait until a later onServiceConnected.
        billingService = null;
    }
    //endregion

    //region listener handling
    public void addBillingSupportedChangeListener(BillingSupportedChangeListener listener)
    {
        // The listener collections are HashSets, so registering the same listener twice keeps one
        // entry, and a single removal drops it.
        this.billingSupportedChangeListeners.add(listener);
    }

    public void removeBillingSupportedChangeListener(BillingSupportedChangeListener listener)
    {
        this.billingSupportedChangeListeners.remove(listener);
    }

    public void addGeneralPurchaseItemChangeListener(GeneralPurchaseItemChangeListener listener)
    {
        this.generalPurchaseItemChangeListeners.add(listener);
    }

    public void removeGeneralPurchaseItemChangeListener(GeneralPurchaseItemChangeListener listener)
    {
        this.generalPurchaseItemChangeListeners.remove(listener);
    }

    public void addAdFreePurchaseItemChangeListener(AdFreePurchaseItemChangeListener listener)
    {
        this.adFreePurchaseItemChangeListeners.add(listener);
    }

    public void removeAdFreePurchaseItemChangeListener(AdFreePurchaseItemChangeListener listener)
    {
        this.adFreePurchaseItemChangeListeners.remove(listener);
    }

    public void addTransferPurchaseItemChangeListener(TransferAvailabilityListener listener)
    {
        this.transferAvailabilityListeners.add(listener);
    }

    public void removeTransferPurchaseItemChangeListener(TransferAvailabilityListener listener)
    {
        this.transferAvailabilityListeners.remove(listener);
    }
    //endregion

    //region queries
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isItemOwned(PurchaseItemCatalog.PurchaseItemType itemType)
    {
        // The availability check runs first, so getItem is only asked about types the catalog
        // offers; an unavailable type counts as not owned.
        if(!isItemAvailable(itemType))
        {
            ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Item (%s) is not available", itemType);
            return false;
        }

        PurchaseItemCatalog.PurchaseItem transferItem = itemCatalog.getItem(itemType);
        return transferItem.IsOwned();
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isAdFreeOwned()
    {
        boolean isAdFreeItemOwned = isItemOwned(PurchaseItemCatalog.PurchaseItemType.AD_FREE);
        ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Is ad free item owned: %b", isAdFreeItemOwned);
        return isAdFreeItemOwned;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isRealTransferOwned()
    {
        boolean isTransferItemOwned = isItemOwned(PurchaseItemCatalog.PurchaseItemType.TRANSFER);
        ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Is transfer item owned: %b", isTransferItemOwned);
        return isTransferItemOwned;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isTransferUnlocked()
    {
        // Transfer is unlocked when the transfer item is owned or the trial period is active

        if(isRealTransferOwned())
        {
            // Checked in this order, so an owned item is reported as the reason even while a trial
            // is also active.
            ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Transfer is available because transfer purchase item is owned");
            return true;
        }
        else if(TransferTrialItem.isTransferTrialPeriodActive())
        {
            ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Transfer is available because transfer trial period is active");
            return true;
        }
        else
        {
            ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Transfer is not available");
            return false;
        }
    }
    //endregion

    //region callbacks from purchase items
    void handlePurchaseItemChanged(PurchaseItemCatalog.PurchaseItem item)
    {
        // These are the common callbacks that are always called
        for(GeneralPurchaseItemChangeListener generalPurchaseItemChangeListener : generalPurchaseItemChangeListeners)
        {
            // General listeners run for every item before any type-specific listeners.
            generalPurchaseItemChangeListener.onPurchaseItemChange(item);
        }

        // These are the callbacks that are only called for one item type
        switch(item.getItemType())
        {
            case AD_FREE:
                // Ad-free listeners get true only for OWNED; PENDING and NOT_OWNED both report
                // false.
                handleAdFreePurchaseItemChanged(item.getOwnershipState() == PurchaseItemCatalog.OwnershipState.OWNED);
                break;
            case TRANSFER:
                // Both transfer items update the transfer availability
            case TRANSFER_TRIAL:
                // Transfer listeners get the combined result of isTransferUnlocked, so a change to
                // the bought item or the trial item is reported as one availability value. Other
                // item types reach only the general listeners.
                handleTransferAvailabilityUpdated(isTransferUnlocked());
                break;
        }
    }

    private void handleAdFreePurchaseItemChanged(boolean isItemOwned)
    {
        for(PurchaseItemChangeListeners.AdFreePurchaseItemChangeListener adFreePurchaseItemChangeListener : adFreePurchaseItemChangeListeners)
        {
            adFreePurchaseItemChangeListener.onAdFreePurchaseItemChange(isItemOwned);
        }
    }

    private void handleTransferAvailabilityUpdated(boolean isTransferAvailable)
    {
        for(TransferAvailabilityListener transferItemChangeListener : transferAvailabilityListeners)
        {
            transferItemChangeListener.onTransferAvailabilityUpdate(isTransferAvailable);
        }
    }
    //endregion

    //region observers for async API queries
    private final BillingRequest isFullyInitializedHandlingBillingRequest = new BillingRequest(null, new BillingRequest.BillingRequestCallback()
    {
        // Sets isFullyInitialized, then runs and clears the callbacks collected by
        // addIsFullyInitializedCallback.
        @Override
        public void handleBillingRequestFinished(boolean wasSuccessFul, BillingRequest retrievedItemsRequest)
        {
            // We get here after the requests queued before this one, successful or not
            isFullyInitialized = true;

            // Notify all listeners that are pending
            //noinspection Java8CollectionRemoveIf
            for(IsFullyInitializedCallback isFullyInitializedCallback : isFullyInitializedCallbacks)
            {
                isFullyInitializedCallback.onPurchaseConnectorIsFullyInitialized(PurchaseConnector.this);
            }

            isFullyInitializedCallbacks.clear();
        }
    })
    {
        // This marker request makes no call on the service.
        @Override
        protected boolean conductRequest(PurchaseConnector purchaseConnector, IInAppBillingService service)
        {
            // We will only add this object in order to get the retrieve purchases result queued immediately after that request
            return false;
        }
    };

    public boolean isBillingSupported()
    {
        return isBillingSupported;
    }

    /**
     * A stored true answers at once. A stored false is rechecked with a new request, unless the
     * service is unbound; in that case the callback hears false and the stored value is left
     * unchanged. The callback is invoked at most once per call.
     */
    public void checkIfBillingIsSupported(final BillingSupportedChangeListener callbackOrNull)
    {
        ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Checking if billing is supported...");
        if(isBillingSupported)
        {
            ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Billing is supported...");
            // This is already known from an earlier request
            if(callbackOrNull != null)
            {
                callbackOrNull.onBillingSupportedChanged(true);
            }
            return;
        }

        if(billingService == null)
        {
            ManagedLog.wTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Billing service is currently not running!");
            if(callbackOrNull != null)
            {
                callbackOrNull.onBillingSupportedChanged(false);
            }
            return;
        }

        addBillingRequest(createIsBillingSupportedBillingRequest(callbackOrNull));
    }

    private IsBillingSupportedBillingRequest createIsBillingSupportedBillingRequest(final BillingSupportedChangeListener callbackOrNull)
    {
        return new IsBillingSupportedBillingRequest(new BillingRequest.BillingRequestCallback<IsBillingSupportedBillingRequest>()
        {
            @Override
            public void handleBillingRequestFinished(boolean wasSuccessFul, IsBillingSupportedBillingRequest billingRequest)
            {
                ManagedLog.dTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Handling result of IsBillingSupported BillingRequest");
                // Only a successful request reaches the callback and the listeners; a failed one
                // only logs.
                if(wasSuccessFul)
                {
                    Boolean isBillingSupportedOrNull = billingRequest.isBillingSupportedOrNullIfUnknown();

                    // We convert null to false in this case
                    boolean isBillingSupported = isBillingSupportedOrNull != null && isBillingSupportedOrNull;
                    ManagedLog.dTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Storing IsBillingSupported BillingRequest result, isBillingSupported: %b", isBillingSupported);

                    // Report back the requesters result
                    if(callbackOrNull != null)
                    {
                        // The requester is told before the listeners, so a requester that is also
                        // a registered listener hears a changed value twice.
                        callbackOrNull.onBillingSupportedChanged(isBillingSupported);
                    }

                    // Notify all other listeners if the value changed
                    updateIsBillingSupported(isBillingSupported);
                }
                else
                {
                    ManagedLog.dTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "The request failed!");
                }
            }
        });
    }

    /**
     * Listeners hear only real changes. The field is updated before they run, so
     * isBillingSupported already returns the new value inside their callbacks. Example: with false
     * stored, a result of true notifies everyone; a second true notifies nobody.
     */
    private void updateIsBillingSupported(boolean isBillingSupported)
    {
        if(isBillingSupported != this.isBillingSupported)
        {
            this.isBillingSupported = isBillingSupported;

            // Report the updated result back to all listeners with a copy to allow removing listeners during the callbacks
            LinkedList<BillingSupportedChangeListener> currentListeners = new LinkedList<>(billingSupportedChangeListeners);
            for(BillingSupportedChangeListener billingSupportedChangeListener : currentListeners)
            {
                billingSupportedChangeListener.onBillingSupportedChanged(this.isBillingSupported);
            }
        }
    }

    private void updateOwnedItemsFromBillingLibrary()
    {
        ManagedLog.iTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Preparing request for billing library to update owned items...");
        if(billingService == null)
        {
            ManagedLog.wTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Billing service is currently not running!");
            return;
        }

        // Enqueues the same shared updatePurchasesBillingRequest object that initialize queued.
        addBillingRequest(updatePurchasesBillingRequest);
    }
    //endregion

    public boolean isItemOwned(String itemId)
    {
        // Unlike the PurchaseItemType overload, this needs no availability check: an unknown id
        // returns false, and PENDING counts as not owned.
        PurchaseItemCatalog.PurchaseItem item = itemCatalog.getItem(itemId);
        if(item == null)
        {
            return false;
        }

        return item.getOwnershipState() == PurchaseItemCatalog.OwnershipState.OWNED;
    }

    public boolean isItemAvailable(String itemId)
    {
        return itemCatalog.isItemAvailable(itemId);
    }

    public boolean isItemAvailable(PurchaseItemCatalog.PurchaseItemType itemType)
    {
        return itemCatalog.isItemAvailable(itemType);
    }

    PurchaseItemCatalog getItemCatalog()
    {
        return itemCatalog;
    }

    /**
     * Receives the connector once the initial billing requests have finished; register through
     * addIsFullyInitializedCallback.
     */
    public interface IsFullyInitializedCallback
    {
        void onPurchaseConnectorIsFullyInitialized(PurchaseConnector purchaseConnector);
    }

    //region update purchases billing request
    private final UpdatePurchasesBillingRequest updatePurchasesBillingRequest = new UpdatePurchasesBillingRequest(new BillingRequest.BillingRequestCallback<UpdatePurchasesBillingRequest>()
    {
        // Shared request used for every refresh of owned items. On success it passes the full list
        // of owned ids to the catalog's handlePurchasedItemUpdate; on failure the catalog is left
        // untouched.
        @Override
        public void handleBillingRequestFinished(boolean wasSuccessFul, UpdatePurchasesBillingRequest retrievedItemsRequest)
        {
            ManagedLog.dTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "Handling result of IsBillingSupported BillingRequest");
            if(wasSuccessFul)
            {
                ArrayList<String> ownedItemIdsOrNull = retrievedItemsRequest.getOwnedItemIdListOrNull();
                if(ownedItemIdsOrNull.isEmpty())
                {
                    ManagedLog.dTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "User does not own any items yet");
                }
                else
                {
                    ManagedLog.dTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "User owns %d item(s)", ownedItemIdsOrNull.size());
                    for(String itemId : ownedItemIdsOrNull)
                    {
                        ManagedLog.dTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "User owns item: %s", itemId);
                    }
                }

                // Called even when the list is empty, so the catalog also receives an empty list
                // of owned items.
                itemCatalog.handlePurchasedItemUpdate(ownedItemIdsOrNull);
            }
            else
            {
                ManagedLog.dTagged(LOG_TAG, LOG_TAG_INAPPPURCHASE, "The request failed!");
            }
        }
    });
    //endregion

    //region run retrieved items requests
    private class BillingRequestThread implements Runnable
    {
        /**
         * The constructor starts the thread itself, so the bare expression new
         * BillingRequestThread() begins draining the queue.
         */
        private BillingRequestThread()
        {
            Thread thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run()
        {
            BillingRequest pendingRequest;
            synchronized (activeBillingRequests)
            {
                // The lock is held only while polling, not while a request runs, so
                // addBillingRequest is not blocked while a request talks to the service.
                pendingRequest = activeBillingRequests.poll();
            }

            // Runs requests one after another in queue order on this background thread until a
            // poll finds the queue empty. billingService is read again for each request.
            while(pendingRequest != null)
            {
                // The handler lets the request post its results on the main thread
                pendingRequest.conductRequest(handlerToPostRunnablesOnMainThread, PurchaseConnector.this, billingService);

                // Get the next item to work through
                synchronized (activeBillingRequests)
                {
                    pendingRequest = activeBillingRequests.poll();
                }
            }
        }
    }
    //endregion
}
