/*
 * Declares start and stop lifecycle hooks and a free-coins call; the login call here takes no
 * activity.
 */
package org.cocos2dx.cpp;

import android.app.Activity;

public interface AdServiceTapjoy {
	public void onStart(Activity activity);
	
	public void onStop(Activity activity);

	public void doUserDidLogin(String appDevIGU);
	
	public void doFreeCoins(Activity activity);
}
