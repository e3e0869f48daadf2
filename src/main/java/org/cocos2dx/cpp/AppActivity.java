/*
 * Hosts the Cocos2d-x game view and bridges it to Android UI, ads, billing and analytics through
 * static entry points that reach one shared instance, the task-root activity stored in
 * staticAppActivity by onCreate. Each entry point posts its work to the UI thread with
 * runOnUiThread. The ones that must return a value (network, WebView and package checks) wait on a
 * CountDownLatch for up to one second and then read a field written by that UI-thread work. Dialog
 * outcomes travel back to native code through LikeXJava2CppInterface callbacks posted with
 * runOnGLThread. Settings stored by doUserDidLogin (no-ad flag, free-coin mode, coin manager
 * package) steer the later interstitial, offerwall and cross-promotion calls.
 */
package org.cocos2dx.cpp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;

/**
 * Lifecycle callbacks forward to the ad and billing service fields only when those fields are
 * non-null. Only the task-root instance creates them, so a second instance runs the lifecycle with
 * no service calls at all.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    public static final boolean DEBUG_MODE = false;

    /**
     * Keys into the Cocos2d-x user-default store. doContactUs reads both with an empty-string
     * default, so a key that was never written adds an empty value to the feedback mail.
     */
    public static final String USER_DEFAULT_KEY_USERNAME = "likex_user_default_username";
    public static final String USER_DEFAULT_KEY_FIRST_RUN_TIME = "likex_user_default_first_run_time";

    /**
     * Assigned only in onCreate of a task-root instance and never cleared. Every static method
     * below dereferences it without a null check, so calling any of them before that onCreate
     * throws NullPointerException.
     */
    private static AppActivity staticAppActivity = null;
    /**
     * Created once per process on the first task-root onCreate and reused after that. doContactUs
     * uses it to read the app version for the feedback mail.
     */
    private static AndroidDeviceInfo androidDeviceInfo = null;

    /**
     * These stay null until setupAdvertisement runs, which happens only for the task-root
     * instance. The lifecycle overrides check for null; the static entry points call through
     * staticAppActivity without checking.
     */
    AdServiceAdmob adServiceAdmob = null;
    AdServiceFyber adServiceFyber = null;
    AdServiceArchy adServiceArchy = null;
    AdServiceNativeX adServiceNativeX = null;
    AdServiceSuperSonic adServiceSuperSonic = null;
    AdServiceTapjoy adServiceTapjoy = null;
    BillingServicePlay billingServicePlay = null;

    /**
     * Returns null until a task-root instance has finished onCreate.
     */
    public static AppActivity getStaticAppActivity() {
        return staticAppActivity;
    }

    /**
     * doPayment calls this when the purchase flow could not be started. It reports through the
     * same native callback as the OK button of showAlertVoid, and it posts to the GL thread so
     * native code receives the call on its own thread.
     */
    public static void callbackAlertVoidOnGLThreadWhenPurchaseFailed() {
        staticAppActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                LikeXJava2CppInterface.callbackAlertVoid();
            }
        });
    }

    /**
     * LIKEX_APP_ID goes to the AndroidDeviceInfo constructor. The name, email prefix and address
     * fill the feedback mail that doContactUs builds.
     */
    public static final String LIKEX_APP_NAME = "Turbo Like for Instagram for Android";
    public static final String LIKEX_APP_ID = "YOUR_APP_ID";
    public static final String LIKEX_EMAIL_PREFIX = "TurboLike4Instagram4Android";
    public static final String LIKEX_EMAIL_ADDRESS = "support@appstudio.example";
    public static final String BB_NATIVE_APP_ID = "";

    /**
     * Existence is decided only by whether getPackageInfo throws NameNotFoundException. A null
     * PackageManager also yields false. GET_META_DATA only widens what the lookup returns; the
     * result itself is discarded.
     */
    public boolean isPackageExisted(String targetPackage) {
        boolean existed = false;
        PackageManager pm = getPackageManager();
        if (pm != null) {
            try {
                pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
                existed = true;
            } catch (PackageManager.NameNotFoundException e) {
                existed = false;
            }
        }
        return existed;
    }

    /**
     * Set by doUserDidLogin. Value 0 (the default before login) makes doFreeCoins show an
     * "unavailable" dialog. Values 1 to 5 each pick one ad service in doFreeCoins and
     * doMoreGames2. Any other value makes doFreeCoins do nothing. Because the field is static it
     * keeps its value across activity instances.
     */
    private static int mFreeCoinMode = 0;

    //
    // when true, the Admob ad is not loaded and interstitials are skipped
    //
    private static boolean mNoAd = false;

    //
    // package id of the coin manager app; empty means it is not required
    //
    private static String mCoinManagerPackageID = "";

    /**
     * Wall-clock milliseconds of the last interstitial that was actually shown. Starting at 0
     * makes the first elapsed-time check pass, because now minus 0 is far above three minutes.
     */
    private long lastTimestampInterstitial = 0;
    /**
     * Multiplied by one minute in milliseconds in doShowInterstitialIfNeeded: 3 × 60000 = 180000
     * ms.
     */
    private static final int MINUTES_BETWEEN_INTERSTITIAL = 3;

    /**
     * Written on the UI thread by isNetworkAvailable and read by the waiting caller. The latch
     * countDown/await pair makes the write visible to the caller when the runnable finishes within
     * the wait.
     */
    private boolean isNetworkConnected = false;

    /**
     * Only ever flips from false to true. Once it is true, updateWebViewGoodStatus skips every
     * check and isRunningGoodWebView takes its fast path.
     */
    private boolean isGoodWebView = false;
    
    /**
     * Assigns every service field with the classes named here. This must run before
     * billingServicePlay.onCreate and before any static entry point uses a service, since none of
     * those check for null.
     */
    private void setupAdvertisement() {
        adServiceAdmob = new AdServiceAdmobStub();
        adServiceFyber = new AdServiceFyberStub();
        adServiceArchy = new AdServiceArchyStub();
        adServiceNativeX = new AdServiceNativeXStub();
        adServiceSuperSonic = new AdServiceSuperSonicStub();
        adServiceTapjoy = new AdServiceTapjoyStub();

        billingServicePlay = new BillingServicePlayStub();
    }

    /**
     * Written on the UI thread by isPackageNameAvailable and doUserDidLogin.
     * isPackageNameAvailable returns it after its latch wait.
     */
    private boolean mIsCoinManagerAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // For a new instance this logs null, because the field is assigned further down in this
        // method.
        Log.d(TAG, "AppActivity.onCreate() billingServicePlay = " + billingServicePlay);

        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);

        // Only the task-root instance becomes the static activity and creates the ad and billing
        // services. Other instances leave those fields null, and their lifecycle skips them.
        if (isTaskRoot()) {
            // initialize static variables
            staticAppActivity = this;

            // A later task-root instance keeps the device-info object built with the first
            // instance as its context.
            if (androidDeviceInfo == null) {
                androidDeviceInfo = new AndroidDeviceInfo(this, LIKEX_APP_ID);
            }

            // Computes the WebView status early so a later isRunningGoodWebView call can usually
            // return without any UI-thread round trip.
            updateWebViewGoodStatus();

            setupAdvertisement();
            // Must follow setupAdvertisement, which creates billingServicePlay.
            billingServicePlay.onCreate();

            printDebugInformation();
        }
    }

    /**
     * Writes build and device properties plus the package name to the debug log, one line each. It
     * has no effect on app state.
     */
    public void printDebugInformation() {
        Log.d(TAG, "AppActivity.printDebugInformation() BOARD " + Build.BOARD);
        Log.d(TAG, "AppActivity.printDebugInformation() BOOTLOADER " + Build.BOOTLOADER);
        Log.d(TAG, "AppActivity.printDebugInformation() BRAND " + Build.BRAND);
        Log.d(TAG, "AppActivity.printDebugInformation() CPU_ABI " + Build.CPU_ABI);
        Log.d(TAG, "AppActivity.printDebugInformation() CPU_ABI2 " + Build.CPU_ABI2);
        Log.d(TAG, "AppActivity.printDebugInformation() DEVICE " + Build.DEVICE);
        Log.d(TAG, "AppActivity.printDebugInformation() DISPLAY " + Build.DISPLAY);
        Log.d(TAG, "AppActivity.printDebugInformation() FINGERPRINT " + Build.FINGERPRINT);
        Log.d(TAG, "AppActivity.printDebugInformation() HARDWARE " + Build.HARDWARE);
        Log.d(TAG, "AppActivity.printDebugInformation() HOST " + Build.HOST);
        Log.d(TAG, "AppActivity.printDebugInformation() ID " + Build.ID);
        Log.d(TAG, "AppActivity.printDebugInformation() MANUFACTURER " + Build.MANUFACTURER);
        Log.d(TAG, "AppActivity.printDebugInformation() MODEL " + Build.MODEL);
        Log.d(TAG, "AppActivity.printDebugInformation() PRODUCT " + Build.PRODUCT);
        Log.d(TAG, "AppActivity.printDebugInformation() SERIAL " + Build.SERIAL);
        Log.d(TAG, "AppActivity.printDebugInformation() TAGS " + Build.TAGS);
        Log.d(TAG, "AppActivity.printDebugInformation() TIME " + Build.TIME);
        Log.d(TAG, "AppActivity.printDebugInformation() TYPE " + Build.TYPE);
        Log.d(TAG, "AppActivity.printDebugInformation() UNKNOWN " + Build.UNKNOWN);
        Log.d(TAG, "AppActivity.printDebugInformation() USER " + Build.USER);
        Log.d(TAG, "AppActivity.printDebugInformation() VERSION.CODENAME " + Build.VERSION.CODENAME);
        Log.d(TAG, "AppActivity.printDebugInformation() VERSION.INCREMENTAL " + Build.VERSION.INCREMENTAL);
        Log.d(TAG, "AppActivity.printDebugInformation() VERSION.RELEASE " + Build.VERSION.RELEASE);
        Log.d(TAG, "AppActivity.printDebugInformation() VERSION.SDK_INT " + Build.VERSION.SDK_INT);
        Log.d(TAG, "AppActivity.printDebugInformation() package name = " + getPackageName());
    }

    /**
     * Admob is torn down before the base class. Billing is torn down after it and then nulled, so
     * a repeated onDestroy skips it.
     */
    @Override
    public void onDestroy() {
        if (adServiceAdmob != null) {
            adServiceAdmob.onDestroy();
        }

        super.onDestroy();

        if (billingServicePlay != null) {
            billingServicePlay.onDestroy();
            billingServicePlay = null;
        }
    }

    /**
     * Tapjoy gets onStart after the base class started; onStop below calls it before the base
     * class stops, giving mirrored ordering.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (adServiceTapjoy != null) {
            adServiceTapjoy.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        if (adServiceTapjoy != null) {
            adServiceTapjoy.onStop(this);
        }

        super.onStop();
    }

    /**
     * Fyber gets resume notifications only; SuperSonic gets both resume and the matching pause in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adServiceFyber != null) {
            adServiceFyber.onResume();
        }
        if (adServiceSuperSonic != null) {
            adServiceSuperSonic.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adServiceSuperSonic != null) {
            adServiceSuperSonic.onPause(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Every result goes to billingServicePlay whatever its requestCode, so the billing service
     * must tell its own requests apart. A non-task-root instance has a null billingServicePlay
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "AppActivity.onActivityResult() requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);

        billingServicePlay.onActivityResult(requestCode, resultCode, data);
     }

    /**
     * Chooses by API level. Level 24 and up is accepted outright. Levels 21 to 23 need the system
     * WebView package with major version 40 or more. Below 21 is accepted. Since a true result is
     * cached in isGoodWebView, only the 21–23 path can yield false, and it is re-checked on every
     * call until it passes.
     */
    public boolean updateWebViewGoodStatus() {
        Log.d(TAG, "AppActivity.updateWebViewGoodStatus()");

        if (!isGoodWebView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.e(TAG, "Android System WebView is OK because Android 7.0 use Chrome implementation");
                isGoodWebView = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // A missing package throws NameNotFoundException and falls to the manufacturer
                    // check below.
                    PackageInfo pi = getPackageManager().getPackageInfo("com.google.android.webview", 0);
                    Log.d(TAG, "version name: " + pi.versionName);
                    Log.d(TAG, "version code: " + pi.versionCode);

                    String version = pi.versionName;
                    if (version != null) {
                        // Keeps only the text before the first dot. For example "52.0.2743.98"
                        // becomes "52". A name with no dot is kept whole, and a name starting with
                        // a dot (index 0) is also kept whole and then fails to parse.
                        int indexPoint = version.indexOf(".");
                        if (indexPoint > 0) {
                            version = version.substring(0, indexPoint);
                        }

                        // Stays 0 when parsing fails, for example on a non-numeric name or one too
                        // large for an int, and 0 is below the threshold, so such a version counts
                        // as not good.
                        int webviewVersion = 0;
                        try {
                            webviewVersion = Integer.parseInt(version);
                        }
                        catch (NumberFormatException nfe) {
                            // ignore this exception
                        }

                        Log.d(TAG, "trimed version = '" + version + "' and webviewVersion = " + webviewVersion);

                        // a WebView with major version 40 or later is treated as good
                        if (webviewVersion >= 40) {
                            isGoodWebView = true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "Android System WebView is not found");

                    // Amazon devices with API level 22 or later are accepted without the WebView package
                    if ("Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        Log.e(TAG, "Android System WebView is OK because Amazon device with API Level >= 22");
                        isGoodWebView = true;
                    }
                }
            } else {
                // Below API 21 the WebView ships with the system and is accepted without any
                // version check.
                Log.d(TAG, "AppActivity.updateWebViewGoodStatus() about to set isGoodWebView = true because Android version < 5.0");
                isGoodWebView = true;
            }
        }

        // Returns the cached value even when the checks above were skipped.
        return isGoodWebView;
    }

    /**
     * Returns true at once when the status is already known to be good. Otherwise it re-checks on
     * the UI thread, shows a blocking update dialog when still not good, and returns the refreshed
     * flag after waiting at most one second.
     */
    public static boolean isRunningGoodWebView() {
        Log.d(TAG, "AppActivity.isRunningGoodWebView()");

        boolean result = true;
        if (!staticAppActivity.isGoodWebView) {
            // The runner counts the latch down after the dialog is shown, not after the user
            // answers, because show() does not block.
            final CountDownLatch latch = new CountDownLatch(1);
            staticAppActivity.runOnUiThread(new Runnable() {
                public void run() {
                    staticAppActivity.updateWebViewGoodStatus();

                    if (!staticAppActivity.isGoodWebView) {
                        // The dialog cannot be cancelled or dismissed by touching outside, and it
                        // has no negative button. Update Now is the only way to close it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(staticAppActivity);
                        builder.setTitle("Information");
                        builder.setMessage("You need to update to latest Android System WebView to login into Instagram.");

                        DialogInterface.OnClickListener positiveEventAction = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Tries the store app first and falls back to the web store page
                                // when no activity handles the market URI.
                                try {
                                    staticAppActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.webview")));
                                } catch (ActivityNotFoundException anfe) {
                                    staticAppActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview")));
                                }
                            }
                        };

                        builder.setPositiveButton("Update Now", positiveEventAction);

                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }

                    try {
                        latch.countDown();
                    } catch (Exception e) {
                        // ignore this exception
                    }
                }
            });

            try {
                Log.d(TAG, "AppActivity.isRunningGoodWebView() about to wait for the latch");
                // On timeout the wait simply ends, and the method returns whatever isGoodWebView
                // holds at that moment.
                latch.await(1, TimeUnit.SECONDS);
            }
            catch (InterruptedException e) {
                Log.e(TAG, "Interrupted", e);
            }

            Log.d(TAG, "AppActivity.isRunningGoodWebView() will return isGoodWebView = " + staticAppActivity.isGoodWebView);
            result = staticAppActivity.isGoodWebView;
        }
        return result;
    }

    /**
     * Queries connectivity on the UI thread and returns the stored result after waiting up to one
     * second. If the wait times out, the value left from the previous call is returned, starting
     * from false.
     */
    public static boolean isNetworkAvailable() {
        Log.d(TAG, "AppActivity.isNetworkAvailable()");
        final CountDownLatch latch = new CountDownLatch(1);
        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                // A missing ConnectivityManager or no active network both count as not connected.
                ConnectivityManager cm = (ConnectivityManager) staticAppActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = null;
                if (cm != null) {
                    info = cm.getActiveNetworkInfo();
                }

                if (info != null) {
                    staticAppActivity.isNetworkConnected = info.isConnected();
                } else {
                    staticAppActivity.isNetworkConnected = false;
                }

                try {
                    latch.countDown();
                } catch (Exception e) {
                    // ignore this exception
                }
            }
        });

        try {
            latch.await(1, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            Log.e(TAG, "Interrupted", e);
        }

        Log.d(TAG, "AppActivity.isNetworkAvailable() will return isNetworkConnected = " + staticAppActivity.isNetworkConnected);
        return staticAppActivity.isNetworkConnected;
    }

    /**
     * Checks whether the given package is installed. When it is required and missing, prompts the
     * user to install it from the market, with a referrer tag. The check runs on the UI thread and
     * the caller waits up to one second for it.
     */
    public static boolean isPackageNameAvailable(final String packageName) {
        Log.d(TAG, "AppActivity.isPackageNameAvailable() packageName = " + packageName);

        final CountDownLatch latch = new CountDownLatch(1);
        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                // An empty id means no dependency is required, so the result is true without any
                // package lookup.
                if (packageName.length() == 0) {
                    staticAppActivity.mIsCoinManagerAvailable = true;
                } else {
                    // Without the Play Store app the install prompt could not work, so the package
                    // is treated as available rather than blocking the user.
                    boolean isGooglePlayMarketAvailable = staticAppActivity.isPackageExisted("com.android.vending");
                    Log.d(TAG, "AppActivity.isPackageNameAvailable() isGooglePlayMarketAvailable = " + isGooglePlayMarketAvailable);
                    if (isGooglePlayMarketAvailable) {
                        staticAppActivity.mIsCoinManagerAvailable = staticAppActivity.isPackageExisted(packageName);
                    } else {
                        staticAppActivity.mIsCoinManagerAvailable = true;
                    }
                }

                if (!staticAppActivity.mIsCoinManagerAvailable) {
                    String currentPackageName = staticAppActivity.getPackageName();

                    // Defaults to this app's own package name. The two known package names map to
                    // short campaign tags.
                    String utm_source = currentPackageName;
                    if (currentPackageName.equals("com.mmobiledev.likex.turbolike.ig.android.web")) {
                        utm_source = "turbolike";
                    } else if (currentPackageName.equals("com.mmobiledev.likex.turbofollowers.ig.android.web")) {
                        utm_source = "turbofollowers";
                    }

                    String message = "This app requires Turbo Coin Manager to manage coins for your account, it also helps you to earn a lot of free coins everyday. It seems that you have not install Turbo Coin Manager yet. Do you want to install it now to continue?";
                    // %3D and %26 are the encoded "=" and "&", so the single referrer parameter
                    // carries "utm_source=<tag>&utm_campaign=dependency" as one value.
                    String strURL = "market://details?id=" + packageName + "&referrer=utm_source%3D" + utm_source + "%26utm_campaign%3Ddependency";
                    // Already on the UI thread, so the runOnUiThread inside crossPromoteApp runs
                    // its body immediately. That body checks installation again and, since the
                    // package is missing, shows the install dialog.
                    crossPromoteApp(packageName, "Information", message, "OK", strURL);
                }

                // Counted down once the prompt is shown. The returned value does not depend on
                // whether the user accepts the prompt.
                latch.countDown();
            }
        });

        try {
            latch.await(1, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            Log.e(TAG, "Interrupted", e);
        }

        Log.d(TAG, "AppActivity.isPackageNameAvailable() will return mIsCoinManagerAvailable = " + staticAppActivity.mIsCoinManagerAvailable);
        return staticAppActivity.mIsCoinManagerAvailable;
    }

    /**
     * Hands all five URLs to InstagramLoginActivity as string extras under matching keys. Nothing
     * is returned here, and any result from that activity is handled there.
     */
    public static void doLogin(final String loginURL, final String successRedirectURL, final String checkPointURL, final String jumpCheckPointURL, final String dismissCheckpointURL) {
        Log.d(TAG, "AppActivity.doLogin()");

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent loginIntent = new Intent(staticAppActivity, InstagramLoginActivity.class);
                loginIntent.putExtra("loginURL", loginURL);
                loginIntent.putExtra("successRedirectURL", successRedirectURL);
                loginIntent.putExtra("checkPointURL", checkPointURL);
                loginIntent.putExtra("jumpCheckPointURL", jumpCheckPointURL);
                loginIntent.putExtra("dismissCheckpointURL", dismissCheckpointURL);
                staticAppActivity.startActivity(loginIntent);
            }
        });
    }

    /**
     * Stores the login-time settings, works out whether the coin manager is present, loads the
     * banner ad unless ads are off, and announces the user id to each ad network listed. Pending
     * purchases are queried and consumed on a separate thread so the billing calls do not block
     * the caller or the UI thread.
     */
    public static void doUserDidLogin(final String appDevIGU, final String coinManagerPackageID, final String adsNetworkList, final boolean noAd, final int freeCoinMode) {
        Log.d(TAG, "AppActivity.doUserDidLogin() appDevIGU = " + appDevIGU + " coinManagerPackageID = " + coinManagerPackageID + " adsNetworkList = " + adsNetworkList + " noAd = " + noAd + " freeCoinMode = " + freeCoinMode);

        if (staticAppActivity.billingServicePlay.isSupportInAppBilling()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        staticAppActivity.billingServicePlay.queryThenConsumePendingPurchase();
                    } catch (RemoteException e) {
                        // Failures are only printed; a pending purchase stays unconsumed until the
                        // next login.
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                // These statics are written on the UI thread; later entry points read them to
                // choose ads and offerwalls.
                mNoAd = noAd;
                mFreeCoinMode = freeCoinMode;

                mCoinManagerPackageID = coinManagerPackageID;
                if (mCoinManagerPackageID.length() == 0) {
                    staticAppActivity.mIsCoinManagerAvailable = true;
                } else {
                    // Unlike isPackageNameAvailable, this checks only installation, with no Play
                    // Store check and no install prompt.
                    staticAppActivity.mIsCoinManagerAvailable = staticAppActivity.isPackageExisted(coinManagerPackageID);
                }

                if (!mNoAd) {
                    staticAppActivity.adServiceAdmob.loadAd();
                }

                // Space-separated codes such as "1 5" call adServiceFyber and then
                // adServiceTapjoy. Unknown codes and empty tokens from repeated spaces are
                // ignored, and a repeated code calls the same service again.
                String[] adsNetworkArray = adsNetworkList.split(" ");
                for (int i = 0; i < adsNetworkArray.length; ++i) {
                    String adsNetwork = adsNetworkArray[i];
                    Log.d(TAG, "AppActivity.doUserDidLogin() will process report open for adsNetwork = " + adsNetwork);

                    if ("1".equals(adsNetwork)) {
                        staticAppActivity.adServiceFyber.doUserDidLogin(staticAppActivity, appDevIGU);
                    } else if ("2".equals(adsNetwork)) {
                        staticAppActivity.adServiceArchy.doUserDidLogin(staticAppActivity, appDevIGU);
                    } else if ("3".equals(adsNetwork)) {
                        staticAppActivity.adServiceNativeX.doUserDidLogin(staticAppActivity, appDevIGU);
                    } else if ("4".equals(adsNetwork)) {
                        staticAppActivity.adServiceSuperSonic.doUserDidLogin(staticAppActivity, appDevIGU);
                    } else if ("5".equals(adsNetwork)) {
                        staticAppActivity.adServiceTapjoy.doUserDidLogin(appDevIGU);
                    }
                }
            }
        });
    }

    /**
     * Picks the offerwall by mFreeCoinMode: 0 shows an "unavailable" dialog, 1 to 5 open the
     * matching service, and any other value does nothing.
     */
    public static void doFreeCoins() {
        Log.d(TAG, "AppActivity.doFreeCoins()");

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mFreeCoinMode == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(staticAppActivity);
                    builder.setTitle("Information");
                    builder.setMessage("Offerwall is not available, please try again tomorrow or contact support.");
                    builder.setPositiveButton("Close", null);

                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else if (mFreeCoinMode == 1) {
                    staticAppActivity.adServiceFyber.doFreeCoins(staticAppActivity);
                } else if (mFreeCoinMode == 2) {
                    staticAppActivity.adServiceArchy.doFreeCoins(staticAppActivity);
                } else if (mFreeCoinMode == 3) {
                    staticAppActivity.adServiceNativeX.doFreeCoins(staticAppActivity);
                } else if (mFreeCoinMode == 4) {
                    staticAppActivity.adServiceSuperSonic.doFreeCoins(staticAppActivity);
                } else if (mFreeCoinMode == 5) {
                    staticAppActivity.adServiceTapjoy.doFreeCoins(staticAppActivity);
                }
            }
        });
    }

    /**
     * Builds a store link from the package-name suffix and opens it. Stores with no link get an
     * in-app dialog, and package names ending ".android.web" return without any action.
     */
    public static void doRate() {
        Log.d(TAG, "AppActivity.doRate()");

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                String packageName = staticAppActivity.getPackageName();

                // pick the store URL from the package name suffix
                String strURL;
                // A marker matches either at the end or inside the name. For example
                // "com.app.amazon" and "com.app.amazon.free" both match, but "com.app.amazonx"
                // does not.
                if (packageName.endsWith(".amazon") || packageName.indexOf(".amazon.") > 0) {
                    strURL = String.format("http://www.amazon.com/gp/mas/dl/android?p=%s", packageName);
                } else if (packageName.endsWith(".ss") || packageName.indexOf(".ss.") > 0) {
                    strURL = String.format("samsungapps://ProductDetail/%s", packageName);
                } else if (packageName.endsWith(".aptoide") || packageName.indexOf(".aptoide.") > 0) {
                    // An empty URL sends control to the dialog branch below instead of launching
                    // an intent.
                    strURL = "";
                } else if (packageName.endsWith(".slideme") || packageName.indexOf(".slideme.") > 0) {
                    strURL = String.format("sam://details?id=%s", packageName);
                } else if (packageName.endsWith(".getjar") || packageName.indexOf(".getjar.") > 0) {
                    strURL = "";
                } else if (packageName.endsWith(".u2d") || packageName.indexOf(".u2d.") > 0) {
                    strURL = "";
                } else if (packageName.endsWith(".mobango") || packageName.indexOf(".mobango.") > 0) {
                    strURL = "";
                } else if (packageName.endsWith(".opera") || packageName.indexOf(".opera.") > 0) {
                    strURL = "";
                } else if (packageName.endsWith(".bb") || packageName.indexOf(".bb.") > 0) {
                    strURL = String.format("http://appworld.blackberry.com/webstore/content/%s", BB_NATIVE_APP_ID);
                } else if (packageName.endsWith(".android.web")) {
                    // Returns before tracking, so rating in these builds is neither opened nor
                    // tracked.
                    return;
                } else {
                    strURL = String.format("market://details?id=%s", packageName);
                }

                // Tracked for every branch that reaches here, including those that only show the
                // dialog.
                trackAnalyticsPage("/rate_app");
                Log.d(TAG, "AppActivity.doRate() strURL = " + strURL);

                if (strURL.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
                    // Opens the store as a new task, so it does not stack on this activity's task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    staticAppActivity.startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(staticAppActivity);
                    builder.setTitle("Rate App");
                    builder.setMessage("If you love this app, please go to the Android store that you used to download this app and rate or write a review. Thank you in advance.");
                    builder.setPositiveButton("OK", null);

                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });
   }

    /**
     * The no-ad flag and the time gate are checked on the caller's thread. Only the ad attempt
     * runs on the UI thread.
     */
    public static void doShowInterstitialIfNeeded() {
        Log.d(TAG, "AppActivity.doShowInterstitialIfNeeded()");

        if (mNoAd) {
            Log.d(TAG, "AppActivity.doShowInterstitialIfNeeded() will return early because mNoAd is true");
            return;
        }

        // show the interstitial ad at most once every MINUTES_BETWEEN_INTERSTITIAL minutes
        long now = System.currentTimeMillis();
        // Example: a last show at t and a call at t + 120000 ms gives elapse 120000, below 180000,
        // so the call returns early. At t + 200000 it proceeds.
        long elapse = now - staticAppActivity.lastTimestampInterstitial;
        long ONE_MINUTE = 1000 * 60;
        if (elapse < MINUTES_BETWEEN_INTERSTITIAL * ONE_MINUTE) {
            Log.d(TAG, "AppActivity.doShowInterstitialIfNeeded() will return early because time not reach yet. elapse = " + elapse);
            return;
        }

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                // NativeX is tried first and Admob only when NativeX shows nothing. The timestamp
                // advances only when one of them reports a show, so a failed attempt is retried on
                // the next call without waiting.
                if (staticAppActivity.adServiceNativeX.doShowInterstitialIfNeeded(staticAppActivity)) {
                    staticAppActivity.lastTimestampInterstitial = System.currentTimeMillis();
                } else if (staticAppActivity.adServiceAdmob.doShowInterstitialIfNeeded()) {
                    staticAppActivity.lastTimestampInterstitial = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Acts only for three specific package names. The two client apps promote the coin manager
     * package, and the coin manager promotes the like app; any other package does nothing.
     */
    public static void doMoreGames() {
        Log.d(TAG, "AppActivity.doMoreGames()");
        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                String currentPackageName = staticAppActivity.getPackageName();
                if (currentPackageName.equals("com.mmobiledev.likex.turbolike.ig.android.web")
                        || currentPackageName.equals("com.mmobiledev.likex.turbofollowers.ig.android.web")) {
                    String packageName = mCoinManagerPackageID;
                    // Falls back to a fixed package id when login supplied none or this runs
                    // before login.
                    if (packageName == null || packageName.length() == 0) {
                        packageName = "com.mmobiledev.turbocoinmanager.android";
                    }

                    String utm_source = "";
                    if (currentPackageName.equals("com.mmobiledev.likex.turbolike.ig.android.web")) {
                        utm_source = "turbolike";
                    } else if (currentPackageName.equals("com.mmobiledev.likex.turbofollowers.ig.android.web")) {
                        utm_source = "turbofollowers";
                    }
                    String message = "Turbo Coin Manager will help you to earn a lot of FREE coins everyday. It seems that you have not install Turbo Coin Manager yet. Do you want to install it now to continue?";
                    // Same referrer layout as in isPackageNameAvailable, but with the "moreapps"
                    // campaign tag.
                    String strURL = "market://details?id=" + packageName + "&referrer=utm_source%3D" + utm_source + "%26utm_campaign%3Dmoreapps";
                    crossPromoteApp(packageName, "Information", message, "OK", strURL);
                } else if (currentPackageName.equals("com.mmobiledev.turbocoinmanager.android")) {
                    String packageName = "com.mmobiledev.likex.turbolike.ig.android.web";
                    String message = "You have not install Turbo Like app yet, do you want to install it now?";
                    String strURL = "http://www.promo-site.example";
                    crossPromoteApp(packageName, "Information", message, "OK", strURL);
                }
            }
        });
    }

    /**
     * A non-empty params string describes a promotion dialog. An empty one asks the ad service
     * chosen by mFreeCoinMode, unless ads are off.
     */
    public static void doMoreGames2(final String params) {
        Log.d(TAG, "AppActivity.doMoreGames2()");

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (params.length() > 0) {
                    String title = "";
                    String msg = "";
                    String okBtn = "OK";
                    String pkgName = "";

                    final String PREFIX_TITLE = "title:";
                    final String PREFIX_MSG = "msg:";
                    final String PREFIX_OK_BTN = "okbtn:";
                    final String PREFIX_PCK_NAME = "pkg:";

                    // Pieces are separated by "_a_" and keyed by prefix. For example
                    // "title:Hi_a_msg:Try it_a_pkg:com.x" gives title "Hi", message "Try it",
                    // package "com.x" and the default button "OK". A repeated key keeps its last
                    // value, and unknown pieces are ignored.
                    String[] arrParams = params.split("_a_");
                    for (int i = 0; i < arrParams.length; ++i) {
                        String param = arrParams[i];
                        if (param.startsWith(PREFIX_TITLE)) {
                            title = param.substring(PREFIX_TITLE.length());
                        } else if (param.startsWith(PREFIX_MSG)) {
                            msg = param.substring(PREFIX_MSG.length());
                        } else if (param.startsWith(PREFIX_OK_BTN)) {
                            okBtn = param.substring(PREFIX_OK_BTN.length());
                        } else if (param.startsWith(PREFIX_PCK_NAME)) {
                            pkgName = param.substring(PREFIX_PCK_NAME.length());
                        }
                    }

                    // Title, message and package are all required; the button label is optional.
                    if (title.length() == 0 || msg.length() == 0 || pkgName.length() == 0) {
                        return;
                    }

                    final String thePackageName = pkgName;

                    AlertDialog.Builder builder = new AlertDialog.Builder(staticAppActivity);
                    builder.setTitle(title);
                    builder.setMessage(msg);

                    DialogInterface.OnClickListener positiveEventAction = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the package's store page, not the app itself, even when it is
                            // installed.
                            doOpenNativeApp(thePackageName);
                        }
                    };

                    builder.setPositiveButton(okBtn, positiveEventAction);
                    builder.setNegativeButton("Cancel", null);

                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    // Modes 1 and 2 are excluded, and among the rest only mode 3 has an action, so
                    // other modes do nothing.
                    if (!mNoAd && mFreeCoinMode != 1 && mFreeCoinMode != 2) {
                        if (mFreeCoinMode == 3) {
                            staticAppActivity.adServiceNativeX.doMoreGames2(staticAppActivity);
                        } else if (mFreeCoinMode == 4) {
                        } else if (mFreeCoinMode == 5) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs the billing calls on a new thread so the caller is not blocked. Whenever the purchase
     * flow does not start, native code gets callbackAlertVoid so it can go on.
     */
    public static void doPayment(final int usd, final String payload) {
        Log.d(TAG, "AppActivity.doPayment() usd = " + usd + " payload = " + payload);

        new Thread(new Runnable() {
            public void run() {
                boolean isShowIABSuccessfully = false;

                try {
                    boolean isSupportInAppBilling = staticAppActivity.billingServicePlay.isSupportInAppBilling();
                    if (isSupportInAppBilling) {
                        staticAppActivity.billingServicePlay.makePurchase(usd, payload);
                        // Set only after makePurchase returns without throwing. Any of the three
                        // caught exceptions leaves it false.
                        isShowIABSuccessfully = true;
                    } else {
                        // The unsupported case shows an error box and then also triggers the
                        // failure callback below.
                        showMessageBox("Error", "Cannot start the purchase flow because method isBillingSupported() failed. Please contact support");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!isShowIABSuccessfully) {
                    callbackAlertVoidOnGLThreadWhenPurchaseFailed();
                }
            }
        }).start();
    }

    /**
     * Fills a feedback mail with app name, affiliate, version, device, vendor and the stored
     * username, and puts the stored first-run value in the subject as the ID. It opens a chooser
     * so the user picks the mail app.
     */
    public static void doContactUs(final String affiliate) {
        Log.d(TAG, "AppActivity.doContactUs()");

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                String username = Cocos2dxHelper.getStringForKey(USER_DEFAULT_KEY_USERNAME, "");
                String theID = Cocos2dxHelper.getStringForKey(USER_DEFAULT_KEY_FIRST_RUN_TIME, "");

                final Intent email = new Intent(Intent.ACTION_SEND);
                final String subj = "[" + LIKEX_EMAIL_PREFIX + "] Contact AppStudio (ID: " + theID + ")";
                final String text = "App: " + LIKEX_APP_NAME + " (" + affiliate + ") " + androidDeviceInfo.getVersion(staticAppActivity)
                        + "\nDevice: " + Build.MODEL + " on Android " + Build.VERSION.RELEASE + "\n"
                        + "Vendor: " + Build.BRAND + " (" + Build.MANUFACTURER + ")\n"
                        + "Username: " + username + "\n"
                        + "My suggestions and comments:\n\n\n\n";

                // A chooser is used, so the user still picks from the apps that accept this send
                // intent.
                email.setType("text/email");
                email.putExtra(Intent.EXTRA_EMAIL, new String[] { LIKEX_EMAIL_ADDRESS });
                email.putExtra(Intent.EXTRA_SUBJECT, subj);
                email.putExtra(Intent.EXTRA_TEXT, text);

                staticAppActivity.startActivity(Intent.createChooser(email, "Send Feedback:"));

                // Tracked after the chooser is started, whether or not a mail is sent.
                trackAnalyticsPage("/contact_us");
            }
        });
    }

    /**
     * Banner show and hide both go to adServiceAdmob on the UI thread, whatever the no-ad flag is.
     */
    public static void doShowBanner() {
        Log.d(TAG, "AppActivity.doShowBanner()");

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                staticAppActivity.adServiceAdmob.doShowBanner();
            }
        });
    }

    public static void doHideBanner() {
        Log.d(TAG, "AppActivity.doHideBanner()");

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                staticAppActivity.adServiceAdmob.doHideBanner();
            }
        });
    }

    public static void doOpenIG(final String username) {
        Log.d(TAG, "AppActivity.doOpenIG() username = " + username);

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The package restriction makes only the Instagram app eligible, so a browser
                // cannot take the link. An empty query result means the app is missing and leads
                // to the error dialog.
                Uri uri = Uri.parse("http://instagram.com/_u/" + username);
                Intent insta = new Intent(Intent.ACTION_VIEW, uri);
                insta.setPackage("com.instagram.android");

                List<ResolveInfo> list = staticAppActivity.getPackageManager().queryIntentActivities(insta, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0) {
                    staticAppActivity.startActivity(insta);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(staticAppActivity);
                    builder.setTitle("Error");
                    builder.setMessage("Cannot open Instagram app, please check to make sure you did install Instagram app on your device.");
                    builder.setPositiveButton("Close", null);

                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Opens the store page for the package through the market URI, and falls back to the web store
     * page when no app handles market links.
     */
    public static void doOpenNativeApp(final String packageName) {
        Log.d(TAG, "AppActivity.doOpenNativeApp() packageName = " + packageName);

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    staticAppActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    staticAppActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
    }

    public static void reportActionEventForFirstTime() {
        Log.d(TAG, "AppActivity.reportActionEventForFirstTime()");

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void reportAction2EventForFirstTime() {
        Log.d(TAG, "AppActivity.reportAction2EventForFirstTime()");

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Assumes the Application object is an AnalyticsApplication; any other class fails the cast
     * with ClassCastException. Called from the UI thread, as doRate and crossPromoteApp do, the
     * runnable executes at once.
     */
    public static void trackAnalyticsPage(final String page) {
        Log.d(TAG, "AppActivity.trackAnalyticsPage() page = " + page);

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Obtain the shared Tracker instance.
                AnalyticsApplication application = (AnalyticsApplication) staticAppActivity.getApplication();
                Tracker mTracker = application.getDefaultTracker();

                // Set screen name.
                mTracker.setScreenName(page);

                // Send a screen view.
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        });
    }

    /**
     * If the package is installed, it launches it and records an "/open_app/<package>" page view.
     * Otherwise it shows a dialog whose positive button opens the given url. Title, message and
     * button text all come from the caller.
     */
    public static void crossPromoteApp(final String packageName, final String title, final String message, final String button, final String url) {
        Log.d(TAG, "AppActivity.crossPromoteApp() packageName = " + packageName);
        Log.d(TAG, "AppActivity.crossPromoteApp() url = " + url);

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (staticAppActivity.isPackageExisted(packageName)) {
                    try {
                        Intent launchIntent = staticAppActivity.getPackageManager().getLaunchIntentForPackage(packageName);
                        // the package may have no launchable activity
                        if (launchIntent != null) {
                            staticAppActivity.startActivity(launchIntent);
                        }
                    } catch (ActivityNotFoundException anfe) {
                        // do nothing
                    }

                    // Recorded even when the package had no launch intent and nothing was opened.
                    trackAnalyticsPage("/open_app/" + packageName);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(staticAppActivity);
                    builder.setTitle(title);
                    builder.setMessage(message);

                    DialogInterface.OnClickListener positiveEventAction = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // A url with no handling activity is only logged, and the dialog
                                // then closes.
                                staticAppActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException anfe) {
                                Log.d(TAG, "AppActivity.crossPromoteApp(...).new Runnable() {...}.run().new OnClickListener() {...}.onClick()", anfe);
                            }
                        }
                    };

                    builder.setPositiveButton(button, positiveEventAction);
                    builder.setNegativeButton("Cancel", null);

                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * A plain informational box. Its OK button does nothing else, and native code gets no
     * callback.
     */
    public static void showMessageBox(final String title, final String message) {
        Log.d(TAG, "AppActivity.showMessageBox()");

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(staticAppActivity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton("OK", null);

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /**
     * Only the positive button opens the url. Cancel just closes the dialog, and neither button
     * reports to native code.
     */
    public static void showMessageBoxOpenURL(final String title, final String message, final String button, final String url) {
        Log.d(TAG, "AppActivity.showMessageBoxOpenURL() url = " + url);

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(staticAppActivity);
                builder.setTitle(title);
                builder.setMessage(message);

                DialogInterface.OnClickListener positiveEventAction = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            staticAppActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException anfe) {
                            Log.d(TAG, "AppActivity.showMessageBoxOpenURL(...).new Runnable() {...}.run().new OnClickListener() {...}.onClick()", anfe);
                        }
                    }
                };

                builder.setPositiveButton(button, positiveEventAction);
                builder.setNegativeButton("Cancel", null);

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /**
     * Not cancellable, so the only way out is the button, which guarantees exactly one
     * callbackAlertVoid per dialog shown.
     */
    public static void showAlertVoid(final String title, final String message, final String button) {
        Log.d(TAG, "AppActivity.showAlertVoid()");

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(staticAppActivity);
                builder.setTitle(title);
                builder.setMessage(message);

                DialogInterface.OnClickListener positiveEventAction = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        staticAppActivity.runOnGLThread(new Runnable() {
                            public void run() {
                                LikeXJava2CppInterface.callbackAlertVoid();
                            }
                        });
                    }
                };

                builder.setPositiveButton(button, positiveEventAction);

                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /**
     * Not cancellable, so every dialog ends in exactly one callbackAlertYesNo: true for the
     * positive button, false for the negative.
     */
    public static void showAlertYesNo(final String title, final String message, final String buttonOK, final String buttonCancel) {
        Log.d(TAG, "AppActivity.showAlertYesNo()");

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(staticAppActivity);
                builder.setTitle(title);
                builder.setMessage(message);

                DialogInterface.OnClickListener positiveEventAction = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        staticAppActivity.runOnGLThread(new Runnable() {
                            public void run() {
                                LikeXJava2CppInterface.callbackAlertYesNo(true);
                            }
                        });
                    }
                };

                DialogInterface.OnClickListener negativeEventAction = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        staticAppActivity.runOnGLThread(new Runnable() {
                            public void run() {
                                LikeXJava2CppInterface.callbackAlertYesNo(false);
                            }
                        });
                    }
                };

                builder.setPositiveButton(buttonOK, positiveEventAction);
                builder.setNegativeButton(buttonCancel, negativeEventAction);

                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /**
     * Asks for a whole number and reports it to native code. Values from 10 to 5000 are passed
     * through, and anything else, as well as Cancel, reports 0. OK starts disabled and turns on
     * only while the text is a valid value.
     */
    public static void showAlertInt(final String title, final String message) {
        Log.d(TAG, "AppActivity.showAlertInt()");

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(staticAppActivity);
                builder.setTitle(title);
                builder.setMessage(message);

                final EditText userInput = new EditText(staticAppActivity);
                // Plain number input accepts digits only, so negative values cannot be typed.
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setView(userInput);

                DialogInterface.OnClickListener positiveEventAction = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String userInputValue = userInput.getText().toString();
                        int intValue = 0;
                        if (userInputValue != null) {
                            try {
                                // Text that does not parse, for example "99999999999", which
                                // overflows int, stays 0.
                                intValue = Integer.parseInt(userInputValue);
                            } catch (NumberFormatException nfe) {
                                // ignore this exception
                            }
                        }

                        // Example: "9" and "5001" become 0, while "10" and "5000" pass unchanged.
                        // A 0 result matches what Cancel reports.
                        if (intValue < 10 || intValue > 5000) {
                            intValue = 0;
                        }

                        final int finalIntValue = intValue;
                        staticAppActivity.runOnGLThread(new Runnable() {
                            public void run() {
                                LikeXJava2CppInterface.callbackAlertInt(finalIntValue);
                            }
                        });
                    }
                };

                DialogInterface.OnClickListener negativeEventAction = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        staticAppActivity.runOnGLThread(new Runnable() {
                            public void run() {
                                LikeXJava2CppInterface.callbackAlertInt(0);
                            }
                        });
                    }
                };

                builder.setPositiveButton("OK", positiveEventAction);
                builder.setNegativeButton("Cancel", negativeEventAction);

                final AlertDialog dialog = builder.create();

                // Repeats the same parse and range check on each edit so OK is enabled only for a
                // value that the click handler would pass through unchanged.
                userInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // do nothing
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // do nothing
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (TextUtils.isEmpty(s)) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            String userInputValue = userInput.getText().toString();
                            int intValue = 0;
                            if (userInputValue != null) {
                                try {
                                    intValue = Integer.parseInt(userInputValue);
                                } catch (NumberFormatException nfe) {
                                    // ignore this exception
                                }
                            }

                            if (intValue < 10 || intValue > 5000) {
                                intValue = 0;
                            }

                            if (intValue == 0) {
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            } else {
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            }
                        }
                    }
                });

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                // need to put this code after Dialog show, otherwise it does not take any effect
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        });
    }

    /**
     * Asks for text and reports it to native code on the GL thread. Unless allowEmpty, OK stays
     * disabled while the text is empty.
     */
    public static void showAlertText(final String title, final String message, final boolean allowEmpty) {
        Log.d(TAG, "AppActivity.showAlertText() allowEmpty = " + allowEmpty);

        staticAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(staticAppActivity);
                builder.setTitle(title);
                builder.setMessage(message);

                // No input type is set, so any text is accepted and passed to native code as
                // typed.
                final EditText userInput = new EditText(staticAppActivity);
                builder.setView(userInput);

                DialogInterface.OnClickListener positiveEventAction = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String userInputValue = userInput.getText().toString();
                        if (userInputValue == null) {
                            userInputValue = "";
                        }

                        final String finalUserInputValue = userInputValue;
                        staticAppActivity.runOnGLThread(new Runnable() {
                            public void run() {
                                LikeXJava2CppInterface.callbackAlertText(finalUserInputValue);
                            }
                        });
                    }
                };

                DialogInterface.OnClickListener negativeEventAction = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        staticAppActivity.runOnGLThread(new Runnable() {
                            public void run() {
                                // Cancel reports an empty string. Unless allowEmpty, OK is enabled
                                // only for non-empty text, so an empty result then means Cancel.
                                LikeXJava2CppInterface.callbackAlertText("");
                            }
                        });
                    }
                };

                builder.setPositiveButton("OK", positiveEventAction);
                builder.setNegativeButton("Cancel", negativeEventAction);

                final AlertDialog dialog = builder.create();

                userInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // do nothing
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // do nothing
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // With allowEmpty, OK stays enabled even for empty text, so an empty
                        // result can then come from either button.
                        if (TextUtils.isEmpty(s) && !allowEmpty) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                });

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                // need to put this code after Dialog show, otherwise it does not take any effect
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(allowEmpty);
            }
        });
    }

    /**
     * Clears all WebView cookies, which drops any stored web login session. API 21 and up uses the
     * asynchronous CookieManager calls; older levels go through CookieSyncManager.
     */
    public static void doClearCookies() {
        Log.d(TAG, "AppActivity.doClearCookies()");

        staticAppActivity.runOnUiThread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d("", "Using ClearCookies code for API >= 21");
                    // The null callback means completion is not awaited. flush then writes the
                    // cookie store to disk.
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                } else {
                    Log.d("", "Using ClearCookies code for API < 21");
                    // Before API 21 cookie changes reach storage through CookieSyncManager, so
                    // removal is wrapped in startSync and stopSync and followed by an explicit
                    // sync.
                    CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(staticAppActivity);
                    cookieSyncMngr.startSync();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieManager.removeSessionCookie();
                    cookieSyncMngr.stopSync();
                    cookieSyncMngr.sync();
                }
            }
        });
    }
}
