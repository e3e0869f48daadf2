/*
 * Implements the four hooks with empty bodies, so lifecycle forwarding and the login and
 * free-coins calls all return at once without effect.
 */
package org.cocos2dx.cpp;

import android.app.Activity;

public class AdServiceSuperSonicStub implements AdServiceSuperSonic {

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void doUserDidLogin(Activity activity, String appDevIGU) {
	}

	@Override
	public void doFreeCoins(Activity activity) {
	}

}
