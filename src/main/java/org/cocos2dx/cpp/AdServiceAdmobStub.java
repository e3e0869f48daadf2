/*
 * Implements the banner and interstitial calls as empty methods, so no ad view is ever created;
 * the interstitial check returns false.
 */
package org.cocos2dx.cpp;

public class AdServiceAdmobStub implements AdServiceAdmob {

	@Override
	public void onDestroy() {
	}

	@Override
	public void loadAd() {
	}

	@Override
	public boolean doShowInterstitialIfNeeded() {
		return false;
	}

	@Override
	public void doShowBanner() {
	}

	@Override
	public void doHideBanner() {
	}

}
