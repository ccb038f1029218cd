/*
 * Receives taps on a downloaded video's "more" control.
 */
package com.download.you.you.fragment.impl;

import twitter.download.core.twitter.entity.VideoBean;

public interface VideoDownloadAdapterCallback {
    void onVideoMoreClick(VideoBean videoBean);
}
