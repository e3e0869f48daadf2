/*
 * Declares resume and pause lifecycle hooks alongside login and free-coins calls, each given the
 * current activity.
 */
package org.cocos2dx.cpp;

import android.app.Activity;

public interface AdServiceSuperSonic {
	public void onResume(Activity activity);
	
	public void onPause(Activity activity);
	
	public void doUserDidLogin(Activity activity, String appDevIGU);
	
	public void doFreeCoins(Activity activity);
}
