/*
 * Shows an Instagram login page in a WebView and closes the activity once navigation shows the
 * login is finished. The URLs arrive as intent extras, and the WebView client inspects each
 * navigation. Reaching the instagram.com root or successRedirectURL counts as success unless
 * native code reports a pending checkpoint; in that case the native flag is reset and
 * jumpCheckPointURL is loaded. On success, "true" is stored under the access-token key, and both
 * success and the dismiss URL send callbackDialogClosed(0) to native code on the GL thread before
 * finishing.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mmobiledev.likex.turbolike.ig.android.web.R;

import org.cocos2dx.lib.Cocos2dxHelper;

public class InstagramLoginActivity extends Activity {

	private final static String TAG = "InstagramLoginActivity";
	
	private String loginURL;
	private String successRedirectURL;
	private String checkPointURL;
	private String jumpCheckPointURL;
	private String dismissCheckpointURL;
	
	private final static String USER_DEFAULT_KEY_ACCESS_TOKEN = "likex_user_default_access_token";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		Log.d(TAG, "InstagramLoginActivity.onCreate()");
		
		// Must come before setContentView, which the framework enforces; this feature provides the
		// spinner that the WebView client toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_instagram_login);
		Intent data = getIntent();
		loginURL = data.getStringExtra("loginURL");
		successRedirectURL = data.getStringExtra("successRedirectURL");
		checkPointURL = data.getStringExtra("checkPointURL");
		jumpCheckPointURL = data.getStringExtra("jumpCheckPointURL");
		dismissCheckpointURL = data.getStringExtra("dismissCheckpointURL");
		
		// JavaScript is needed both by the login page and by the script injected in
		// onPageFinished.
		WebView webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);		
  		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new InstagramLoginWebViewClient());
		webView.loadUrl(loginURL);		
	
	}

	void processLoadCheckpointURL()
	{
		// Posts the load to the UI thread, which WebView requires; a null or empty
		// jumpCheckPointURL makes this do nothing.
		runOnUiThread(new Runnable() {
			public void run() {
				
				if (jumpCheckPointURL != null && jumpCheckPointURL.length() > 0) {
					WebView webView = findViewById(R.id.webView);
					webView.loadUrl(jumpCheckPointURL);
				}
			}
		});
	}
	
	boolean isRequireCheckpoint() 
	{
		// Queries native code synchronously on the calling thread, unlike resetRequireCheckpoint,
		// which posts to the GL thread.
		return LikeXJava2CppInterface.isRequireCheckpoint();
	}
	
	void resetRequireCheckpoint() 
	{
		AppActivity.getStaticAppActivity().runOnGLThread(new Runnable() {

			@Override
			public void run() 
			{
				LikeXJava2CppInterface.resetRequireCheckpoint();
			}
		});
	}
	
	class InstagramLoginWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.equals("https://www.instagram.com") || url.equals("https://www.instagram.com/") || (successRedirectURL.length() > 0 && successRedirectURL.equals(url))) {
				
				boolean isSuccess = true;
				// If the native library is not loaded, the UnsatisfiedLinkError is swallowed and
				// the page still counts as a successful login.
				try {
					isSuccess = !isRequireCheckpoint();
				}
				catch(UnsatisfiedLinkError e) {}
				
				if (isSuccess) // If instagram.com is shown then it means user has just logged in successfully
				{					
					Cocos2dxHelper.setStringForKey(USER_DEFAULT_KEY_ACCESS_TOKEN, "true");
					// XU LY QUAY VE CPP
					AppActivity.getStaticAppActivity().runOnGLThread(new Runnable() {

						@Override
						public void run() {
							
							LikeXJava2CppInterface.callbackDialogClosed(0);							
						}
					});
					// This end of activity
					finish();
					// Returning true stops the WebView from loading the page it was navigating to.
					return true;
				}
				else { // A checkpoint is still required: jump to the checkpoint page if one is given
					
					// The reset is posted to the GL thread, so it runs after this callback
					// returns. Without a jump URL, control falls through and the page loads
					// normally.
					resetRequireCheckpoint();
					
					if (jumpCheckPointURL != null && jumpCheckPointURL.length() > 0) {
						processLoadCheckpointURL();
						return true;
					}
				}
			}
			else if(url.startsWith("instagram://checkpoint/dismiss") || (dismissCheckpointURL.length() > 0 && url.startsWith(dismissCheckpointURL))){
				
				// XU LY QUAY VE CPP
				AppActivity.getStaticAppActivity().runOnGLThread(new Runnable() {

					@Override
					public void run() {
						LikeXJava2CppInterface.callbackDialogClosed(0);							
					}
				});
				
				// This end of activity
				finish();
				return true;
				
			}
			
			// Any navigation not handled above loads in the WebView, and the spinner stays visible
			// until onPageFinished or onReceivedError hides it.
			setProgressBarIndeterminateVisibility(true);
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			
			// Removes from the page each link whose href contains either of two fixed fragments;
			// loading a javascript: URL runs the script in the current document.
			String js = "javascript: " + 
			 " ( function () { " +
			 "    var list = document.getElementsByTagName('a'); var i; for (i = 0; i < list.length; i++) { var theA = list[i]; if ( (theA.href.indexOf('id389801252') > -1) || (theA.href.indexOf('com.instagram.android') > -1) ) { theA.parentNode.removeChild(theA); } }  " +
			 "    } ) (); ";

			view.loadUrl(js);
			
			setProgressBarIndeterminateVisibility(false);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);			
			setProgressBarIndeterminateVisibility(false);
			
			// No dialog is shown once the activity is finishing, because there would be no live
			// window to attach it to.
			if (!isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(InstagramLoginActivity.this);
				builder.setTitle("Error");
				builder.setMessage(description);
				builder.setPositiveButton("Close", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}			
		}
	}	
}
