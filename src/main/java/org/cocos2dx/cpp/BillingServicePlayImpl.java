/*
 * Drives purchases of consumable products through the Play billing service, bound over AIDL and
 * called with API version 3 and type "inapp". onCreate binds the service, and the connection
 * callback stores the binder in mService, which every billing call needs. makePurchase checks the
 * product with getSkuDetails and then launches the buy flow, whose result comes back through
 * onActivityResult. A successful purchase is consumed by consumePurchase on a worker thread and
 * reported to native code on the GL thread. queryThenConsumePendingPurchase consumes one purchase
 * that is still owned, and failures surface as
 * AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed.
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

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServicePlayImpl extends BillingServicePlayBase implements
		BillingServicePlay {

	private final static String TAG = "BillingServicePlayImpl";
	
	/**
	 * Stores the activity used for binding and launching the buy flow, plus six product ids, in
	 * fields inherited from BillingServicePlayBase; nothing is bound until onCreate runs.
	 */
	public BillingServicePlayImpl(Activity activity, String productID001,
			String productID002, String productID005, String productID010,
			String productID020, String productID035) {
		
		mActivity = activity;
		
		mProductId001 = productID001;
		mProductId002 = productID002;
		mProductId005 = productID005;
		mProductId010 = productID010;
		mProductId020 = productID020;
		mProductId035 = productID035;
	}
	
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; makePurchase and
	 * queryThenConsumePendingPurchase test it before calling the service.
	 */
	private IInAppBillingService mService;

	ServiceConnection mServiceConn = new ServiceConnection(){

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "BillingServicePlayImpl.mServiceConn.new ServiceConnection() {...}.onServiceDisconnected()");
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "BillingServicePlayImpl.mServiceConn.new ServiceConnection() {...}.onServiceConnected()");
			// Turns the raw binder into the AIDL proxy; isBillingSupported is then asked for
			// version 3 and "inapp", and only an OK code sets isSupportInAppBilling, while other
			// codes or a RemoteException leave it unchanged.
			mService = IInAppBillingService.Stub.asInterface(service);
			try {
				int isBillingSupported = mService.isBillingSupported(3, mActivity.getPackageName(), "inapp");
				Log.d(TAG, "isBillingSupported = " + isBillingSupported);
				if (isBillingSupported == BILLING_RESPONSE_RESULT_OK){
					isSupportInAppBilling = true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		
		}

	};
	
	@Override
	public void onCreate() {
		// The explicit package limits the bind to the Play Store's billing service, since recent
		// Android versions reject implicit intents in bindService. The binder arrives later in
		// onServiceConnected, not when bindService returns.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onDestroy() {
		// Skips unbinding whenever no binder is currently held.
		if (mService != null) {
			mActivity.unbindService(mServiceConn);
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "BillingServicePlayImpl.onActivityResult() requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);

		// Only the request code that makePurchase passes to startIntentSenderForResult is handled;
		// results for any other request are just logged.
		if (requestCode == BILLING_SERVICE_PLAY_REQUEST_CODE) {   			
   			
   			if (resultCode == Activity.RESULT_OK) {
   				
   				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
   				final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
   				final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
   				
   				Log.d(TAG, "BillingServicePlayImpl.onActivityResult() responseCode = " + responseCode);
   				Log.d(TAG, "BillingServicePlayImpl.onActivityResult() purchaseData = " + purchaseData);
   				Log.d(TAG, "BillingServicePlayImpl.onActivityResult() dataSignature = " + dataSignature);
   				
   				// With RESULT_OK but no purchase data, nothing is reported to native code.
   				// Consuming runs on a new thread because consumePurchase makes blocking binder
   				// calls, and a RemoteException there becomes the purchase-failed alert.
   				if (purchaseData != null) {
	   				
	   				new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								consumePurchase(purchaseData, dataSignature, true);
							} catch (RemoteException e) {
								e.printStackTrace();
								AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
							}
		    			}
					}).start();
   				}
   											
   			}
   			else if (resultCode == Activity.RESULT_CANCELED) {
   				// A cancelled flow and any other result code both end in the same failure alert.
   				AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
   			}
   			else {
   				AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
   			}
   		}
	}
	
	/**
	 * Parses the JSON purchase record, consumes its purchaseToken so the product can be bought
	 * again, and on success reports it to native code. callAlertVoidIfFailed decides whether a
	 * JSON error or a non-OK consume response shows the failure alert; a RemoteException is thrown
	 * to the caller instead.
	 */
	private void consumePurchase(String purchaseData, String dataSignature, boolean callAlertVoidIfFailed) throws RemoteException {
		Log.d(TAG, "BillingServicePlayImpl.consumePurchase()");		
		try {
			JSONObject jo = new JSONObject(purchaseData);
			String orderId = "";
			if (jo.has("orderId")) {
				orderId = jo.getString("orderId");
			}
			// A missing or empty orderId becomes "NA", e.g. {"productId":"p","purchaseToken":"t"}
			// yields orderId "NA"; productId and purchaseToken have no default, so a missing one
			// throws JSONException.
			if (TextUtils.isEmpty(orderId)) {
				orderId = "NA";
			}
			String productId = jo.getString("productId");
			String purchaseToken = jo.getString("purchaseToken");
			
			Log.d(TAG, "BillingServicePlayImpl.consumePurchase() orderId        = " + orderId);
			Log.d(TAG, "BillingServicePlayImpl.consumePurchase() productId      = " + productId);
			Log.d(TAG, "BillingServicePlayImpl.consumePurchase() purchaseToken  = " + purchaseToken);			
		    Log.d(TAG, "BillingServicePlayImpl.consumePurchase() about to call mService.consumePurchase()");
		    
			// mService is used here without a check, so the service must already be bound when
			// this runs.
			int iResponse = mService.consumePurchase(3, mActivity.getPackageName(), purchaseToken);
			
			Log.d(TAG, "BillingServicePlayImpl.consumePurchase() iResponse = " + iResponse);
			
			if (iResponse == BILLING_RESPONSE_RESULT_OK) {
				// Copied into finals so that the Runnable run on the GL thread can capture them.
				final String finalOrderId = orderId;
				final String finalProductId = productId;
				final String finalPurchaseData = purchaseData;
				final String finalSignature = dataSignature;
				// The USD amount and coin count come from the base-class mappings for this
				// productId.
				final int finalUsd = getUsdFromProductId(productId);
				final int finalCoins = getCoinsFromProductId(productId);
				// Seconds since the epoch, by integer division, e.g. 12,345 ms gives 12.
				final long finalTimestamp = System.currentTimeMillis() / 1000L;
	    		
				AppActivity.getStaticAppActivity().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {	
						// The store argument is fixed at 1 for every purchase reported from this
						// class.
						LikeXJava2CppInterface.callbackTransactionPurchased(finalOrderId, finalProductId, finalPurchaseData, finalSignature, 1, finalUsd, finalCoins, finalTimestamp);
					}
				});
			}
			else {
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

	@Override
	public void queryThenConsumePendingPurchase() throws RemoteException {
		Log.d(TAG, "BillingServicePlayImpl.queryThenConsumePendingPurchase()");		
		if (mService == null) {
			Log.d(TAG, "BillingServicePlayImpl.queryThenConsumePendingPurchase() return early because mService is null");
		}
		else {			
			// A null continuation token asks for the first page of owned "inapp" purchases; the
			// token returned is only logged, so later pages are not read.
			Bundle ownedItems = mService.getPurchases(3, mActivity.getPackageName(), "inapp", null);
			if (ownedItems == null) {
				Log.d(TAG, "BillingServicePlayImpl.queryThenConsumePendingPurchase() return early because ownedItems is null");
			}
			else {
				int response = ownedItems.getInt("RESPONSE_CODE");
				Log.d(TAG, "BillingServicePlayImpl.queryThenConsumePendingPurchase() response = " + response);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					// The three lists are parallel: index i of each describes the same purchase.
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
								
					Log.d(TAG, "BillingServicePlayImpl.queryThenConsumePendingPurchase() ownedSkus         = " + ownedSkus + " size = " + ownedSkus.size());
					Log.d(TAG, "BillingServicePlayImpl.queryThenConsumePendingPurchase() purchaseDataList  = " + purchaseDataList + " size = " + purchaseDataList.size());
					Log.d(TAG, "BillingServicePlayImpl.queryThenConsumePendingPurchase() signatureList     = " + signatureList + " size = " + signatureList.size());
					Log.d(TAG, "BillingServicePlayImpl.queryThenConsumePendingPurchase() continuationToken = " + continuationToken);
					 
					// Consume only the first pending purchase of a known product
					for (int i = 0; i < ownedSkus.size(); i++) {
						String sku = ownedSkus.get(i);
						// Skus rejected by isValidProductID are skipped, and the break means at
						// most one purchase is consumed per call, so several pending purchases
						// need repeated calls.
						if (isValidProductID(sku)) {
							String purchaseData = purchaseDataList.get(i);
							String signature = signatureList.get(i);
							
							Log.d(TAG, "BillingServicePlayImpl.queryThenConsumePendingPurchase() ownedSku     = " + sku);
							Log.d(TAG, "BillingServicePlayImpl.queryThenConsumePendingPurchase() purchaseData = " + purchaseData);
							Log.d(TAG, "BillingServicePlayImpl.queryThenConsumePendingPurchase() signature    = " + signature);
							
							// Runs synchronously on the caller's thread with alerts off, so a
							// failed recovery stays silent; a RemoteException propagates out of
							// this method.
							consumePurchase(purchaseData, signature, false);
							break;
						}
					}				
				}
			}
		}						
	}
	
	/**
	 * Maps the USD amount to a product id, confirms Play knows that product, then requests a buy
	 * intent carrying payload and starts it; the result arrives later in onActivityResult. Each
	 * failed check or non-OK response ends in one failure alert, while RemoteException,
	 * JSONException and SendIntentException are thrown to the caller.
	 */
	@Override
	public void makePurchase(int usd, final String payload) throws RemoteException, JSONException, IntentSender.SendIntentException {
		Log.d(TAG, "BillingServicePlayImpl.makePurchase() usd = " + usd + " payload = " + payload);
		
		String productId = getProductIdFromUSD(usd);
		
		// An empty or null id from getProductIdFromUSD stops here with the failure alert.
		if (TextUtils.isEmpty(productId)) {
			Log.e(TAG, "BillingServicePlayImpl.makePurchase() cannot get productId from USD");
			AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
		}
		else if (mService == null) {
			Log.e(TAG, "BillingServicePlayImpl.makePurchase() failed because mService is null");
			AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
		}
		else if (mActivity == null) {
			Log.e(TAG, "BillingServicePlayImpl.makePurchase() failed because mActivity is null");
			AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
		}
		else {					
			// FIRST, query list products from GooglePlay using mService.getSkuDetails()
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add(productId);
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			
			Log.d(TAG, "BillingServicePlayImpl.makePurchase() about to call mService.getSkuDetails()");			
			Bundle skuDetails = mService.getSkuDetails(3, mActivity.getPackageName(), "inapp", querySkus);
			Log.d(TAG, "BillingServicePlayImpl.makePurchase() mService.getSkuDetails() return with skuDetails = " + skuDetails);
			
			int response = skuDetails.getInt("RESPONSE_CODE");
			Log.d(TAG, "BillingServicePlayImpl.makePurchase() mService.getSkuDetails() return with response = " + response);
			
			if (response != BILLING_RESPONSE_RESULT_OK) {
				Log.e(TAG, "BillingServicePlayImpl.makePurchase() got error from method mService.getSkuDetails()");
				AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
			}
			else {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				Log.d(TAG, "BillingServicePlayImpl.makePurchase() responseList = " + responseList);				
				boolean canFindProductId = false;
				// Every details entry is parsed, and a match only sets the flag; a malformed entry
				// throws JSONException out of the method.
				for (String thisResponse : responseList) {
					Log.d(TAG, "BillingServicePlayImpl.makePurchase() thisResponse = " + thisResponse);
					JSONObject responseObj = new JSONObject(thisResponse);
					String sku = responseObj.getString("productId");
					if (sku.equals(productId)) {
						canFindProductId = true;
					}
				}
				if (canFindProductId == false) {
					Log.e(TAG, "BillingServicePlayImpl.makePurchase() cannot query productId from method mService.getSkuDetails()");
					AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
				}
				else {
					// SECOND, call method mService.getBuyIntent() to start purchase
					Bundle buyIntentBundle = mService.getBuyIntent(3, mActivity.getPackageName(), productId, "inapp", payload);
					Log.d(TAG, "BillingServicePlayImpl.makePurchase() buyIntentBundle = " + buyIntentBundle);
					
					if (buyIntentBundle == null) {
						Log.e(TAG, "BillingServicePlayImpl.makePurchase() return early because buyIntentBundle = null");
						AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
					}
					else {
						int responseBuyIntent = buyIntentBundle.getInt("RESPONSE_CODE");
						Log.d(TAG, "BillingServicePlayImpl.makePurchase() mService.getBuyIntent() return with responseBuyIntent = " + responseBuyIntent);
						
						if (responseBuyIntent != BILLING_RESPONSE_RESULT_OK) {
							Log.e(TAG, "BillingServicePlayImpl.makePurchase() got error from method mService.getSkuDetails()");
							AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
						}
						else {
							PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
							if (pendingIntent == null) {
								Log.e(TAG, "BillingServicePlayImpl.makePurchase() return early because pendingIntent = null");
								AppActivity.callbackAlertVoidOnGLThreadWhenPurchaseFailed();
							}
							else {
								Log.d(TAG, "BillingServicePlayImpl.makePurchase() about to call startIntentSenderForResult()");
								// START GOOGLEPLAY ACTIVITY TO SHOW UI TO PURCHASE PRODUCT.
								mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), BILLING_SERVICE_PLAY_REQUEST_CODE, new Intent(), 0, 0, 0);
							}
						}
					}
				}
			}
		}				
	}
}
