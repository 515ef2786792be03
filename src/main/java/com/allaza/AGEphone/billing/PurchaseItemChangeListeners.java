/*
 * Groups four listener interfaces that callers implement to be told of changes: a purchase item's
 * new state, whether ad-free is purchased, whether transfer is available, and whether billing is
 * supported.
 */
package com.allaza.agephone.billing;

public class PurchaseItemChangeListeners {
    public interface GeneralPurchaseItemChangeListener {
        void onPurchaseItemChange(PurchaseItemCatalog.PurchaseItem newState);
    }

    public interface AdFreePurchaseItemChangeListener {
        void onAdFreePurchaseItemChange(boolean isAdFreeItemPurchased);
    }

    public interface TransferAvailabilityListener {
        void onTransferAvailabilityUpdate(boolean isTransferAvailable);
    }
    
    public interface BillingSupportedChangeListener {
        void onBillingSupportedChanged(boolean isBillingSupported);
    }
}
