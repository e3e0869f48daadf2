/*
 * Each instance can fill any of the ad or billing roles, and its label tells instances apart in
 * the shared list. Tests set the two flags to choose the answers and read calls to see which
 * methods ran, in what order.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A test's own ad and billing service: it records each call as "label.method" in one shared list,
 * and answers interstitials and billing support as the test sets.
 */
class RecordingServices implements AdServiceAdmob, AdServiceFyber, AdServiceArchy, AdServiceNativeX,
        AdServiceSuperSonic, AdServiceTapjoy, BillingServicePlay {

    /**
     * Static, so entries from every instance go into one list in call order; the synchronized
     * wrapper keeps adds from several threads from corrupting it.
     */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private final String label;
    /**
     * Returned by both doShowInterstitialIfNeeded overloads.
     */
    boolean showsInterstitial = false;
    /**
     * Answered by isSupportInAppBilling, the one method here that records nothing.
     */
    boolean supportsBilling = false;

    RecordingServices(String label) {
        this.label = label;
    }

    /**
     * For example, label "admob" and loadAd give the entry "admob.loadAd".
     */
    private void record(String method) {
        calls.add(label + "." + method);
    }

    public void onDestroy() { record("onDestroy"); }
    public void loadAd() { record("loadAd"); }
    public boolean doShowInterstitialIfNeeded() { record("doShowInterstitialIfNeeded"); return showsInterstitial; }
    public void doShowBanner() { record("doShowBanner"); }
    public void doHideBanner() { record("doHideBanner"); }
    /**
     * Both overloads write the same entry, e.g. "a.doUserDidLogin u1", so the list cannot show
     * which one was called.
     */
    public void doUserDidLogin(Activity activity, String appDevIGU) { record("doUserDidLogin " + appDevIGU); }
    public void doUserDidLogin(String appDevIGU) { record("doUserDidLogin " + appDevIGU); }
    public void doFreeCoins(Activity activity) { record("doFreeCoins"); }
    public void onResume() { record("onResume"); }
    public void doMoreGames2(Activity activity) { record("doMoreGames2"); }
    /**
     * Recorded exactly like the no-argument overload.
     */
    public boolean doShowInterstitialIfNeeded(Activity activity) { record("doShowInterstitialIfNeeded"); return showsInterstitial; }
    public void onResume(Activity activity) { record("onResume"); }
    public void onPause(Activity activity) { record("onPause"); }
    public void onStart(Activity activity) { record("onStart"); }
    public void onStop(Activity activity) { record("onStop"); }
    public boolean isSupportInAppBilling() { return supportsBilling; }
    public void onCreate() { record("onCreate"); }
    /**
     * Only the request code is kept; the result code and intent are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) { record("onActivityResult " + requestCode); }
    public void queryThenConsumePendingPurchase() { record("queryThenConsumePendingPurchase"); }
    /**
     * For example, makePurchase(5, "p1") on label "b" records "b.makePurchase 5 p1".
     */
    public void makePurchase(int usd, String payload) { record("makePurchase " + usd + " " + payload); }
}
