package twitter.download.core.twitter.callback;

import twitter.download.core.twitter.entity.ParseResult;
import twitter.download.core.twitter.entity.VideoBean;

/**
 * Results of TwitterVideoDownloader's parse and download.
 */
public interface DownloadImpl {

    /**
     * The parse failed: code 1 when offline, 0 for every other failure.
     */
    void onParseFailed(int code);

    /**
     * The parse found at least one video.
     */
    void onParseSuccess(ParseResult parseResult);

    /**
     * Each poll of a running download, with its percent (0 to 100).
     */
    void onDownloadProgress(int percent, VideoBean videoBean);

    void onDownloadFailed(String message);
}
