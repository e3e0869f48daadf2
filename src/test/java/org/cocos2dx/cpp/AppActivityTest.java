/*
 * Tests the static AppActivity entry points that native code calls, against the activity
 * AppTestBase launches. Results are read from recorded service calls, started intents, dialogs,
 * NativeCalls and the screens logged under the Tracker tag. recordServices fills every ad and
 * billing slot with a RecordingServices, whose calls appear as "name.method" strings in one shared
 * list, so tests compare call order directly. The no-ad flag, free-coin mode and coin manager
 * package are reset before each test. Calls to doUserDidLogin then change how doFreeCoins,
 * doShowInterstitialIfNeeded and doMoreGames2 route, so the order of calls inside a test matters.
 */
package org.cocos2dx.cpp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.webkit.CookieManager;

import java.util.Collections;
import java.util.concurrent.FutureTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.nativestub.NativeCalls;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class AppActivityTest extends AppTestBase {

    /**
     * Prefix of the market URI built for a package; tests append the package id and compare the
     * started intent's data.
     */
    private static final String MARKET = "market://details?id=";

    /**
     * Casts a slot back to RecordingServices so a test can set its switches, such as
     * supportsBilling or showsInterstitial.
     */
    private RecordingServices service(Object slot) {
        return (RecordingServices) slot;
    }

    @Test
    public void launchSetsUpServicesOnceAndHandsTheLifecycleOn() {
        // Launching registers this instance as the static activity, passes the WebView check and
        // fills the billing and NativeX slots with stubs.
        assertSame(activity, AppActivity.getStaticAppActivity());
        assertTrue((boolean) ReflectionHelpers.getField(activity, "isGoodWebView"));
        assertTrue(activity.billingServicePlay instanceof BillingServicePlayStub);
        assertTrue(activity.adServiceNativeX instanceof AdServiceNativeXStub);

        // Services are swapped in only after launch, so the list below holds lifecycle forwarding
        // alone.
        recordServices();
        // Trace: pause reaches supersonic, stop reaches tapjoy, restart brings tapjoy.onStart, and
        // resume reaches fyber then supersonic. The result goes to billing, and destroy reaches
        // admob then billing.
        controller.pause().stop().restart().resume();
        activity.onActivityResult(1001, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        assertEquals(asList("supersonic.onPause", "tapjoy.onStop", "tapjoy.onStart", "fyber.onResume",
                "supersonic.onResume", "billing.onActivityResult 1001", "supersonic.onPause", "tapjoy.onStop",
                "admob.onDestroy", "billing.onDestroy"), RecordingServices.calls);

        // Clearing the static androidDeviceInfo and launching twice gives one of each native
        // update, so device info is built only while that field is null.
        ReflectionHelpers.setStaticField(AppActivity.class, "androidDeviceInfo", null);
        Robolectric.buildActivity(AppActivity.class).setup();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(1, NativeCalls.of("updateOurDeviceID").size());
        assertEquals(1, NativeCalls.of("updateOurDeviceInfo").size());
        assertEquals(1, NativeCalls.of("updateOurAppInfo").size());

        // A second instance that is not the task root runs its own lifecycle without services.
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        // A second instance that is not the task root must not set up services, so its tapjoy slot
        // stays null while pause, stop and destroy still run safely.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup().pause().stop().destroy();
        assertNull(second.get().adServiceTapjoy);
    }

    @Test
    public void doLoginStartsTheLoginActivityWithTheFiveUrls() {
        // The five URLs become extras of the started login intent, in the order given.
        AppActivity.doLogin("l", "s", "c", "j", "d");

        Intent intent = nextStarted();
        assertEquals(InstagramLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(asList("l", "s", "c", "j", "d"), asList(intent.getStringExtra("loginURL"),
                intent.getStringExtra("successRedirectURL"), intent.getStringExtra("checkPointURL"),
                intent.getStringExtra("jumpCheckPointURL"), intent.getStringExtra("dismissCheckpointURL")));
    }

    /**
     * Private flag that doUserDidLogin sets from whether the coin manager package is available.
     */
    private boolean coinManagerAvailable() {
        return ReflectionHelpers.getField(activity, "mIsCoinManagerAvailable");
    }

    @Test
    public void doUserDidLoginLoadsTheAdNotifiesTheNetworksAndConsumesPendingPurchases() throws Exception {
        recordServices();
        // With billing supported, login asks billing to consume pending purchases; that call comes
        // from another thread, hence the await.
        service(activity.billingServicePlay).supportsBilling = true;

        // Arguments as the tests use them: user id, coin manager package, a number list, no-ad
        // flag and free-coin mode. Ads on puts admob.loadAd first, and an empty package counts as
        // available.
        AppActivity.doUserDidLogin("igu", "", "1 2 3 4 5", false, 0);

        await(() -> RecordingServices.calls.contains("billing.queryThenConsumePendingPurchase"));
        // The billing call arrives from another thread, so its place in the list is not fixed; it
        // is removed and the rest must match in order.
        RecordingServices.calls.remove("billing.queryThenConsumePendingPurchase");
        assertEquals(asList("admob.loadAd", "fyber.doUserDidLogin igu", "archy.doUserDidLogin igu",
                "nativex.doUserDidLogin igu", "supersonic.doUserDidLogin igu", "tapjoy.doUserDidLogin igu"),
                RecordingServices.calls);
        assertTrue(coinManagerAvailable());
    }

    @Test
    public void doUserDidLoginRules() {
        recordServices();

        // No-ad true skips admob.loadAd. The list 1 5 9 notifies only fyber and tapjoy, the
        // networks that modes 1 and 5 select in doFreeCoins, and 9 matches none. The package is
        // not installed, so the flag goes false.
        AppActivity.doUserDidLogin("u", "com.example.coins", "1 5 9", true, 0);
        assertEquals(asList("fyber.doUserDidLogin u", "tapjoy.doUserDidLogin u"), RecordingServices.calls);
        assertFalse(coinManagerAvailable());

        // After installing, the same login makes the flag true again, so availability is checked
        // on every login and not kept from the last.
        install("com.example.coins");
        AppActivity.doUserDidLogin("u", "com.example.coins", "", true, 0);
        assertTrue(coinManagerAvailable());
    }

    @Test
    public void doFreeCoinsOpensTheOfferWallOfTheMode() {
        // Mode 0, the value reset before each test, has no offer wall, so a dialog says so
        // instead.
        AppActivity.doFreeCoins();
        assertEquals("Offerwall is not available, please try again tomorrow or contact support.",
                messageOf(latestDialog()));

        recordServices();
        // Each login only switches the mode, and its empty list notifies no network. Modes 1 to 5
        // then reach fyber, archy, nativex, supersonic and tapjoy in turn.
        for (int mode = 1; mode <= 5; mode++) {
            AppActivity.doUserDidLogin("", "", "", true, mode);
            AppActivity.doFreeCoins();
        }
        assertEquals(asList("fyber.doFreeCoins", "archy.doFreeCoins", "nativex.doFreeCoins",
                "supersonic.doFreeCoins", "tapjoy.doFreeCoins"), RecordingServices.calls);
    }

    @Test
    public void doRateDoesNothingForTheWebPackage() {
        // The default test package, named the web package by this test, starts nothing, shows no
        // dialog and tracks no screen.
        AppActivity.doRate();

        assertNull(nextStarted());
        assertNull(latestDialog());
        assertEquals("", trackedScreens());
    }

    @Test
    public void doRatePicksTheStoreFromThePackageSuffix() {
        // The static package name now ends in .amazon, so doRate starts the amazon.com store URL
        // built from that package name.
        OtherPackageActivity.packageName = "com.example.game.amazon";
        Activity store = Robolectric.buildActivity(OtherPackageActivity.class).setup().get();

        AppActivity.doRate();
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.example.game.amazon",
                shadowOf(store).getNextStartedActivity().getDataString());

        // Changing the static name moves the same static activity to the .aptoide suffix, which
        // shows a Rate App dialog instead. Each doRate call tracked /rate_app, two in all.
        OtherPackageActivity.packageName = "com.example.game.aptoide";
        AppActivity.doRate();
        assertEquals("Rate App", shadowOf(latestDialog()).getTitle());
        assertEquals("/rate_app /rate_app", trackedScreens());
    }

    @Test
    public void doShowInterstitialIfNeededWaitsThreeMinutesAfterOneShowed() {
        recordServices();
        // nativex reports a shown interstitial, so the second call, made at once, falls inside the
        // three-minute wait and reaches no service.
        service(activity.adServiceNativeX).showsInterstitial = true;

        AppActivity.doShowInterstitialIfNeeded();
        AppActivity.doShowInterstitialIfNeeded();

        assertEquals(asList("nativex.doShowInterstitialIfNeeded"), RecordingServices.calls);
    }

    @Test
    public void doShowInterstitialIfNeededRules() {
        recordServices();
        // With the no-ad flag set, doShowInterstitialIfNeeded tries no network at all.
        AppActivity.doUserDidLogin("", "", "", true, 0);
        AppActivity.doShowInterstitialIfNeeded();
        assertEquals(Collections.emptyList(), RecordingServices.calls);

        // With ads on and nothing shown, each call tries nativex then admob, and no wait starts.
        AppActivity.doUserDidLogin("", "", "", false, 0);
        RecordingServices.calls.clear();
        AppActivity.doShowInterstitialIfNeeded();
        AppActivity.doShowInterstitialIfNeeded();
        assertEquals(asList("nativex.doShowInterstitialIfNeeded", "admob.doShowInterstitialIfNeeded",
                "nativex.doShowInterstitialIfNeeded", "admob.doShowInterstitialIfNeeded"), RecordingServices.calls);

        // Once admob reports a show, the wait starts, so the second call makes no service call.
        service(activity.adServiceAdmob).showsInterstitial = true;
        RecordingServices.calls.clear();
        AppActivity.doShowInterstitialIfNeeded();
        AppActivity.doShowInterstitialIfNeeded();
        assertEquals(asList("nativex.doShowInterstitialIfNeeded", "admob.doShowInterstitialIfNeeded"),
                RecordingServices.calls);
    }

    @Test
    public void doMoreGamesPromotesTheCoinManagerWithAReferrer() {
        // The coin manager package from login is promoted. The positive button opens its market
        // page with a URL-encoded referrer, where %3D and %26 are = and &, and the campaign is
        // moreapps.
        AppActivity.doUserDidLogin("", "com.example.coins", "", true, 0);

        AppActivity.doMoreGames();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        String url = nextStarted().getDataString();
        assertTrue(url, url.startsWith(MARKET + "com.example.coins&referrer=utm_source%3D"));
        assertTrue(url, url.endsWith("%26utm_campaign%3Dmoreapps"));
    }

    @Test
    public void doMoreGames2ShowsTheDialogOrNativeXMoreGames() {
        // The argument is key:value pairs split on _a_. title, msg and okbtn fill the dialog, and
        // the button opens the market page of pkg.
        AppActivity.doMoreGames2("title:Hi_a_msg:Try it_a_okbtn:Get_a_pkg:com.example.game");
        AlertDialog dialog = latestDialog();
        assertEquals("Hi", shadowOf(dialog).getTitle());
        assertEquals("Try it", messageOf(dialog));
        assertEquals("Get", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MARKET + "com.example.game", nextStarted().getDataString());

        recordServices();
        // In free-coin mode 3, an empty argument goes to nativex.doMoreGames2 and no dialog is
        // shown.
        AppActivity.doUserDidLogin("", "", "", false, 3);
        RecordingServices.calls.clear();
        AppActivity.doMoreGames2("");
        assertEquals(asList("nativex.doMoreGames2"), RecordingServices.calls);
    }

    @Test
    public void doMoreGames2Rules() {
        // An unknown key is ignored, a repeated key keeps its last value, and without okbtn the
        // button reads OK.
        AppActivity.doMoreGames2("x:y_a_title:A_a_title:B_a_msg:M_a_pkg:p");
        AlertDialog dialog = latestDialog();
        assertEquals("B", shadowOf(dialog).getTitle());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // Without pkg no dialog is shown, so the latest dialog is still the one from the previous
        // call.
        AppActivity.doMoreGames2("title:A_a_msg:M");
        assertSame(dialog, latestDialog());
    }

    @Test
    public void doPaymentShowsTheErrorAndTellsNativeCodeWhenBillingIsUnsupported() throws Exception {
        // The stub billing reports no support, so an Error dialog appears and callbackAlertVoid
        // reaches native code, possibly from another thread, hence awaitNative.
        AppActivity.doPayment(5, "payload");

        assertEquals(1, awaitNative("callbackAlertVoid").size());
        assertEquals("Error", shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void doContactUsSendsTheFeedbackEmail() {
        // Username and first-run time come from the Cocos2dx user defaults; the first-run time
        // closes the subject as the ID.
        Cocos2dxHelper.setStringForKey(AppActivity.USER_DEFAULT_KEY_USERNAME, "bob");
        Cocos2dxHelper.setStringForKey(AppActivity.USER_DEFAULT_KEY_FIRST_RUN_TIME, "1234");

        AppActivity.doContactUs("aff");

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppActivity.LIKEX_EMAIL_ADDRESS, email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String subject = email.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(subject, subject.startsWith("[" + AppActivity.LIKEX_EMAIL_PREFIX + "] "));
        assertTrue(subject, subject.endsWith("(ID: 1234)"));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body begins with the app name, the argument in parentheses and the version, then the
        // device model, and carries the stored username.
        assertTrue(body, body.startsWith("App: " + AppActivity.LIKEX_APP_NAME + " (aff) 1.0\nDevice: " + Build.MODEL));
        assertTrue(body, body.contains("\nUsername: bob\n"));
        assertEquals("/contact_us", trackedScreens());
    }

    @Test
    public void doShowBannerAndDoHideBannerGoToAdmob() {
        recordServices();

        // Both banner calls go only to the admob slot, in the order made.
        AppActivity.doShowBanner();
        AppActivity.doHideBanner();

        assertEquals(asList("admob.doShowBanner", "admob.doHideBanner"), RecordingServices.calls);
    }

    @Test
    public void doOpenIGOpensTheProfileOrSaysItCannot() {
        // With no activity for the profile intent, a dialog starting "Cannot open Instagram app"
        // is shown.
        AppActivity.doOpenIG("bob");
        assertTrue(messageOf(latestDialog()).startsWith("Cannot open Instagram app"));

        // Adding a handler in com.instagram.android makes the profile intent resolve, so the same
        // call starts it with that package and the _u/ URL.
        Intent profile = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/bob"));
        addHandler(profile.setPackage("com.instagram.android"), "com.instagram.android");
        AppActivity.doOpenIG("bob");
        Intent started = nextStarted();
        assertEquals("com.instagram.android", started.getPackage());
        assertEquals("http://instagram.com/_u/bob", started.getDataString());
    }

    @Test
    public void doOpenNativeAppTriesTheMarketThenTheWebStore() {
        // By default the market URI is started without any check that something handles it.
        AppActivity.doOpenNativeApp("com.example.game");
        assertEquals(MARKET + "com.example.game", nextStarted().getDataString());

        String web = "https://play.google.com/store/apps/details?id=com.example.game";
        // With checkActivities on, an intent nothing resolves fails to start. Only the web URL has
        // a handler, so the market URI fails and the web store page is started.
        shadowOf(activity.getApplication()).checkActivities(true);
        addHandler(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), "com.example.browser");
        AppActivity.doOpenNativeApp("com.example.game");
        assertEquals(web, nextStarted().getDataString());
    }

    @Test
    public void reportEventsPostToTheUiThread() throws Exception {
        // The events are reported off the main thread, as native code does; they must post work to
        // the main looper, which idles only after idle() runs it.
        Thread nativeThread = new Thread(() -> {
            AppActivity.reportActionEventForFirstTime();
            AppActivity.reportAction2EventForFirstTime();
        });
        nativeThread.start();
        nativeThread.join();

        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        idle();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void trackAnalyticsPageSendsOneScreenView() {
        // Each call sends exactly one screen view, read back in order from the Tracker log.
        AppActivity.trackAnalyticsPage("/a");
        AppActivity.trackAnalyticsPage("/b");

        assertEquals("/a /b", trackedScreens());
    }

    @Test
    public void crossPromoteAppLaunchesAnInstalledAppOrOffersTheUrl() {
        // An installed, launchable app is started and /open_app/ plus its package is tracked. A
        // missing app gets a dialog whose button, labelled with the fourth argument, opens the
        // fifth.
        install("com.example.other");
        addHandler(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.example.other"), "com.example.other");
        AppActivity.crossPromoteApp("com.example.other", "T", "M", "Go", "http://example.com/get");
        assertEquals("com.example.other", nextStarted().getComponent().getPackageName());
        assertEquals("/open_app/com.example.other", trackedScreens());

        AppActivity.crossPromoteApp("com.example.missing", "T", "M", "Go", "http://example.com/get");
        AlertDialog dialog = latestDialog();
        assertEquals("Go", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://example.com/get", nextStarted().getDataString());
    }

    @Test
    public void doClearCookiesRemovesAllCookies() {
        // A cookie is set first so the null afterwards shows doClearCookies removed it, not that
        // none existed.
        CookieManager.getInstance().setCookie("https://example.com", "a=b");

        AppActivity.doClearCookies();

        assertNull(CookieManager.getInstance().getCookie("https://example.com"));
    }

    @Test
    public void isRunningGoodWebViewFromApi24() {
        // On the test SDK, 24 or newer, the check passes and shows no update dialog.
        assertTrue(AppActivity.isRunningGoodWebView());
        assertNull(latestDialog());
    }

    /**
     * Runs the WebView check as on API 22 with the given WebView version installed, or none for
     * null. SDK_INT is static final, so it is set by reflection and restored in finally.
     */
    private boolean webViewGoodOnApi22(String webViewVersion) {
        ReflectionHelpers.setField(activity, "isGoodWebView", false);
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.webview");
        if (webViewVersion != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.google.android.webview";
            info.versionName = webViewVersion;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            return AppActivity.isRunningGoodWebView();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void isRunningGoodWebViewRulesBeforeApi24() {
        // Version 52.0.2743.98 passes and 39.0 fails with an Update Now dialog.
        assertTrue(webViewGoodOnApi22("52.0.2743.98"));
        assertNull(latestDialog());

        assertFalse(webViewGoodOnApi22("39.0"));
        AlertDialog dialog = latestDialog();
        assertEquals("Update Now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // With manufacturer Amazon, a missing WebView package still passes.
        ShadowBuild.setManufacturer("Amazon");
        assertTrue(webViewGoodOnApi22(null));
    }

    @Test
    public void isNetworkAvailableTellsWhetherTheActiveNetworkIsConnected() {
        // Only whether the active network is connected decides the result; both states use the
        // same Wi-Fi type.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AppActivity.isNetworkAvailable());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(AppActivity.isNetworkAvailable());
    }

    @Test
    public void isPackageNameAvailablePromptsToInstallAMissingPackage() {
        // com.android.vending is installed, so a missing package brings an install prompt whose
        // market link ends with campaign dependency.
        install("com.android.vending");

        assertFalse(AppActivity.isPackageNameAvailable("com.example.coins"));

        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        String url = nextStarted().getDataString();
        assertTrue(url, url.startsWith(MARKET + "com.example.coins&referrer=utm_source%3D"));
        assertTrue(url, url.endsWith("%26utm_campaign%3Ddependency"));
    }

    @Test
    public void isPackageNameAvailableRules() throws Exception {
        // An empty package name counts as available without any lookup.
        assertTrue(AppActivity.isPackageNameAvailable(""));

        // Native code calls from its own thread: the answer is this check's, not the last one's.
        ReflectionHelpers.setField(activity, "mIsCoinManagerAvailable", false);
        // The check runs on its own thread; the loop keeps running the main looper so work it
        // posts there can finish and unblock it.
        FutureTask<Boolean> fromNative = new FutureTask<>(() -> AppActivity.isPackageNameAvailable(""));
        new Thread(fromNative).start();
        while (!fromNative.isDone()) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(fromNative.get());

        ReflectionHelpers.setField(activity, "mIsCoinManagerAvailable", false);
        // Without com.android.vending installed, a missing package is reported available and no
        // install prompt appears.
        assertTrue(AppActivity.isPackageNameAvailable("com.example.coins"));
        assertNull(latestDialog());
    }
}
