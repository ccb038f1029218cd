/*
 * Connects the link field, the video list and the download progress to TwitterVideoDownloader
 * through the DownloadImpl callbacks. parse creates a new downloader for each link and keeps both
 * the downloader and the link. onParseSuccess refills the shared mVideos list, and onDownload,
 * reached through the adapter callback, runs downloadVideo on a new thread with that same
 * downloader. Progress arrives off the main thread, is filtered against mLastPercent, and is
 * applied on the main thread through runOnMain. The VPN switch is forwarded to a host activity
 * that implements SwitchVpnCallback, and a configured home native ad shows its headline in
 * tvHomeAd.
 */
package com.download.you.you.fragment;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.download.you.you.ad.base.AdConfigStorage;
import com.download.you.you.ad.entity.AdConfig;
import com.download.you.you.ad.listener.LoadAdResult;
import com.download.you.you.ad.loader.AdCore;
import com.download.you.you.fragment.adapter.VideoAdapter;
import com.download.you.you.fragment.impl.SwitchVpnCallback;
import com.download.you.you.fragment.impl.VideoAdapterCallback;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter.download.core.event.MessageEvent;
import twitter.download.core.twitter.TwitterVideoDownloader;
import twitter.download.core.twitter.callback.DownloadImpl;
import twitter.download.core.twitter.entity.ParseResult;
import twitter.download.core.twitter.entity.VideoBean;
import twitter.download.core.ui.BaseFragment;
import twitter.download.core.utils.MMKVHelper;

/**
 * The Home tab: a post link is parsed into its videos, and a chosen video is downloaded. At 99% or
 * more the video is saved as downloaded and MessageEvent(1) opens the Downloads tab.
 */
public class HomeFragment extends BaseFragment implements DownloadImpl, VideoAdapterCallback, LoadAdResult {

    private EditText etPostUrl;
    private TextView tvDownloadProgress, tvHomeAd;
    private SwitchCompat switchVpn;
    private VideoAdapter adapter;
    /**
     * The adapter works on this list, so the parsed videos survive a new view of the fragment.
     */
    private final List<VideoBean> mVideos = new ArrayList<>();

    /**
     * The link given to the constructor; initView puts it in the field and parses it.
     */
    private String postUrl;
    /**
     * The switch state that initView applies; setVpnOn changes it later.
     */
    private boolean vpnOn;
    /**
     * The downloader of the last parse. downloadVideo only works on the downloader that parsed.
     */
    private TwitterVideoDownloader mDownloader;
    /**
     * The link of the last parse, stored with a finished download as its post link.
     */
    private String mParsedUrl;
    /**
     * The last percent passed to the main thread. MIN_VALUE means none yet, so the first poll of a
     * download always gets through. It is volatile because onDownload writes it on the main thread
     * and the download thread reads and writes it.
     */
    private volatile int mLastPercent = Integer.MIN_VALUE;
    /**
     * The AdMob native ad now shown; it is destroyed when replaced or when the fragment is
     * destroyed.
     */
    private UnifiedNativeAd mNativeAd;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Forwards user toggles to the host. A host without SwitchVpnCallback gets nothing, and
     * initView hides the switch for such a host.
     */
    private final CompoundButton.OnCheckedChangeListener vpnListener = (buttonView, isChecked) -> {
        if (getActivity() instanceof SwitchVpnCallback) {
            SwitchVpnCallback callback = (SwitchVpnCallback) getActivity();
            if (isChecked) {
                callback.onOpenVpn();
            } else {
                callback.onCloseVpn();
            }
        }
    };

    /**
     * No link and the VPN off, so initView parses nothing.
     */
    public HomeFragment() {
    }

    /**
     * A non-empty postUrl fills the link field and is parsed at once.
     */
    public HomeFragment(String postUrl, boolean vpnOn) {
        this.postUrl = postUrl;
        this.vpnOn = vpnOn;
    }

