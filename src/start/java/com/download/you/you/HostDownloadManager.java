/*
 * Makes DownloadManager really download under Robolectric. enqueue records the request through the
 * parent shadow and marks its size unknown. A background thread then fetches the URL into the
 * destination file, writes the file's media row with scan, and only after that sets the total size
 * and bytes so far. The shared running counter lets a caller wait until every started download has
 * ended, failed ones included.
 */
package com.download.you.you;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.common.base.Supplier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's download service for the start (Robolectric's DownloadManager only records requests): like
 * Android's, a request's size is -1 until known; it fetches the URL into the destination file, reports the
 * bytes so far, and then the media scanner's row goes into the media provider.
 */
@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {
    /**
     * Counts downloads in flight; it is raised before the thread starts, so a check right after
     * enqueue already counts this one.
     */
    static final AtomicInteger running = new AtomicInteger();

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest shadow = shadowOf(request);
        shadow.setTotalSize(-1);
        running.incrementAndGet();
        new Thread(() -> {
            File file = new File(shadow.getDestination().getPath());
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getUri().toString()).openConnection();
                try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    // Copies 8 KB at a time and adds each chunk to done after it is written; a
                    // 20000-byte body goes in as 8192, 8192 and 3616 bytes.
                    for (int n; (n = in.read(buffer)) > 0; done += n) {
                        out.write(buffer, 0, n);
                    }
                    // The media row goes in before the sizes change, so once the download reads as
                    // complete the file can already be found in the media provider.
                    scan(RuntimeEnvironment.getApplication(), file);
                    shadow.setTotalSize(done);
                    shadow.setBytesSoFar(done);
                }
            } catch (Exception e) {
                System.out.println("Download failed: " + e);
            } finally {
                // Lowered in finally, so a failed download also stops counting.
                running.decrementAndGet();
            }
        }).start();
        return id;
    }

    /** Puts the file's row into the media provider, as the media scanner writes its own table. */
    @SuppressWarnings("unchecked")
    public static void scan(Context context, File file) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.getExternalStorageDirectory().toURI().relativize(file.getParentFile().toURI()).getPath());
        try (ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY)) {
            ContentProvider provider = client.getLocalContentProvider();
            // The media provider here is a local one; its private dbSupplier field is read by
            // reflection to reach its SQLite database.
            Field db = provider.getClass().getDeclaredField("dbSupplier");
            db.setAccessible(true);
            ((Supplier<SQLiteDatabase>) db.get(provider)).get().insert("files", null, row);
        }
    }
}
