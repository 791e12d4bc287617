/*
 * Stand-in for Google Play's billing service (not rebuilt here). It answers unpaid: it knows no
 * product, owns nothing, and every purchase ends unpaid, unless a test's own call adds a product
 * (addProduct) or lets the next purchase of a product be paid (willPay).
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayStore {
    public static final String PURCHASE_DATA = "purchaseData";
    public static final String SIGNATURE = "signature";
    static final Map<String, String> products = new LinkedHashMap<String, String>();
    static final Map<String, String> payments = new LinkedHashMap<String, String>();
    static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    public static void addProduct(String sku, String detailsJson) {
        products.put(sku, detailsJson);
    }

    public static void willPay(String sku, String signature) {
        payments.put(sku, signature);
    }

    public static void clear() {
        products.clear();
        payments.clear();
        owned.clear();
    }

    public static boolean isBillingSupported() {
        return true;
    }

    /** The details of those products that the store knows, as JSON texts. */
    public static List<String> getSkuDetails(List<String> skus) {
        List<String> details = new ArrayList<String>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        return details;
    }

    /** Each owned purchase as {purchase JSON, signature}. */
    public static List<String[]> getPurchases() {
        return new ArrayList<String[]>(owned.values());
    }

    public static Intent getBuyIntent(Context context, String sku, String payload) {
        return new Intent(context, PurchaseActivity.class).putExtra("sku", sku).putExtra("payload", payload);
    }

    public static void consume(String sku) {
        owned.remove(sku);
    }
}
