package com.download.you.you;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.download.you.you.store.AppStore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import twitter.download.core.mmkv.BaseStorage;

/**
 * The README's start: launches the app as Android would, with Robolectric as the host. Without a link it
 * is a first launch (the app's data as new); with -Dstart.link it is a later launch (the guide seen
 * before) that shares the link as ACTION_SEND text/plain, with the parser address set from -Dparser.url.
 * It follows each screen the app opens, and prints the one it lands on with its visible texts. Steps
 * (-Dstart.steps, each "tap:<view id>[#n]" or "swipe:<pager id>") then touch the screen as a user
 * would, in a dialog when one shows, each followed by the screen; "set:<MMKV id>/<key>=<value>" steps
 * are settings stored before the launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostDownloadManager.class)
public class AppLauncher {

    private final Deque<Activity> screens = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private int toasts;
    private int logsShown;
    private long launched;

    @Test
    public void start() throws Exception {
        String link = System.getProperty("start.link", "");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (!link.isEmpty()) {
            AppStore.getInstance().setFirstGuide(false);
            new BaseStorage("app_settings").mmkv.encode("parser_url", System.getProperty("parser.url"));
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        }
        String[] steps = System.getProperty("start.steps", "").trim().split("\\s+");
        for (String step : steps) {
            // set:<MMKV id>/<key>=<value>: a setting, as the remote config would store it before the launch
            if (step.startsWith("set:")) {
                String[] setting = step.substring(4).split("[/=]", 3);
                new BaseStorage(setting[0]).mmkv.encode(setting[1], setting[2]);
            }
        }
        intent.setClass(app, SplashActivity.class);
        // Frames come with the clock's time, not at once, so the splash's 8 s bar takes its 8 s.
        ShadowChoreographer.setPaused(true);
        launched = SystemClock.uptimeMillis();
        open(SplashActivity.class, intent);
        for (int i = 0; i < 90 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settle(link.isEmpty() ? 0 : 20);
        print("Landed on");
        for (String step : steps) {
            if (step.startsWith("tap:") || step.startsWith("swipe:")) {
                View view = find(step.substring(step.indexOf(':') + 1));
                if (view instanceof ViewPager) {
                    ((ViewPager) view).setCurrentItem(((ViewPager) view).getCurrentItem() + 1);
                } else if (view != null && step.startsWith("tap:")) {
                    // A touch on a view that takes no clicks reaches the clickable view around it, such as a row.
                    while (!view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    view.performClick();
                }
                settle(30);
                print("After " + step + ":");
            }
        }
    }

    private void open(Class<? extends Activity> type, Intent intent) {
        screens.push(Robolectric.buildActivity(type, intent).setup().get());
        System.out.println("Opened " + type.getSimpleName() + " at " + (SystemClock.uptimeMillis() - launched) / 1000.0 + " s");
    }

    /** "<view id>[#n]": the n-th (from 1) shown view with that id, in the dialog when one shows. */
    private View find(String target) {
        String[] parts = target.split("#");
        Activity screen = screens.peek();
        int id = screen.getResources().getIdentifier(parts[0], "id", screen.getPackageName());
        if (id == 0) {
            id = screen.getResources().getIdentifier(parts[0], "id", "android");
        }
        List<View> views = new ArrayList<>();
        find(dialog() != null ? dialog().getWindow().getDecorView() : screen.getWindow().getDecorView(), id, views);
        int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
        if (views.size() < n) {
            System.out.println("No view " + target + " shown");
            return null;
        }
        return views.get(n - 1);
    }

    private void find(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Lets the app work: runs the main thread, opens the screens it starts and goes back from those it
     * finishes, waiting up to the given seconds for a message, a parse answer or a download.
     */
    private void settle(int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        RecyclerView list = screens.peek().findViewById(instagram.download.you.R.id.rcv_videos);
        int before = list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    System.out.println("Started " + next.getAction() + " " + (next.getData() != null ? next.getData() : "")
                            + " " + (next.getType() != null ? next.getType() : "") + " " + (next.getExtras() != null ? next.getExtras() : ""));
                } else {
                    open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                }
            }
            while (screens.size() > 1 && screens.peek().isFinishing()) {
                System.out.println("Closed " + screens.pop().getClass().getSimpleName());
            }
            boolean parsed = list != null && list.getAdapter() != null && list.getAdapter().getItemCount() != before;
            if (ShadowToast.shownToastCount() > toasts || parsed) {
                end = Math.min(end, System.currentTimeMillis() + 500);
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end || HostDownloadManager.running.get() > 0);
        // Frames drawn, so that scrolls and page switches finish as on a screen.
        View root = screens.peek().getWindow().getDecorView();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (root.getWidth() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    private void print(String title) {
        Activity screen = screens.peek();
        System.out.println(title + " " + screen.getClass().getSimpleName() + ":");
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        if (dialog() != null) {
            System.out.println("  Dialog: " + String.join(" | ", visibleTexts(dialog().getWindow().getDecorView())));
        }
        // The app's foreground and background reports, its ad requests and analytics events, new ones only.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem log = logs.get(logsShown);
            if (log.tag.equals("DownloadApp") || log.tag.equals("FirebaseAnalytics") || log.tag.equals("AdCore")) {
                System.out.println("  " + log.tag + ": " + log.msg);
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  Message: " + ShadowToast.getTextOfLatestToast());
        }
        savePng(screen);
    }

    /** The dialog on top of the screen, if one shows. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText() + (view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private void savePng(Activity screen) {
        try {
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start/" + screen.getClass().getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No screenshot: " + e);
        }
    }
}
