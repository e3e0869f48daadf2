/*
 * Builds one banner view in the constructor, anchored at the bottom of the activity, and keeps it
 * for the life of the object. loadAd, doShowBanner, doHideBanner and onDestroy all act on that
 * same view. doShowInterstitialIfNeeded returns false without touching any view.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdServiceAdmobImpl implements AdServiceAdmob {

	private static final String TAG = "AdServiceAdmobImpl";
	/**
	 * Set once in the constructor; loadAd, doShowBanner and doHideBanner dereference it without a
	 * null check.
	 */
	private AdView mAdView;
	
	public AdServiceAdmobImpl(Activity activity, String admobIDInterstitial, String admobIDBanner) {
		mAdView = new AdView(activity);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(admobIDBanner);
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        bannerLayoutParams.gravity = Gravity.BOTTOM; // Use Gravity.BOTTOM to have the banner ad anchored at the bottom.
        // addContentView lays the banner over the activity's existing content with the params
        // above, so it spans the full width and sits at the bottom.
        activity.addContentView(mAdView, bannerLayoutParams);
	}
	
	@Override
	public void onDestroy() {
        if(mAdView != null)
        {
        	mAdView.destroy();
        }
	}

	@Override
	public void loadAd() {
        AdRequest adRequestBanner = new AdRequest.Builder()
        .build();
        // A plain request with no extra settings; loading leaves the view's visibility as it is,
        // so it neither shows nor hides the banner.
        mAdView.loadAd(adRequestBanner);
	}

	@Override
	public boolean doShowInterstitialIfNeeded() {
				
	    return false;
	}

	@Override
	public void doShowBanner() {
		mAdView.setVisibility(View.VISIBLE);
	}

	@Override
	public void doHideBanner() {
		// GONE rather than INVISIBLE, so the hidden banner also gives up its layout space.
		mAdView.setVisibility(View.GONE);
	}

}
