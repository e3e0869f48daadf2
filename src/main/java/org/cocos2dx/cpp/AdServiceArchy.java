/*
 * Declares the login and free-coins hooks, each taking the current activity.
 */
package org.cocos2dx.cpp;

import android.app.Activity;

public interface AdServiceArchy {
	public void doUserDidLogin(Activity activity, String appDevIGU);
	
	public void doFreeCoins(Activity activity);
}
