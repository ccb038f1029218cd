/*
 * Turns a tweet link into video files and saves a chosen one with Android's DownloadManager.
 * parseUrl checks the network, pulls the status ID out with getVideoId, posts it to a parser
 * address kept in MMKV, and reports a ParseResult or a failure code through DownloadImpl. The
 * isParsing and isCouldDownload fields link the two steps: downloadVideo does nothing until a
 * parse has finished with at least one video. downloadVideo then names the file, enqueues it under
 * the directory from createDirectory, and polls getDownloadPercent until the download is near done
 * or fails.
 */
package twitter.download.core.twitter;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;

import java.io.File;

import org.json.JSONObject;

import twitter.download.core.impl.VideoDownloader;
import twitter.download.core.mmkv.BaseStorage;
import twitter.download.core.twitter.callback.DownloadImpl;
import twitter.download.core.twitter.entity.ParseResult;
import twitter.download.core.twitter.entity.VideoBean;
import twitter.download.core.utils.Utils;

public class TwitterVideoDownloader implements VideoDownloader {
    private static final String TAG = "TwitterDownloaderCore";
    /** Parser address used while MMKV "app_settings" has no "parser_url". */
    private static final String DEFAULT_PARSER_URL = "https://videoparser.example/v2/index.php";
    private final Context mContext;
    private final String mVideoUrl;
    /**
     * True while a parse request is in flight; every response path clears it.
     */
    private boolean isParsing;
    /**
     * Set true only when a parse returns a non-empty video list.
     */
    private boolean isCouldDownload;
    private final DownloadImpl mCallback;
    private String videoTitle;
    /**
     * Last polled percent; set to 200 after a download error.
     */
    private int current;

    /**
     * The callback may be null, and every use of it checks for null first.
     */
    public TwitterVideoDownloader(Context context, String url, DownloadImpl callback) {
        this.mContext = context;
        this.mVideoUrl = url;
        this.mCallback = callback;
    }

    @Override
    public String createDirectory() {
        // Files go under external storage/package name/TwitterVideos. A mkdirs failure is only
        // logged, and the path is still returned.
        File folder = new File
                (Environment.getExternalStorageDirectory() + File.separator + mContext.getApplicationInfo().packageName);
        File subFolder;
        if (!folder.exists()) {
            boolean mkdirs = folder.mkdirs();
            if (!mkdirs) {
                Log.e(TAG, "folder.mkdirs failed");
            }
        }
        //Create subfolder TwitterVideos
        subFolder = new File(folder.getPath() + File.separator + "TwitterVideos");
        if (!subFolder.exists()) {
            boolean mkdirs = subFolder.mkdirs();
            if (!mkdirs) {
                Log.e(TAG, "subFolder.mkdirs failed");
            }
        }
        return subFolder.getPath();
    }

    @Override
    public String getVideoId(String url) {
        // For ".../user/status/123?s=20", the text from "status" is "status/123?s=20", and the ID
        // is "123". Without a "?", everything after "status/" is used.
        try {
            String videoId = null;
            if (url.contains("?")) {
                String substring = url.substring(url.indexOf("status"));
                int i = substring.indexOf("/");
                videoId = substring.substring(i + 1, substring.indexOf("?"));
            } else {
                String substring = url.substring(url.indexOf("status"));
                int i = substring.indexOf("/");
                videoId = substring.substring(i + 1);
            }
            return videoId;
        } catch (Exception e) {
            if (mCallback != null) {
                // If there is no "status" segment, indexOf gives -1 and substring throws. That
                // lands here, reports code 0 and returns null.
                mCallback.onParseFailed(0);
            }
        }
        return null;
    }

