/*
 * Tests AndroidDeviceInfo and RootUtil against the activity that AppTestBase launches, with
 * NativeCalls cleared first. Constructing AndroidDeviceInfo is expected to send device ids, device
 * info and app info to native code, read back through NativeCalls. Its static getters turn
 * placeholder ids into empty strings, and getIsCN reads the telephony country codes. Secure
 * settings, telephony values, Build fields and the AsyncTask executor are changed per test, and
 * the global ones are put back.
 */
package org.cocos2dx.cpp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.List;
import java.util.Locale;

import org.cocos2dx.nativestub.NativeCalls;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class AndroidDeviceInfoTest extends AppTestBase {

    /**
     * The default executor is global static state; one test swaps in an inline executor, so it is
     * restored after every test to keep the rest on the serial executor.
     */
    @After
    public void restoreAsyncTaskExecutor() {
        AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Writes into Robolectric's secure settings through the activity's content resolver, where the
     * ANDROID_ID and advertising_id values are looked up.
     */
    private void putSecure(String name, String value) {
        Settings.Secure.putString(activity.getContentResolver(), name, value);
    }

    /**
     * True when any message logged under the AndroidDeviceInfo tag contains the text; the tests
     * use it to see which exception the background advertising-id lookup hit.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("AndroidDeviceInfo").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void handsDeviceIdsDeviceInfoAndAppInfoToNativeCode() throws Exception {
        putSecure(Settings.Secure.ANDROID_ID, "a1b2c3");

        // The three native calls are checked right after construction, so the constructor is
        // expected to make them itself rather than later.
        new AndroidDeviceInfo(activity, "app-id");

        // Entries one, two and four are the Android id, the MAC address and the serial; the other
        // two are expected empty in this setup.
        assertEquals(asList("a1b2c3", AndroidDeviceInfo.getMACAddress(activity), "", Build.SERIAL, ""),
                NativeCalls.of("updateOurDeviceID").get(0));
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Product with hardware, model, brand with manufacturer, the fixed OS name, release and
        // locale, then screen width and height in pixels, the value 1 and two false flags.
        assertEquals(asList(Build.PRODUCT + " (" + Build.HARDWARE + ")", Build.MODEL, Build.BRAND + " (" + Build.MANUFACTURER + ")",
                "Android", Build.VERSION.RELEASE, Locale.getDefault().toString(), dm.widthPixels, dm.heightPixels, 1, false, false),
                NativeCalls.of("updateOurDeviceInfo").get(0));
        // Package name, the test app's label and version name, then the app id passed to the
        // constructor.
        assertEquals(asList(activity.getPackageName(), "Like Game", "1.0", "app-id"), NativeCalls.of("updateOurAppInfo").get(0));

        // With no Play services here, Google's AdvertisingIdClient fails and the failure is logged.
        await(() -> logged("GooglePlayServicesNotAvailableException"));
        // await only waits up to five seconds and does not fail, so the assertion is repeated to
        // fail the test when the log never appears.
        assertTrue(logged("GooglePlayServicesNotAvailableException"));
    }

    @Test
    public void placeholderIdsBecomeEmpty() {
        // These ids count as placeholders, so each getter is expected to give an empty string
        // rather than the value.
        putSecure(Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The phone-state permission is granted so getIMEI reaches the telephony device id set
        // below, which must also come back empty.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");

        assertEquals("", AndroidDeviceInfo.getAndroidID(activity));
        assertEquals("", AndroidDeviceInfo.getIMEI(activity));
        String serial = Build.SERIAL;
        // SERIAL is a static final field, so it is set by reflection and restored in finally so
        // later tests see the usual serial.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "0123456789ABCDEF");
        try {
            assertEquals("", AndroidDeviceInfo.getSerialNumber());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
        }
    }

    @Test
    public void chinaFromNetworkOrSimCountry() {
        // Trace: us and us gives false; network cn gives true; SIM CN with network us gives true,
        // so either code counts and case does not matter.
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("us");
        shadowOf(telephony).setSimCountryIso("us");
        assertFalse(AndroidDeviceInfo.getIsCN(activity));

        shadowOf(telephony).setNetworkCountryIso("cn");
        assertTrue(AndroidDeviceInfo.getIsCN(activity));

        shadowOf(telephony).setNetworkCountryIso("us");
        shadowOf(telephony).setSimCountryIso("CN");
        assertTrue(AndroidDeviceInfo.getIsCN(activity));
    }

    @Test
    public void amazonSendsTheAdvertisingIdFromSecureSettingsUnlessAllZero() {
        // With manufacturer Amazon, a second updateOurDeviceID call is expected: four empty ids
        // and the advertising id from secure settings last.
        ShadowBuild.setManufacturer("Amazon");
        putSecure("advertising_id", "ads-1");
        new AndroidDeviceInfo(activity, "app-id");
        List<List<Object>> ids = NativeCalls.of("updateOurDeviceID");
        assertEquals(2, ids.size());
        assertEquals(asList("", "", "", "", "ads-1"), ids.get(1));

        // Clearing the record lets the next count start from zero; with this advertising id no
        // second call is expected, only the first.
        NativeCalls.clear();
        putSecure("advertising_id", "00000000-0000-0000-0000-000000000000");
        new AndroidDeviceInfo(activity, "app-id");
        assertEquals(1, NativeCalls.of("updateOurDeviceID").size());
    }

    @Test
    public void freeBlackBerryBuildSkipsTheAdvertisingId() {
        // AsyncTask work now runs inline on the test thread, so anything the constructor queued
        // would already have run before the assertions.
        AsyncTask.setDefaultExecutor(Runnable::run);
        // OtherPackageActivity reports this package name, whose .bb.free ending marks the free
        // build this test is about.
        OtherPackageActivity.packageName = "com.example.game.bb.free";
        Activity free = Robolectric.buildActivity(OtherPackageActivity.class).setup().get();

        new AndroidDeviceInfo(free, "app-id");

        // Run inline on this (main) thread, the lookup would fail at once with IllegalStateException.
        assertEquals(1, NativeCalls.of("updateOurAppInfo").size());
        // With no IllegalStateException logged, the advertising-id lookup never started for this
        // package.
        assertFalse(logged("IllegalStateException"));
    }

    @Test
    public void rootedWhenBuiltWithTestKeys() {
        // isDeviceRooted returns true at once when Build.TAGS contains test-keys, so the second
        // case holds whatever files exist; the first also needs none of the su paths to exist on
        // the machine running the tests.
        ShadowBuild.setTags("release-keys");
        assertFalse(RootUtil.isDeviceRooted());

        ShadowBuild.setTags("test-keys");
        assertTrue(RootUtil.isDeviceRooted());
    }
}
