package com.allaza.agephone.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * A billing request which can be performed against the billing service of an application store
 */
public abstract class BillingRequest {

    private static final String LOG_TAG = "BillingRequest";

    private BillingRequestType billingRequestType;
    private BillingRequestCallback billingRequestCallbackOrNull;

    private boolean requestWasSuccessful = false;

    /**
     * Constructs a new BillingRequest
     * @param billingRequestType The type of billing request
     * @param billingRequestCallbackOrNull An user callback to inform after this request finished completely (or null if no call back is desired)
     */
    protected BillingRequest(BillingRequestType billingRequestType, BillingRequestCallback billingRequestCallbackOrNull)
    {
        this.billingRequestType = billingRequestType;
        this.billingRequestCallbackOrNull = billingRequestCallbackOrNull;
    }

    /**
     * Constants for the type of a billing request
     */
    enum BillingRequestType
    {
        /**
         * A billing support query, usually an IsBillingSupportedBillingRequest (is sent to the billing service)
         */
        IS_BILLING_SUPPORTED,

        /**
         * An update purchase billing request, usually an UpdatePurchasesBillingRequest (is sent to the billing service)
         */
        UPDATE_PURCHASES,

        /**
         * A purchase request (is sent to the billing UI)
         */
        PURCHASE
    }

    /**
     * A billing request callback which can inform the user when a particular request finished
     * @param <T> The type of billing request this callback is for
     */
    public interface BillingRequestCallback<T extends BillingRequest>
    {
        /**
         * Is called when a billing request finished completely and optionally did contain additional data like IsBillingSupportedBillingRequest or UpdatePurchasesBillingRequest
         * @param wasSuccessFul True if the billing request was evaluated successfully
         * @param concreteBillingRequest The concrete billing request instance that invoked this callback, can be the normal BillingRequest but also of a specialized form like IsBillingSupportedBillingRequest
         */
        void handleBillingRequestFinished(boolean wasSuccessFul, T concreteBillingRequest);
    }

    /**
     * Informs the registered billing request callback that the billing request completely finished
     */
    protected void informBillingRequestCallbackIfApplicable(boolean wasSuccessFul)
    {
        if (billingRequestCallbackOrNull != null) billingRequestCallbackOrNull.handleBillingRequestFinished(wasSuccessFul, this);
    }

    /**
     * Conducts this request against the billing service of an application store
     * @param handlerToPostRunnablesOnMainThread A handler for posting results to the main ui thread by posting a runnable to this handler
     * @param purchaseConnector The purchase connector to use for this request
     * @param billingService The billing service against which this request should be evaluated
     */
    void conductRequest(Handler handlerToPostRunnablesOnMainThread, PurchaseConnector purchaseConnector, IInAppBillingService billingService)
    {
        ManagedLog.iTagged(LOG_TAG, "IN_APP_PURCHASE", "Running billing request on background thread...");

        // Conduct the actual billing service request and store the result
        if (billingService == null) {
            ManagedLog.wTagged(LOG_TAG, "IN_APP_PURCHASE", "Billing service is currently not running!");
            requestWasSuccessful = false;
        }
        else {
            requestWasSuccessful = conductRequest(purchaseConnector, billingService);
        }

        // Inform the request callback (if applicable) on the handler of the main UI thread
        if (billingRequestCallbackOrNull != null) {
            handlerToPostRunnablesOnMainThread.post(new Runnable() {
                @Override
                public void run() {
                    informBillingRequestCallbackIfApplicable(requestWasSuccessful);
                }
            });
        }
    }

    /**
     * Conducts the actual request against the given billing service
     * @param purchaseConnector The purchase connector invoking this request, e.g. for easy access of purchased items or other purchase related resources
     * @param billingService The billing service against which this request should be evaluated
     * @return True if the request conducted successfully
     */
    protected abstract boolean conductRequest(PurchaseConnector purchaseConnector, IInAppBillingService billingService);

    /**
     * A billing request to update all purchases that currently belong to this user
     */
    public static class UpdatePurchasesBillingRequest extends BillingRequest {

        private ArrayList<String> ownedItemIdListOrNull = null;

