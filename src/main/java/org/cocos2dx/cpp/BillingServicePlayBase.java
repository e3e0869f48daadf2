/*
 * Holds the state shared by billing implementations, namely the activity, six product ids and the
 * support flag, and maps between product ids, dollar tiers and coin amounts. A subclass fills the
 * fields, and the lookups compare by equals in ascending tier order. The tiers are 1, 2, 5, 10, 20
 * and 35 dollars, paying 100, 250, 800, 2000, 5000 and 10000 coins.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.text.TextUtils;

public class BillingServicePlayBase {

    protected Activity mActivity;
    protected String mProductId001;
    protected String mProductId002;
    protected String mProductId005;
    protected String mProductId010;
    protected String mProductId020;
    protected String mProductId035;

    // Billing service
    protected boolean isSupportInAppBilling = false;
    public boolean isSupportInAppBilling() {return isSupportInAppBilling;}

    /**
     * Null or empty ids return false; otherwise the id is valid if it equals any of the six tier
     * ids.
     */
    public boolean isValidProductID(String productID) {
        boolean result = false;

        if (!TextUtils.isEmpty(productID)) {
            if (productID.equals(mProductId001)) {
                result = true;
            }
            else if (productID.equals(mProductId002)) {
                result = true;
            }
            else if (productID.equals(mProductId005)) {
                result = true;
            }
            else if (productID.equals(mProductId010)) {
                result = true;
            }
            else if (productID.equals(mProductId020)) {
                result = true;
            }
            else if (productID.equals(mProductId035)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Any amount other than the six tiers returns "", which makePurchase treats as failure. A tier
     * whose field is null returns null, which TextUtils.isEmpty also rejects.
     */
    public String getProductIdFromUSD(int amount) {

        String result = "";
        if (amount ==  1 ) result = mProductId001;
        else
        if (amount ==  2 ) result = mProductId002;
        else
        if (amount ==  5 ) result = mProductId005;
        else
        if (amount == 10 ) result = mProductId010;
        else
        if (amount == 20 ) result = mProductId020;
        else
        if (amount == 35 ) result = mProductId035;

        return result;
    }

    /**
     * If two tiers share the same id, the lower tier wins because the checks run in ascending
     * order. An unknown id gives 0.
     */
    public int getUsdFromProductId(String productID) {

        int result = 0;

        if (!TextUtils.isEmpty(productID)) {
            if (productID.equals(mProductId001)) {
                result = 1;
            }
            else if (productID.equals(mProductId002)) {
                result = 2;
            }
            else if (productID.equals(mProductId005)) {
                result = 5;
            }
            else if (productID.equals(mProductId010)) {
                result = 10;
            }
            else if (productID.equals(mProductId020)) {
                result = 20;
            }
            else if (productID.equals(mProductId035)) {
                result = 35;
            }
        }

        return result;
    }

    /**
     * Example: mProductId010 gives 2000 coins, and null, empty or unknown ids give 0.
     */
    public int getCoinsFromProductId(String productID) {

        int result = 0;

        if (!TextUtils.isEmpty(productID)) {
            if (productID.equals(mProductId001)) {
                result = 100;
            }
            else if (productID.equals(mProductId002)) {
                result = 250;
            }
            else if (productID.equals(mProductId005)) {
                result = 800;
            }
            else if (productID.equals(mProductId010)) {
                result = 2000;
            }
            else if (productID.equals(mProductId020)) {
                result = 5000;
            }
            else if (productID.equals(mProductId035)) {
                result = 10000;
            }
        }

        return result;
    }
}
