/*
 * Shows the downloaded videos kept in MMKVHelper storage, with a detail panel for the selected
 * video and an optional native ad row at the top. Rows are rebuilt from storage in three places:
 * on view setup, on a type 1 MessageEvent and after a delete. A type 2 event empties the list. The
 * adapter's callback fills the detail panel, while onItemClick plays the file. The panel's buttons
 * share, copy, view, repost or delete the video. On Android Q and newer the file path comes from
 * MediaStore, and before that from the stored path. Native ads are requested on every fifth
 * resume, and the ad callbacks insert them at index 0.
 */
package com.download.you.you.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.download.you.you.ad.base.AdConfigStorage;
import com.download.you.you.ad.entity.AdConfig;
import com.download.you.you.ad.listener.LoadAdResult;
import com.download.you.you.ad.loader.AdCore;
import com.download.you.you.fragment.adapter.VideoDownloadedAdapter;
import com.download.you.you.fragment.adapter.entity.MultiItem;
import com.download.you.you.fragment.impl.DownloadedFragmentCallback;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import es.dmoral.toasty.Toasty;

import instagram.download.you.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter.download.core.event.MessageEvent;
import twitter.download.core.twitter.entity.VideoBean;
import twitter.download.core.ui.BaseFragment;
import twitter.download.core.utils.MMKVHelper;
import twitter.download.core.utils.TwitterUtils;
import twitter.download.core.utils.Utils;

/**
 * Acts as the listener for its own clicks, for adapter row taps and for the native ad results it
 * requests.
 */
public class DownloadedFragment extends BaseFragment implements OnItemClickListener,LoadAdResult {
    private View  viewDetail, viewDetailEmpty;
    private VideoDownloadedAdapter adapter;
    private ImageView ivPreview, ivShare, ivCopy, ivView, ivRepost, ivDelete;
    private TextView tvVideoName, tvVideoLength;
    /**
     * Video shown in the detail panel. It is null until a row's adapter callback has fired, and
     * every detail action reads it.
     */
    private VideoBean mVideoBean;

    private DownloadedFragmentCallback mCallback;
    /**
     * Counts resumes and drives how often native ads are requested.
     */
    private int resumeTime;
    /**
     * The AdMob ad currently shown. It is destroyed when a newer one replaces it or in onDestroy.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * Leaves mCallback null; playVideo checks for that before notifying.
     */
    public DownloadedFragment() {
    }

