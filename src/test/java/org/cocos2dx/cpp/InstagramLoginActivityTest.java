/*
 * Tests how InstagramLoginActivity's WebViewClient handles the URLs it meets, by calling the
 * client's callbacks directly. Before each test AppActivity.doLogin starts the activity with five
 * URLs, and that intent is used to build it under Robolectric. The tests pass in the success,
 * checkpoint, dismiss and other URLs, then check whether each one was intercepted, what was stored
 * or recorded in NativeCalls, and whether the activity finished. Page-finished and load-error
 * callbacks are checked as well.
 */
package org.cocos2dx.cpp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.nativestub.NativeCalls;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class InstagramLoginActivityTest extends AppTestBase {

    /**
     * Key the login writes on success, read back through Cocos2dxHelper, which keeps values in
     * SharedPreferences.
     */
    private static final String ACCESS_TOKEN_KEY = "likex_user_default_access_token";

    private InstagramLoginActivity login;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void openLogin() {
        AppActivity.doLogin("https://example.com/login", "https://example.com/done", "https://example.com/checkpoint",
                "https://example.com/jump", "https://example.com/dismiss");
        // The intent doLogin asked to start; building the activity from it hands the activity what
        // doLogin put in.
        Intent intent = nextStarted();
        login = Robolectric.buildActivity(InstagramLoginActivity.class, intent).setup().get();
        // The WebView is expected as the first child of the content view; a different layout would
        // break this cast.
        webView = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void successRedirectStoresTheTokenAndCloses() {
        assertEquals("https://example.com/login", shadowOf(webView).getLastLoadedUrl());

        // True means the client handled the URL itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/done"));

        assertEquals("true", Cocos2dxHelper.getStringForKey(ACCESS_TOKEN_KEY, ""));
        assertEquals(asList(asList(0)), NativeCalls.of("callbackDialogClosed"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void requiredCheckpointLoadsTheJumpUrl() {
        NativeCalls.requireCheckpoint = true;

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.instagram.com/"));

        assertEquals("https://example.com/jump", shadowOf(webView).getLastLoadedUrl());
        assertFalse(NativeCalls.requireCheckpoint);
        assertEquals(Collections.emptyList(), NativeCalls.of("callbackDialogClosed"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void dismissUrlClosesAndOtherUrlsLoad() {
        // An unknown URL returns false, so the WebView loads it itself and the activity stays
        // open.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/other"));
        assertFalse(login.isFinishing());

        // The dismiss URL with a query string appended still matches, so the match is not exact
        // string equality.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/dismiss?x=1"));
        assertEquals(asList(asList(0)), NativeCalls.of("callbackDialogClosed"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void finishedPageLosesItsAppStoreLinks() {
        client.onPageFinished(webView, "https://example.com/login");

        // Robolectric records a javascript: URL passed to loadUrl as the last loaded URL, so this
        // is the script injected after the page finished.
        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("com.instagram.android"));
    }

    @Test
    public void loadErrorShowsTheDescription() {
        // The four-argument error callback is used; its description becomes the message of the
        // dialog shown.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "Host not found", "https://example.com/login");

        assertEquals("Host not found", messageOf(latestDialog()));
    }
}
