/*
 * Holds product details and purchases keyed by SKU. They are filled through the package-private
 * add methods and read through the lookups.
 */
package com.beldezo.ios.main.util.billingutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    Map<String, Purchase> purchaseMap = new HashMap<>();

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return this.purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return this.purchaseMap.containsKey(sku);
    }

    /**
     * Scans every purchase and keeps the SKUs whose item type equals itemType exactly; an empty
     * list means none match.
     */
    List<String> getAllOwnedSkus(String itemType) {
        List<String> ownedSkus = new ArrayList<>();
        Iterator<Purchase> iterator = this.purchaseMap.values().iterator();

        while(iterator.hasNext()) {
            Purchase purchase = iterator.next();
            if(purchase.getItemType().equals(itemType)) {
                ownedSkus.add(purchase.getSku());
            }
        }

        return ownedSkus;
    }

    void addSkuDetails(SkuDetails details) {
        this.skuDetailsMap.put(details.getSku(), details);
    }

    /**
     * A second purchase with the same SKU replaces the first, so each SKU maps to at most one
     * purchase.
     */
    void addPurchase(Purchase purchase) {
        this.purchaseMap.put(purchase.getSku(), purchase);
    }
}
