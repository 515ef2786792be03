package com.allaza.agephone.billing;

import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.StringFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the purchase items, each reachable by item id and by item type. An id and a type each map
 * to at most one item.
 */
public class PurchaseItemCatalog {
    private static final String LOG_TAG = "PurchaseItemCatalog";

    private PurchaseConnector purchaseConnector;

    private Map<String, PurchaseItem> itemIdMapping = new HashMap<String, PurchaseItem>();
    private Map<PurchaseItemType, PurchaseItem> itemTypeMapping = new HashMap<PurchaseItemType, PurchaseItem>();

    private List<PurchaseItem> items;

    /**
     * The items come from the builder. An item whose id or type is already taken is reported as a
     * bug and dropped, so the first one wins. The rest keep their input order.
     */
    PurchaseItemCatalog(PurchaseConnector purchaseConnector, List<PurchaseItem> purchaseItems) {
        this.purchaseConnector = purchaseConnector;

        this.items = new ArrayList<PurchaseItem>(purchaseItems.size());

        for(PurchaseItem itemToAdd : purchaseItems) {
            // The id is checked before the type, so an item that repeats both is reported only as
            // a duplicate id.
            if (this.itemIdMapping.containsKey(itemToAdd.getItemId())) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "ItemId was specified multiple times: %s", itemToAdd.getItemId());
            } else if (itemTypeMapping.containsKey(itemToAdd.getItemType())) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "ItemType was specified multiple times: %s", itemToAdd.getItemType());
            } else {
                this.itemIdMapping.put(itemToAdd.getItemId(), itemToAdd);
                this.itemTypeMapping.put(itemToAdd.getItemType(), itemToAdd);

                this.items.add(itemToAdd);
            }
        }

        // getItems hands out this list, so callers cannot change the catalog through it.
        this.itemIdMapping = Collections.unmodifiableMap(this.itemIdMapping);
        this.items = Collections.unmodifiableList(this.items);
    }

    /**
     * purchasedItemIds is taken as the full set of owned billing-library items. Every such item
     * missing from it becomes NOT_OWNED, so an empty list marks them all as not owned.
     * Self-managed items are changed only if their id is in the list. Unknown ids are skipped with
     * a warning. A repeated id causes no second notification, because the state no longer changes.
     */
    void handlePurchasedItemUpdate(List<String> purchasedItemIds) {
        // for those supported item types which are in our catalog, but not purchased, place onto set
        Set<PurchaseItemCatalog.PurchaseItem> notPurchasedItemTypes = new HashSet<PurchaseItemCatalog.PurchaseItem>();
        for(PurchaseItemCatalog.PurchaseItem item : items) {
            // Only billing-library items may be reset to NOT_OWNED below. This leaves self-managed
            // items, such as the transfer trial, to their own logic.
            if (item.isManagedByBillingLibrary()) {
                // if item is managed by billing library, add to set of items, which currently are not purchased
                notPurchasedItemTypes.add(item);
            }
        }

        // update purchased item types state
        for(String itemPurchasedItemId : purchasedItemIds) {
            PurchaseItemCatalog.PurchaseItem item = this.itemIdMapping.get(itemPurchasedItemId);
            if (item == null) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Invalid item id was reported as purchased, skipping...");
                continue;
            }

            // update state and remove from set of not purchased items
            updateItemOwnershipState(item, PurchaseItemCatalog.OwnershipState.OWNED);

            // Removing the item here keeps the final loop from overwriting OWNED with NOT_OWNED.
            notPurchasedItemTypes.remove(item);
        }

        // mark remaining items as not purchased
        for(PurchaseItemCatalog.PurchaseItem notPurchasedItem: notPurchasedItemTypes) {
            updateItemOwnershipState(notPurchasedItem, PurchaseItemCatalog.OwnershipState.NOT_OWNED);
        }
    }

    /**
     * An unknown id only logs a warning and changes nothing.
     */
    void updateItemOwnershipState(String itemId, PurchaseItemCatalog.OwnershipState ownershipState) {
        PurchaseItemCatalog.PurchaseItem item = this.itemIdMapping.get(itemId);
        if(item == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Invalid item id in use (%s)", itemId);
            return;
        }

        updateItemOwnershipState(item, ownershipState);
    }

    /**
     * The connector is told only when the state really differs. The item's timestamp is refreshed
     * either way.
     */
    void updateItemOwnershipState(PurchaseItem item, OwnershipState ownershipState) {
        if (item.updateOwnershipState(ownershipState)) {
            // update has changed, handle it
            this.purchaseConnector.handlePurchaseItemChanged(item);
        }
    }

    /**
     * Gets registered purchase item by its id. If no purchase item with the specified is registered, then <code>null</code> is returned.
     * @param itemId - id of the item to return
     * @return - corresponding purchase item or <code>null</code>
     */
    public PurchaseItem getItem(String itemId) {
        return this.itemIdMapping.get(itemId);
    }

    /**
     * Gets registered purchase item by its type. If no purchase item with the specified type is registered, then <code>null</code> is returned.
     * @param itemType - type of the item to return
     * @return - corresponding item or <code>null</code>
     */
    public PurchaseItem getItem(PurchaseItemType itemType) {
        return this.itemTypeMapping.get(itemType);
    }

    /**
     * Items are in the order they were added, with duplicates already removed.
     */
    public List<PurchaseItem> getItems() {
        return this.items;
    }

    /**
     * Determines if item with the specified id is registered.
     * @param itemId - item id to check
     * @return <code>true</code> if the item is registered and can be purchased, <code>false</code> otherwise
     */
    public boolean isItemAvailable(String itemId) {
        return this.itemIdMapping.containsKey(itemId);
    }

    /**
     * Determines if item with the specified type is registered.
     * @param itemType - item type to check
     * @return <code>true</code> if the item is registered and can be purchased, <code>false</code> otherwise
     */
    public boolean isItemAvailable(PurchaseItemType itemType) {
        return this.itemTypeMapping.containsKey(itemType);
    }

    /**
     * Determines if catalog is empty, i.e. it currently contains no items.
     * @return <code>true</code> if catalog is empty, <code>false</code> otherwise
     */
    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    /**
     * Collects items before the catalog exists. finishItemAdding blocks further adds but not
     * build. Each build call makes a new catalog, but the catalogs share the same PurchaseItem
     * objects.
     */
    public static class PurchaseItemCatalogBuilder {
        private List<PurchaseItem> items = new LinkedList<PurchaseItem>();

        private boolean isItemAddingFinished = false; // flag indicating that item adding is finished

        /**
         * Adds new purchase item to catalog, using item adding builder pattern.
         * @param itemType - purchase item type
         * @param itemId - unique purchase item id
         * @param nameStringResourceId - resource id of purchase item name
         * @param descriptionStringResourceId - resource id of purchase item description
         * @param isManagedByBillingLibrary - <code>true</code> if item's ownership state is managed by billing library, <code>false</code> if item ownership state is self-managed
         * @return purchase instance item catalog builder
         */
        public PurchaseItemCatalogBuilder addPurchaseItem(PurchaseItemType itemType, String itemId, int nameStringResourceId, int descriptionStringResourceId, boolean isManagedByBillingLibrary) {
            // A late add is logged as a bug and ignored. It still returns this, so a call chain
            // keeps going.
            if (this.isItemAddingFinished) {
                // item addition is not allowed any more, do not execute item addition
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Trying to add an item but item adding is already complete!");
            } else {
                // item addition is allowed

                this.items.add(new PurchaseItem(itemType, itemId, nameStringResourceId, descriptionStringResourceId, isManagedByBillingLibrary));
            }
            return this;
        }

        /**
         * Adds ad-free purchase item. This is a predefined pre-configured purchase item.
         * @param itemId - unique ad-free item id
         * @return purchase instance item catalog builder
         */
        public PurchaseItemCatalogBuilder addAdFreePurchaseItem(String itemId) {
            return this.addPurchaseItem(PurchaseItemType.AD_FREE, itemId, R.string.billing_purchase_item_ad_free, R.string.billing_purchase_item_description_ad_free, true);
        }

        /**
         * Adds transfer purchase item. This is a predefined pre-configured purchase item.
         * @param itemId - unique transfer item id
         * @return purchase instance item catalog builder
         */
        public PurchaseItemCatalogBuilder addTransferPurchaseItem(String itemId) {
            return this.addPurchaseItem(PurchaseItemType.TRANSFER, itemId, R.string.billing_purchase_item_transfer, R.string.billing_purchase_item_description_transfer, true);
        }

        /**
         * Adds transfer trial purchase item. This is a predefined pre-configured purchase item.
         * @return purchase instance item catalog builder
         */
        public PurchaseItemCatalogBuilder addTransferTrialPurchaseItem() {
            // The trial uses the fixed ITEM_ID and is self-managed (false). This keeps
            // handlePurchasedItemUpdate from resetting it, because TransferTrialItem sets its
            // state.
            return this.addPurchaseItem(PurchaseItemType.TRANSFER_TRIAL, TransferTrialItem.ITEM_ID, R.string.billing_purchase_item_transfer_trial, R.string.billing_purchase_item_description_transfer_trial, false);
        }

        /**
         * Signals the builder, that item adding is finished. Item adding is not possible any more.
         */
        public void finishItemAdding() {
            this.isItemAddingFinished = true;
        }

        /**
         * Builds registered in-app purchase item catalog.
         * @return purchase instance item catalog
         */
        PurchaseItemCatalog build(PurchaseConnector purchaseConnector) {
            // The constructor copies the items into its own list, so later adds to this builder do
            // not reach an already built catalog.
            return new PurchaseItemCatalog(purchaseConnector, this.items);
        }

        /**
         * Determines if no items have been added yet.
         * @return <code>true</code> if no items have been added, <code>false</code> otherwise
         */
        public boolean isEmpty() {
            return this.items.isEmpty();
        }
    }

    public static class PurchaseItem {
        private PurchaseItemType itemType;

        private final String itemId;

        private final String name;
        private final CharSequence description;

        private OwnershipState ownershipState;
        private long lastChangeTimestamp;

        private boolean isManagedByBillingLibrary;

        /**
         * Name and description are resolved once here and stored. The state starts as PENDING
         * until the first update.
         */
        public PurchaseItem(PurchaseItemType itemType, String itemId, int nameStringResourceId, int descriptionStringResourceId, boolean isManagedByBillingLibrary) {
            this.itemType = itemType;

            this.itemId = itemId;
            this.name = StringFormatter.getString(nameStringResourceId);
            this.description = StringFormatter.getText(descriptionStringResourceId);

            this.ownershipState = OwnershipState.PENDING;
            this.lastChangeTimestamp = System.currentTimeMillis();
            this.isManagedByBillingLibrary = isManagedByBillingLibrary;
        }

        /**
         * Changes current item ownership state.
         * @param ownershipState - new ownership state
         * @return <code>true</code> if ownership state was changed, <code>false</code> if ownership state did not change.
         */
        private boolean updateOwnershipState(OwnershipState ownershipState) {
            // The comparison has to run before the assignment, or a change could never be
            // detected.
            boolean isChanged = this.ownershipState != ownershipState;

            this.ownershipState = ownershipState;
            // This is set on every call, so it records the last update, not the last real change.
            this.lastChangeTimestamp = System.currentTimeMillis();

            return isChanged;
        }

        /**
         * PENDING counts as not owned here.
         */
        public boolean IsOwned() {
            return this.ownershipState == OwnershipState.OWNED;
        }

        public String getItemId() {
            return this.itemId;
        }

        public PurchaseItemType getItemType() {
            return this.itemType;
        }

        public String getName() {
            return this.name;
        }

        public CharSequence getDescription() {
            return this.description;
        }

        public OwnershipState getOwnershipState() {
            return this.ownershipState;
        }

        public long getLastChangeTimestamp() {
            return this.lastChangeTimestamp;
        }

        public boolean isManagedByBillingLibrary() {
            return this.isManagedByBillingLibrary;
        }
    }

    public enum PurchaseItemType {
        AD_FREE,

        TRANSFER,
        TRANSFER_TRIAL,
    }

    public enum OwnershipState {
        OWNED, // user owns the item
        NOT_OWNED, // user does not own the item or it has ran out
        PENDING; // item ownership information is not available at this time
    }
}
