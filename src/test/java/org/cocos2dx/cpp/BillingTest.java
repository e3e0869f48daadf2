/*
 * Tests BillingServicePlayImpl and BillingServiceAptoideImpl against fake stores that
 * Robolectric's bindService hook connects in-process. The six product ids map to USD amounts 1, 2,
 * 5, 10, 20 and 35 and to coin counts in both directions. A purchase runs from makePurchase
 * through the store's buy intent to onActivityResult. It should end with its token consumed and a
 * callbackTransactionPurchased native call. Each failure is expected to send callbackAlertVoid
 * instead, and only the first known owned product of a pending-purchase query is consumed.
 */
package org.cocos2dx.cpp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import cm.aptoide.pt.iab.AptoideInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.nativestub.NativeCalls;
import org.junit.Test;

public class BillingTest extends AppTestBase {

    /**
     * Product ids passed to the constructors in this order; the position fixes the USD amount and
     * coin count checked below.
     */
    private static final String[] IDS = {"p001", "p002", "p005", "p010", "p020", "p035"};

    /**
     * Purchase JSON as the fake store returns it; order id and token come from the product id, so
     * p005 gives o-p005 and t-p005.
     */
    private static String purchase(String productId) {
        return "{\"orderId\":\"o-" + productId + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\"t-" + productId + "\"}";
    }

    /** A store of the test's own: it knows the listed products, and records what it consumes. */
    static class FakePlayStore extends IInAppBillingService.Stub {
        /**
         * Products the store returns details for; removing one makes buying it fail before any buy
         * intent.
         */
        final List<String> known = new ArrayList<String>(asList(IDS));
        final List<String> consumed = new ArrayList<String>();
        final List<String> owned = new ArrayList<String>();
        /**
         * Response code put in every buy bundle; 0 lets the purchase go on, and any other value
         * refuses it.
         */
        int buyResponse = 0;

