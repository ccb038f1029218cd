/*
 * Callback that lets a fragment ask its host to play a video.
 */
package com.download.you.you.fragment.impl;

public interface DownloadedFragmentCallback {
    void onPlayVideo();
}
