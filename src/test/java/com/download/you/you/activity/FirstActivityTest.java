/*
 * Robolectric tests for the first-run guide. Creating FirstActivity clears the AppStore
 * first-guide flag, and tapping the button on the last of the three banner pages leads to
 * MainActivity. This holds in every case tried: no guide ad configured, an admob unit without
 * fill, an fb unit, and an entry with only its source.
 */
package com.download.you.you.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import cn.bingoogolapple.bgabanner.BGABanner;
import com.download.you.you.MainActivity;
import com.download.you.you.ad.base.AdConfigStorage;
import com.download.you.you.store.AppStore;
import instagram.download.you.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /** Opens the guide, swipes to page three and taps its button; answers the next screen. */
    private Intent guideToEnd(FirstActivity a) {
        BGABanner banner = a.findViewById(R.id.banner_guide_content);
        // The guide has exactly three pages, and the button that ends it sits on the last one, at
        // index 2.
        assertEquals(3, banner.getAdapter().getCount());
        banner.setCurrentItem(2);
        // The idle lets the page change settle before its index is checked and before the button
        // on that page is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, banner.getCurrentItem());
        banner.findViewById(R.id.iv_guide_3_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void guideClearsFlagAndLeadsToMainWithoutAdConfig() {
        // The flag is checked before the activity is built, so the next assert shows that building
        // it is what clears the flag.
        assertTrue(AppStore.getInstance().isFirstGuide());
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertFalse(AppStore.getInstance().isFirstGuide());
        assertEquals(MainActivity.class.getName(), guideToEnd(a).getComponent().getClassName());
    }

    @Test
    public void guideLeadsToMainWhenItsAdHasNoFillOrItsConfigIsBroken() {
        // Each config is written under guide_interstitial, and a new guide is built for it; none
        // of them may stop the guide from reaching MainActivity.
        for (String ids : new String[] {"[{\"source\":\"admob\",\"type\":\"interstitial\",\"priority\":1,\"id\":\"g1\",\"expired_time\":0}]",
                "[{\"source\":\"fb\",\"type\":\"interstitial\",\"priority\":1,\"id\":\"f1\",\"expired_time\":0}]",
                "[{\"source\":\"admob\"}]"}) {
            AdConfigStorage.getInstance().mmkv.encode("guide_interstitial", "{\"ids\":" + ids + "}");
            FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
            assertEquals(MainActivity.class.getName(), guideToEnd(a).getComponent().getClassName());
        }
    }
}
