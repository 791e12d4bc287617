/*
 * Collects product details keyed by product ID and the owned purchases in arrival order, as the
 * billing manager's inventory query fills them. A second detail with the same ID replaces the
 * first, while purchases keep duplicates.
 */
package com.caldalin.gameapp.googleplayutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products' details and the owned purchases that the store answered a query with.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    public void addSkuDetails(SkuDetails details) {
        skuMap.put(details.sku, details);
    }

    public void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // Returns the field itself, so changes the caller makes show in the inventory.
        return purchases;
    }
}