    public DownloadedFragment(DownloadedFragmentCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public int onBindLayout() {
        return R.layout.fragment_downloaded;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with unregister in onDestroy, so the subscription lasts from onCreate to
        // onDestroy; Event guards with getContext.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeTime starts at 0 and is tested before the increment, so ads load on the 1st, 6th,
        // 11th resume (values 0, 5, 10).
        if (resumeTime % 5 == 0) {
            loadNativeAd();
        }
        resumeTime++;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the last AdMob ad kept by onAdmobNativeAdReady.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void initView() {
        viewDetail = mView.findViewById(R.id.layout_detail);
        viewDetailEmpty = mView.findViewById(R.id.view_empty);
        ivPreview = mView.findViewById(R.id.iv_video_preview);
        tvVideoName = mView.findViewById(R.id.tv_video_name);
        tvVideoLength = mView.findViewById(R.id.tv_video_length);
        ivShare = mView.findViewById(R.id.iv_detail_share);
        ivCopy = mView.findViewById(R.id.iv_detail_copy);
        ivView = mView.findViewById(R.id.iv_detail_check);
        ivRepost = mView.findViewById(R.id.iv_detail_trans);
        ivDelete = mView.findViewById(R.id.iv_detail_delete);
        // Starts empty; rows are filled from storage at the end of this method.
        List<MultiItem> data = new ArrayList<>();
        RecyclerView rcvVideos = mView.findViewById(R.id.rcv_downloaded_videos);
        rcvVideos.setLayoutManager(new LinearLayoutManager(getContext()));
        // This callback, unlike onItemClick, fills the detail panel for the chosen video instead
        // of playing it.
        adapter = new VideoDownloadedAdapter(data, videoBean -> {
            if (getContext() == null) {
                return;
            }
            this.mVideoBean = videoBean;
            viewDetail.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(mVideoBean.getThumb()).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(ivPreview);
            tvVideoName.setText(mVideoBean.getText());
            // Duration is divided by 1000 before formatting, so a stored 65500 becomes 65; integer
            // division drops the remainder.
            tvVideoLength.setText(Utils.transform(mVideoBean.getDuration() / 1000L));
        });
        rcvVideos.setAdapter(adapter);
        // Every stored video becomes a type 0 row. Ad rows use types 1 and 2, which removeAdRow
        // tells apart by their non-zero type.
        List<VideoBean> videoBeans = MMKVHelper.read();
        List<MultiItem> multiItems = new ArrayList<>();
        for (VideoBean video : videoBeans) {
            MultiItem multiItem = new MultiItem();
            multiItem.setItemType(0);
            multiItem.setVideoBean(video);
            multiItems.add(multiItem);
        }
        // The adapter's own list is cleared and refilled in place, then one full refresh redraws
        // all rows.
        adapter.getData().clear();
        adapter.getData().addAll(multiItems);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (getContext() == null) {
            return;
        }
        // Type 1 reloads all rows from storage and type 2 empties the list; both drop any ad row
        // at the top until the next ad arrives. Other types are ignored.
        if (event.getType() == 1) {
            List<VideoBean> videoBeans = MMKVHelper.read();
            List<MultiItem> multiItems = new ArrayList<>();
            for (VideoBean video : videoBeans) {
                MultiItem multiItem = new MultiItem();
                multiItem.setItemType(0);
                multiItem.setVideoBean(video);
                multiItems.add(multiItem);
            }
            adapter.getData().clear();
            adapter.getData().addAll(multiItems);
            adapter.notifyDataSetChanged();
        } else if (event.getType() == 2) {
            if (adapter != null) {
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void setListeners() {
        // Row taps go to onItemClick; the empty area and the five detail buttons share this
        // fragment as their click listener.
        adapter.setOnItemClickListener(this);
        viewDetailEmpty.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivCopy.setOnClickListener(this);
        ivRepost.setOnClickListener(this);
        ivView.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
    }

    @Override
    public void onClickId(int id) {
        if (getContext() == null) {
            return;
        }
        // Tapping the empty area only hides the panel; mVideoBean keeps the last selection.
        if (id == R.id.view_empty) {
            viewDetail.setVisibility(View.GONE);
        } else if (id == R.id.iv_detail_share) {
            // Share and repost pass the stored absolute path, and view passes the original link,
            // directly without the MediaStore lookup that delete uses.
            TwitterUtils.share(getContext(), mVideoBean.getAbsolutePath(), getString(R.string.Pick));
        } else if (id == R.id.iv_detail_copy) {
            Utils.setClipboardContent(getContext(), mVideoBean.getText());
            if (getContext() == null) {
                return;
            }
            Toasty.info(getContext(), getString(R.string.Copied)).show();
        } else if (id == R.id.iv_detail_check) {
            TwitterUtils.viewInTwitter(getContext(), mVideoBean.getOriLink());
        } else if (id == R.id.iv_detail_trans) {
            TwitterUtils.repostInTwitter(getContext(), mVideoBean.getAbsolutePath());
        } else if (id == R.id.iv_detail_delete) {
            //删除
            String filePath;
            // On Android Q and newer, MediaStore is queried for videos whose relative_path
            // contains TwitterVideos, ordered by title. The first one whose display name contains
            // the video's key supplies the DATA path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                ContentResolver resolver = getContext().getContentResolver();
                //查询Android Q文件
                Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "relative_path" + " LIKE '%" + "TwitterVideos" + "%'", null, MediaStore.Video.Media.TITLE);
                // Stays empty if no file matches, and then nothing is deleted.
                filePath = "";
                while (cursor.moveToNext()) {
                    String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    if (fileName.contains(mVideoBean.getKey())) {
                        filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        break;
                    }
                }
                cursor.close();
            } else {
                // Before Q the stored absolute path is used as is.
                filePath = mVideoBean.getAbsolutePath();
            }

            if (!TextUtils.isEmpty(filePath)) {
                // Only a successful delete changes state: the panel closes, the entry leaves
                // storage and the list is rebuilt. If the delete fails, the row and panel stay as
                // they were.
                boolean delete = new File(filePath).delete();
                if (delete) {
                    viewDetail.setVisibility(View.GONE);
                    MMKVHelper.delete(mVideoBean);
                    // Rebuilding from storage also drops any ad row at the top.
                    List<VideoBean> videoBeans = MMKVHelper.read();
                    List<MultiItem> multiItems = new ArrayList<>();
                    for (VideoBean video : videoBeans) {
                        MultiItem multiItem = new MultiItem();
                        multiItem.setItemType(0);
                        multiItem.setVideoBean(video);
                        multiItems.add(multiItem);
                    }
                    adapter.getData().clear();
                    adapter.getData().addAll(multiItems);
                    adapter.notifyDataSetChanged();

                }
            }
        }
    }


    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        if (getContext() == null) {
            return;
        }
        // Position indexes the adapter's data directly; the null check below skips any row that
        // carries no video.
        MultiItem multiItem = (MultiItem) adapter.getData().get(position);
        VideoBean bean = multiItem.getVideoBean();
        if (bean != null) {

            String filePath;
            // Same MediaStore lookup as the delete action; an empty result means no player is
            // started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContext().getContentResolver();
                //查询Android Q文件
                Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "relative_path" + " LIKE '%" + "TwitterVideos" + "%'", null, MediaStore.Video.Media.TITLE);
                filePath = "";
                while (cursor.moveToNext()) {
                    String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    if (fileName.contains(bean.getKey())) {
                        filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        break;
                    }
                }
                cursor.close();
            } else {
                filePath = bean.getAbsolutePath();
            }

            if (!filePath.equals("")) {
                playVideo(filePath);
            }

        }
    }

