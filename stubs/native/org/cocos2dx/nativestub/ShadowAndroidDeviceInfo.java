/*
 * Stand-in for the game's native code behind AndroidDeviceInfo's updateOur* methods: under
 * Robolectric each lands here, is recorded in NativeCalls and answers 0. The class's other
 * methods run as written.
 */
package org.cocos2dx.nativestub;

import org.cocos2dx.cpp.AndroidDeviceInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidDeviceInfo.class)
public class ShadowAndroidDeviceInfo {

    @Implementation
    protected static int updateOurDeviceInfo(String hardwareID, String boardID, String manufacturerID, String systemName, String systemVersion, String language, int widthPixels, int heightPixels, int i, boolean isRoot, boolean isCN) {
        NativeCalls.record("updateOurDeviceInfo", hardwareID, boardID, manufacturerID, systemName, systemVersion, language, widthPixels, heightPixels, i, isRoot, isCN);
        return 0;
    }

    @Implementation
    protected static int updateOurDeviceID(String androidID, String macID, String imeiID, String serialNumberID, String adsID) {
        NativeCalls.record("updateOurDeviceID", androidID, macID, imeiID, serialNumberID, adsID);
        return 0;
    }

    @Implementation
    protected static int updateOurAppInfo(String packageID, String appNameID, String appVersionID, String likeXAppIDDotString) {
        NativeCalls.record("updateOurAppInfo", packageID, appNameID, appVersionID, likeXAppIDDotString);
        return 0;
    }
}
