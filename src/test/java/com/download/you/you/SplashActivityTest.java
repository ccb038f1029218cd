/*
 * Robolectric tests for SplashActivity that drive the main looper by hand. They check that the 8 s
 * bar's timeout, an ad's load result or the ad's dismissal decides when the splash hands over to
 * FirstActivity or MainActivity. They also check that leaving with Back starts nothing, and that
 * VPN profiles are built from the stored service config. setUp pauses the choreographer so frames
 * move only when run() advances the clock, and tearDown turns ad fill off so a filled-ad test
 * cannot leak into the next. Ad and service configs are written straight into their MMKV storages
 * before the activity is built.
 */
package com.download.you.you;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.download.you.you.activity.FirstActivity;
import com.download.you.you.ad.base.AdConfigStorage;
import com.download.you.you.ad.base.ServiceConfigStorage;
import com.download.you.you.store.AppStore;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.google.android.gms.ads.AdStandIn;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * One shadow of the main looper shared by every helper; idling it runs the posted tasks that
     * are due and moves the clock on.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Before
    public void setUp() {
        // frames (the 8 s bar) advance only with the test's clock
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        AdStandIn.setFill(false);
    }

    private SplashActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Lets time pass frame by frame (the bar starts on its first frame). */
    private void run(int ms) {
        // Steps of 20 ms, so run(7900) idles 395 times and run(9000) 450 times; each step runs the
        // frames and tasks that fall due within it before the next one.
        for (int t = 0; t < ms; t += 20) {
            looper.idleFor(Duration.ofMillis(20));
        }
    }

    private Intent next(SplashActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private void adConfig() {
        // A single admob interstitial under splash_ad; the activity reads this while it is built,
        // so it must be written before splash() is called.
        AdConfigStorage.getInstance().mmkv.encode("splash_ad",
                "{\"ids\":[{\"source\":\"admob\",\"type\":\"interstitial\",\"priority\":1,\"id\":\"u1\",\"expired_time\":0}]}");
    }

    @Test
    public void barEndsSplashIntoGuideOrMainWithSharedLink() {
        SplashActivity first = splash(null);
        // 7.9 s is still short of the 8 s bar, so nothing has started; the further 200 ms passes
        // the bar's end.
        run(7900);
        assertNull(next(first));
        run(200);
        assertEquals(FirstActivity.class.getName(), next(first).getComponent().getClassName());
        assertTrue(first.isFinishing());

        // With the guide flag cleared, the bar leads to MainActivity instead, and a shared
        // plain-text link is passed on as the postUrl extra.
        AppStore.getInstance().setFirstGuide(false);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://twitter.com/a/status/1");
        SplashActivity later = splash(send);
        run(9000);
        Intent main = next(later);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://twitter.com/a/status/1", main.getStringExtra("postUrl"));
        // Although the clock ran 1 s past the bar's end, only one activity was started.
        assertNull(next(later));
    }

    @Test
    public void adWithoutFillEndsSplashAtOnce() {
        AppStore.getInstance().setFirstGuide(false);
        adConfig();
        SplashActivity a = splash(null);
        // With no fill, the ad load fails during this idle, long before the bar ends, so the
        // splash moves on without waiting for it.
        looper.idle();
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void filledAdIsShownAndSplashMovesOnWhenDismissed() {
        AppStore.getInstance().setFirstGuide(false);
        AdStandIn.setFill(true);
        adConfig();
        SplashActivity a = splash(null);
        // Runs tasks one at a time, at most 500, and stops as soon as AdCore has logged anything,
        // so the ad is shown without the whole queue being drained.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("AdCore").isEmpty(); i++) {
            looper.runOneTask();
        }
        // loaded and shown; the bar is paused, only the close (posted by show) leads on
        assertNull(next(a));
        // Even after 9 s more, only one MainActivity start is seen: the one made when the ad
        // closes.
        run(9000);
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertNull(next(a));
    }

    @Test
    public void splashLeftWithBackStartsNothingAndShowsNoLateAd() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed before the bar ends, and the controller then takes the activity all the
        // way to destroy.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        run(9000);
        assertNull(next(c.get()));
        // an interstitial that finishes loading after the splash is gone
        c.get().onMobInterstitialAdReady(new com.google.android.gms.ads.InterstitialAd(c.get()));
        assertNull(next(c.get()));
    }

    /**
     * Stores the raw config and creates a new splash so that its onCreate builds profiles from it,
     * then returns the active profiles.
     */
    private List<Profile> profiles(String config) {
        ServiceConfigStorage.getInstance().mmkv.encode("service_config", config);
        Robolectric.buildActivity(SplashActivity.class).create();
        return ProfileManager.INSTANCE.getActiveProfiles();
    }

    @Test
    public void splashBuildsVpnProfiles() {
        List<Profile> p = profiles("[{\"ip\":\"10.0.0.1\",\"remotePort\":81,\"password\":\"p\",\"method\":\"m\",\"rate\":4},"
                + "{\"ip\":\"10.0.0.2\",\"remotePort\":82,\"password\":\"q\",\"method\":\"m\",\"rate\":10}]");
        assertEquals(2, p.size());
        assertEquals("10.0.0.1", p.get(0).getHost());
        assertEquals(82, p.get(1).getRemotePort());
        // A missing config and an unparsable one both fall back to a single profile at the
        // MIRAMA_USA host and MIRAMA_PORT.
        for (String none : new String[] {null, "not json"}) {
            p = profiles(none);
            assertEquals(1, p.size());
            assertEquals(VConfigConstant.MIRAMA_USA, p.get(0).getHost());
            assertEquals(VConfigConstant.MIRAMA_PORT, p.get(0).getRemotePort());
        }
    }
}
