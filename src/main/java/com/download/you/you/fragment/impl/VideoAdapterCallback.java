/*
 * Receives download taps together with the item's current list position.
 */
package com.download.you.you.fragment.impl;

import twitter.download.core.twitter.entity.VideoBean;

public interface VideoAdapterCallback {
    void onDownload(VideoBean videoBean, int position);
}
