/*
 * Checks the More tab's four entries and the app's foreground and background reports. The first
 * test clicks each entry on HomeActivity, takes the intent it started, builds that page from it,
 * and closes the page with its back arrow. The second runs two screens through start and stop and
 * reads the DownloadApp log.
 */
package com.download.you.you;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;
import com.download.you.you.activity.DisclaimerActivity;
import com.download.you.you.activity.GuideActivity;
import com.download.you.you.activity.PrivacyActivity;
import com.download.you.you.activity.TermsActivity;
import instagram.download.you.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void moreTabOpensPagesThatCloseOnBack() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Entries and pages pair by index: guide, privacy, terms, disclaimer.
        int[] entries = {R.id.tv_more_guide, R.id.tv_more_privacy, R.id.tv_more_terms, R.id.tv_more_disclaimer};
        Class<?>[] pages = {GuideActivity.class, PrivacyActivity.class, TermsActivity.class, DisclaimerActivity.class};
        for (int i = 0; i < 4; i++) {
            home.findViewById(entries[i]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(pages[i].getName(), intent.getComponent().getClassName());
            Activity page = Robolectric.buildActivity((Class<? extends Activity>) pages[i], intent).setup().get();
            // Index 1 is the privacy page, whose long text must scroll.
            if (i == 1) {
                TextView text = page.findViewById(R.id.tv_content);
                assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
            }
            assertFalse(page.isFinishing());
            // All four pages share the iv_guide_back arrow, and a click on it finishes the page.
            page.findViewById(R.id.iv_guide_back).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void appHearsForegroundAndBackground() {
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        ActivityController<TermsActivity> terms = Robolectric.buildActivity(TermsActivity.class).setup();
        guide.pause().stop();
        terms.pause().stop();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DownloadApp");
        // Two screens give only two reports: foreground when the first one starts and background
        // when the last one stops, with none for the steps between.
        assertEquals(2, logs.size());
        assertEquals("foreground: GuideActivity", logs.get(0).msg);
        assertEquals("background: TermsActivity", logs.get(1).msg);
    }
}
