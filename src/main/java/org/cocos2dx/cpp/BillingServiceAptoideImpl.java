/*
 * Runs in-app purchases through the Aptoide billing service, which is bound in onCreate and
 * reached only through the mService stub that the connection callback stores. A purchase goes
 * through makePurchase: it maps a dollar amount to a product id, confirms that id with
 * getSkuDetails, gets a buy intent and launches it. The result comes back through
 * onActivityResult, which consumes it on a worker thread. consumePurchase consumes by token and,
 * on success, reports order, product, dollars, coins and a timestamp on the GL thread.
 * queryThenConsumePendingPurchase picks up a purchase that is still unconsumed, and every purchase
 * call needs the connection to have completed first.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import cm.aptoide.pt.iab.AptoideInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product ids, the activity and the support flag come from BillingServicePlayBase; this class adds
 * the service binding and the calls made through it.
 */
public class BillingServiceAptoideImpl extends BillingServicePlayBase implements BillingServicePlay {

    private static final String        TAG      	  = "BillingServiceAptoideImpl";

    // Billing service
    private AptoideInAppBillingService mService;
    /**
     * mService is null until onServiceConnected runs and becomes null again on disconnection, so
     * it is non-null only while the binding is live.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "BillingServiceAptoideImpl.mServiceConn.new ServiceConnection() {...}.onServiceDisconnected()");
            // Clearing the stub makes queryThenConsumePendingPurchase return early and makes
            // onDestroy skip unbinding.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Log.d(TAG, "BillingServiceAptoideImpl.mServiceConn.new ServiceConnection() {...}.onServiceConnected()");
            mService = AptoideInAppBillingService.Stub.asInterface(service);

            try {
                // Queries API version 3 for item type "inapp". The flag is only ever set to true
                // here, so a non-OK answer leaves the base class default of false in place.
                int isBillingSupported = mService.isBillingSupported(3, mActivity.getPackageName(), "inapp");
                Log.d(TAG, "isBillingSupported = " + isBillingSupported);
                if (isBillingSupported == BILLING_RESPONSE_RESULT_OK) {
                    isSupportInAppBilling = true;
                }
            } catch (RemoteException e) {
                // A failed binder call leaves isSupportInAppBilling at its previous value.
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores one product id per price tier (1, 2, 5, 10, 20 and 35 dollars), as the base class
     * lookups expect. No binding happens here, so onCreate must be called before any purchase
     * call.
     */
    public BillingServiceAptoideImpl(Activity activity, String productId001,String productId002, String productId005, String productId010, String productId020, String productId035) {

        mActivity     = activity;
        mProductId001 = productId001;
        mProductId002 = productId002;
        mProductId005 = productId005;
        mProductId010 = productId010;
        mProductId020 = productId020;
        mProductId035 = productId035;
    }

