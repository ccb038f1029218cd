/*
 * Binds each downloadable video to a list row, showing a name, a formatted size and a done tag.
 * When a row's download control is tapped, the adapter hands the video and its current list
 * position to the supplied callback.
 */
package com.download.you.you.fragment.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.download.you.you.fragment.impl.VideoAdapterCallback;

import instagram.download.you.R;

import java.util.List;

import twitter.download.core.twitter.entity.VideoBean;
import twitter.download.core.utils.Utils;

/**
 * Uses one layout for every row; the list passed in becomes the adapter's data.
 */
public class VideoAdapter extends BaseQuickAdapter<VideoBean, BaseViewHolder> {

    private final VideoAdapterCallback mCallback;

    public VideoAdapter(List<VideoBean> videoBeanList, VideoAdapterCallback callback) {
        super(R.layout.itam_video_home_layout,videoBeanList);
        this.mCallback = callback;
    }

    @Override
    protected void convert( BaseViewHolder helper, VideoBean item) {
        try {
            String name = item.getUrl();
            name = name.substring(0, name.lastIndexOf("/"));
            name = name.substring(name.lastIndexOf("/") + 1);
            helper.setText(R.id.tv_item_video_name,name);
        } catch (Exception e) {
            // A null URL, or one with no "/", throws inside the substring calls and shows
            // "Unknown".
            helper.setText(R.id.tv_item_video_name,"Unknown");
        }
        helper.setText(R.id.tv_item_video_size,Utils.formatSize(item.getSize()));
        TextView doneTag = helper.itemView.findViewById(R.id.tv_item_video_done);
        if (item.isDone()) {
            doneTag.setVisibility(View.VISIBLE);
        } else {
            doneTag.setVisibility(View.GONE);
        }

        helper.itemView.findViewById(R.id.tv_item_video_download).setOnClickListener(v->{
            if (mCallback != null) {
                // The position is looked up when the tap happens, so it stays right after items
                // shift.
                mCallback.onDownload(item, getItemPosition(item));
            }
        });
    }
}