    @Override
    public int onBindLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView() {
        etPostUrl = mView.findViewById(R.id.et_post_url);
        tvDownloadProgress = mView.findViewById(R.id.tv_download_progress);
        tvHomeAd = mView.findViewById(R.id.tv_home_ad);
        switchVpn = mView.findViewById(R.id.switch_vpn);
        RecyclerView rcvVideos = mView.findViewById(R.id.rcv_videos);
        rcvVideos.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets mVideos itself, so clears and adds made in onParseSuccess appear after
        // a notify call.
        adapter = new VideoAdapter(mVideos, this);
        rcvVideos.setAdapter(adapter);

        // Only an activity that can switch the VPN gets the switch.
        if (getActivity() instanceof SwitchVpnCallback) {
            switchVpn.setVisibility(View.VISIBLE);
            switchVpn.setChecked(vpnOn);
        } else {
            switchVpn.setVisibility(View.GONE);
        }

        loadHomeNativeAd();

        // The shared link is parsed once, not again when the view is made anew.
        if (!TextUtils.isEmpty(postUrl)) {
            etPostUrl.setText(postUrl);
            if (mDownloader == null) {
                parse(postUrl);
            }
        }
    }

    @Override
    public void setListeners() {
        mView.findViewById(R.id.tv_parse).setOnClickListener(this);
        // The listener is attached after initView's setChecked, so restoring vpnOn does not call
        // the host.
        switchVpn.setOnCheckedChangeListener(vpnListener);
    }

