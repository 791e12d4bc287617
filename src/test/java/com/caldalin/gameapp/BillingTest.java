/*
 * Checks the Google Play billing calls against the PlayStore test store. Each test resets the
 * manager's static instance by reflection, so setup done in one test does not carry into the next.
 * Purchases run the store's purchase screen through ScriptConsole before the answer is read.
 */
package com.caldalin.gameapp;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.PlayStore;
import com.caldalin.gameapp.payment.GooglePlayBillingManager;

import org.cocos2dx.lua.LuaNativeBridge;
import org.cocos2dx.lua.ScriptConsole;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

public class BillingTest extends AppTestBase {
    @Before
    public void newBillingManager() throws Exception {
        // Setting the private static field to null makes the next call build a new manager.
        Field instance = GooglePlayBillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Buys through the store's purchase screen, which runs as Android would run it. */
    private String purchase(String sku) throws Exception {
        // The fixed listener id 9 lies below the ids from answer, which start at 100.
        LuaNativeBridge.call("purchaseGooglePlay", "{\"id\":\"" + sku + "\",\"payload\":\"p1\"}", 9);
        LuaNativeBridge.idle();
        // The answer is read only after the screens that the call started have run.
        ScriptConsole.runStartedScreens(activity);
        return LuaNativeBridge.answer(9);
    }

    @Test
    public void theUnpaidStoreOwnsNothingAndSellsNothing() throws Exception {
        // Before setup, the query and the purchase both answer false.
        assertEquals("false", answer("queryGooglePlayInventor", "[\"gems\"]"));
        assertEquals("false", purchase("gems"));
        assertEquals("true", answer("startGooglePlaySetup", "key"));
        // After setup with no products, the inventory is two empty arrays.
        assertEquals("{\"product\":[],\"purchase\":[]}", answer("queryGooglePlayInventor", "[\"gems\"]"));
        LuaNativeBridge.received.clear();
        assertEquals("false", purchase("gems"));
        assertEquals("false", answer("consumeGooglePlay", "gems"));
    }

    @Test
    public void productsComeInRequestOrderAndAPaidPurchaseIsOwnedUntilConsumed() throws Exception {
        answer("startGooglePlaySetup", "key");
        PlayStore.addProduct("gems", "{\"productId\":\"gems\",\"price\":\"1\"}");
        PlayStore.addProduct("coins", "{\"productId\":\"coins\",\"price\":\"2\"}");
        // willPay marks gems as paid with signature sig-1, which returns as sig, and the payload
        // p1 returns inside data.
        PlayStore.willPay("gems", "sig-1");
        JSONObject bought = new JSONObject(purchase("gems"));
        assertEquals("sig-1", bought.getString("sig"));
        assertEquals("p1", new JSONObject(bought.getString("data")).getString("developerPayload"));

        // Products come in the order they were asked for, and the unknown id is left out.
        JSONObject inventory = new JSONObject(answer("queryGooglePlayInventor", "[\"coins\",\"none\",\"gems\"]"));
        assertEquals("[{\"productId\":\"coins\",\"price\":\"2\"},{\"productId\":\"gems\",\"price\":\"1\"}]",
                inventory.getJSONArray("product").toString());
        assertEquals(bought.toString(), inventory.getJSONArray("purchase").getJSONObject(0).toString());

        // Consuming answers the purchase once; a second consume answers false and the purchase
        // list is then empty.
        assertEquals(bought.toString(), answer("consumeGooglePlay", "gems"));
        assertEquals("false", answer("consumeGooglePlay", "gems"));
        assertEquals("[]", new JSONObject(answer("queryGooglePlayInventor", "[\"gems\"]")).getJSONArray("purchase").toString());
    }
}
