/*
 * Implements all three hooks as empty methods, so each call returns at once with no effect.
 */
package org.cocos2dx.cpp;

import android.app.Activity;

public class AdServiceFyberImpl implements AdServiceFyber {

	@Override
	public void onResume() {
	}

	@Override
	public void doUserDidLogin(Activity activity, String appDevIGU) {
	}

	@Override
	public void doFreeCoins(Activity activity) {
	}

}
