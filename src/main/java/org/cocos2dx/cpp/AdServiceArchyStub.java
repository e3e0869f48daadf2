/*
 * Implements both the login and free-coins hooks as empty methods, so each call does nothing.
 */
package org.cocos2dx.cpp;

import android.app.Activity;

public class AdServiceArchyStub implements AdServiceArchy {

	@Override
	public void doUserDidLogin(Activity activity, String appDevIGU) {
	}

	@Override
	public void doFreeCoins(Activity activity) {
	}

}