    public void onCreate() {

        // setPackage makes the intent explicit, which bindService requires on current Android
        // versions, and it targets the store app's package.
        Intent serviceIntent = new Intent("cm.aptoide.pt.iab.action.BIND");
        serviceIntent.setPackage("cm.aptoide.pt");
        // Binding is asynchronous, so mService stays null until mServiceConn.onServiceConnected
        // fires. BIND_AUTO_CREATE starts the service if it is not already running.
        mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void onDestroy() {

        // Unbinding is tied to the window in which the connection callback has delivered a stub.
        if (mService != null) {
            mActivity.unbindService(mServiceConn);
        }
    }

    /**
     * The hosting activity must forward its results here. Only results carrying
     * BILLING_SERVICE_PLAY_REQUEST_CODE, the code makePurchase launches with, are handled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "BillingServiceAptoideImpl.onActivityResult() requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);

        if (requestCode == BILLING_SERVICE_PLAY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing RESPONSE_CODE extra reads as 0, the OK code. The value is only logged,
                // and the branch is decided by resultCode and purchaseData.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                Log.d(TAG, "BillingServiceAptoideImpl.onActivityResult() responseCode = " + responseCode);
                Log.d(TAG, "BillingServiceAptoideImpl.onActivityResult() purchaseData = " + purchaseData);
                Log.d(TAG, "BillingServiceAptoideImpl.onActivityResult() dataSignature = " + dataSignature);

                // If the result is OK but carries no purchase data, no callback of any kind is
                // sent.
                if (purchaseData != null) {
                    // The consume call is a binder call, so it runs on a new thread instead of the
                    // thread delivering the activity result. Passing true makes any failure show
                    // the purchase-failed alert.
                    Thread consumePurchaseThread = new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        consumePurchase(purchaseData, dataSignature, true);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                        // A failed binder call during consumption is reported to
                                        // the player as a failed purchase.
                                        AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
                                    }
                                }
                            }
                    );
                    consumePurchaseThread.start();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
            } else {
                AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
            }
        }
    }

    /**
     * Parses the purchase JSON, consumes it by token and reports the reward only after the service
     * answers OK, so an unconsumed purchase remains for queryThenConsumePendingPurchase.
     * callAlertVoidIfFailed is true for a live purchase and false for background recovery, which
     * keeps recovery silent on failure. A RemoteException from the service is passed to the
     * caller.
     */
    private void consumePurchase(String purchaseData, String signature, boolean callAlertVoidIfFailed) throws RemoteException {

        Log.d(TAG, "BillingServiceAptoideImpl.consumePurchase()");
        try {
            JSONObject jo = new JSONObject(purchaseData);
            // orderId is optional in the JSON, and a missing or empty value is replaced by "NA".
            String orderId       = "";
            if (jo.has("orderId")) {
                orderId = jo.getString("orderId");
            }
            if (TextUtils.isEmpty(orderId)) {
                orderId = "NA";
            }
            // productId and purchaseToken are required; if either is absent, getString throws a
            // JSONException, which the catch below handles.
            String productId     = jo.getString("productId");
            String purchaseToken = jo.getString("purchaseToken");

            Log.d(TAG, "BillingServiceAptoideImpl.consumePurchase() orderId        = " + orderId);
            Log.d(TAG, "BillingServiceAptoideImpl.consumePurchase() productId      = " + productId);
            Log.d(TAG, "BillingServiceAptoideImpl.consumePurchase() purchaseToken  = " + purchaseToken);

            Log.d(TAG, "BillingServiceAptoideImpl.consumePurchase() about to call mService.consumePurchase()");
            int iResponse        = mService.consumePurchase(3, mActivity.getPackageName(), purchaseToken);
            Log.d(TAG, "BillingServiceAptoideImpl.consumePurchase() iResponse = " + iResponse);

            if (iResponse == BILLING_RESPONSE_RESULT_OK) {
                // Example: a productId equal to mProductId005 gives 5 dollars and 800 coins. An id
                // matching no tier gives 0 and 0, and the callback is still sent.
                final int finalUsd = getUsdFromProductId(productId);
                final int finalCoins = getCoinsFromProductId(productId);
                // Seconds since the epoch, truncated by integer division.
                final long finalTimestamp = System.currentTimeMillis() / 1000;

                // The anonymous Runnable can capture only effectively final locals, and orderId is
                // reassigned above, so every value is copied into a final.
                final String finalProductId = productId;
                final String finalOrderId   = orderId;
                final String finalPurchaseData = purchaseData;
                final String finalSignature = signature;
                // Posts the purchase report through runOnGLThread instead of calling it from this
                // worker thread.
                AppActivity.getStaticAppActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        LikeXJava2CppInterface.callbackTransactionPurchased(finalOrderId,
                                                                          finalProductId,
                                                                          finalPurchaseData,
                                                                          finalSignature,
                                                                          1,
                                                                          finalUsd,
                                                                          finalCoins,
                                                                          finalTimestamp);
                    }
                });
            } else {
                // A non-OK consume result alerts only for a live purchase.
                if (callAlertVoidIfFailed) {
                    AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callAlertVoidIfFailed) {
                AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
            }
        }
    }

    /**
     * Recovers a purchase that was paid but never consumed: it lists owned "inapp" items and
     * consumes the first one whose id is a known tier. It makes binder calls synchronously on the
     * caller's thread and returns quietly if the service is not yet connected.
     */
    public void queryThenConsumePendingPurchase() throws RemoteException {

        Log.d(TAG, "BillingServiceAptoideImpl.queryThenConsumePendingPurchase()");

        if (mService == null) {
            Log.d(TAG, "BillingServiceAptoideImpl.queryThenConsumePendingPurchase() return early because mService is null");
            return;
        }

        // A null continuation token asks for the first page of owned items.
        Bundle ownedItems = mService.getPurchases(3, mActivity.getPackageName(), "inapp", null);
        if (ownedItems == null) {
            Log.d(TAG, "BillingServiceAptoideImpl.queryThenConsumePendingPurchase() return early because ownedItems is null");
            return;
        }

        int response = ownedItems.getInt("RESPONSE_CODE");
        Log.d(TAG, "BillingServiceAptoideImpl.queryThenConsumePendingPurchase() response = " + response);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            Log.d(TAG, "BillingServiceAptoideImpl.queryThenConsumePendingPurchase() ownedSkus         = " + ownedSkus + " size = " + ownedSkus.size());
            Log.d(TAG, "BillingServiceAptoideImpl.queryThenConsumePendingPurchase() purchaseDataList  = " + purchaseDataList + " size = " + purchaseDataList.size());
            Log.d(TAG, "BillingServiceAptoideImpl.queryThenConsumePendingPurchase() signatureList     = " + signatureList + " size = " + signatureList.size());
            Log.d(TAG, "BillingServiceAptoideImpl.queryThenConsumePendingPurchase() continuationToken = " + continuationToken);

            // Only the first pending purchase of a known product is consumed per call
            for (int i = 0; i < ownedSkus.size(); ++i) {
                String sku = ownedSkus.get(i);
                // The three lists are read as parallel, so index i in each describes the same
                // purchase. Items whose id matches no tier are skipped.
                if (isValidProductID(sku)) {
                    String purchaseData  = purchaseDataList.get(i);
                    String signature     = signatureList.get(i);

                    Log.d(TAG, "BillingServiceAptoideImpl.queryThenConsumePendingPurchase() ownedSku     = " + sku);
                    Log.d(TAG, "BillingServiceAptoideImpl.queryThenConsumePendingPurchase() purchaseData = " + purchaseData);
                    Log.d(TAG, "BillingServiceAptoideImpl.queryThenConsumePendingPurchase() signature    = " + signature);

                    // Passing false suppresses the failure alert; a successful consume still sends
                    // the purchase callback.
                    consumePurchase(purchaseData, signature, false);
                    break;
                }
            }
        }
    }

    /**
     * Each step must succeed before the next runs, and any failure shows the purchase-failed alert
     * and stops. Success ends with the store's purchase screen; the outcome arrives later in
     * onActivityResult. Example: usd 5 maps to mProductId005, while usd 3 maps to "" and fails at
     * once.
     */
    public void makePurchase(int usd, String payload) throws RemoteException, JSONException, IntentSender.SendIntentException {
        Log.d(TAG, "BillingServiceAptoideImpl.makePurchase() usd = " + usd + " payload = " + payload);

        String productID = getProductIdFromUSD(usd);
        if (TextUtils.isEmpty(productID)) {
            Log.e(TAG, "BillingServiceAptoideImpl.makePurchase() cannot get productId from USD");
            AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
        }
        else {
            ArrayList<String> skuList = new ArrayList<>() ;
            skuList.add(productID);

            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            Log.d(TAG, "BillingServiceAptoideImpl.makePurchase() about to call mService.getSkuDetails()");
            // Confirms that the store knows the product id before a buy intent is requested.
            Bundle skuDetails = mService.getSkuDetails(3, mActivity.getPackageName(), "inapp", querySkus);
            Log.d(TAG, "BillingServiceAptoideImpl.makePurchase() mService.getSkuDetails() return with skuDetails = " + skuDetails);

            int response = skuDetails.getInt("RESPONSE_CODE");
            Log.d(TAG, "BillingServiceAptoideImpl.makePurchase() mService.getSkuDetails() return with response = " + response);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Log.e(TAG, "BillingServiceAptoideImpl.makePurchase() got error from method mService.getSkuDetails()");
                AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
            }
            else {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                Log.d(TAG, "BillingServiceAptoideImpl.makePurchase() responseList = " + responseList);

                boolean canFindProductId = false;

                // Every entry is parsed even after a match. A malformed entry throws a
                // JSONException out of this method instead of showing the alert.
                for (String thisResponse : responseList) {
                    Log.d(TAG, "BillingServiceAptoideImpl.makePurchase() thisResponse = " + thisResponse);

                    JSONObject jsonObject  = new JSONObject(thisResponse);
                    String     sku         = jsonObject.getString("productId");
                    if (sku.equals(productID)) {
                        canFindProductId = true;
                    }
                }

                if (!canFindProductId) {
                    Log.e(TAG, "BillingServiceAptoideImpl.makePurchase() cannot query productId from method mService.getSkuDetails()");
                    AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
                }
                else {
                    // The payload is handed to the service unchanged along with the product id.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, mActivity.getPackageName(), productID, "inapp", payload);
                    Log.d(TAG, "BillingServiceAptoideImpl.makePurchase() buyIntentBundle = " + buyIntentBundle);
                    if (buyIntentBundle == null) {
                        Log.e(TAG, "BillingServiceAptoideImpl.makePurchase() return early because buyIntentBundle = null");
                        AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
                    }
                    else {
                        int responseBuyIntent = buyIntentBundle.getInt("RESPONSE_CODE");
                        Log.d(TAG, "BillingServiceAptoideImpl.makePurchase() mService.getBuyIntent() return with responseBuyIntent = " + responseBuyIntent);

                        if (responseBuyIntent != BILLING_RESPONSE_RESULT_OK) {
                            Log.e(TAG, "BillingServiceAptoideImpl.makePurchase() got error from method mService.getSkuDetails()");
                            AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
                        }
                        else {
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            if (pendingIntent == null) {
                                Log.e(TAG, "BillingServiceAptoideImpl.makePurchase() return early because pendingIntent = null");
                                AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
                            }
                            else {
                                Log.d(TAG, "BillingServiceAptoideImpl.makePurchase() about to call startIntentSenderForResult()");
                                // The request code lets onActivityResult recognise this flow. The
                                // empty Intent and the three zero arguments mean nothing is filled
                                // in and no flags are changed.
                                mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        BILLING_SERVICE_PLAY_REQUEST_CODE, new Intent(),
                                        0, 0, 0);
                            }
                        }
                    }
                }
            }
        }
    }
}
