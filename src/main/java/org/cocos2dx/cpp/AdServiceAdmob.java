/*
 * Lists the banner and interstitial calls that each banner ad backend has to provide.
 */
package org.cocos2dx.cpp;

public interface AdServiceAdmob {
	public void onDestroy();

	public void loadAd();
	
	public boolean doShowInterstitialIfNeeded();
	
	public void doShowBanner();
	
	public void doHideBanner();
	
}