    /**
     * parse origin video url
     */
    @Override
    public void parseUrl() {
        boolean networkConnected = Utils.isNetworkConnected(mContext);
        if (!networkConnected) {
            if (mCallback != null) {
                // Code 1 means no network, and no request is sent. Other parse failures use code
                // 0.
                mCallback.onParseFailed(1);
            }
            return;
        }
        // getVideoId has already reported a link without a status segment, so no request is sent.
        String videoId = getVideoId(mVideoUrl);
        if (videoId == null) return;
        // Set before the asynchronous post, so a downloadVideo call in the meantime is ignored.
        isParsing = true;
        // Reads the address from a fresh "app_settings" store on each parse, so a changed
        // parser_url is used on the next call.
        AndroidNetworking.post(new BaseStorage("app_settings").mmkv.decodeString("parser_url", DEFAULT_PARSER_URL))
                .addBodyParameter("id", videoId)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, response.toString());
                        String json = response.toString();
                        // A plain text check rejects any response with no "url" anywhere before
                        // Gson parses it.
                        if (!json.contains("url")) {
                            isParsing = false;
                            isCouldDownload = false;
                            if (mCallback != null) {
                                mCallback.onParseFailed(0);
                            }
                        } else {
                            ParseResult parseResult = new Gson().fromJson(json, ParseResult.class);
                            // A missing or empty video list counts as a failure, the same as a bad
                            // response.
                            if (parseResult == null || parseResult.getVideos() == null || parseResult.getVideos().size() == 0) {
                                isParsing = false;
                                isCouldDownload = false;
                                if (mCallback != null) {
                                    mCallback.onParseFailed(0);
                                }
                            } else {
                                isParsing = false;
                                // The only path that allows downloadVideo to run.
                                isCouldDownload = true;
                                if (mCallback != null) {
                                    mCallback.onParseSuccess(parseResult);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP errors also report code 0 and block downloading.
                        isParsing = false;
                        isCouldDownload = false;
                        if (mCallback != null) {
                            mCallback.onParseFailed(0);
                        }
                    }
                });
    }

    @Override
    public void downloadVideo(Object o) {
        // Calls made during a parse, or after a failed one, return silently with no callback.
        if (isParsing) return;
        if (!isCouldDownload) return;

        // Arguments that are not a VideoBean are ignored.
        if (o instanceof VideoBean) {
            VideoBean videoBean = (VideoBean) o;
            String link = videoBean.getUrl();
            boolean validURL = URLUtil.isValidUrl(link);
            if (validURL) {
                String destinationDir = createDirectory();
                // Each download starts anew, so a post's second video gets its own name and polling.
                videoTitle = null;
                current = 0;
                if (videoTitle == null || videoTitle.equals("")) {
                    // A key of "abc" gives "TwitterVideo_abc.mp4", which is also the notification
                    // title.
                    videoTitle = "TwitterVideo_" + videoBean.getKey() + ".mp4";
                } else {
                    videoTitle = videoTitle + ".mp4";
                }
                File file = new File(destinationDir, videoTitle);
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
                    request.allowScanningByMediaScanner();
                    // Allows mobile and Wi-Fi, and keeps the notification after the download
                    // completes.
                    request.setDescription("Downloading")
                            .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                            .setDestinationUri(Uri.fromFile(file))
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setVisibleInDownloadsUi(true)
                            .setTitle(videoTitle);

                    DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    // The returned ID is the only link to this download while polling.
                    long downloadId = downloadManager.enqueue(request);
                    // Polls on the calling thread until progress reaches at least 99, or the download
                    // fails or is removed, reporting each poll. This blocks the caller, so don't call
                    // it from the main thread.
                    while (current < 99) {
                        // Each loop runs a new query, and any throw ends the loop through the
                        // catch below.
                        current = getDownloadPercent(downloadManager, downloadId);
                        if (mCallback != null) {
                            mCallback.onDownloadProgress(current, videoBean);
                        }
                    }
                } catch (Exception e) {
                    // Catches an enqueue error or a failed or removed download reported by
                    // getDownloadPercent.
                    if (mCallback != null) {
                        mCallback.onDownloadFailed("Video Can't be downloaded! Try Again");
                    }
                    current = 200;
                }
            } else {
                // Reached when the video's URL fails URLUtil's format check.
                if (mCallback != null) {
                    mCallback.onDownloadFailed("No Video Found");
                }
            }
        }
    }

    /**
     * Percent is bytes so far times 100 divided by total size, so 512 of 2048 bytes gives 25.
     * Returns 0 while the total size is not known yet. Throws when the download failed or its row
     * was removed.
     */
    private int getDownloadPercent(DownloadManager downloadManager, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        try (Cursor cursor = downloadManager.query(query)) {
            // An empty cursor means the row is gone, so control falls through to the throw below.
            if (cursor.moveToFirst()) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    throw new IllegalStateException("download failed");
                }
                int bytesSoFarColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long currentSize = cursor.getLong(bytesSoFarColumn);
                // The product is taken in long before dividing, so large byte counts do not
                // overflow int. With an unknown size, 0 keeps the caller polling.
                return totalSize > 0 ? (int) ((currentSize * 100) / totalSize) : 0;
            }
        }
        throw new IllegalStateException("download removed");
    }

}