    @Override
    public void onClickId(int id) {
        if (id == R.id.tv_parse) {
            // The trimmed text is parsed as it is; no empty check is made here.
            parse(etPostUrl.getText().toString().trim());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad is released here and not in a view callback, so it lives as long as the fragment.
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    /**
     * Shows the VPN state. The user's listener is detached meanwhile, so this calls no
     * SwitchVpnCallback.
     */
    public void setVpnOn(boolean vpnOn) {
        this.vpnOn = vpnOn;
        if (switchVpn != null) {
            switchVpn.setOnCheckedChangeListener(null);
            switchVpn.setChecked(vpnOn);
            switchVpn.setOnCheckedChangeListener(vpnListener);
        }
    }

    private void parse(String url) {
        // Without a context no downloader can be built, so the click or the shared link is
        // dropped.
        if (getContext() == null) {
            return;
        }
        // Both fields belong to the latest parse; onDownload and onDownloadProgress read them.
        mParsedUrl = url;
        mDownloader = new TwitterVideoDownloader(requireContext(), url, this);
        mDownloader.parseUrl();
    }

    /**
     * Runs at once on the main thread, otherwise posts there. The downloader calls back from
     * either.
     */
    private void runOnMain(Runnable runnable) {
        // Compares loopers to find the current thread. Running inline keeps calls made on the main
        // thread in their order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    @Override
    public void onParseFailed(int code) {
        runOnMain(() -> {
            // The fragment may be detached by the time the posted runnable runs, and getString
            // needs a context.
            if (getContext() == null) {
                return;
            }
            // 1: offline; 0: any other failure, a malformed or unknown link included.
            String msg = getString(code == 1 ? R.string.parse_failed_offline : R.string.parse_failed);
            Toasty.error(getContext(), msg).show();
        });
    }

    @Override
    public void onParseSuccess(ParseResult parseResult) {
        runOnMain(() -> {
            // Cleared first, so a null result leaves an empty list rather than the videos of an
            // earlier link.
            mVideos.clear();
            if (parseResult != null && parseResult.getVideos() != null) {
                mVideos.addAll(parseResult.getVideos());
            }
            // adapter is null until the first initView.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDownload(VideoBean videoBean, int position) {
        // Copied to a local so the thread keeps this downloader even if a new parse replaces the
        // field.
        final TwitterVideoDownloader downloader = mDownloader;
        if (downloader == null) {
            return;
        }
        // Reset so the first poll of this download gets through even when it repeats the percent
        // the last download ended on, for example 100.
        mLastPercent = Integer.MIN_VALUE;
        // downloadVideo polls until the download reaches 99%, so it must not run on the main
        // thread.
        new Thread(() -> downloader.downloadVideo(videoBean)).start();
    }

    /**
     * Called on the download thread for every poll; only changed percents are passed to the main
     * thread.
     */
    @Override
    public void onDownloadProgress(int percent, VideoBean videoBean) {
        // Example: polls of 40, 40 and 41 pass on 40 and 41; the second 40 is dropped.
        if (percent == mLastPercent) {
            return;
        }
        mLastPercent = percent;
        // Read on the download thread when the percent changes, then used inside the runnable.
        final TwitterVideoDownloader downloader = mDownloader;
        final String oriLink = mParsedUrl;
        runOnMain(() -> {
            // isDone keeps the save to one pass. Polls at 99 and then 100 both get through the
            // filter, but only the first one saves and posts the event.
            if (percent >= 99 && !videoBean.isDone()) {
                // The same file name that TwitterVideoDownloader gives the download.
                File file = new File(downloader.createDirectory(), "TwitterVideo_" + videoBean.getKey() + ".mp4");
                videoBean.setDone(true);
                videoBean.setAbsolutePath(file.getAbsolutePath());
                videoBean.setOriLink(oriLink);
                // MMKVHelper replaces any earlier record with this key and puts this one first.
                MMKVHelper.save(videoBean);
                if (adapter != null) {
                    // VideoBean does not override equals, so this finds the row only while the
                    // list still holds this same object. After a new parse has cleared the list,
                    // the code falls back to a full refresh.
                    int index = mVideos.indexOf(videoBean);
                    if (index >= 0) {
                        adapter.notifyItemChanged(index);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                EventBus.getDefault().post(new MessageEvent(1));
            }
            // The view fields stay set after the view is gone, so the context is checked before
            // getString is called.
            if (tvDownloadProgress != null && getContext() != null) {
                tvDownloadProgress.setVisibility(View.VISIBLE);
                if (videoBean.isDone()) {
                    tvDownloadProgress.setText(getString(R.string.download_done));
                } else {
                    // The percent is clamped for display: -5 shows as 0 and 120 as 100.
                    tvDownloadProgress.setText(getString(R.string.download_progress, Math.max(0, Math.min(100, percent))));
                }
            }
        });
    }

    @Override
    public void onDownloadFailed(String msg) {
        runOnMain(() -> {
            if (getContext() == null) {
                return;
            }
            Toasty.error(getContext(), msg).show();
        });
    }

    /**
     * Asks for the "home_native" ad that SplashActivity preloaded, with this fragment as the
     * listener.
     */
    private void loadHomeNativeAd() {
        // With nothing stored, the empty string returns early and no ad is requested.
        String stringConfig = AdConfigStorage.getInstance().getAdConfig("home_native");
        if (TextUtils.isEmpty(stringConfig))
            return;
        try {
            JSONObject jsonObject = new JSONObject(stringConfig);
            // A missing key or a wrong type throws JSONException, which drops the whole config,
            // and no ad is requested.
            JSONArray jsonArray = jsonObject.getJSONArray("ids");
            List<AdConfig> adConfigs = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject idObject = jsonArray.getJSONObject(i);
                AdConfig adConfig = new AdConfig();
                adConfig.setSource(idObject.getString("source"));
                adConfig.setType(idObject.getString("type"));
                adConfig.setPriority(idObject.getInt("priority"));
                adConfig.setId(idObject.getString("id"));
                adConfig.setExpired_time(idObject.getInt("expired_time"));
                adConfigs.add(adConfig);
            }
            // Example: priorities 3, 1 and 2 reach AdCore in the order 1, 2, 3.
            adConfigs.sort(Comparator.comparingInt(AdConfig::getPriority));
            AdCore.cacheHomeNativeAd(requireContext(), adConfigs, "home_native", this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdmobNativeAdReady(UnifiedNativeAd nativeAd) {
        if (nativeAd == null) {
            return;
        }
        // An ad that arrives after the view or context is gone is destroyed at once rather than
        // kept.
        if (getContext() == null || tvHomeAd == null) {
            nativeAd.destroy();
            return;
        }
        // A second ad replaces and destroys the first; the same object arriving twice is not
        // destroyed.
        if (mNativeAd != null && mNativeAd != nativeAd) {
            mNativeAd.destroy();
        }
        mNativeAd = nativeAd;
        tvHomeAd.setText(nativeAd.getHeadline());
        tvHomeAd.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing is shown or hidden when no ad is found.
     */
    @Override
    public void onNoResult() {

    }

    /**
     * The interstitial and other native ad callbacks do nothing here; only onAdmobNativeAdReady
     * changes the screen.
     */
    @Override
    public void onInterstitialAdReady(InterstitialAd interstitialAd, Ad ad) {

    }

    @Override
    public void onInterstitialAdDismiss() {

    }

    @Override
    public void onNativeAdReady(NativeAd nativeAd, Ad ad) {

    }

    @Override
    public void onBannerNativeReady(NativeBannerAd nativeBannerAd, Ad ad) {

    }

    @Override
    public void onMobInterstitialAdReady(com.google.android.gms.ads.InterstitialAd interstitialAd) {

    }
}
