/*
 * Implements all four hooks with empty bodies. The interstitial check always returns false, so
 * callers always see the false case.
 */
package org.cocos2dx.cpp;

import android.app.Activity;

public class AdServiceNativeXStub implements AdServiceNativeX {

	@Override
	public void doUserDidLogin(Activity activity, String appDevIGU) {
	}

	@Override
	public void doFreeCoins(Activity activity) {
	}

	@Override
	public void doMoreGames2(Activity activity) {
	}

	@Override
	public boolean doShowInterstitialIfNeeded(Activity activity) {
		return false;
	}

}
