/*
 * Declares login, free-coins and more-games hooks and a boolean interstitial check, each taking
 * the current activity.
 */
package org.cocos2dx.cpp;

import android.app.Activity;

public interface AdServiceNativeX {
	public void doUserDidLogin(Activity activity, String appDevIGU);
	
	public void doFreeCoins(Activity activity);
	
	public void doMoreGames2(Activity activity);

	public boolean doShowInterstitialIfNeeded(Activity activity);
	
}
