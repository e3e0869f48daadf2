package org.cocos2dx.cpp;

import org.cocos2dx.nativestub.NativeCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches AppActivity under Robolectric as Android would, prints what reached the
 * native stand-in and the log, then destroys the activity. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // The advertising id is looked up on a background thread; give it a moment to answer.
        for (int i = 0; i < 50 && !ShadowLog.getLogsForTag("AndroidDeviceInfo").stream()
                .anyMatch(log -> log.throwable != null || log.msg.contains("adsID")); i++) {
            Thread.sleep(100);
        }
        System.out.println("== Calls that reached the native code:");
        for (String call : NativeCalls.all()) {
            System.out.println(call);
        }
        System.out.println("== Log:");
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            System.out.println(log.tag + ": " + log.msg + (log.throwable != null ? " (" + log.throwable + ")" : ""));
        }
        controller.pause().stop().destroy();
    }
}
