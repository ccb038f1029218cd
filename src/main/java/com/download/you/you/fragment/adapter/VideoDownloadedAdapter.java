/*
 * Binds a mixed list of saved videos and native ads to rows. The base quick adapter picks each
 * row's layout from the item type registered in the constructor, then calls convert to fill it in.
 * Video rows load the thumbnail with Glide, show the text and a formatted length, and send taps on
 * the more icon to the callback.
 */
package com.download.you.you.fragment.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.download.you.you.fragment.adapter.entity.MultiItem;
import com.download.you.you.fragment.impl.VideoDownloadAdapterCallback;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import instagram.download.you.R;

import java.util.List;

import twitter.download.core.twitter.entity.VideoBean;
import twitter.download.core.utils.Utils;

/**
 * The Downloads list. Row types: 0 a saved video, 1 a Facebook native ad, 2 an AdMob native ad;
 * both ad types use item_native_ad and show the ad's headline.
 */
public class VideoDownloadedAdapter extends BaseMultiItemQuickAdapter<MultiItem, BaseViewHolder> {

    private final VideoDownloadAdapterCallback mCallback;

    public VideoDownloadedAdapter(List<MultiItem> data, VideoDownloadAdapterCallback callback) {
        super(data);
        this.mCallback = callback;
        // Types 1 and 2 share one layout; convert tells them apart only by which ad getter it
        // reads.
        addItemType(0, R.layout.item_video_downloaded);
        addItemType(1, R.layout.item_native_ad);
        addItemType(2, R.layout.item_native_ad);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItem item) {
        switch (item.getItemType()) {
            case 0:
                VideoBean videoBean = item.getVideoBean();
                // A video row without a bean returns before any text, image or listener is set.
                if (videoBean == null) {
                    return;
                }
                ImageView ivThumb = helper.itemView.findViewById(R.id.iv_item_thumb);
                Glide.with(helper.itemView.getContext()).load(videoBean.getThumb()).into(ivThumb);
                helper.setText(R.id.tv_item_text, videoBean.getText());
                // The duration is stored in milliseconds and shown from seconds.
                helper.setText(R.id.tv_item_length, Utils.transform(videoBean.getDuration() / 1000L));
                // The listener is set again on every bind, so a recycled row reports its current
                // bean and not an earlier one.
                helper.itemView.findViewById(R.id.iv_item_more).setOnClickListener(v -> {
                    if (mCallback != null) {
                        mCallback.onVideoMoreClick(videoBean);
                    }
                });
                break;
            case 1:
                NativeAd nativeAd = item.getNativeAd();
                // A null ad sets an empty headline, so the text of a recycled row is not kept.
                helper.setText(R.id.tv_native_ad_headline, nativeAd == null ? "" : nativeAd.getAdHeadline());
                break;
            case 2:
                UnifiedNativeAd unifiedNativeAd = item.getUnifiedNativeAd();
                helper.setText(R.id.tv_native_ad_headline, unifiedNativeAd == null ? "" : unifiedNativeAd.getHeadline());
                break;
            default:
                break;
        }
    }
}
