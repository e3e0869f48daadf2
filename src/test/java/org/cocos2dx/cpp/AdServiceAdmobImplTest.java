/*
 * Tests the AdMob service built on the launched activity. It expects the constructor to add an
 * AdView as the content view's last child, pinned to the bottom. It then checks that loadAd issues
 * one load and that doHideBanner and doShowBanner switch the banner between GONE and VISIBLE.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdServiceAdmobImplTest extends AppTestBase {

    @Test
    public void bannerSitsAtTheBottomLoadsShowsAndHides() {
        AdServiceAdmobImpl admob = new AdServiceAdmobImpl(activity, "interstitial-unit", "banner-unit");

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is taken as the last child, so the constructor must add it after every view
        // the activity already placed in the content frame.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        admob.loadAd();
        // One entry logged under the AdView tag is expected per load, so a count of one shows
        // loadAd made exactly one request.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());

        admob.doHideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        admob.doShowBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
