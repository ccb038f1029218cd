/*
 * Holds one list entry for a multi-type adapter: either a video or one of two native ad kinds,
 * picked by itemType. The adapter reads getItemType to choose the row layout.
 */
package com.download.you.you.fragment.adapter.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import twitter.download.core.twitter.entity.VideoBean;

@SuppressWarnings("unused")
public class MultiItem implements MultiItemEntity {
    /**
     * Stays 0 until set. Which payload field matches each type value is up to the caller.
     */
    private int itemType = 0;
    private NativeAd nativeAd;
    private VideoBean videoBean;
    private UnifiedNativeAd unifiedNativeAd;

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public VideoBean getVideoBean() {
        return videoBean;
    }

    public void setVideoBean(VideoBean videoBean) {
        this.videoBean = videoBean;
    }

    public UnifiedNativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }
}
