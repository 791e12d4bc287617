/*
 * Holds one purchase's store JSON and signature as given, and reads the product ID from the JSON's
 * productId field when built.
 */
package com.caldalin.gameapp.googleplayutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase: the store's JSON and its signature.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        // Malformed JSON or a missing productId throws JSONException, so no Purchase exists
        // without a product ID.
        this.sku = new JSONObject(originalJson).getString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }
}
