package org.cocos2dx.cpp;

import android.content.Intent;

/**
 * No-op implementation: in-app billing is reported as unsupported and every call does nothing.
 */
public class BillingServicePlayStub implements BillingServicePlay {

	@Override
	public boolean isSupportInAppBilling() {
		return false;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void queryThenConsumePendingPurchase() {
	}

	@Override
	public void makePurchase(int usd, String payload) {
	}

}
