/*
 * Gathers device identifiers, hardware and system details, and app details from Android APIs, and
 * hands each group to native code through three native static methods. The constructor does the
 * work in a fixed order. It sends the identifier group with an empty ads id, then the ads id alone
 * in a second updateOurDeviceID call, then device info, then app info. On the Google path the ads
 * id comes from a background thread, so native code can receive it after the device and app info
 * calls. The identifier helpers turn null or a fixed placeholder into an empty string, so native
 * code receives empty strings rather than null for those ids.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mmobiledev.likex.turbolike.ig.android.web.R;

import java.io.IOException;
import java.util.Locale;

public class AndroidDeviceInfo {
    private static final String TAG = "AndroidDeviceInfo";

    /**
     * The native library that holds the three update methods has to be loaded before this runs.
     * Otherwise each native call throws UnsatisfiedLinkError.
     */
    public AndroidDeviceInfo(final Activity activity, String likeXAppID) {
       Log.d(TAG, "AndroidDeviceInfo.AndroidDeviceInfo()");
        
        // NOTE: we updateOurDeviceID() in two groups because ouradsID won't be ready right away from the constructor
        
        // BEGIN critical ids
        String ouranyID = AndroidDeviceInfo.getAndroidID(activity);
        String ourmacID = AndroidDeviceInfo.getMACAddress(activity);
        // The IMEI slot is always sent empty from here; getIMEI is not called anywhere in this
        // class.
        String ourimeiID = "";
        String ourserialNumberID = AndroidDeviceInfo.getSerialNumber();
        // The empty last argument keeps the ads id out of this first call. The ads id reaches
        // native code only through the later updateOurDeviceID calls.
        updateOurDeviceID(ouranyID, ourmacID, ourimeiID, ourserialNumberID, "");  
        // END critical ids 
        
        // BEGIN ouradsID
        if ("Amazon".equals(Build.MANUFACTURER)) {
            // Amazon devices have no Google Play Services; the advertising id comes from the secure settings instead.
            ContentResolver cr = activity.getContentResolver();
            // The read can return null, which the null and length check below handles.
            String adsID = Settings.Secure.getString(cr, "advertising_id"); 
            // A matching value is blanked, so the length check below skips the second call for it.
            if ("00000000-0000-0000-0000-000000000000".equals(adsID)) adsID = "";
             
            if (adsID != null && adsID.length() > 0) {
                // call updateOurDeviceID in group #2
                updateOurDeviceID("", "", "", "", adsID);
            }
         }
        // use package name to decide if this is a free build
        else if (!activity.getPackageName().endsWith(".bb.free")) {
            // fetch the Google advertising ID asynchronously and pass it on
            getAdsIDThenUpdateOurDeviceID(activity);
        }
        // END ouradsID
       
        // BEGIN uncritical bigger ids
        String ourhardwareID = Build.PRODUCT + " (" + Build.HARDWARE + ")";
        String ourboardID = Build.MODEL;
        // Joins brand and manufacturer in the same pattern as the hardware id above; for example,
        // brand "acme" and manufacturer "Acme Inc" give "acme (Acme Inc)".
        String ourmanufacturerID = Build.BRAND + " (" + Build.MANUFACTURER + ")";
        String oursystemName = "Android";
        String oursystemVersion = Build.VERSION.RELEASE;
        // Locale toString gives values such as en_US for English in the United States.
        String ourlanguage = Locale.getDefault().toString();
        boolean ourisJailbroken = RootUtil.isDeviceRooted();
        boolean ourisCN = AndroidDeviceInfo.getIsCN(activity);
        
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // getMetrics fills dm in place. Its pixel size follows the current orientation, so width
        // and height swap when the device is rotated.
        display.getMetrics(dm);
        // The ninth argument is always the constant 1.
        updateOurDeviceInfo(ourhardwareID, ourboardID, ourmanufacturerID, oursystemName, oursystemVersion, ourlanguage, dm.widthPixels, dm.heightPixels, 1, ourisJailbroken, ourisCN);
        
        //update our app info
        String ourpackageID = activity.getPackageName();
        // Resource lookup follows the current locale, so a translated app name is sent when one
        // exists.
        String ourappNameID = activity.getString(R.string.app_name);
        String ourappVersionID = getVersion(activity);     
        updateOurAppInfo(ourpackageID, ourappNameID, ourappVersionID, likeXAppID);
        
    }
    
    /**
     * Returns the package manager's versionName, or an empty string when the lookup throws
     * NameNotFoundException. versionName itself can be null if the manifest sets none.
     */
    public String getVersion(Activity activity) {
        String versionName = "";
        try {
            PackageInfo pInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Returns true when either the network or the SIM country code equals CN, ignoring case.
     * Calling equalsIgnoreCase on the literal copes with null codes, and a missing telephony
     * service gives false.
     */
    public static boolean getIsCN(Activity activity) {
        boolean isCN = false;
        TelephonyManager mngr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (mngr != null) {
            String networkCountry = mngr.getNetworkCountryIso();
            String simCountry = mngr.getSimCountryIso();
            if ("CN".equalsIgnoreCase(networkCountry) || "CN".equalsIgnoreCase(simCountry)) {
                isCN = true;
            }
        }
        return isCN;
    }

    /**
     * Each of the three native methods returns an int, and no call in this class reads it.
     */
    public native static int updateOurDeviceInfo(String hardwareID, String boardID, String manufacturerID, String systemName, String systemVersion, String language, int widthPixels, int heightPixels, int i, boolean isRoot, boolean isCN);
    /**
     * Called in two shapes: the four device ids with an empty ads id, or four empty strings with
     * only the ads id.
     */
    public native static int updateOurDeviceID(String androidID, String macID, String imeiID, String serialNumberID, String adsID);
    public native static int updateOurAppInfo(String packageID, String appNameID, String appVersionID, String likeXAppIDDotString);

    /**
     * A null Build.SERIAL becomes empty, and so does a value equal to the fixed string below,
     * ignoring case.
     */
    public static String getSerialNumber() {
        String serial = Build.SERIAL;
        if(serial == null) serial = "";
        if ( serial.equalsIgnoreCase("0123456789ABCDEF") ) {
            serial = "";
        }
        return serial;
    }

    /**
     * Reads the MAC address of the current Wi-Fi connection. A null manager, connection info or
     * address each ends as an empty string.
     */
    public static String getMACAddress(Activity activity) {
        String anyID = null;
        WifiManager wifiMngr = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
         if (wifiMngr != null) { 
            WifiInfo wInfo = wifiMngr.getConnectionInfo();
            if (wInfo != null) {
                anyID = wInfo.getMacAddress();
            }
        }
        if(anyID == null) anyID = "";
        return anyID;
    }

    /**
     * Returns the TelephonyManager device id; null, or a value equal to the fixed string below,
     * becomes empty. getDeviceId needs the phone-state permission and throws SecurityException
     * without it.
     */
    public static String getIMEI(Activity activity) {
        //NOTE: need phone permission for this.
        TelephonyManager mngr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String anyID = null;
        if (mngr != null) {
            anyID = mngr.getDeviceId();
        }
        if(anyID == null) anyID = "";
        if ( anyID.equals("000000000000000") ) {
            anyID = "";
        }
        return anyID;
   }

    /**
     * Reads Settings.Secure.ANDROID_ID; null, or a value equal to the fixed string below, becomes
     * empty.
     */
    public static String getAndroidID(Activity activity) {
        String anyID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(anyID == null) anyID = "";
          if ( anyID.equals("9774d56d682e549c") ) {
              anyID = "";
          }
        return anyID;
   }


    /**
     * Returns at once. The lookup and the native update run later on an AsyncTask worker thread,
     * so updateOurDeviceID is called off the main thread, possibly after the constructor has
     * finished.
     */
    public static void getAdsIDThenUpdateOurDeviceID(final Activity activity) {
    AsyncTask.execute(new Runnable() {
        @Override
        public void run() {
            //NOTE: must run this in an async thread, otherwise you will get an exception!
            Log.d(TAG,"AndroidDeviceInfo.getAdsIDThenUpdateOurDeviceID() about to call method getAdvertisingIdInfo()");
            try {
                // The Runnable holds the activity until this lookup returns.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                if ( adInfo != null ) {
                    // get our ads id
                    String adsID = adInfo.getId();
                    Log.d(TAG,"AndroidDeviceInfo.getAdsIDThenUpdateOurDeviceID() get adsID = " + adsID);
                    
                    // A null or empty id is not sent, so native code then keeps only the empty ads
                    // id from the first call.
                    if ( adsID != null && adsID.length() > 0 ) {
                        // call updateOurDeviceID in group #2
                        updateOurDeviceID("", "", "", "", adsID);
                    }

                }
              } catch (IllegalStateException e) {
                  // Each catch only logs the error, so a failed lookup sends no ads id at all.
                  Log.e(TAG, "AndroidDeviceInfo.getAdsIDThenUpdateOurDeviceID() IllegalStateException", e);
              } catch (IOException e) {
                  Log.e(TAG, "AndroidDeviceInfo.getAdsIDThenUpdateOurDeviceID() IOException", e);
              } catch (GooglePlayServicesRepairableException e) {
                  Log.e(TAG, "AndroidDeviceInfo.getAdsIDThenUpdateOurDeviceID() GooglePlayServicesRepairableException", e);
              } catch (GooglePlayServicesNotAvailableException e) {
                  Log.e(TAG, "AndroidDeviceInfo.getAdsIDThenUpdateOurDeviceID() GooglePlayServicesNotAvailableException", e);
              }
        }
    });
  }

}
