/*
 * Runs the in-app billing calls of the bridge against BillingClient, whose static paid flag
 * decides whether a purchase goes through. Each test starts with a fresh Bridge and a successful
 * initialize. Afterwards it resets paid and takes the activity through to destroy, so the flag
 * does not carry into the next test. send() prefixes the method with googleinappbilling and
 * returns only the first answer.
 */
package com.evdero.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleIABTest {
    private Bridge bridge;

    // Only a test may switch the store to paid.
    private static void paid(boolean paid) throws Exception {
        // paid is static, so it is set by reflection with null as the target and stays set for the
        // whole JVM until cleared.
        Field field = BillingClient.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    private JSONObject send(String method, Object... keysAndValues) throws Exception {
        return bridge.send("googleinappbilling." + method, keysAndValues).get(0);
    }

    @Before
    public void initialize() throws Exception {
        bridge = new Bridge();
        assertEquals("enabled", send("initialize").get("result"));
    }

    @After
    public void destroy() throws Exception {
        // After runs even when a test fails, so a paid test cannot leave later tests paid.
        paid(false);
        bridge.controller.pause().stop().destroy();
    }

    @Test
    public void requestsProductData() throws Exception {
        // Product ids go as numbered keys product0, product1; the answer holds count plus flat
        // keys itemN.field in the same order.
        JSONObject products = send("requestproductdata", "product0", "coins", "product1", "gems");
        assertEquals(2, products.get("count"));
        assertEquals("coins", products.get("item0.productId"));
        assertEquals("inapp", products.get("item0.type"));
        assertEquals("gems", products.get("item1.title"));
    }

    @Test
    public void buyingUnpaidFails() throws Exception {
        send("requestproductdata", "product0", "coins", "product1", "gems");
        // The products are bought in the reverse order of the request, gems first, so the answers
        // must be matched by callback rather than by order.
        JSONObject gems = send("buyproduct", "productid", "gems");
        JSONObject coins = send("buyproduct", "productid", "coins");
        assertEquals("failure", coins.get("result"));
        assertEquals("failure", gems.get("result"));
        // Each buy is answered on its own callback.
        assertNotEquals(coins.get("_callback"), gems.get("_callback"));
    }

    @Test
    public void buysRestoresAndConsumesWhenPaid() throws Exception {
        paid(true);
        send("requestproductdata", "product0", "coins");
        JSONObject bought = send("buyproduct", "productid", "coins");
        assertEquals("success", bought.get("result"));
        String token = bought.getString("purchaseToken");
        // The restored purchase list includes the new token; consuming needs that exact token and
        // fails for any other.
        assertTrue(send("restorepurchases").toString().contains(token));
        assertEquals("failure", send("consumeproduct", "purchasetoken", "wrong").get("result"));
        assertEquals("success", send("consumeproduct", "purchasetoken", token).get("result"));
    }

    @Test
    public void boughtRemoveAdsIsOwned() throws Exception {
        paid(true);
        send("requestproductdata", "product0", "lines.removeads");
        // The product is owned only after a successful buy; before it, hasproduct answers false.
        assertEquals(false, send("hasproduct", "productid", "lines.removeads").get("result"));
        assertEquals("success", send("buyproduct", "productid", "lines.removeads").get("result"));
        assertEquals(true, send("hasproduct", "productid", "lines.removeads").get("result"));
    }
}
