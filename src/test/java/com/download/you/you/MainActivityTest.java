package com.download.you.you;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.download.you.you.ad.base.AdConfigStorage;
import com.download.you.you.ad.base.ServiceConfigStorage;
import com.download.you.you.store.AppStore;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.google.android.gms.ads.AdStandIn;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import instagram.download.you.R;
import twitter.download.core.event.MessageEvent;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> ctl;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        ProfileManager.INSTANCE.clear();
        for (String host : new String[]{"10.0.0.1", "10.0.0.2", "203.0.113.10"}) {
            Profile p = new Profile();
            p.setHost(host);
            ProfileManager.INSTANCE.createProfile(p);
        }
    }

    @After
    public void tearDown() {
        Core.INSTANCE.stopService();
        // Idles so the stop is handled before the activity is torn down.
        idle();
        if (ctl != null) ctl.pause().stop().destroy();
        AdStandIn.setFill(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        a = ctl.get();
        idle();
    }

    private TabLayout tabs() {
        return a.findViewById(R.id.tab_layout);
    }

    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    /**
     * Stores one admob interstitial unit for the placement, with priority 1, as JSON under the
     * placement name.
     */
    private static void adConfig(String place, String unit) {
        AdConfigStorage.getInstance().mmkv.encode(place, "{\"ids\":[{\"source\":\"admob\",\"type\":\"interstitial\","
                + "\"priority\":1,\"id\":\"" + unit + "\",\"expired_time\":0}]}");
    }

    @Test
    public void tabsFlagPermissionAndEvent() {
        start();
        String[] names = {"Home", "Downloads", "More"};
        assertEquals(3, tabs().getTabCount());
        for (int i = 0; i < 3; i++) {
            TextView tv = tabs().getTabAt(i).getCustomView().findViewById(R.id.tv_tab_name);
            assertEquals(names[i], tv.getText().toString());
        }
        // Opening MainActivity clears the first-start flag.
        assertFalse(AppStore.getInstance().isFirstStart());
        List<String> asked = List.of(shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // A MessageEvent carrying 1 moves the pager to its second page.
        EventBus.getDefault().post(new MessageEvent(1));
        idle();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vp)).getCurrentItem());
    }

    @Test
    public void switchPromptOnlyWhileVpnOffAndOpenStartsIt() {
        start();
        tabs().getTabAt(1).select();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Accepting the prompt starts the VPN, which ends connected on profile 3.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BaseService.State.Connected, Core.INSTANCE.getState());
        assertEquals(3, Core.INSTANCE.getActiveProfileId());
        tabs().getTabAt(2).select();
        // Once connected, switching tabs shows no new prompt, so the latest dialog is still the
        // accepted one.
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tabSwitchAdPreloadedOnFirstShownOnThird() {
        adConfig("tab_switch_interstitial", "tab-unit");
        AdStandIn.setFill(true);
        start();
        tabs().getTabAt(1).select();
        idle();
        // The first tab switch only loads the interstitial and the second does not show it; the
        // third shows it, which logs the unit's dismiss.
        assertTrue(logs("AdCore").contains("onAdLoaded"));
        tabs().getTabAt(2).select();
        idle();
        assertFalse(logs("AdCore").contains("tab-unit dismiss"));
        tabs().getTabAt(0).select();
        idle();
        assertTrue(logs("AdCore").contains("tab-unit dismiss"));
    }

    @Test
    public void playVideoAdShownOnNextResume() {
        adConfig("play_video_interstitial", "play-unit");
        AdStandIn.setFill(true);
        start();
        // Playing a video loads the ad but shows it only after the next pause and resume.
        a.onPlayVideo();
        idle();
        assertTrue(logs("AdCore").contains("onAdLoaded"));
        assertFalse(logs("AdCore").contains("play-unit dismiss"));
        ctl.pause().resume();
        idle();
        assertTrue(logs("AdCore").contains("play-unit dismiss"));
    }

    @Test
    public void vpnPicksServerByRateConnectsAndStops() {
        ServiceConfigStorage.getInstance().mmkv.encode("service_config", "["
                + "{\"ip\":\"10.0.0.1\",\"remotePort\":1,\"password\":\"p\",\"method\":\"m\",\"rate\":0},"
                + "{\"ip\":\"10.0.0.2\",\"remotePort\":2,\"password\":\"p\",\"method\":\"m\",\"rate\":10}]");
        start();
        CompoundButton sw = a.findViewById(R.id.switch_vpn);
        assertFalse(sw.isChecked());
        a.onOpenVpn();
        idle();
        assertEquals(2, Core.INSTANCE.getActiveProfileId());
        assertEquals(BaseService.State.Connected, Core.INSTANCE.getState());
        // The connect is reported to analytics with the chosen host and a success status.
        assertTrue(logs("FirebaseAnalytics").contains(
                "logEvent vpn_connect: vpn_connect_location=10.0.0.2, vpn_connect_status=success"));
        assertTrue(sw.isChecked());
        // Closing stops the service and unchecks the switch.
        a.onCloseVpn();
        idle();
        assertEquals(BaseService.State.Stopped, Core.INSTANCE.getState());
        assertFalse(sw.isChecked());
    }
}
