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
    protected static int updateOurDeviceInfo(String a, String b, String c, String d, String e, String f, int g, int h, int i, boolean isRoot, boolean isCN) {
        NativeCalls.record("updateOurDeviceInfo", a, b, c, d, e, f, g, h, i, isRoot, isCN);
        return 0;
    }

    @Implementation
    protected static int updateOurDeviceID(String a, String b, String c, String d, String e) {
        NativeCalls.record("updateOurDeviceID", a, b, c, d, e);
        return 0;
    }

    @Implementation
    protected static int updateOurAppInfo(String a, String b, String c, String likeXAppIDDotString) {
        NativeCalls.record("updateOurAppInfo", a, b, c, likeXAppIDDotString);
        return 0;
    }
}
