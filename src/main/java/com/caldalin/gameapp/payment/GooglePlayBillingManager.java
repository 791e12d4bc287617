/*
 * Wraps the store's billing calls: startSetup records whether billing is supported, and the
 * inventory query, purchase and consume each answer ERROR_NOT_SETUP until it has succeeded. A
 * purchase starts the store's screen for a result and keeps the callback until AppActivityDelegate
 * forwards the matching activity result. The inventory query, consume and the purchase result
 * build Purchase and SkuDetails from the store's JSON, so a malformed entry ends the call with
 * ERROR_FAILED.
 */
package com.caldalin.gameapp.payment;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStore;
import com.caldalin.gameapp.AppActivityDelegate;
import com.caldalin.gameapp.googleplayutils.Inventory;
import com.caldalin.gameapp.googleplayutils.Purchase;
import com.caldalin.gameapp.googleplayutils.SkuDetails;
import com.caldalin.gameapp.utils.InvokeCallback;
import com.caldalin.gameapp.utils.LogUtils;

import java.util.List;

/**
 * In-app purchases through the store. Every call but startSetup answers an error until setup
 * has succeeded.
 */
public class GooglePlayBillingManager {
    /**
     * Request code that ties the store's result to the pending purchase; it differs from
     * AppManager's 20001 and 20002.
     */
    static final int REQUEST_PURCHASE = 10001;
    static final int ERROR_NOT_SETUP = -1;
    static final int ERROR_FAILED = -2;

    private static GooglePlayBillingManager instance = null;

    public static GooglePlayBillingManager getInstance() {
        if (instance == null) {
            instance = new GooglePlayBillingManager();
        }
        return instance;
    }

    private boolean isSetup = false;
    private InvokeCallback purchaseCallback = null;

    public void startSetup(String publicKey, InvokeCallback callback) {
        // Setup depends only on billing support; calling it again while billing is unsupported
        // turns the other calls off again.
        isSetup = PlayStore.isBillingSupported();
        if (isSetup) {
            callback.onSuccess(null);
        } else {
            callback.onError(ERROR_FAILED, "billing unavailable");
        }
    }

    public void queryInventor(List<String> skus, InvokeCallback callback) {
        if (!isSetup) {
            callback.onError(ERROR_NOT_SETUP, "billing not set up");
            return;
        }
        try {
            Inventory inventory = new Inventory();
            // Details come first, then owned purchases; any exception from the store or the JSON
            // discards the partial inventory and answers one error.
            for (String json : PlayStore.getSkuDetails(skus)) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
            for (String[] owned : PlayStore.getPurchases()) {
                inventory.addPurchase(new Purchase(owned[0], owned[1]));
            }
            callback.onSuccess(inventory);
        } catch (Exception e) {
            LogUtils.e("error", e);
            callback.onError(ERROR_FAILED, e.toString());
        }
    }

    /**
     * Opens the store's purchase screen; its result reaches onActivityResult.
     */
    public void purchase(String sku, String payload, InvokeCallback callback) {
        if (!isSetup) {
            callback.onError(ERROR_NOT_SETUP, "billing not set up");
            return;
        }
        // A single slot: a purchase started before the previous result arrives takes the slot, so
        // only the newer callback is answered.
        purchaseCallback = callback;
        Activity activity = AppActivityDelegate.sAppActivity;
        activity.startActivityForResult(PlayStore.getBuyIntent(activity, sku, payload), REQUEST_PURCHASE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early on other request codes and on results that arrive with no purchase
        // pending.
        if (requestCode != REQUEST_PURCHASE || purchaseCallback == null) {
            return;
        }
        InvokeCallback callback = purchaseCallback;
        // Cleared before answering, so the callback runs only once even if it starts a new
        // purchase.
        purchaseCallback = null;
        // Any result other than RESULT_OK, or a result with no data, counts as a cancel, not an
        // error.
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return;
        }
        try {
            callback.onSuccess(new Purchase(data.getStringExtra(PlayStore.PURCHASE_DATA),
                    data.getStringExtra(PlayStore.SIGNATURE)));
        } catch (Exception e) {
            LogUtils.e("error", e);
            callback.onError(ERROR_FAILED, e.toString());
        }
    }

    /**
     * Consumes the owned purchase of that product; an error when none is owned.
     */
    public void consume(String sku, InvokeCallback callback) {
        if (!isSetup) {
            callback.onError(ERROR_NOT_SETUP, "billing not set up");
            return;
        }
        try {
            for (String[] owned : PlayStore.getPurchases()) {
                Purchase purchase = new Purchase(owned[0], owned[1]);
                // Consumes the first owned purchase of that product; success passes the Purchase
                // that was read before consuming.
                if (purchase.getSku().equals(sku)) {
                    PlayStore.consume(sku);
                    callback.onSuccess(purchase);
                    return;
                }
            }
            callback.onError(ERROR_FAILED, "not owned: " + sku);
        } catch (Exception e) {
            LogUtils.e("error", e);
            callback.onError(ERROR_FAILED, e.toString());
        }
    }
}
