/*
 * Tests for AdCore's loading chain. Interstitial and native loads walk a priority-ordered AdConfig
 * list, fall through sources that have no fill, and report to a LoadAdResult. A named place keeps
 * a preloaded ad that is handed out once, and a native cache of three serves the callers that come
 * after. Fill is switched per network with the two AdStandIn classes. A dynamic proxy records each
 * callback's name in calls and its first argument in args, at the same index, so tests can assert
 * both order and payload; loads finish on the main looper, so results appear only after idle().
 */
package com.download.you.you.ad.loader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.download.you.you.ad.entity.AdConfig;
import com.download.you.you.ad.listener.LoadAdResult;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdCoreTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private final List<Object> args = new ArrayList<>();
    /**
     * Every LoadAdResult method lands here, and a call with no arguments records null so that args
     * keeps the same index as calls.
     */
    private final LoadAdResult r = (LoadAdResult) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{LoadAdResult.class}, (p, m, a) -> {
                calls.add(m.getName());
                args.add(a == null ? null : a[0]);
                return null;
            });

    @After
    public void tearDown() {
        // The fill flags are static, so each test ends with both networks turned off.
        fills(false, false);
    }

    private static void fills(boolean fb, boolean google) {
        com.facebook.ads.AdStandIn.setFill(fb);
        com.google.android.gms.ads.AdStandIn.setFill(google);
    }

    /** Configs "source:unit" in the given order (priority 1, 2, ...). */
    private static List<AdConfig> cfg(String... ids) {
        List<AdConfig> list = new ArrayList<>();
        for (String s : ids) {
            AdConfig c = new AdConfig();
            // Each string must be "source:unit": for example "fb:f1" gives source fb and id f1; a
            // string without a colon makes split(":")[1] throw.
            c.setSource(s.split(":")[0]);
            c.setType("interstitial");
            c.setId(s.split(":")[1]);
            // The priority is taken from the list size before the add, so the first entry gets 1
            // and the second gets 2.
            c.setPriority(list.size() + 1);
            list.add(c);
        }
        return list;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialChainFallsBackInOrderAndEnds() {
        List<AdConfig> c = cfg("fb:f1", "admob:a1");
        AdCore.loadInterstitialAd(ctx, c, r);
        idle();
        // Neither network fills, so the chain ends with a single onNoResult, and the list that was
        // passed in is emptied as its entries are tried.
        assertEquals(List.of("onNoResult"), calls);
        assertTrue(c.isEmpty());

        calls.clear();
        fills(false, true);
        AdCore.loadInterstitialAd(ctx, cfg("fb:f1", "admob:a1"), r);
        idle();
        assertEquals(List.of("onMobInterstitialAdReady"), calls);

        // an unknown source is skipped: the filled admob entry after it is asked
        calls.clear();
        // "other" is not a known source, so the chain goes on to a2 and still reports the ad as
        // ready.
        c = cfg("other:x", "admob:a2");
        AdCore.loadInterstitialAd(ctx, c, r);
        idle();
        assertEquals(List.of("onMobInterstitialAdReady"), calls);
        assertTrue(c.isEmpty());
    }

    @Test
    public void preloadFillsPlaceCacheHandedOutOnce() {
        fills(false, true);
        // a place requests admob only; the fb entry before it is skipped
        AdCore.loadInterstitialAd(ctx, cfg("fb:f1", "admob:p1"), null, "place_i");
        AdCore.cacheHomeNativeAd(ctx, cfg("fb:f2", "admob:n1"), "place_n", null);
        idle();
        assertEquals(List.of(), calls);
        fills(false, false);

        List<AdConfig> c = cfg("admob:p2");
        AdCore.loadInterstitialAd(ctx, c, r, "place_i");
        // The kept ad is reported at once, with no idle and with fill now off, and the new config
        // list is left untouched at size 1.
        assertEquals(List.of("onMobInterstitialAdReady"), calls);
        assertEquals(1, c.size());
        InterstitialAd ad = (InterstitialAd) args.get(0);
        assertTrue(ad.isLoaded());
        ad.show();
        idle();
        // Showing the handed-out ad and idling reports its dismissal as the second callback.
        assertEquals("onInterstitialAdDismiss", calls.get(1));

        AdCore.cacheHomeNativeAd(ctx, cfg("admob:n2"), "place_n", r);
        assertEquals("onAdmobNativeAdReady", calls.get(2));
        // The headline names unit n1, so the native ad came from the earlier preload, not from the
        // n2 config.
        assertEquals("Stand-in ad n1", ((UnifiedNativeAd) args.get(2)).getHeadline());

        // the caches are used up: each place asks again (and gets no fill)
        AdCore.loadInterstitialAd(ctx, cfg("admob:p3"), r, "place_i");
        AdCore.cacheHomeNativeAd(ctx, cfg("admob:n3"), "place_n", r);
        idle();
        assertEquals(List.of("onNoResult", "onNoResult"), calls.subList(3, calls.size()));
    }

    @Test
    public void threeAdNativeCacheServesNextTwo() {
        fills(false, true);
        // One filled request fills the cache of three, and the first ad to load is reported
        // straight away.
        AdCore.cacheNativeAd(ctx, cfg("admob:c1"), r);
        // the first ad to arrive is handed out, before the others
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(List.of("onAdmobNativeAdReady"), calls);
        idle();
        assertEquals(List.of("onAdmobNativeAdReady"), calls);
        fills(false, false);
        // Both calls are served from the two remaining cached ads without a new load, which is why
        // no idle is needed and fill can be off.
        AdCore.cacheNativeAd(ctx, cfg("admob:c2"), r);
        AdCore.cacheNativeAd(ctx, cfg("admob:c2"), r);
        assertEquals(Collections.nCopies(3, "onAdmobNativeAdReady"), calls);
        assertEquals("Stand-in ad c1", ((UnifiedNativeAd) args.get(2)).getHeadline());
        // Each call hands out a different ad object, so no cached ad is given out twice.
        assertNotSame(args.get(1), args.get(2));
        // The cache is now empty, so this call loads again, finds no fill, and reports onNoResult.
        AdCore.cacheNativeAd(ctx, cfg("admob:c3"), r);
        idle();
        assertEquals("onNoResult", calls.get(3));
    }
}
