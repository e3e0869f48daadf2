/*
 * Declares login and free-coins hooks, plus an onResume call that takes no activity.
 */
package org.cocos2dx.cpp;

import android.app.Activity;

public interface AdServiceFyber {
	public void doUserDidLogin(Activity activity, String appDevIGU);
	
	public void doFreeCoins(Activity activity);
	
	public void onResume();
}
