/*
 * Stand-in for Google Play's purchase screen (not rebuilt here): ends at once, paid only where
 * PlayStore.willPay was called for the product, with the purchase as its result.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra("sku");
        String signature = PlayStore.payments.remove(sku);
        if (signature == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                String json = new JSONObject().put("productId", sku)
                        .put("developerPayload", getIntent().getStringExtra("payload"))
                        .put("purchaseToken", UUID.randomUUID().toString()).toString();
                PlayStore.owned.put(sku, new String[] {json, signature});
                setResult(RESULT_OK, new Intent().putExtra(PlayStore.PURCHASE_DATA, json)
                        .putExtra(PlayStore.SIGNATURE, signature));
            } catch (JSONException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