        /**
         * Contructs a new UpdatePurchasesBillingRequest
         */
        public UpdatePurchasesBillingRequest(BillingRequestCallback<UpdatePurchasesBillingRequest> billingRequestCallbackOrNull)
        {
            super(BillingRequestType.UPDATE_PURCHASES, billingRequestCallbackOrNull);
        }

        @Override
        public boolean conductRequest(PurchaseConnector purchaseConnector, IInAppBillingService billingService) {

            boolean requestWasOk = false;

            ManagedLog.dTagged(LOG_TAG, "IN_APP_PURCHASE", "Querying for current purchases");

            try {
                Bundle purchases = billingService.getPurchases(Consts.BILLING_LIBRARY_API_VERSION_IN_USE, ApplicationBase.getApplicationPackageName(), Consts.BILLING_TYPE_INAPP, null);
                int response = purchases.getInt(Consts.BILLING_IDENTIFIER_RESPONSE_CODE);
                Consts.ResponseCode responseCode = Consts.ResponseCode.fromInt(response);

                ManagedLog.dTagged(LOG_TAG, "IN_APP_PURCHASE", "Received result, response code: %s", responseCode);

                if (responseCode == Consts.ResponseCode.RESULT_OK) {
                    ownedItemIdListOrNull = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                }

            } catch (RemoteException e) {
                e.printStackTrace();
                ManagedLog.wTagged(LOG_TAG, "IN_APP_PURCHASE", "Error while communicating with billing service");
            }

            if (ownedItemIdListOrNull != null) {
                requestWasOk = true;
            }

            return requestWasOk;
        }

        /**
         * Gets the owned item IDs or null if the query was not successful
         * @return The owned item IDs or null if unsuccessful, guaranteed to be non null if this request was successful
         */
        public ArrayList<String> getOwnedItemIdListOrNull()
        {
            return ownedItemIdListOrNull;
        }
    }

    /**
     * A request to determine whether applications can provide in-app billing on this specific device (firmware)
     */
    public static class IsBillingSupportedBillingRequest extends BillingRequest {

        private Boolean isBillingSupportedOrNullIfUnknown = null;

        /**
         * Constructs an IsBillingSupportedRequest
         * @param billingRequestCallbackOrNull An optional billing request callback (or null if no call back is desired) - see {@link #BillingRequest(BillingRequestType, BillingRequestCallback)} for details
         */
        public IsBillingSupportedBillingRequest(BillingRequestCallback<IsBillingSupportedBillingRequest> billingRequestCallbackOrNull)
        {
            super(BillingRequestType.IS_BILLING_SUPPORTED, billingRequestCallbackOrNull);
        }

        @Override
        public boolean conductRequest(PurchaseConnector purchaseConnector, IInAppBillingService billingService) {
            boolean requestWasOk = true;
            try {
                ManagedLog.iTagged(LOG_TAG, "IN_APP_PURCHASE", "Checking if billing is supported...");

                ManagedLog.dTagged(LOG_TAG, "IN_APP_PURCHASE", "Querying billing service whether billing is supported on this device");

                int response =  billingService.isBillingSupported(Consts.BILLING_LIBRARY_API_VERSION_IN_USE, ApplicationBase.getApplicationPackageName(), Consts.BILLING_TYPE_INAPP);
                Consts.ResponseCode responseCode = Consts.ResponseCode.fromInt(response);

                isBillingSupportedOrNullIfUnknown = responseCode == Consts.ResponseCode.RESULT_OK;
                ManagedLog.dTagged(LOG_TAG, "IN_APP_PURCHASE", "Received reply from billing service (%s), isBillingSupported: %b", responseCode, isBillingSupportedOrNullIfUnknown);

            } catch (RemoteException e) {
                e.printStackTrace();
                ManagedLog.wTagged(LOG_TAG, "IN_APP_PURCHASE", "Error while communicating with billing service");
                requestWasOk = false;
            }

            return requestWasOk;
        }

        /**
         * Gets the "is billing supported" result for the device of this request
         * @return True if billing is supported (can be purchases executed), false if not or null if the result is unknown (—> determination failed)
         */
        public Boolean isBillingSupportedOrNullIfUnknown()
        {
            return isBillingSupportedOrNullIfUnknown;
        }
    }

}
