package com.caldalin.gameapp.googleplayutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details, as the store gives them in JSON.
 */
public class SkuDetails {
    private final String json;
    final String sku;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.sku = new JSONObject(json).getString("productId");
    }

    public String getJson() {
        return json;
    }
}
