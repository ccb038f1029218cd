/*
 * Robolectric tests for the Home tab of MainActivity, run against a local parser server started as
 * a separate Java process that serves two files, of 2048 and 3000 bytes, for post 1500. A
 * DownloadManager shadow records the last enqueued request and whether a query cursor was left
 * open; the tests then set that request's size, progress or status by hand to drive the download
 * to its end. await polls a condition while idling the main looper, because parsing and downloads
 * finish on other threads. Other tests cover the error toasts for offline, unresolved and
 * malformed links, the home native ad, and the VPN switch.
 */
package com.download.you.you.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.download.you.you.MainActivity;
import com.download.you.you.ad.base.AdConfigStorage;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.google.android.gms.ads.AdStandIn;
import instagram.download.you.R;
import java.io.*;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import twitter.download.core.mmkv.BaseStorage;
import twitter.download.core.twitter.entity.VideoBean;
import twitter.download.core.utils.MMKVHelper;
import twitter.download.core.utils.Utils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeFragmentTest.AndroidDownloadManager.class)
public class HomeFragmentTest {
    /** Android's DownloadManager: a new request's total size is -1 until known. */
    @Implements(DownloadManager.class)
    public static class AndroidDownloadManager extends ShadowDownloadManager {
        /**
         * Static and volatile, so that a value written by the thread that enqueues or queries is
         * seen by the test's polling loop.
         */
        static volatile DownloadManager.Request last;
        static volatile android.database.Cursor lastCursor;
        static volatile boolean cursorLeft;

        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            long id = super.enqueue(request);
            // The app therefore sees an unknown size until the test calls setTotalSize on the
            // request.
            shadowOf(request).setTotalSize(-1);
            last = request;
            return id;
        }

