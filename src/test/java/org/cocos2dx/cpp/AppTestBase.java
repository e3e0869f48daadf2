package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.nativestub.NativeCalls;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Launches AppActivity as Android does, with the static login settings back at their first-run
 * values, and gives the tests a few ways to read what came of a call.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void launchApp() {
        ReflectionHelpers.setStaticField(AppActivity.class, "mNoAd", false);
        ReflectionHelpers.setStaticField(AppActivity.class, "mFreeCoinMode", 0);
        ReflectionHelpers.setStaticField(AppActivity.class, "mCoinManagerPackageID", "");
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        NativeCalls.clear();
    }

    /** Puts a recording service into each of the activity's ad and billing slots. */
    protected void recordServices() {
        RecordingServices.calls.clear();
        activity.adServiceAdmob = new RecordingServices("admob");
        activity.adServiceFyber = new RecordingServices("fyber");
        activity.adServiceArchy = new RecordingServices("archy");
        activity.adServiceNativeX = new RecordingServices("nativex");
        activity.adServiceSuperSonic = new RecordingServices("supersonic");
        activity.adServiceTapjoy = new RecordingServices("tapjoy");
        activity.billingServicePlay = new RecordingServices("billing");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestDialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String messageOf(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    protected Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits up to five seconds for a condition that another thread makes true. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    /** Waits for the native stand-in to receive a call of that name, and gives its calls. */
    protected static List<List<Object>> awaitNative(String name) throws InterruptedException {
        await(() -> !NativeCalls.of(name).isEmpty());
        return NativeCalls.of(name);
    }

    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Lets an activity of the given package handle the intent. */
    protected void addHandler(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The screen names that Analytics' tracker was sent, in order. */
    protected static String trackedScreens() {
        StringBuilder screens = new StringBuilder();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Tracker")) {
            screens.append(log.msg.replaceAll(".* screen=(\\S*).*", "$1")).append(' ');
        }
        return screens.toString().trim();
    }

    /** AppActivity as it runs when installed under another package name. */
    public static class OtherPackageActivity extends AppActivity {
        static String packageName;

        @Override
        public String getPackageName() {
            return packageName;
        }
    }
}
