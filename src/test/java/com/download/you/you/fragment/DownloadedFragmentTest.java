/*
 * Robolectric tests for the Downloaded tab of MainActivity. Each record is saved through
 * MMKVHelper with a one-byte file in the downloader's folder and may also be registered with the
 * media provider; the tab is then opened by moving the ViewPager to page 1. The tests cover the
 * list order, the detail panel and its share, copy, view, repost and delete buttons, playing a row
 * along with its interstitial, the native ad row across resumes, and list reloads on MessageEvent.
 * The helpers idle the looper for 100 ms after each action so that posted UI work settles before
 * anything is asserted.
 */
package com.download.you.you.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.download.you.you.HostDownloadManager;
import com.download.you.you.MainActivity;
import com.download.you.you.ad.base.AdConfigStorage;
import com.download.you.you.fragment.adapter.VideoDownloadedAdapter;
import com.google.android.gms.ads.AdStandIn;

import instagram.download.you.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import twitter.download.core.event.MessageEvent;
import twitter.download.core.twitter.TwitterVideoDownloader;
import twitter.download.core.twitter.entity.VideoBean;
import twitter.download.core.utils.MMKVHelper;

@RunWith(RobolectricTestRunner.class)
public class DownloadedFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that tearDown can take the opened activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> ctl;
    private MainActivity act;
    private RecyclerView rv;

    @After
    public void tearDown() throws Exception {
        AdStandIn.setFill(false);
        // Only tests that called open() have a controller to close.
        if (ctl != null) ctl.pause().stop().destroy();
        // FileProvider caches its roots statically; each test has another external storage folder.
        Field c = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it is reached through reflection before the map is cleared.
        c.setAccessible(true);
        ((Map<?, ?>) c.get(null)).clear();
    }

    /** Saves a record as the Home tab does, with its file in the downloader's folder. */
    private VideoBean save(String key) throws Exception {
        // The file goes in the folder that createDirectory returns, named TwitterVideo_ plus the
        // key plus .mp4; for example, key a gives TwitterVideo_a.mp4. One byte is written so that
        // the file exists.
        File f = new File(new TwitterVideoDownloader(app, "", null).createDirectory(), "TwitterVideo_" + key + ".mp4");
        Files.write(f.toPath(), new byte[]{1});
        VideoBean b = new VideoBean();
        b.setKey(key);
        b.setText("Text " + key);
        // 65000 ms is 65 s, which the detail panel shows as 01:05.
        b.setDuration(65000);
        b.setThumb("http://127.0.0.1:9/" + key + ".jpg");
        b.setAbsolutePath(f.getAbsolutePath());
        b.setOriLink("https://twitter.com/u/status/" + key);
        MMKVHelper.save(b);
        return b;
    }

    /** The file's row in the media provider, as the media scanner would write it. */
    private void scan(VideoBean b) throws Exception {
        // Writes the file's media row through HostDownloadManager.scan, so that deletes and plays
        // can find it in the media provider.
        HostDownloadManager.scan(app, new File(b.getAbsolutePath()));
    }

    private void open() {
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctl.get();
        ((ViewPager) act.findViewById(R.id.vp)).setCurrentItem(1, false);
        idle();
        rv = act.findViewById(R.id.rcv_downloaded_videos);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View row(int i) {
        idle();
        // The idle lets the list lay out and bind the row first; only a bound row has a view
        // holder to return.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void click(View v, int id) {
        v.findViewById(id).performClick();
        idle();
    }

    private Intent next() {
        return shadowOf(act).getNextStartedActivity();
    }

    private void assertProvided(Uri u) {
        assertEquals("content", u.getScheme());
        // Files are handed out through the app's FileProvider, whose authority is the package name
        // followed by .FileProvider.
        assertEquals(app.getPackageName() + ".FileProvider", u.getAuthority());
    }

    @Test
    public void listsSavedVideosAndOpensAndClosesDetail() throws Exception {
        save("a");
        save("b");
        open();
        // The list is newest first, so b, saved after a, is row 0.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Text b", text(row(0), R.id.tv_item_text));
        assertEquals("Text a", text(row(1), R.id.tv_item_text));
        View detail = act.findViewById(R.id.layout_detail);
        assertEquals(View.GONE, detail.getVisibility());
        click(row(1), R.id.iv_item_more);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Text a", text(detail, R.id.tv_video_name));
        assertEquals("01:05", text(detail, R.id.tv_video_length));
        // view_empty is looked up from the window's decor view rather than inside the detail
        // panel; tapping it closes the panel.
        click(act.getWindow().getDecorView(), R.id.view_empty);
        assertEquals(View.GONE, detail.getVisibility());
    }

    @Test
    public void detailButtonsShareCopyViewRepostDelete() throws Exception {
        VideoBean k1 = save("k1");
        scan(k1);
        VideoBean k2 = save("k2");
        VideoBean k3 = save("k3");
        scan(k3);
        // The file is deleted after its media row was written, leaving a row that points at
        // nothing.
        new File(k3.getAbsolutePath()).delete();
        open();
        View detail = act.findViewById(R.id.layout_detail);
        // k3: media row but no file; k2: file but no media row; a failed delete changes nothing.
        for (int i = 0; i < 2; i++) {
            click(row(i), R.id.iv_item_more);
            click(detail, R.id.iv_detail_delete);
            assertEquals(View.VISIBLE, detail.getVisibility());
            assertEquals(3, rv.getAdapter().getItemCount());
            assertEquals(3, MMKVHelper.read().size());
        }
        assertTrue(new File(k2.getAbsolutePath()).exists());
        // Row 2 is k1, the only video with both a file and a media row; the remaining buttons act
        // on it.
        click(row(2), R.id.iv_item_more);
        click(detail, R.id.iv_detail_share);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is a content URI from the app's FileProvider, not a file path.
        assertProvided(send.getParcelableExtra(Intent.EXTRA_STREAM));
        click(detail, R.id.iv_detail_copy);
        assertEquals("Text k1", ((ClipboardManager) app.getSystemService(ClipboardManager.class))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.iv_detail_check);
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The check button opens the original post link that was saved with the record.
        assertEquals(Uri.parse(k1.getOriLink()), view.getData());
        click(detail, R.id.iv_detail_trans);
        Intent repost = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        // Repost sends the same content URI that share sent.
        assertEquals(send.getParcelableExtra(Intent.EXTRA_STREAM), repost.getParcelableExtra(Intent.EXTRA_STREAM));
        click(detail, R.id.iv_detail_delete);
        // A successful delete removes the file, closes the panel, and drops the record from both
        // the store and the list.
        assertFalse(new File(k1.getAbsolutePath()).exists());
        assertEquals(View.GONE, detail.getVisibility());
        assertEquals(2, MMKVHelper.read().size());
        assertEquals(2, rv.getAdapter().getItemCount());
        // After k1 is gone, k2 is left at position 1, behind the newer k3.
        assertEquals("Text k2", text(row(1), R.id.tv_item_text));
    }

    @Test
    public void rowTapPlaysFileAndLoadsPlayVideoAd() throws Exception {
        // A play_video_interstitial config with one admob unit, unit-p; fill is turned on so that
        // the ad loads.
        AdConfigStorage.getInstance().mmkv.encode("play_video_interstitial",
                "{\"ids\":[{\"source\":\"admob\",\"type\":\"interstitial\",\"priority\":1,\"id\":\"unit-p\",\"expired_time\":0}]}");
        AdStandIn.setFill(true);
        VideoBean b = save("p1");
        scan(b);
        open();
        // Tapping the row itself, rather than its more button, plays the file.
        row(0).performClick();
        Intent play = next();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertProvided(play.getData());
        // The downloader's folder; the query's LIKE is case-blind and the package id already holds
        // "TwitterVideoS", so only this path shows a renamed folder.
        assertEquals("/external/" + app.getPackageName() + "/TwitterVideos/TwitterVideo_p1.mp4", play.getData().getPath());
        // The play intent grants read access, so the player can open the content URI.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        idle();
        // A pause and resume, as when the player is left, comes before the check that AdCore
        // logged the dismissal of unit-p.
        ctl.pause().resume();
        idle();
        assertTrue(ShadowLog.getLogsForTag("AdCore").stream().anyMatch(l -> l.msg.equals("on request unit-p dismiss")));
    }

    @Test
    public void nativeAdRowOnFirstAndSixthResume() {
        AdConfigStorage.getInstance().mmkv.encode("downloaded_native",
                "{\"ids\":[{\"source\":\"admob\",\"type\":\"native\",\"priority\":1,\"id\":\"unit-n\",\"expired_time\":0}]}");
        AdStandIn.setFill(true);
        open();
        Object first = null;
        // Resume 1 is the opening itself; resumes 2 to 6 each pause and resume the activity and
        // then idle.
        for (int resume = 1; resume <= 6; resume++) {
            if (resume > 1) {
                ctl.pause().resume();
                idle();
            }
            // the sixth resume's ad replaces the ad row that the list holds alone
            assertEquals(1, rv.getAdapter().getItemCount());
            // View type 2 is the native ad row; with no saved videos, it is the only row.
            assertEquals(2, rv.getAdapter().getItemViewType(0));
            assertEquals("Stand-in ad unit-n", text(row(0), R.id.tv_native_ad_headline));
            Object shown = ((VideoDownloadedAdapter) rv.getAdapter()).getData().get(0).getUnifiedNativeAd();
            if (resume == 1) first = shown;
            // The same ad object stays in place for resumes 1 to 5, and resume 6 brings a
            // different one.
            assertEquals(resume < 6, shown == first);
        }
    }

    @Test
    public void messageEventsReloadAndEmptyTheList() throws Exception {
        open();
        assertEquals(0, rv.getAdapter().getItemCount());
        save("e1");
        // Posting MessageEvent(1) makes the tab read the saved records again, so the new e1
        // appears without the tab being reopened.
        EventBus.getDefault().post(new MessageEvent(1));
        idle();
        assertEquals("Text e1", text(row(0), R.id.tv_item_text));
        // MessageEvent(2) empties the list even though the e1 record is still saved.
        EventBus.getDefault().post(new MessageEvent(2));
        idle();
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