        @Implementation
        protected android.database.Cursor query(DownloadManager.Query query) {
            // A new query while the previous cursor is still open sets cursorLeft, and that flag
            // is never cleared afterwards.
            if (lastCursor != null && !lastCursor.isClosed()) cursorLeft = true;
            return lastCursor = super.query(query);
        }
    }

    static Process parser;
    static String base;
    static File[] videos;
    static final String LINK = "https://twitter.com/someone/status/1500?s=20";

    @BeforeClass
    public static void startParser() throws IOException {
        File dir = Files.createTempDirectory("posts").toFile();
        // The names 1500 and 1500_2 follow the post id in LINK, and the two sizes let each row's
        // size text be checked.
        videos = new File[] {new File(dir, "1500.mp4"), new File(dir, "1500_2.mp4")};
        Files.write(videos[0].toPath(), new byte[2048]);
        Files.write(videos[1].toPath(), new byte[3000]);
        parser = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/parser/ParserStub.java", "0", dir.getPath()).start();
        String line = new BufferedReader(new InputStreamReader(parser.getInputStream())).readLine();
        base = line.replaceAll(".*(http://\\S+/).*", "$1");
    }

    @AfterClass
    public static void stopParser() {
        parser.destroy();
    }

    @Before
    public void pointAtParser() {
        // Every test points the app's parser_url setting at the server's v2/index.php.
        new BaseStorage("app_settings").mmkv.encode("parser_url", base + "v2/index.php");
    }

    @After
    public void stopVpn() {
        // Stops any running VPN, clears the profiles, and idles so that the stop's posted
        // callbacks run before the next test.
        Core.INSTANCE.stopService();
        ProfileManager.INSTANCE.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 10 s and fails with "timed out" when time runs out; each
        // turn idles the looper for 20 ms so that posted callbacks and delayed tasks run.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    static MainActivity launch(String postUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The link arrives as the postUrl extra, the same way the splash passes on a shared link.
        return Robolectric.buildActivity(MainActivity.class, intent.putExtra("postUrl", postUrl)).setup().get();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sharedLinkListsVideosAndDownloadOneOpensDownloads() throws Exception {
        MainActivity activity = launch(LINK);
        RecyclerView rows = activity.findViewById(R.id.rcv_videos);
        await(() -> rows.getChildCount() == 2);
        for (int i = 0; i < 2; i++)
            assertEquals(Utils.formatSize(videos[i].length()), text(rows.getChildAt(i), R.id.tv_item_video_size));

        // Row 1 is 1500_2, the 3000-byte file.
        rows.getChildAt(1).findViewById(R.id.tv_item_video_download).performClick();
        await(() -> AndroidDownloadManager.last != null);
        ShadowDownloadManager.ShadowRequest request = shadowOf(AndroidDownloadManager.last);
        File dir = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/TwitterVideos");
        String path = new File(dir, "TwitterVideo_1500_2.mp4").getPath();
        // The request fetches base plus files/1500_2/1500_2.mp4 and saves it as
        // TwitterVideo_1500_2.mp4 in the TwitterVideos folder under the package's folder on
        // external storage.
        assertEquals(base + "files/1500_2/1500_2.mp4", request.getUri().toString());
        assertEquals(path, request.getDestination().getPath());
        assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI,
                request.getAllowedNetworkTypes());

        // Setting 3000 of 3000 bytes makes the download complete for the app's next query; only
        // then is the record saved with the shared link as its original link.
        request.setTotalSize(3000);
        request.setBytesSoFar(3000);
        await(() -> !MMKVHelper.read().isEmpty());
        VideoBean saved = MMKVHelper.read().get(0);
        assertEquals(path, saved.getAbsolutePath());
        assertEquals(LINK, saved.getOriLink());
        await(() -> rows.getChildAt(1).findViewById(R.id.tv_item_video_done).getVisibility() == View.VISIBLE);
        // Once the row shows done, the pager has moved to the Downloaded tab at page 1, where the
        // new record is listed.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp)).getCurrentItem());
        RecyclerView downloaded = activity.findViewById(R.id.rcv_downloaded_videos);
        await(() -> downloaded.getChildCount() == 1);
        assertEquals("1500_2.mp4", text(downloaded.getChildAt(0), R.id.tv_item_text));

        // Cleared so that the next await waits for the second request instead of seeing the first.
        AndroidDownloadManager.last = null;
        rows.getChildAt(0).findViewById(R.id.tv_item_video_download).performClick();
        await(() -> AndroidDownloadManager.last != null);
        ShadowDownloadManager.ShadowRequest second = shadowOf(AndroidDownloadManager.last);
        // Row 0's file is saved as TwitterVideo_1500_1.mp4, even though the server's file is named
        // 1500.mp4.
        assertEquals(new File(dir, "TwitterVideo_1500_1.mp4").getPath(), second.getDestination().getPath());
        second.setTotalSize(2048);
        second.setBytesSoFar(2048);
        await(() -> MMKVHelper.read().size() == 2);
        // Checked only after both downloads have run their progress queries.
        assertFalse("a progress cursor was left open", AndroidDownloadManager.cursorLeft);
    }

    @Test
    public void failedDownloadEndsWithItsMessage() throws Exception {
        AndroidDownloadManager.last = null;
        RecyclerView rows = launch(LINK).findViewById(R.id.rcv_videos);
        await(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.tv_item_video_download).performClick();
        await(() -> AndroidDownloadManager.last != null);
        // A failed status ends the download with the retry toast and saves no record.
        shadowOf(AndroidDownloadManager.last).setStatus(DownloadManager.STATUS_FAILED);
        await(() -> "Video Can't be downloaded! Try Again".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MMKVHelper.read().isEmpty());
    }

    @Test
    public void homeTabShowsItsNativeAd() {
        AdConfigStorage.getInstance().mmkv.encode("home_native",
                "{\"ids\":[{\"source\":\"admob\",\"type\":\"native\",\"priority\":1,\"id\":\"home-unit\",\"expired_time\":0}]}");
        AdStandIn.setFill(true);
        TextView ad = launch(null).findViewById(R.id.tv_home_ad);
        shadowOf(Looper.getMainLooper()).idle();
        // Fill is turned off here because this class has no teardown for it, and it must be off
        // before an assert can fail.
        AdStandIn.setFill(false);
        assertEquals("Stand-in ad home-unit", ad.getText().toString());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void offlineUnknownAndMalformedLinksShowTheirMessage() throws Exception {
        MainActivity activity = launch(null);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline, and the network is
        // restored right after this parse.
        shadowOf(cm).setActiveNetworkInfo(null);
        parse(activity, LINK, 1);
        assertEquals(activity.getString(R.string.parse_failed_offline), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);

        // A well-formed link the parser cannot resolve and text that is not a link both give
        // parse_failed, and the video list stays empty.
        parse(activity, "https://twitter.com/someone/status/404", 2);
        assertEquals(activity.getString(R.string.parse_failed), ShadowToast.getTextOfLatestToast());
        parse(activity, "not a link", 3);
        assertEquals(activity.getString(R.string.parse_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rcv_videos)).getAdapter().getItemCount());
    }

    /**
     * toasts is the running total expected so far (1, 2, then 3), because shownToastCount counts
     * every toast since the test began.
     */
    static void parse(MainActivity activity, String link, int toasts) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_post_url)).setText(link);
        activity.findViewById(R.id.tv_parse).performClick();
        await(() -> ShadowToast.shownToastCount() >= toasts);
    }

    @Test
    public void vpnSwitchTurnedByUserStartsVpn() throws Exception {
        Profile profile = new Profile();
        profile.setHost("203.0.113.10");
        // A profile is created before launch so that the switch has something to connect with.
        ProfileManager.INSTANCE.createProfile(profile);
        MainActivity activity = launch(null);
        activity.findViewById(R.id.switch_vpn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One idle after the click is enough for the VPN state to reach Connected.
        assertEquals(BaseService.State.Connected, Core.INSTANCE.getState());
    }
}