        /**
         * 0 is the store's success code, so billing always reports as supported.
         */
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        /**
         * Details come back only for requested ids still in known, each as a small JSON under
         * DETAILS_LIST.
         */
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                if (known.contains(sku)) {
                    details.add("{\"productId\":\"" + sku + "\"}");
                }
            }
            Bundle result = new Bundle();
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        /**
         * The buy intent is a PendingIntent on the static activity; launching it records the
         * request code that the test reads back.
         */
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", buyResponse);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(AppActivity.getStaticAppActivity(), 0,
                    new Intent("buy").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        /**
         * Lists every owned id with matching purchase data; the signature list repeats the ids.
         */
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<String>();
            for (String sku : owned) {
                data.add(purchase(sku));
            }
            Bundle result = new Bundle();
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(owned));
            return result;
        }

        /**
         * Records each consumed token in order and reports success.
         */
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed.add(purchaseToken);
            return 0;
        }
    }

    /** The same store behind Aptoide's interface. */
    static class FakeAptoideStore extends AptoideInAppBillingService.Stub {
        /**
         * Every call goes to a wrapped FakePlayStore, so both services are checked against the
         * same behaviour and the same consumed list.
         */
        final FakePlayStore store = new FakePlayStore();

        public int isBillingSupported(int v, String p, String t) { return store.isBillingSupported(v, p, t); }
        public Bundle getSkuDetails(int v, String p, String t, Bundle s) { return store.getSkuDetails(v, p, t, s); }
        public Bundle getBuyIntent(int v, String p, String s, String t, String d) { return store.getBuyIntent(v, p, s, t, d); }
        public Bundle getPurchases(int v, String p, String t, String c) { return store.getPurchases(v, p, t, c); }
        public int consumePurchase(int v, String p, String t) { return store.consumePurchase(v, p, t); }
    }

    /**
     * Makes bindService for this action and store package connect to the given binder. onCreate
     * then binds, and draining the main looper runs the connection callback before the test goes
     * on.
     */
    private void bind(String action, String storePackage, IBinder store, BillingServicePlay billing) {
        Intent intent = new Intent(action).setPackage(storePackage);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(storePackage, "Billing"), store);
        billing.onCreate();
        idle();
    }

    /**
     * Builds the Play billing service with the six ids and binds it to the given fake through the
     * Play Store action and package.
     */
    private BillingServicePlayImpl playBilling(FakePlayStore store) {
        BillingServicePlayImpl billing = new BillingServicePlayImpl(activity, IDS[0], IDS[1], IDS[2], IDS[3], IDS[4], IDS[5]);
        bind("com.android.vending.billing.InAppBillingService.BIND", "com.android.vending", store, billing);
        return billing;
    }

    /**
     * Buying 5 USD must launch the buy intent with the billing request code. The result intent
     * then carries the purchase data and signature.
     */
    private void assertPurchaseAndConsume(BillingServicePlay billing, List<String> consumed) throws Exception {
        assertTrue(billing.isSupportInAppBilling());
        billing.makePurchase(5, "payload");
        assertEquals(BillingServicePlay.BILLING_SERVICE_PLAY_REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA", purchase("p005")).putExtra("INAPP_DATA_SIGNATURE", "sig");
        billing.onActivityResult(BillingServicePlay.BILLING_SERVICE_PLAY_REQUEST_CODE, Activity.RESULT_OK, result);

        List<Object> purchased = awaitNative("callbackTransactionPurchased").get(0);
        // The native callback gets order id, product id, data, signature, 1, the USD amount 5 and
        // 800 coins; only t-p005 is consumed.
        assertEquals(asList("o-p005", "p005", purchase("p005"), "sig", 1, 5, 800), purchased.subList(0, 7));
        assertEquals(asList("t-p005"), consumed);
    }

    @Test
    public void productIdsUsdAndCoinsMapBothWays() {
        BillingServicePlayImpl billing = new BillingServicePlayImpl(activity, IDS[0], IDS[1], IDS[2], IDS[3], IDS[4], IDS[5]);
        int[] usd = {1, 2, 5, 10, 20, 35};
        int[] coins = {100, 250, 800, 2000, 5000, 10000};
        for (int i = 0; i < IDS.length; i++) {
            assertEquals(IDS[i], billing.getProductIdFromUSD(usd[i]));
            assertEquals(usd[i], billing.getUsdFromProductId(IDS[i]));
            assertEquals(coins[i], billing.getCoinsFromProductId(IDS[i]));
            assertTrue(billing.isValidProductID(IDS[i]));
        }
        // Amounts and ids outside the table give an empty string or 0 and are invalid.
        assertEquals("", billing.getProductIdFromUSD(3));
        assertEquals(0, billing.getUsdFromProductId("other"));
        assertEquals(0, billing.getCoinsFromProductId("other"));
        assertFalse(billing.isValidProductID("other"));
    }

    @Test
    public void playPurchaseIsConsumedAndReported() throws Exception {
        FakePlayStore store = new FakePlayStore();
        assertPurchaseAndConsume(playBilling(store), store.consumed);
    }

    @Test
    public void aptoidePurchaseIsConsumedAndReported() throws Exception {
        FakeAptoideStore store = new FakeAptoideStore();
        BillingServiceAptoideImpl billing = new BillingServiceAptoideImpl(activity, IDS[0], IDS[1], IDS[2], IDS[3], IDS[4], IDS[5]);
        bind("cm.aptoide.pt.iab.action.BIND", "cm.aptoide.pt", store, billing);
        assertPurchaseAndConsume(billing, store.store.consumed);
    }

    @Test
    public void everyFailedPurchaseTellsNativeCode() throws Exception {
        FakePlayStore store = new FakePlayStore();
        BillingServicePlayImpl billing = playBilling(store);

        // Four failures, one native alert each. 3 USD has no product, p010 has no store details,
        // and the store refuses the buy with ITEM_ALREADY_OWNED. The user then cancels, so no
        // intent sender is launched and nothing is consumed.
        billing.makePurchase(3, "unknown amount");
        store.known.remove("p010");
        billing.makePurchase(10, "product missing from the store");
        store.buyResponse = BillingServicePlay.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
        billing.makePurchase(5, "buy intent refused");
        billing.onActivityResult(BillingServicePlay.BILLING_SERVICE_PLAY_REQUEST_CODE, Activity.RESULT_CANCELED, null);

        assertEquals(4, NativeCalls.of("callbackAlertVoid").size());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(Collections.emptyList(), store.consumed);
    }

    @Test
    public void pendingPurchaseConsumesOnlyTheFirstKnownProduct() throws Exception {
        FakePlayStore store = new FakePlayStore();
        // Owned in this order: an unknown id, then p010 and p020. Only p010, the first known one,
        // is consumed and reported, with 10 USD and 2000 coins at positions five and six.
        store.owned.addAll(asList("other", "p010", "p020"));

        // Results are read right after the call without waiting, so the query and consume are
        // expected to finish within it.
        playBilling(store).queryThenConsumePendingPurchase();

        assertEquals(asList("t-p010"), store.consumed);
        List<Object> purchased = NativeCalls.of("callbackTransactionPurchased").get(0);
        assertEquals(asList("o-p010", "p010"), purchased.subList(0, 2));
        assertEquals(asList(10, 2000), purchased.subList(5, 7));
    }
}
