/*
 * Robolectric tests for core rules: the download records in MMKVHelper, the length and size
 * formats in Utils, the video id taken from a post link, and the home screen's tab switch count.
 * Records are checked through keys(), which turns the stored list into "key:text" strings in
 * stored order, so one assertion covers both order and replacement. The tab test reads the counts
 * back from "times==> n" log lines under the HomeActivity tag.
 */
package twitter.download.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.viewpager.widget.ViewPager;
import com.download.you.you.HomeActivity;
import instagram.download.you.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import twitter.download.core.mmkv.BaseStorage;
import twitter.download.core.mmvk.MMKVConstant;
import twitter.download.core.twitter.TwitterVideoDownloader;
import twitter.download.core.twitter.entity.VideoBean;
import twitter.download.core.utils.MMKVHelper;
import twitter.download.core.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    static VideoBean video(String key, String text) {
        VideoBean bean = new VideoBean();
        bean.setKey(key);
        bean.setText(text);
        return bean;
    }

    static List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (VideoBean bean : MMKVHelper.read()) keys.add(bean.getKey() + ":" + bean.getText());
        return keys;
    }

    @Test
    public void recordsSaveNewestFirstReplaceByKeyAndDelete() {
        // Expects the store to hold no records when the test starts.
        assertTrue(MMKVHelper.read().isEmpty());
        MMKVHelper.save(video("a", "1"));
        MMKVHelper.save(video("b", "2"));
        assertEquals(Arrays.asList("b:2", "a:1"), keys());
        // Same key "a" with new text: the old record goes and the new one moves to the front.
        MMKVHelper.save(video("a", "3"));
        assertEquals(Arrays.asList("a:3", "b:2"), keys());
        // Only the key decides removal, so the text can be null.
        MMKVHelper.delete(video("b", null));
        assertEquals(Arrays.asList("a:3"), keys());
        // Unparseable JSON is caught in read, which then gives an empty list.
        new BaseStorage("download_store").mmkv.encode(MMKVConstant.DOWNLOAD_RECORD, "{broken");
        assertTrue(MMKVHelper.read().isEmpty());
    }

    @Test
    public void lengthAndSizeFormats() {
        assertEquals("01:05", Utils.transform(65));
        assertEquals("1:01:05", Utils.transform(3665));
        assertEquals("512 B", Utils.formatSize(512));
        assertEquals("2.00 KB", Utils.formatSize(2048));
        assertEquals("1.50 MB", Utils.formatSize(1572864));
    }

    @Test
    public void videoIdFromLinkWithAndWithoutQuery() {
        TwitterVideoDownloader downloader = new TwitterVideoDownloader(RuntimeEnvironment.getApplication(), "", null);
        // Both forms must give the same id, so a "?s=20" query is not part of it.
        assertEquals("123", downloader.getVideoId("https://twitter.com/u/status/123?s=20"));
        assertEquals("123", downloader.getVideoId("https://twitter.com/u/status/123"));
    }

    @Test
    public void everyTabSwitchCountsUp() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp);
        // Three switches by code, each counted; the first tab's initial selection is not.
        for (int page : new int[] {1, 2, 0}) pager.setCurrentItem(page);
        // Runs pending main-thread work before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> counts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HomeActivity"))
            if (item.msg.matches("times==> \\d+")) counts.add(item.msg);
        assertEquals(Arrays.asList("times==> 1", "times==> 2", "times==> 3"), counts);
    }
}
