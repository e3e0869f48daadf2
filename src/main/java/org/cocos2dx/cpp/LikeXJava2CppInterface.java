/*
 * Declares static native entry points implemented outside Java. They pass alert results, dialog
 * closing and completed purchases to native code, and expose a checkpoint flag that can be queried
 * and reset.
 */
package org.cocos2dx.cpp;

public class LikeXJava2CppInterface {
    public static native void callbackAlertInt(int buttonIndex);
    public static native void callbackAlertVoid();
    public static native void callbackAlertYesNo(boolean isPositiveButton);
    public static native void callbackAlertText(String text);
    public static native void callbackDialogClosed(int dialogId);
    public static native boolean isRequireCheckpoint();
    public static native void resetRequireCheckpoint();
    public static native void callbackTransactionPurchased(String orderId,String productId,String transactionData, String signature, int store, int usd, int coins, long timestamp);
}
