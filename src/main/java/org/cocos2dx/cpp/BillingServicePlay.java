/*
 * Defines the contract the activity uses for a billing backend: lifecycle hooks, starting a
 * purchase by dollar amount, recovering pending purchases and querying support. It also holds the
 * request code and the service response codes shared by the implementations.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.content.IntentSender;
import android.os.RemoteException;

import org.json.JSONException;

public interface BillingServicePlay {

    public boolean isSupportInAppBilling();

    /**
     * Links startIntentSenderForResult to onActivityResult, so it must not clash with other
     * request codes the activity uses.
     */
    static final int BILLING_SERVICE_PLAY_REQUEST_CODE = 1001;

    /**
     * These codes are compared with RESPONSE_CODE values and service return values;
     * BillingServiceAptoideImpl checks only for OK.
     */
    static final int BILLING_RESPONSE_RESULT_OK                   = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED        = 1;
    static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE  = 2;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE  = 3;
    static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE     = 4;
    static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR      = 5;
    static final int BILLING_RESPONSE_RESULT_ERROR                = 6;
    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED   = 7;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED       = 8;

    void onCreate();
    void onDestroy();
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void queryThenConsumePendingPurchase() throws RemoteException;
    void makePurchase(int usd, String payload) throws RemoteException, JSONException, IntentSender.SendIntentException;
}
