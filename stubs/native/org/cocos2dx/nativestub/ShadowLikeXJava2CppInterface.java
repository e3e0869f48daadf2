/*
 * Stand-in for the game's native code behind LikeXJava2CppInterface: under Robolectric each
 * native method lands here and is recorded in NativeCalls.
 */
package org.cocos2dx.nativestub;

import org.cocos2dx.cpp.LikeXJava2CppInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The checkpoint query and reset share the NativeCalls.requireCheckpoint flag: a test sets it, the
 * query logs the call and then returns it, and the reset logs the call and then sets it to false.
 */
@Implements(LikeXJava2CppInterface.class)
public class ShadowLikeXJava2CppInterface {

    @Implementation
    protected static void callbackAlertInt(int buttonIndex) {
        NativeCalls.record("callbackAlertInt", buttonIndex);
    }

    @Implementation
    protected static void callbackAlertVoid() {
        NativeCalls.record("callbackAlertVoid");
    }

    @Implementation
    protected static void callbackAlertYesNo(boolean isPositiveButton) {
        NativeCalls.record("callbackAlertYesNo", isPositiveButton);
    }

    @Implementation
    protected static void callbackAlertText(String text) {
        NativeCalls.record("callbackAlertText", text);
    }

    @Implementation
    protected static void callbackDialogClosed(int dialogId) {
        NativeCalls.record("callbackDialogClosed", dialogId);
    }

    @Implementation
    protected static boolean isRequireCheckpoint() {
        NativeCalls.record("isRequireCheckpoint");
        return NativeCalls.requireCheckpoint;
    }

    @Implementation
    protected static void resetRequireCheckpoint() {
        NativeCalls.record("resetRequireCheckpoint");
        NativeCalls.requireCheckpoint = false;
    }

    @Implementation
    protected static void callbackTransactionPurchased(String orderId, String productId, String transactionData, String signature, int store, int usd, int coins, long timestamp) {
        NativeCalls.record("callbackTransactionPurchased", orderId, productId, transactionData, signature, store, usd, coins, timestamp);
    }
}
