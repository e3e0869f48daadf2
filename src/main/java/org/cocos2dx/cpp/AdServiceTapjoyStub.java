/*
 * Implements start, stop, login and free-coins as empty methods, so every call returns at once
 * without effect.
 */
package org.cocos2dx.cpp;

import android.app.Activity;

public class AdServiceTapjoyStub implements AdServiceTapjoy {

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void doUserDidLogin(String appDevIGU) {
	}

	@Override
	public void doFreeCoins(Activity activity) {
	}

}