    private void playVideo(String filePath) {
        Log.i(TAG, "filePath->" + filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a content URI from FileProvider replaces the file URI. Its authority
            // is the package name plus .FileProvider, and the read grant lets the chosen player
            // open the file.
            uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationInfo().packageName + ".FileProvider", new File(filePath));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Older versions accept a plain file URI.
            uri = Uri.fromFile(new File(filePath));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(uri, "video/*");
        startActivity(intent);
        // mCallback is notified only after the player intent has been started.
        if (mCallback != null) {
            mCallback.onPlayVideo();
        }
    }

    private void loadNativeAd() {
        // The config is JSON with an ids array of objects holding source, type, priority, id and
        // expired_time; an empty or null config skips loading.
        String adConfigStr = AdConfigStorage.getInstance().getAdConfig("downloaded_native");
        if (TextUtils.isEmpty(adConfigStr)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(adConfigStr);
            JSONArray jsonArray = jsonObj.getJSONArray("ids");
            List<AdConfig> adConfigs = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AdConfig config = new AdConfig();
                config.setSource(jsonObject.getString("source"));
                config.setType(jsonObject.getString("type"));
                config.setPriority(jsonObject.getInt("priority"));
                config.setId(jsonObject.getString("id"));
                config.setExpired_time(jsonObject.getInt("expired_time"));
                adConfigs.add(config);
            }
            // Sorted by ascending priority, so entries with priorities 3, 1, 2 are passed on as 1,
            // 2, 3. Results come back through this fragment's LoadAdResult callbacks.
            adConfigs.sort(Comparator.comparingInt(AdConfig::getPriority));
            AdCore.cacheNativeAd(requireContext(), adConfigs, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNativeAdReady(NativeAd nativeAd, Ad ad) {
        // The parameter hides the AdMob field of the same name; this Facebook ad is only placed in
        // the row, not kept in the field.
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            Log.e(TAG, "nativeAd == null || !nativeAd.isAdLoaded()");
            return;
        }
        if (nativeAd.isAdInvalidated()) {
            Log.e(TAG, "nativeAd.isAdInvalidated()");
            return;
        }
        // An existing ad row is removed first, so the new type 1 row takes index 0 ahead of the
        // videos.
        removeAdRow();
        MultiItem multiItem = new MultiItem();
        multiItem.setItemType(1);
        multiItem.setNativeAd(nativeAd);
        adapter.getData().add(0, multiItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAdmobNativeAdReady(UnifiedNativeAd nativeAd) {
        if (getActivity() == null) {
            return;
        }
        // An ad arriving while the activity is finishing, destroyed or being recreated is
        // destroyed at once instead of shown.
        if (getActivity().isDestroyed() || getActivity().isFinishing() || getActivity().isChangingConfigurations()) {
            nativeAd.destroy();
            return;
        }
        removeAdRow();
        // The previous AdMob ad is destroyed before the field is overwritten, so only the newest
        // one is held.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        this.nativeAd = nativeAd;
        MultiItem multiItem = new MultiItem();
        multiItem.setItemType(2);
        multiItem.setUnifiedNativeAd(nativeAd);
        adapter.getData().add(0, multiItem);
        adapter.notifyDataSetChanged();
    }

    /**
     * An ad row already at the top, Facebook or AdMob, is replaced, so one ad row shows at most.
     */
    private void removeAdRow() {
        // Both ready callbacks insert at index 0, so only that slot is checked; an empty list is
        // left alone.
        if (adapter.getData().size() > 0 && adapter.getData().get(0).getItemType() != 0) {
            adapter.getData().remove(0);
        }
    }

    /**
     * Only native ad results are used; these callbacks do nothing, so a load that yields no native
     * ad leaves the list unchanged.
     */
    @Override
    public void onInterstitialAdReady(InterstitialAd interstitialAd, Ad ad) {

    }

    @Override
    public void onBannerNativeReady(NativeBannerAd nativeBannerAd, Ad ad) {

    }

    @Override
    public void onMobInterstitialAdReady(com.google.android.gms.ads.InterstitialAd interstitialAd) {

    }

    @Override
    public void onInterstitialAdDismiss() {

    }

    @Override
    public void onNoResult() {

    }

}
